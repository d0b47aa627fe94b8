/*
 * Checks the connected-device list. It covers the rows, their order and marks under local and
 * remote logins, the per-row switches that change a device's internet and storage access on the
 * router, and a row whose device has no MAC. openTerminals waits for three rows before any test
 * reads them. list() looks the view up afresh on each call because rows are redrawn after a
 * refresh or an expand.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class TerminalManagerTest extends RouterScreenDriver {

    private ListView list() {
        return (ListView) screen.findViewById(R.id.list);
    }

    private void openTerminals() throws Exception {
        click(R.id.terminal);
        follow(TerminalManager.class, 5000);
        waitFor(() -> list().getChildCount() == 3, 15000);
    }

    /**
     * Reads the name label of drawn row i, so i counts drawn children and not adapter items.
     */
    private String rowName(int i) {
        return ((TextView) list().getChildAt(i).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void listConnectedDevices() throws Exception {
        adminLogin();
        openTerminals();
        assertEquals("Android phone", rowName(0));
        // Only row 0, this phone, carries the mine mark checked here.
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.mine).getVisibility());
        assertEquals("Laptop", rowName(1));
        assertEquals("Tablet", rowName(2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.black_list).getVisibility());
        // the list follows the router: a device that leaves is gone at the next refresh
        standIn.router.terminals.remove(2);
        waitFor(() -> list().getChildCount() == 2, 15000);
    }

    @Test
    public void listConnectedDevicesRemotely() throws Exception {
        remoteLogin();
        openTerminals();
        // Remote rows are matched by text anywhere in the list, not by position, so this test
        // asserts no order.
        String texts = visibleTexts(list());
        assertTrue(texts.contains("Android phone"));
        assertTrue(texts.contains("Laptop"));
        assertTrue(texts.contains("Tablet"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.black_list).getVisibility());
    }

    @Test
    public void denyAndAllowInternetAndStorageFromTheList() throws Exception {
        adminLogin();
        openTerminals();
        View laptop = list().getChildAt(1);
        // Tapping the right-side area expands the row to show its switches. The row view is
        // fetched again after the pause, since the expand redraws it.
        laptop.findViewById(R.id.right_check_layout).performClick();
        idle(300);
        laptop = list().getChildAt(1);
        laptop.findViewById(R.id.interner_access).performClick();
        waitFor(() -> "1".equals(standIn.router.terminal("F0:DE:F1:44:55:66").can_internet), 15000);
        waitFor(() -> string(R.string.loading_txt_set_success).equals(text(R.id.loadtxt)), 15000);
        waitFor(() -> !screen.findViewById(R.id.loading).isShown(), 5000);
        // The loading overlay must be gone before the switch is read. Denied internet shows as an
        // unchecked switch, with can_internet at "1".
        assertTrue(!((android.widget.Switch) list().getChildAt(1).findViewById(R.id.interner_access)).isChecked());
        list().getChildAt(1).findViewById(R.id.public_space_access).performClick();
        waitFor(() -> "1".equals(standIn.router.terminal("F0:DE:F1:44:55:66").can_store_public), 15000);
        waitFor(() -> !screen.findViewById(R.id.loading).isShown(), 5000);
        // Turning internet back on sets can_internet to "0". Private storage was never touched, so
        // it is still "0".
        list().getChildAt(1).findViewById(R.id.interner_access).performClick();
        waitFor(() -> "0".equals(standIn.router.terminal("F0:DE:F1:44:55:66").can_internet), 15000);
        assertEquals("0", standIn.router.terminal("F0:DE:F1:44:55:66").can_store_private);
    }

    @Test
    public void expandADeviceWithoutAMac() throws Exception {
        // The MAC is cleared before login so the list loads a device without one. Expanding that
        // row must keep all three rows and check its box.
        standIn.router.terminals.get(2).mac = null;
        adminLogin();
        openTerminals();
        list().getChildAt(2).findViewById(R.id.right_check_layout).performClick();
        idle(300);
        assertEquals(3, list().getChildCount());
        assertTrue(((android.widget.CheckBox) list().getChildAt(2).findViewById(R.id.right_check)).isChecked());
    }
}
