/*
 * Drives the cloud-account login flows through the real screens and checks the result on both
 * sides: what the UI shows and what the cloud recorded. Each test starts from an inherited helper,
 * such as an account login, a bound login or the account login screen. It then clicks, follows the
 * next activity within a timeout, and asserts on visible texts, the DataCache and Database
 * singletons, and standIn.cloud.sessions. The successful logins check the home screen and the
 * cached account. The refused ones check that the cloud opened no session.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;

public class LoginTest extends CloudAccountDriver {

    @Test
    public void logInWithAccount() throws Exception {
        // The cast holds only if the bound login lands on MainActivity; a ClassCastException here
        // means the flow ended on another screen.
        MainActivity home = (MainActivity) boundCloudLogin("ann@example.com", "secret1");
        // Takes whichever session comes first, so this relies on the single login having opened
        // just one session.
        Cloud.Session s = standIn.cloud.sessions.values().iterator().next();
        assertEquals("ann@example.com", s.account);
        // The account the app cached must match the account the cloud saw.
        assertEquals("ann@example.com", DataCache.getInstance().getUserInfo().getAccount());
        // Lets pending UI work run for 2500 ms, so the account name and bind status are read only
        // after this wait.
        idle(2500);
        String texts = visibleTexts(home.getWindow().getDecorView());
        // Passing the collected texts as the message makes a failure print everything that was on
        // screen.
        assertTrue(texts, texts.contains("ann@example.com"));
        assertTrue(texts, texts.contains(string(R.string.already_bind)));
    }

    @Test
    public void switchBetweenAdminAndAccountLogin() throws Exception {
        accountLoginScreen();
        String texts = visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains(string(R.string.skywifi_login)));
        assertTrue(texts, texts.contains(string(R.string.login_by_admin)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.account_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.register_btn).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.find_password_btn).getVisibility());
        // Switching layouts leaves the account screen for FirstLogin, where the admin login shows
        // and account_layout is GONE.
        click(R.id.login_change_layout);
        follow(FirstLogin.class, 5000);
        texts = visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains(string(R.string.admin_login)));
        assertEquals(View.GONE, screen.findViewById(R.id.account_layout).getVisibility());
    }

    @Test
    public void reuseOrForgetASavedAccount() throws Exception {
        // Logs in and then out through the confirm dialog, which leaves the account saved for the
        // dropdown below.
        boundCloudLogin("ann@example.com", "secret1");
        click(R.id.safe_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        follow(Login.class, 5000);
        // From the logged-out screen the switch opens another Login, where the saved-account
        // dropdown is offered.
        click(R.id.login_change_layout);
        follow(Login.class, 5000);
        click(R.id.account_more_btn);
        ListView list = (ListView) screen.findViewById(R.id.account_dropdown);
        // The dropdown fills after a layout pass, so the test polls until it holds exactly the one
        // saved account.
        waitFor(() -> list.getChildCount() == 1, 5000);
        assertEquals("ann@example.com", ((TextView) list.getChildAt(0).findViewById(R.id.dropdown_account)).getText().toString());
        // Picking the entry fills both the account and its saved password, and closes the
        // dropdown.
        list.getChildAt(0).performClick();
        idle(100);
        assertEquals("ann@example.com", ((EditText) screen.findViewById(R.id.account)).getText().toString());
        assertEquals("secret1", ((EditText) screen.findViewById(R.id.password)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.account_dropdown_layout).getVisibility());
        click(R.id.account_more_btn);
        waitFor(() -> list.getChildCount() == 1, 5000);
        // Deleting the entry must empty both the list and the saved user table in Database.
        list.getChildAt(0).findViewById(R.id.dropdown_delete).performClick();
        waitFor(() -> list.getChildCount() == 0, 5000);
        assertTrue(Database.getInstance().getUserInfo().isEmpty());
    }

    @Test
    public void unboundAccountIsAskedToBind() throws Exception {
        // Creates the account with false as the third argument, where the bound cases pass true,
        // so the account has no router binding.
        account("ann@example.com", "secret1", false);
        cloudLogin("ann@example.com", "secret1");
        follow(Bind.class, 15000);
        assertEquals(string(R.string.no_bind_tips), ShadowToast.getTextOfLatestToast());
        // The login itself succeeds, leaving one session, but the app sends the user to Bind with
        // the no_bind_tips toast.
        assertEquals(1, standIn.cloud.sessions.size());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        account("ann@example.com", "secret1", true);
        cloudLogin("ann@example.com", "secret2");
        waitForToast(string(R.string.errorcode_31211), 15000);
        assertTrue(standIn.cloud.sessions.isEmpty());
        assertFalse(DataCache.getInstance().isLogin());
    }

    @Test
    public void loginNeedsAnAccount() throws Exception {
        account("ann@example.com", "secret1", true);
        // An empty account with a valid password.
        cloudLogin("", "secret1");
        // After 1 s there is no spinner, no cloud session and no new activity, so the empty
        // account is refused on the login screen.
        idle(1000);
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertTrue(standIn.cloud.sessions.isEmpty());
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }
}
