package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvilin.smart.AppDriver;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.wheelview.WheelView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Driver helpers of the update and router-tool tests: the tool page, the app's prompts, and a
 * cloud account that runs the router through the cloud's relay.
 */
public abstract class ToolsDriver extends AppDriver {

    protected static final String ACCOUNT = "13800138000";
    protected static final String PASSWORD = "secret1";

    /** Opens the tool page from the home screen. */
    protected Activity openTools() throws Exception {
        click(R.id.router_tool);
        return follow(ToolActivity.class, 15000);
    }

    /** Taps a tile of the tool page and starts the screen it asks for. */
    protected <T extends Activity> T openTool(int tile, Class<T> type) throws Exception {
        assertTrue("tile shown", screen.findViewById(tile).isShown());
        click(tile);
        follow(type, 15000);
        return type.cast(screen);
    }

    /**
     * Sets up a cloud account bound to the stand-in's router (stand-in state, setup only), then
     * logs it in through the app's account login with the phone on mobile data, so every router
     * command goes through the cloud's relay. Ends on the home screen.
     */
    protected Activity remoteLogin() throws Exception {
        account(ACCOUNT, PASSWORD, true);
        onWifi(false);
        firstLogin();
        start(Login.class, new Intent().putExtra("isAdminLogin", false));
        type(R.id.account, ACCOUNT);
        type(R.id.password, PASSWORD);
        click(R.id.login_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }, 15000);
        assertTrue("remote", DataCache.getInstance().isRemote());
        return start(MainActivity.class, new Intent());
    }

    /** The prompt now showing. */
    protected static Dialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("prompt shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** The message of the prompt now showing. */
    protected static String promptText() {
        return ((android.widget.TextView) prompt().findViewById(R.id.custom_dialog_message)).getText().toString();
    }

    /** Presses the confirm button of the prompt now showing. */
    protected static void confirm() {
        prompt().findViewById(R.id.custom_dialog_positive).performClick();
        idle(100);
    }

    /**
     * Waits until a toast with this text has been shown in this test, whatever toasts the home
     * screen shows after it.
     */
    protected static void waitForToastShown(final String text, long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        }, millis);
    }

    /** The texts the current screen shows. */
    protected String shown() {
        return visibleTexts(screen.getWindow().getDecorView());
    }

    /** Waits until the current screen shows this text. */
    protected void waitForText(final String text, long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown().contains(text);
            }
        }, millis);
    }

    /** Waits until the current screen has closed itself. */
    protected void waitForFinish(long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }, millis);
    }

    /**
     * Drags a number wheel as a finger does, up to show later numbers and down to show earlier
     * ones, until it shows this value, then lets go.
     */
    protected void setWheel(int id, int value) {
        WheelView wheel = (WheelView) screen.findViewById(id);
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        float step = value > wheel.getCurrentItem() ? -2 : 2;
        touch(wheel, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < 20000 && wheel.getCurrentItem() != value; i++) {
            y += step;
            touch(wheel, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(wheel, MotionEvent.ACTION_UP, x, y);
        idle(50);
        assertEquals(value, wheel.getCurrentItem());
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Once the current screen has set its result and closed, hands the result to the screen that
     * started it for a result, as the system does, and makes that screen current again.
     */
    protected void returnTo(Activity caller) throws Exception {
        waitForFinish(15000);
        ShadowActivity finished = shadowOf(screen);
        shadowOf(caller).receiveResult(screen.getIntent(), finished.getResultCode(), finished.getResultIntent());
        screen = caller;
        idle(100);
    }

    protected boolean visible(int id) {
        View v = screen.findViewById(id);
        return v != null && v.isShown();
    }
}
