package com.fenvilin.smart.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.smart.AppDriver;

import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Steps the home-screen, binding, user-info and family-account tests share: a login from the first
 * screen, a screen's result handed back, dialog buttons.
 */
public abstract class HomeDriver extends AppDriver {

    /** Logs in with an account bound to the router: ends on the home screen. */
    protected MainActivity boundLogin(String account) throws Exception {
        return (MainActivity) boundCloudLogin(account, "secret1");
    }

    /**
     * Logs in with an account the router does not know, leaves the bind screen it is sent to
     * without binding: ends on the home screen.
     */
    protected MainActivity unboundLogin(String account) throws Exception {
        FirstLogin login = cloudLogin(account, "secret1");
        follow(Bind.class, 15000);
        click(R.id.return_btn);
        returnTo(login, 5000);
        return (MainActivity) follow(MainActivity.class, 5000);
    }

    /** Waits until the current screen finishes, then hands its result to the screen that started it. */
    protected void returnTo(Activity caller, long millis) throws Exception {
        final Activity done = screen;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done.isFinishing();
            }
        }, millis);
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
        screen = caller;
        idle(100);
    }

    /** Presses a button of the dialog shown last. */
    protected static void pressInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!dialog.findViewById(id).performClick()) {
            throw new AssertionError("nothing handles the click");
        }
        idle(100);
    }

    /** Waits until the screen's own toast view (MyToast) shows this text. */
    protected void waitForMyToast(final int message, long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View v = screen.findViewById(R.id.mytoast);
                return v.getVisibility() == View.VISIBLE && string(message).equals(text(R.id.mytoast));
            }
        }, millis);
    }

    /** A photo as a phone's camera leaves it: an 800 x 600 PNG file. */
    protected static File photo() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        return photo;
    }

    protected String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected void waitForText(final int id, final String text, long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(id));
            }
        }, millis);
    }
}
