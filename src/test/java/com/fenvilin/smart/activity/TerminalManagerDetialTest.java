/*
 * Drives the per-device details screen reached from the device list. It checks that each setting
 * changed there lands on the matching field of the terminal held in standIn.router.terminals, and
 * that bad input is refused with a toast. Each test logs in, locally as admin or remotely, opens a
 * row through openDetails, acts on the screen, then waits for the router-side field to change
 * before it checks the screen's own state. The index given to openDetails is also the index into
 * the router's terminal list, so the row order on screen must follow that list.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Router;

public class TerminalManagerDetialTest extends RouterScreenDriver {

    /**
     * Address the details screen must show for the terminal at index 1.
     */
    private static final String LAPTOP = "F0:DE:F1:44:55:66";
    private static final String TABLET = "A4:5E:60:77:88:99";

    /** Opens the device list, then the details of the device in row i (0 is this phone). */
    private Router.Terminal openDetails(int i) throws Exception {
        click(R.id.terminal);
        follow(TerminalManager.class, 5000);
        final ListView list = (ListView) screen.findViewById(R.id.list);
        // Row i is clicked only after the list has drawn its three children, since getChildAt
        // gives null for a row not yet drawn.
        waitFor(() -> list.getChildCount() == 3, 15000);
        list.getChildAt(i).performClick();
        follow(TerminalManagerDetial.class, 5000);
        return standIn.router.terminals.get(i);
    }

    private void waitForSetSuccess() throws Exception {
        waitFor(() -> string(R.string.loading_txt_set_success).equals(text(R.id.loadtxt)), 15000);
    }

    @Test
    public void denyInternetAndStorageInDetails() throws Exception {
        adminLogin();
        Router.Terminal laptop = openDetails(1);
        assertEquals(LAPTOP, text(R.id.mac_address));
        click(R.id.private_access);
        // The router field is awaited first: denying private storage sets can_store_private to
        // "1". Only after that are the success text and the unchecked switch checked.
        waitFor(() -> "1".equals(laptop.can_store_private), 15000);
        waitForSetSuccess();
        assertFalse(((Switch) screen.findViewById(R.id.private_access)).isChecked());
        click(R.id.interner_access);
        waitFor(() -> "1".equals(laptop.can_internet), 15000);
        click(R.id.public_access);
        waitFor(() -> "1".equals(laptop.can_store_public), 15000);
    }

    @Test
    public void renameDevice() throws Exception {
        adminLogin();
        Router.Terminal laptop = openDetails(1);
        // A rename takes three taps, open the editor, type and confirm. The new name must reach
        // the router before the success text and the shown label are checked.
        click(R.id.terminal_name_edit);
        type(R.id.terminal_name, "Work laptop");
        click(R.id.terminal_name_edit_confirm);
        waitFor(() -> "Work laptop".equals(laptop.name), 15000);
        waitForSetSuccess();
        assertEquals("Work laptop", text(R.id.terminal_name_txt));
    }

    @Test
    public void renameDeviceRemotely() throws Exception {
        // The same rename through remoteLogin, so the command goes by the cloud's relay, this time
        // on the terminal at index 2.
        remoteLogin();
        Router.Terminal tablet = openDetails(2);
        click(R.id.terminal_name_edit);
        type(R.id.terminal_name, "Kids tablet");
        click(R.id.terminal_name_edit_confirm);
        waitFor(() -> "Kids tablet".equals(tablet.name), 15000);
        waitForSetSuccess();
        assertEquals("Kids tablet", text(R.id.terminal_name_txt));
    }

    @Test
    public void limitUploadAndDownloadSpeed() throws Exception {
        adminLogin();
        Router.Terminal laptop = openDetails(1);
        click(R.id.up_speed_edit_img);
        type(R.id.up_speed_edit, "500");
        click(R.id.up_speed_edit_confirm);
        // Limits are typed as plain numbers and stored as the same strings, "500" up and "2048"
        // down. Each one is awaited before the next editor opens.
        waitFor(() -> "500".equals(laptop.limit_upload), 15000);
        waitForSetSuccess();
        click(R.id.down_speed_edit_img);
        type(R.id.down_speed_edit, "2048");
        click(R.id.down_speed_edit_confirm);
        waitFor(() -> "2048".equals(laptop.limit_download), 15000);
        waitForSetSuccess();
    }

    @Test
    public void blacklistDevice() throws Exception {
        adminLogin();
        Router.Terminal tablet = openDetails(2);
        click(R.id.set_black);
        // Blacklisting closes the details screen, so the test waits for it to finish instead of
        // waiting for a success text.
        waitFor(() -> screen.isFinishing(), 15000);
        assertTrue(tablet.blacklisted);
    }

    @Test
    public void deviceInputMistakes() throws Exception {
        adminLogin();
        // Row 0 is this phone, and every edit below is expected to be refused on it.
        Router.Terminal phone = openDetails(0);
        click(R.id.set_black);
        // Blacklisting one's own phone raises a warning prompt instead of sending a command.
        // Dismissing the prompt must leave the switch off.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(string(R.string.terminal_set_own_black_tips)));
        dialog.findViewById(R.id.custom_dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(((Switch) screen.findViewById(R.id.set_black)).isChecked());

        click(R.id.terminal_name_edit);
        // Names are tried in order. Empty fails the length rule, and a leading space and a
        // trailing space each get their own toast.
        type(R.id.terminal_name, "");
        click(R.id.terminal_name_edit_confirm);
        waitForToast(string(R.string.tips_terminal_name_length), 5000);
        type(R.id.terminal_name, " Phone");
        click(R.id.terminal_name_edit_confirm);
        waitForToast(string(R.string.tips_not_support_start_with_space), 5000);
        type(R.id.terminal_name, "Phone ");
        click(R.id.terminal_name_edit_confirm);
        waitForToast(string(R.string.tips_terminal_name) + string(R.string.tips_not_support_end_with_space), 5000);
        type(R.id.terminal_name, "");
        // The comma brings a toast and is left out of the field, which ends as "Anns".
        key(R.id.terminal_name, "Ann,s");
        waitForToast(string(R.string.tips_terminal_name) + string(R.string.tips_not_support_comma_and_Quote), 5000);
        assertEquals("Anns", text(R.id.terminal_name));

        click(R.id.up_speed_edit_img);
        type(R.id.up_speed_edit, "");
        click(R.id.up_speed_edit_confirm);
        waitForToast(string(R.string.tips_limit_upSpeed_null), 5000);
        // "10001" is past the allowed size, and "0" equals the phone's current upload limit, so it
        // is refused as a repeat.
        type(R.id.up_speed_edit, "10001");
        click(R.id.up_speed_edit_confirm);
        waitForToast(string(R.string.tips_limit_upSpeed_size), 5000);
        type(R.id.up_speed_edit, "0");
        click(R.id.up_speed_edit_confirm);
        waitForToast(string(R.string.tips_limit_upSpeed_repeat), 5000);
        click(R.id.down_speed_edit_img);
        type(R.id.down_speed_edit, "");
        click(R.id.down_speed_edit_confirm);
        waitForToast(string(R.string.tips_limit_downSpeed_null), 5000);
        type(R.id.down_speed_edit, "10001");
        click(R.id.down_speed_edit_confirm);
        waitForToast(string(R.string.tips_limit_dowmSpeed_size), 5000);
        type(R.id.down_speed_edit, "0");
        click(R.id.down_speed_edit_confirm);
        waitForToast(string(R.string.tips_limit_downSpeed_repeat), 5000);

        // None of the refused edits reached the router: the name, the blacklist flag and the
        // upload limit keep their starting values.
        assertEquals("Android phone", phone.name);
        assertFalse(phone.blacklisted);
        assertEquals("0", phone.limit_upload);
    }
}
