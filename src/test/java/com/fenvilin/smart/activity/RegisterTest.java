/*
 * Covers account registration on the Register screen: requesting an e-mail code, then sending the
 * code with a password, and optionally binding the router. Code requests need the picture code,
 * read through pictureCode(). After each flow the cloud's codes, accounts and bindings maps are
 * checked, so a refused step is shown to have created nothing.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.fenvilin.smart.common.BqsPwdEnc;

import org.junit.Test;

public class RegisterTest extends CloudAccountDriver {

    @Test
    public void registerAnAccount() throws Exception {
        FirstLogin login = register("ann@example.com", "secret1");
        // The cloud stores the password as BqsPwdEnc.enc of the plain text.
        assertEquals(BqsPwdEnc.enc("secret1"), standIn.cloud.accounts.get("ann@example.com").password);
        // Once registered, the login screen comes back with the new account filled in.
        assertEquals("ann@example.com", ((EditText) login.findViewById(R.id.account)).getText().toString());
    }

    @Test
    public void registerAndBindAnAccount() throws Exception {
        accountLoginScreen();
        click(R.id.register_btn);
        Register register = (Register) follow(Register.class, 5000);
        requestCode("ann@example.com");
        waitForToast(string(R.string.get_mail_code_success), 1000);
        // The code is read straight from the cloud's codes map, keyed by account.
        type(R.id.code, standIn.cloud.codes.get("ann@example.com"));
        type(R.id.password, "secret1");
        // With code and password entered, the combined register-and-bind button is offered.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.register_and_bind_btn).getVisibility());
        click(R.id.register_and_bind_btn);
        Bind bind = (Bind) follow(Bind.class, 15000);
        assertTrue(standIn.cloud.accounts.containsKey("ann@example.com"));
        // Bind receives the new account as the "register" extra.
        assertEquals("ann@example.com", bind.getIntent().getStringExtra("register"));
        // The router admin password, which Bind needs before it can bind the account.
        type(R.id.password, "admin");
        click(R.id.bind_btn);
        // After binding, control returns to Register, which finishes, and the binding is recorded.
        returnTo(register, 15000);
        assertTrue(standIn.cloud.bindings.containsKey("ann@example.com"));
        assertTrue(register.isFinishing());
    }

    @Test
    public void accountMustBeAnEmailAddress() throws Exception {
        accountLoginScreen();
        click(R.id.register_btn);
        follow(Register.class, 5000);
        // "ann" is not an e-mail address, so no code is sent.
        type(R.id.account, "ann");
        type(R.id.picture_code, pictureCode());
        click(R.id.get_code_btn);
        waitForToast(string(R.string.tips_phone_or_email_invalid), 1000);
        assertTrue(standIn.cloud.codes.isEmpty());
    }

    @Test
    public void wrongPictureCodeBringsANewPicture() throws Exception {
        accountLoginScreen();
        click(R.id.register_btn);
        follow(Register.class, 5000);
        String text = pictureCode();
        type(R.id.account, "ann@example.com");
        // Appending "9" makes the picture code wrong whatever the real text is.
        type(R.id.picture_code, text + "9");
        click(R.id.get_code_btn);
        waitForToast(string(R.string.errorcode_31208), 15000);
        // A new picture was fetched and the field cleared; the form stays on its first page with
        // no code sent.
        pictureCode();
        assertEquals("", ((EditText) screen.findViewById(R.id.picture_code)).getText().toString());
        assertTrue(standIn.cloud.codes.isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.first_page).getVisibility());
    }

    @Test
    public void registeredAccountGetsNoCode() throws Exception {
        // The account already exists, so the cloud refuses a code with get_message_code_fail_2.
        account("ann@example.com", "secret1", false);
        accountLoginScreen();
        click(R.id.register_btn);
        follow(Register.class, 5000);
        type(R.id.account, "ann@example.com");
        type(R.id.picture_code, pictureCode());
        click(R.id.get_code_btn);
        waitForToast(string(R.string.get_message_code_fail_2), 15000);
        assertTrue(standIn.cloud.codes.isEmpty());
    }

    @Test
    public void passwordNeedsFiveCharacters() throws Exception {
        accountLoginScreen();
        click(R.id.register_btn);
        follow(Register.class, 5000);
        requestCode("ann@example.com");
        type(R.id.code, standIn.cloud.codes.get("ann@example.com"));
        // Four characters, one short of the five the password needs.
        type(R.id.password, "abcd");
        click(R.id.register_btn);
        waitForToast("The password must be 5 to 32 characters long.", 1000);
        assertFalse(standIn.cloud.accounts.containsKey("ann@example.com"));
    }

    @Test
    public void wrongCodeCreatesNoAccount() throws Exception {
        accountLoginScreen();
        click(R.id.register_btn);
        follow(Register.class, 5000);
        requestCode("ann@example.com");
        String code = standIn.cloud.codes.get("ann@example.com");
        // Chooses a six-digit code that cannot equal the one the cloud issued.
        type(R.id.code, code.equals("000000") ? "111111" : "000000");
        type(R.id.password, "secret1");
        click(R.id.register_btn);
        waitForToast(string(R.string.errorcode_31210), 15000);
        assertFalse(standIn.cloud.accounts.containsKey("ann@example.com"));
        // After errorcode_31210 the screen stays open for another try.
        assertFalse(screen.isFinishing());
    }
}
