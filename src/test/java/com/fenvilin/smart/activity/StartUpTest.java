/*
 * Tests app start-up. A new user goes from the splash through the intro to the first-login screen.
 * After a simulated restart, the intro is skipped. A returning admin goes straight to the home
 * screen and is logged in again. restartApp stands for the process ending: it closes every tracked
 * activity, drops their pending starts and clears the singletons, while saved data stays.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvilin.smart.AppDriver;
import com.fenvilin.smart.common.Application;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class StartUpTest extends AppDriver {

    @Test
    public void newUserGoesFromSplashThroughIntroToFirstLogin() throws Exception {
        firstLogin();
        // The first run ends on the admin login prompt.
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains(string(R.string.admin_login)));
    }

    @Test
    public void introShowsOnlyOnTheFirstRun() throws Exception {
        firstLogin();
        restartApp();
        launch();
        // On the second launch the app must reach FirstLogin without the intro coming first.
        follow(FirstLogin.class, 15000);
    }

    @Test
    public void returningAdminGoesFromSplashToHomeScreen() throws Exception {
        adminLogin();
        // The admin token count is taken before the restart, so it can show that the restarted app
        // logged in once more, adding exactly one token.
        int sessions = standIn.router.adminTokens.size();
        restartApp();
        launch();
        follow(MainActivity.class, 15000);
        assertTrue(DataCache.getInstance().isLogin());
        assertEquals(sessions + 1, standIn.router.adminTokens.size());
    }

    /**
     * The user leaves the app and its process ends; what it saved stays. Opening it again starts
     * from fresh singletons, as a new process would.
     */
    private void restartApp() throws Exception {
        // Each activity the app tracks is finished, as when the user leaves the app.
        for (Activity a : DataCache.getInstance().getmActiveActivity()) {
            a.finish();
        }
        // Drains the queue of started intents, so intents asked for by the closed screens cannot
        // be mistaken for what the next launch starts.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // what the closed screens asked for goes with them
        }
        // In Application, DataCache and Database, only static fields whose type is their own class
        // are set to null; other static fields keep their values.
        for (Class<?> c : new Class<?>[] {Application.class, DataCache.class, Database.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
