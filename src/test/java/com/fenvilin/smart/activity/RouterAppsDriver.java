package com.fenvilin.smart.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvilin.smart.AppDriver;

import java.util.concurrent.Callable;

import standin.Cloud;

/**
 * Steps shared by the tests of the router's apps, the speed test and feedback: opening the app
 * manager with its lists loaded and finding a list row.
 */
public abstract class RouterAppsDriver extends AppDriver {

    /** Logs in as administrator and opens the app manager from the home screen, its two lists loaded. */
    protected AppManager openAppManager() throws Exception {
        adminLogin();
        return showAppManager();
    }

    /** Opens the app manager from the home screen and waits for its two lists. */
    protected AppManager showAppManager() throws Exception {
        click(R.id.router_app_manager);
        final AppManager manager = (AppManager) follow(AppManager.class, 15000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page(1).getAdapter().getCount() > 0
                        && manager.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
            }
        }, 15000);
        idle(200);
        return manager;
    }

    /** The router's installed app of this id, or null. */
    protected static Cloud.App installed(String appId) {
        for (Cloud.App app : standIn.router.apps) {
            if (app.app_id.equals(appId)) {
                return app;
            }
        }
        return null;
    }

    /** Set-up only: the router has this catalogue app installed at this version, running (what an install leaves there). */
    protected static Cloud.App onRouter(String appId, String version) {
        Cloud.App app = standIn.cloud.catalogueApp(appId).copy();
        app.app_version = version;
        app.version = version;
        app.running = "1";
        app.startedAt = System.currentTimeMillis();
        standIn.router.apps.add(app);
        return app;
    }

    /** Taps an installed app's row in the app manager and follows to the screen it opens. */
    protected Activity openInstalled(String name, Class<? extends Activity> expected) throws Exception {
        row(page(0), name).performClick();
        return follow(expected, 5000);
    }

    /** The list on page 0 (installed) or 1 (not installed) of the current screen's pager. */
    protected ListView page(int position) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        return (ListView) pager.getChildAt(position);
    }

    /** The row of a list that shows this text, or null. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (visibleTexts(child).contains(text + "\n")) {
                return child;
            }
        }
        return null;
    }

    /** Taps a view whose reaction is a checked-change listener (a tab's radio button), not a click listener. */
    protected void tap(int id) {
        screen.findViewById(id).performClick();
        idle(100);
    }

    protected String texts() {
        return visibleTexts(screen.getWindow().getDecorView());
    }
}
