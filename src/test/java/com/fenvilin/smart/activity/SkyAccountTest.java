/*
 * Tests the screen that lists the cloud accounts bound to the router. Bound accounts appear in
 * order, with the logged-in user's row marked. An account can be unbound through a confirm dialog.
 * A new account can be bound from the Bind screen, which asks for the account alone. Helpers read
 * the list as one string or wait for the empty-list tip.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.fenvilin.smart.entity.SkyAccountInfo;

import org.junit.Test;

import java.util.concurrent.Callable;

public class SkyAccountTest extends HomeDriver {

    /**
     * Opens the screen from the home screen's account entry, so the caller must be on the home
     * screen.
     */
    private SkyAccount open() throws Exception {
        click(R.id.home_account_layout);
        return (SkyAccount) follow(SkyAccount.class, 1000);
    }

    private ListView list() {
        return (ListView) screen.findViewById(R.id.sky_account_list);
    }

    private String accounts() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list().getCount(); i++) {
            s.append(((SkyAccountInfo) list().getAdapter().getItem(i)).getAccount()).append(' ');
        }
        return s.toString().trim();
    }

    private void waitForAccounts(final String accounts) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return accounts.equals(accounts());
            }
        }, 15000);
    }

    /**
     * An empty list shows up as the tips view, visible and showing the free-list text, rather than
     * as a list count of zero.
     */
    private void waitForNoAccounts() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.home_account_tips).getVisibility() == View.VISIBLE
                        && string(R.string.home_account_list_free).equals(text(R.id.home_account_tips));
            }
        }, 15000);
    }

    @Test
    public void accountsBoundToThisRouter() throws Exception {
        account("bob@example.com", "secret2", true);
        boundLogin("ann@example.com");
        open();
        waitForAccounts("ann@example.com bob@example.com");
        // my_img marks the logged-in user: visible on ann's row at position 0 and gone on bob's
        // row at position 1.
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.my_img).getVisibility());
        assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.my_img).getVisibility());
    }

    @Test
    public void unbindAnAccount() throws Exception {
        account("bob@example.com", "secret2", true);
        boundLogin("ann@example.com");
        open();
        waitForAccounts("ann@example.com bob@example.com");
        // Taps unbind on bob's row (row 1), then confirms with the dialog's positive button.
        list().getChildAt(1).findViewById(R.id.sky_account_unbind).performClick();
        pressInDialog(R.id.custom_dialog_positive);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(screen.getWindow().getDecorView())
                        .contains(string(R.string.loading_txt_unbind_success));
            }
        }, 15000);
        // bob's entry must be gone from the cloud's bindings, and the list must shrink to ann
        // alone.
        assertFalse(standIn.cloud.bindings.containsKey("bob@example.com"));
        waitForAccounts("ann@example.com");
    }

    @Test
    public void bindFromTheAccountsScreen() throws Exception {
        account("bob@example.com", "secret2", false);
        adminLogin();
        SkyAccount accounts = open();
        waitForNoAccounts();
        click(R.id.bind_btn);
        follow(Bind.class, 1000);
        // When binding from this screen, the password field is hidden, so only the account name is
        // typed.
        assertEquals(View.GONE, screen.findViewById(R.id.pwd_layout).getVisibility());
        type(R.id.account, "bob@example.com");
        click(R.id.bind_btn);
        // The Bind screen must hand control back to the accounts screen within 15 s, and the list
        // then shows bob.
        returnTo(accounts, 15000);
        assertTrue(standIn.cloud.bindings.containsKey("bob@example.com"));
        waitForAccounts("bob@example.com");
    }
}
