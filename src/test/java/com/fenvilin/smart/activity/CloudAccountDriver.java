package com.fenvilin.smart.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.fenvilin.smart.AppDriver;
import com.fenvilin.smart.common.BqsPwdEnc;

import standin.Cloud;

/**
 * Cloud-account steps other tests need too: an account on the cloud, the first screen switched to
 * account login, a login with an account, a registration through the app's Register screen.
 */
public abstract class CloudAccountDriver extends AppDriver {

    /** An account that was registered earlier (the cloud keeps the password as the app sends it). */
    protected static Cloud.Account newAccount(String account, String password, boolean bound) {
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
    protected FirstLogin accountLoginScreen() throws Exception {
        firstLogin();
        // On a slow machine a splash tick queued before its timer stopped asks for the first
        // screen once more (StartActivity.startLoginPage); the user sees only the one on top.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            continue;
        }
        click(R.id.login_change_layout);
        return (FirstLogin) follow(FirstLogin.class, 5000);
    }

    /** Logs in with an account from the first screen; the caller follows to the screen it opens. */
    protected FirstLogin cloudLogin(String account, String password) throws Exception {
        FirstLogin login = accountLoginScreen();
        type(R.id.account, account);
        type(R.id.password, password);
        click(R.id.login_btn);
        return login;
    }

    /** Logs in with a bound account: ends on the home screen. */
    protected Activity boundCloudLogin(String account, String password) throws Exception {
        newAccount(account, password, true);
        cloudLogin(account, password);
        return follow(MainActivity.class, 15000);
    }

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
