/*
 * Checks password recovery from the first screen's account login. The FindPassword screen takes
 * the typed account, a picture code, a code sent to the account and then a new password. The cloud
 * stores passwords in their BqsPwdEnc.enc form, so tests compare encoded values to see whether a
 * reset took effect.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenvilin.smart.common.BqsPwdEnc;

import org.junit.Test;

public class FindPasswordTest extends CloudAccountDriver {

    @Test
    public void resetAForgottenPassword() throws Exception {
        account("ann@example.com", "secret1", true);
        FirstLogin login = accountLoginScreen();
        type(R.id.account, "ann@example.com");
        click(R.id.find_password_btn);
        follow(FindPassword.class, 5000);
        // The account typed on the login screen must be carried over to FindPassword.
        assertEquals("ann@example.com", ((EditText) screen.findViewById(R.id.account)).getText().toString());
        requestCode("ann@example.com");
        waitForToast(string(R.string.get_mail_code_success), 1000);
        type(R.id.code, standIn.cloud.codes.get("ann@example.com"));
        type(R.id.password, "newsecret");
        click(R.id.find_password_btn);
        waitFor(() -> visibleTexts(screen.getWindow().getDecorView())
                .contains(string(R.string.loading_txt_find_password_success)), 15000);
        assertEquals(BqsPwdEnc.enc("newsecret"), standIn.cloud.accounts.get("ann@example.com").password);
        returnTo(login, 5000);
        // Back on the login screen, the account stays filled in.
        assertEquals("ann@example.com", ((EditText) login.findViewById(R.id.account)).getText().toString());
    }

    @Test
    public void unknownAccountGetsNoCode() throws Exception {
        // No account was created, so the cloud refuses to send a code and none is stored.
        accountLoginScreen();
        type(R.id.account, "ann@example.com");
        click(R.id.find_password_btn);
        follow(FindPassword.class, 5000);
        type(R.id.picture_code, pictureCode());
        click(R.id.get_code_btn);
        waitForToast(string(R.string.errorcode_31220_2), 15000);
        assertTrue(standIn.cloud.codes.isEmpty());
    }

    @Test
    public void newPasswordNeedsFiveCharacters() throws Exception {
        account("ann@example.com", "secret1", true);
        accountLoginScreen();
        click(R.id.find_password_btn);
        follow(FindPassword.class, 5000);
        requestCode("ann@example.com");
        type(R.id.code, standIn.cloud.codes.get("ann@example.com"));
        // Four characters is below the 5-character minimum, so the stored password must remain the
        // encoded old one.
        type(R.id.password, "abcd");
        click(R.id.find_password_btn);
        waitForToast("The password must be 5 to 32 characters long.", 1000);
        assertEquals(BqsPwdEnc.enc("secret1"), standIn.cloud.accounts.get("ann@example.com").password);
    }
}
