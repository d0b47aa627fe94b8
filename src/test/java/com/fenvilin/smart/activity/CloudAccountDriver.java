package com.fenvilin.smart.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.fenvilin.smart.AppDriver;

/**
 * Cloud-account steps other tests need too: a picture code, a code sent to the account, a
 * registration through the app's Register screen.
 */
public abstract class CloudAccountDriver extends AppDriver {

    /** Waits until the current screen's picture code has come; returns its text. */
    protected static String pictureCode() throws Exception {
        waitFor(() -> !standIn.cloud.captchas.isEmpty(), 15000);
        return standIn.cloud.lastCaptcha;
    }

    /** On the first page of Register or FindPassword: asks for a code sent to the account. */
    protected void requestCode(String account) throws Exception {
        String text = pictureCode();
        type(R.id.account, account);
        type(R.id.picture_code, text);
        click(R.id.get_code_btn);
        waitFor(() -> screen.findViewById(R.id.second_page).getVisibility() == View.VISIBLE, 15000);
    }

    /**
     * Registers an account through the Register screen, from the first screen's account login;
     * ends back there with the new account filled in.
     */
    protected FirstLogin register(String account, String password) throws Exception {
        FirstLogin login = accountLoginScreen();
        click(R.id.register_btn);
        follow(Register.class, 5000);
        requestCode(account);
        type(R.id.code, standIn.cloud.codes.get(account));
        type(R.id.password, password);
        click(R.id.register_btn);
        waitFor(() -> visibleTexts(screen.getWindow().getDecorView())
                .contains(string(R.string.tips_register_success)), 15000);
        returnTo(login, 5000);
        return login;
    }

    /** Waits until the current screen finishes, then hands its result to the screen that started it. */
    protected void returnTo(Activity caller, long millis) throws Exception {
        final Activity done = screen;
        waitFor(() -> done.isFinishing(), millis);
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
        screen = caller;
        idle(100);
    }
}
