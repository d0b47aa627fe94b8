package com.fenvilin.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilin.smart.common.Application;
import com.fenvilin.smart.common.BqsPwdEnc;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.Cloud;
import standin.StandIn;

/**
 * Runs the app as a user does, under Robolectric, against the stand-in for the router and the cloud:
 * the phone is on the router's Wi-Fi, screens start from the intents the app sends, and the main
 * looper runs while the app's worker threads answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    protected static StandIn standIn;
    protected Activity screen;

    @Before
    public void startStandIn() throws Exception {
        if (standIn != null) {
            standIn.stop();
        }
        standIn = StandIn.start(Files.createTempDirectory("disk").toFile());
        forgetApp();
        onWifi(true);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        standIn = null;
    }

    /** A fresh start of the app: its singletons are made again. */
    private static void forgetApp() throws Exception {
        for (Class<?> c : new Class<?>[] {Application.class, DataCache.class, Database.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    protected static void onWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Starts a screen from its intent, as the system does. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller.get();
        idle(200);
        return (T) screen;
    }

    /** Starts the launcher's screen: the app's start. */
    protected Activity launch() {
        return start(com.fenvilin.smart.activity.StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Opens the app as a new user does: the splash, the intro, then the first login screen. */
    protected Activity firstLogin() throws Exception {
        launch();
        Activity first = passIntro();
        // On a slow machine a splash tick queued before its timer stopped asks for the first
        // screen once more (StartActivity.startLoginPage); the user sees only the one on top.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            continue;
        }
        return first;
    }

    /** The splash opens the intro on a first run: its last page's start button leads to the first login. */
    protected Activity passIntro() throws Exception {
        follow(com.fenvilin.smart.activity.FirstPageGuide.class, 15000);
        ViewPager pager = (ViewPager) screen.findViewById(com.fenvilin.smart.activity.R.id.viewpager);
        pager.setCurrentItem(3);
        idle(100);
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the splash behind may have asked for the intro once more
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(com.fenvilin.smart.activity.R.id.start_app);
            if (start.getVisibility() == View.VISIBLE) {
                start.performClick();
            }
        }
        return follow(com.fenvilin.smart.activity.FirstLogin.class, 15000);
    }

    /**
     * Set-up only: an account registered earlier, bound to the stand-in's router or not (what Register
     * and Bind leave on the cloud; it keeps the password as the app sends it).
     */
    protected static Cloud.Account account(String account, String password, boolean bound) {
        Cloud.Account a = new Cloud.Account();
        a.account = account;
        a.password = BqsPwdEnc.enc(password);
        a.nickname = account;
        standIn.cloud.accounts.put(account, a);
        if (bound) {
            standIn.cloud.bindings.put(account, Boolean.TRUE);
        }
        return a;
    }

    /** Opens the app and switches its first screen to account login. */
    protected com.fenvilin.smart.activity.FirstLogin accountLoginScreen() throws Exception {
        firstLogin();
        click(com.fenvilin.smart.activity.R.id.login_change_layout);
        return (com.fenvilin.smart.activity.FirstLogin) follow(com.fenvilin.smart.activity.FirstLogin.class, 15000);
    }

    /** Opens the app and logs in with a bound account through the first screen's account login: ends on the home screen. */
    protected Activity boundCloudLogin(String account, String password) throws Exception {
        account(account, password, true);
        cloudLogin(account, password);
        return follow(com.fenvilin.smart.activity.MainActivity.class, 15000);
    }

    /** Logs in with an account from the first screen; the caller follows to the screen it opens. */
    protected com.fenvilin.smart.activity.FirstLogin cloudLogin(String account, String password) throws Exception {
        com.fenvilin.smart.activity.FirstLogin login = accountLoginScreen();
        type(com.fenvilin.smart.activity.R.id.account, account);
        type(com.fenvilin.smart.activity.R.id.password, password);
        click(com.fenvilin.smart.activity.R.id.login_btn);
        return login;
    }

    /** Opens the app and logs in as the router's administrator on its Wi-Fi: ends on the home screen. */
    protected Activity adminLogin() throws Exception {
        firstLogin();
        type(com.fenvilin.smart.activity.R.id.password, "admin");
        click(com.fenvilin.smart.activity.R.id.login_btn);
        return follow(com.fenvilin.smart.activity.MainActivity.class, 15000);
    }

    /** Waits until the current screen starts another, then starts that one as the system does. */
    protected Activity follow(Class<? extends Activity> expected, long millis) throws Exception {
        final Intent[] next = new Intent[1];
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    next[0] = shadowOf(screen).getNextStartedActivity();
                    return next[0] != null;
                }
            }, millis);
        } catch (AssertionError e) {
            throw new AssertionError("no " + expected.getSimpleName() + " from " + screen.getClass().getSimpleName()
                    + "; last toast: " + ShadowToast.getTextOfLatestToast() + "; screen shows:\n"
                    + visibleTexts(screen.getWindow().getDecorView()));
        }
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        // The splash's last timer tick may already be queued when it moves on, and asks again for
        // the same screen: the system would show it once.
        idle(100);
        Intent again;
        while ((again = shadowOf(screen).peekNextStartedActivity()) != null
                && again.getComponent().equals(next[0].getComponent())) {
            shadowOf(screen).getNextStartedActivity();
        }
        return start(expected, next[0]);
    }

    /** Runs the main looper while real time passes, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
        }
    }

    /** Lets the app run for a while: the main looper's clock moves with real time. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** How many toasts were shown before the last click: the home screen behind may toast right after its own. */
    private static int toastsBeforeClick = Integer.MAX_VALUE;

    /** Waits until a toast with this text is shown, by the last click or later (another may follow it at once). */
    protected static void waitForToast(final String text, long millis) throws Exception {
        final int before = Math.min(ShadowToast.shownToastCount(), toastsBeforeClick);
        toastsBeforeClick = Integer.MAX_VALUE;
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return text.equals(ShadowToast.getTextOfLatestToast())
                            || (ShadowToast.shownToastCount() > before && ShadowToast.showedToast(text));
                }
            }, millis);
        } catch (AssertionError e) {
            throw new AssertionError("no toast \"" + text + "\"; last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected void click(int id) {
        View v = screen.findViewById(id);
        toastsBeforeClick = ShadowToast.shownToastCount();
        if (!v.performClick()) {
            throw new AssertionError("nothing handles the click on " + v);
        }
        idle(100);
    }

    /** The texts a user sees on the screen, one per line. */
    public static String visibleTexts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    protected static File disk() {
        return standIn.disk.root;
    }
}
