/*
 * Tests the device blacklist for both a local admin and a remote login. A tablet is marked as
 * blocked on the router, the user opens the device list and then the blacklist, and unblocking the
 * single row must clear the router's flag and leave the empty-list message.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import standin.Router;

public class TerminalBlackListTest extends RouterScreenDriver {

    /** Opens the device list, then the blacklist, with the tablet blocked (set up on the router). */
    private Router.Terminal openBlackList() throws Exception {
        // The tablet is marked blocked on the router before the screens open, so the lists load
        // with it already in the blacklist.
        Router.Terminal tablet = standIn.router.terminal("A4:5E:60:77:88:99");
        tablet.blacklisted = true;
        click(R.id.terminal);
        follow(TerminalManager.class, 5000);
        // Waits until the blacklist entry is visible before tapping it.
        waitFor(() -> screen.findViewById(R.id.black_list).getVisibility() == View.VISIBLE, 15000);
        click(R.id.black_list);
        follow(TerminalBlackList.class, 5000);
        final ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1, 15000);
        // The only row shows the tablet's name, its MAC and the unblock label, in that order.
        assertEquals("Tablet\nA4:5E:60:77:88:99\n" + string(R.string.lb_unblock) + "\n", visibleTexts(list.getChildAt(0)));
        return tablet;
    }

    private void unblock(Router.Terminal tablet) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.list);
        list.getChildAt(0).findViewById(R.id.set_black_btn).performClick();
        // The router must clear the flag first; after that the list empties and the empty-list
        // message appears.
        waitFor(() -> !tablet.blacklisted, 15000);
        waitFor(() -> list.getChildCount() == 0
                && screen.findViewById(R.id.terminal_list_null).getVisibility() == View.VISIBLE, 15000);
        assertEquals(string(R.string.terminal_black_list_null), text(R.id.terminal_list_null));
    }

    @Test
    public void viewBlacklistAndUnblock() throws Exception {
        adminLogin();
        unblock(openBlackList());
    }

    @Test
    public void viewBlacklistAndUnblockRemotely() throws Exception {
        remoteLogin();
        unblock(openBlackList());
    }
}
