/*
 * Checks binding a cloud account to the router through the Bind screen. The screen is reached
 * after a first cloud login with an unbound account, from the home screen's bind dialog, or by
 * starting it directly. A successful bind shows a success text and adds the account to
 * standIn.cloud.bindings, which the tests read to see whether a bind reached the cloud. Refusals
 * are checked through toasts: an account that is neither a phone number nor an email, an admin
 * password over 32 characters, and a router that has not been set up.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class BindTest extends HomeDriver {

    /**
     * Both successful bind paths end here; the wait lasts up to 15 seconds.
     */
    private void waitForBindSuccess() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(screen.getWindow().getDecorView())
                        .contains(string(R.string.loading_txt_bind_success));
            }
        }, 15000);
    }

    /** The bind screen as the home screen's bind dialog opens it, on the router's Wi-Fi. */
    private Bind bindScreen() throws Exception {
        launch();
        return start(Bind.class, new Intent());
    }

    @Test
    public void bindTheAccountToThisRouter() throws Exception {
        account("ann@example.com", "secret1", false);
        FirstLogin login = cloudLogin("ann@example.com", "secret1");
        // After the login the app must open Bind by itself, with the account already filled in.
        follow(Bind.class, 15000);
        waitForToast(string(R.string.no_bind_tips), 1000);
        assertEquals("ann@example.com", text(R.id.account));
        type(R.id.password, "admin");
        click(R.id.bind_btn);
        waitForBindSuccess();
        assertTrue(standIn.cloud.bindings.containsKey("ann@example.com"));
        // Bind finishes and hands its result back to the login screen, which then goes on to the
        // main screen.
        returnTo(login, 5000);
        follow(MainActivity.class, 5000);
    }

    @Test
    public void bindFromTheHomeScreen() throws Exception {
        account("ann@example.com", "secret1", false);
        unboundLogin("ann@example.com");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return string(R.string.router_no_bind).equals(text(R.id.warn_tips));
            }
        }, 15000);
        assertEquals(string(R.string.no_bind), text(R.id.user_bind));
        click(R.id.router);
        // The dialog text is the confirm template with its SkyRouterName placeholder replaced by
        // the router's name.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(string(R.string.tips_bind_confirm).replace("SkyRouterName", standIn.router.routerName)));
        pressInDialog(R.id.custom_dialog_positive);
        follow(Bind.class, 1000);
        type(R.id.password, "admin");
        click(R.id.bind_btn);
        waitForBindSuccess();
        assertTrue(standIn.cloud.bindings.containsKey("ann@example.com"));
    }

    @Test
    public void bindNeedsAPhoneNumberOrEmail() throws Exception {
        account("ann@example.com", "secret1", false);
        bindScreen();
        // A bare name without a domain or digits is neither a phone number nor an email, so the
        // bind is refused and no binding is made.
        type(R.id.account, "ann");
        type(R.id.password, "admin");
        click(R.id.bind_btn);
        waitForToast(string(R.string.tips_phone_or_email_invalid), 1000);
        assertTrue(standIn.cloud.bindings.isEmpty());
    }

    @Test
    public void adminPasswordIsAtMost32Characters() throws Exception {
        bindScreen();
        EditText password = (EditText) screen.findViewById(R.id.password);
        // 32 characters fill the field; inserting a 33rd at position 32 must be rejected, leaving
        // the length at 32.
        password.setText("abcdefghijklmnopqrstuvwxyz012345");
        password.setSelection(32);
        password.getText().insert(32, "6");
        // The toast text is the field name, the length phrase and the number 32 joined without
        // spaces.
        waitForToast(string(R.string.tips_admin_password) + string(R.string.tips_input_length) + 32, 1000);
        assertEquals(32, password.length());
    }

    @Test
    public void routerNotSetUpCannotBeBound() throws Exception {
        account("ann@example.com", "secret1", false);
        // "0" marks the router as not configured, so the cloud refuses the bind with the
        // no-register error.
        standIn.router.hasConfig = "0";
        bindScreen();
        type(R.id.account, "ann@example.com");
        type(R.id.password, "admin");
        click(R.id.bind_btn);
        waitForToast(string(R.string.error_router_no_register), 15000);
        assertTrue(standIn.cloud.bindings.isEmpty());
    }
}
