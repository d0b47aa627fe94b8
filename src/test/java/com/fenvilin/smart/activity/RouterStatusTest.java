/*
 * Tests the router status screen reached from the home screen. Its list shows the model, firmware
 * version, uptime and network details read from the router. Its name dialog renames the router,
 * and it rejects empty names, names that start with certain characters, names ending in a space,
 * and names over 32 characters, each with its own toast.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.concurrent.Callable;

public class RouterStatusTest extends HomeDriver {

    /**
     * Logs in as admin, follows to the status screen and waits until state_list has at least one
     * row. Callers can then read the list or open the name editor straight away.
     */
    private RouterStatus open() throws Exception {
        adminLogin();
        click(R.id.router);
        RouterStatus status = (RouterStatus) follow(RouterStatus.class, 1000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) screen.findViewById(R.id.state_list)).getCount() > 0;
            }
        }, 15000);
        return status;
    }

    /** Types at the cursor after the text already there, as a keyboard does. */
    private void typeMore(int id, String more) {
        EditText edit = (EditText) screen.findViewById(id);
        edit.setSelection(edit.length());
        // Unlike type, this inserts into the existing Editable, so the 32 characters already there
        // stay and the field receives one character beyond them.
        edit.getText().insert(edit.length(), more);
    }

    @Test
    public void statusDetails() throws Exception {
        // The router booted 90 minutes ago, so the uptime row should read 0D1H30M: 0 days, 1 hour
        // and 30 minutes.
        standIn.router.bootTime = System.currentTimeMillis() - 90 * 60000L;
        open();
        ListView list = (ListView) screen.findViewById(R.id.state_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // The adapter's items are joined with newlines, so rows scrolled off screen are
            // checked too.
            rows.append(list.getAdapter().getItem(i)).append('\n');
        }
        // Searching for a newline from index 3 skips the one after "R3" at index 2. It finds the
        // newline that ends the firmware row, so the prefix covers exactly the first two rows.
        assertEquals("R3\n" + standIn.router.oldVersion + "\n", rows.substring(0, rows.indexOf("\n", 3) + 1));
        // The uptime row must be followed directly by a row that reads 3.
        assertTrue(rows.toString().contains("\n0D1H30M\n3\n"));
        assertTrue(rows.toString().endsWith(string(R.string.tips_network_connect_normal) + "\n"
                + standIn.router.lanIp + "\n10.20.0.94\n" + standIn.router.mac + "\n"));
    }

    @Test
    public void renameTheRouter() throws Exception {
        open();
        click(R.id.name_edit);
        type(R.id.router_name_edit, "Office");
        click(R.id.name_edit_confirm);
        // The rename counts as done only when the router holds the new name and the
        // modifying-progress text has left the screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Office".equals(standIn.router.routerName) && !visibleTexts(screen.getWindow()
                        .getDecorView()).contains(string(R.string.loading_txt_modify));
            }
        }, 15000);
        assertEquals("Office", text(R.id.router_name));
    }

    @Test
    public void renameChecksTheName() throws Exception {
        open();
        click(R.id.name_edit);
        // Each invalid name must bring up its toast within 1 s. The last assertion shows that none
        // of them reached the router.
        type(R.id.router_name_edit, "");
        click(R.id.name_edit_confirm);
        waitForToast(string(R.string.tips_router_name_is_null), 1000);
        type(R.id.router_name_edit, "_Office");
        click(R.id.name_edit_confirm);
        waitForToast(string(R.string.tips_router_name) + string(R.string.tips_not_support_start_with_characters), 1000);
        type(R.id.router_name_edit, "Office ");
        click(R.id.name_edit_confirm);
        waitForToast(string(R.string.tips_router_name) + string(R.string.tips_not_support_end_with_space), 1000);
        // The field is filled to 32 characters and then a 33rd is typed. The field must keep the
        // first 32 unchanged and toast the length limit, with the number 32 appended to the
        // message.
        type(R.id.router_name_edit, "abcdefghijklmnopqrstuvwxyz012345");
        typeMore(R.id.router_name_edit, "6");
        waitForToast(string(R.string.tips_router_name) + string(R.string.tips_input_length) + 32, 1000);
        assertEquals("abcdefghijklmnopqrstuvwxyz012345", text(R.id.router_name_edit));
        assertEquals("SkyRouter", standIn.router.routerName);
    }
}
