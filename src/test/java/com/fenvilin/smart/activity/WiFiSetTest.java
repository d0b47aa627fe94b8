/*
 * Drives the Wi-Fi settings screen against the router model in standIn and checks what a save
 * leaves in its fields name24g, name5g, password24g and password5g. Each test logs in as
 * administrator or remotely, opens the screen through openWifiSet, edits fields and presses save.
 * A local save shows the restart messages and then has the phone join the new network. A remote
 * save closes the screen, or, with the router unpowered, keeps it open with an error toast. The
 * remaining tests cover names and passwords that are refused on save and characters that are
 * filtered out as they are keyed.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

public class WiFiSetTest extends RouterScreenDriver {

    /**
     * Waiting until wifi_name shows the router's name24g means the screen has loaded the current
     * settings, so no test edits a field before it is filled.
     */
    private void openWifiSet() throws Exception {
        click(R.id.wifi_set_layout);
        follow(WiFiSet.class, 5000);
        waitFor(() -> standIn.router.name24g.equals(text(R.id.wifi_name)), 15000);
    }

    @Test
    public void changeWifiNamesAndPassword() throws Exception {
        adminLogin();
        openWifiSet();
        type(R.id.wifi_name, "HomeNet");
        type(R.id.fg_wifi_name, "HomeNet5");
        type(R.id.password, "goodpass1");
        click(R.id.save_btn);
        // The restart toast and loading text show the save was sent; the same typed password is
        // then expected on both password fields of the router.
        waitForToast(string(R.string.start_restart_save_net), 15000);
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains(string(R.string.loading_txt_restarting)));
        assertEquals("HomeNet", standIn.router.name24g);
        assertEquals("HomeNet5", standIn.router.name5g);
        assertEquals("goodpass1", standIn.router.password24g);
        assertEquals("goodpass1", standIn.router.password5g);
        // The joined SSID must be the new name24g, "HomeNet", not the name5g value.
        phoneJoinsTheNetworkTheAppAsksFor();
        waitForToast(string(R.string.tips_wifi_connect_success), 15000);
        assertEquals("HomeNet", joinedSsid());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changeWifiPasswordRemotely() throws Exception {
        remoteLogin();
        openWifiSet();
        type(R.id.password, "remote-pw");
        click(R.id.save_btn);
        // A remote save shows no restart step, so the screen closing is the sign of success;
        // name24g keeps its starting value because only the password was edited.
        waitFor(() -> screen.isFinishing(), 15000);
        assertEquals("remote-pw", standIn.router.password24g);
        assertEquals("remote-pw", standIn.router.password5g);
        assertEquals("SkyRouter_4D5E", standIn.router.name24g);
    }

    @Test
    public void routerOffWhenSavingRemotely() throws Exception {
        remoteLogin();
        openWifiSet();
        // Powering off after the screen has loaded lets loading succeed while the save fails, so
        // the error toast appears, the screen stays open and the password keeps its starting
        // value.
        standIn.router.powered = false;
        type(R.id.password, "remote-pw");
        click(R.id.save_btn);
        waitForToast(string(R.string.errorcode_31028), 15000);
        assertFalse(screen.isFinishing());
        assertEquals("", standIn.router.password24g);
    }

    @Test
    public void wifiInputMistakes() throws Exception {
        adminLogin();
        openWifiSet();
        // Saving with nothing changed is refused as a repeat.
        click(R.id.save_btn);
        waitForToast(string(R.string.tips_wifi_content_repeat), 5000);
        // "short1" has 6 characters, too short for the password rule.
        type(R.id.password, "short1");
        click(R.id.save_btn);
        waitForToast(string(R.string.tips_wifi_pwd_length), 5000);
        // Clearing the password lets the following saves fail on the name rules alone.
        type(R.id.password, "");
        type(R.id.wifi_name, "_Home");
        click(R.id.save_btn);
        waitForToast(string(R.string.tips_wifi_name) + string(R.string.tips_not_support_start_with_characters), 5000);
        type(R.id.wifi_name, "Home ");
        click(R.id.save_btn);
        waitForToast(string(R.string.tips_wifi_name) + string(R.string.tips_not_support_end_with_space), 5000);
        type(R.id.wifi_name, "");
        // Unlike type, key enters the text as keystrokes, so the field's filter runs: "é" is
        // dropped with a toast and "Caf" remains.
        key(R.id.wifi_name, "Caf\u00e9");
        waitForToast(string(R.string.tips_wifi_name_limit), 5000);
        assertEquals("Caf", text(R.id.wifi_name));
        // "Caf" plus these 35 characters would make 38; the field stops at 31, and the toast ends
        // with that limit.
        key(R.id.wifi_name, "e-and-a-name-that-is-longer-than-31");
        waitForToast(string(R.string.tips_input_length) + 31, 5000);
        assertEquals(31, text(R.id.wifi_name).length());
        // The Chinese character is dropped from the password, leaving "pass".
        key(R.id.password, "pass\u5bc6");
        waitForToast(string(R.string.tips_wifi_pwd) + string(R.string.tips_not_support_chinese_characters), 5000);
        assertEquals("pass", text(R.id.password));
        // None of the refused input reached the router.
        assertEquals("SkyRouter_4D5E", standIn.router.name24g);
        assertEquals("", standIn.router.password24g);
    }

    @Test
    public void typeBeforeALetterTheNameMayNotHold() throws Exception {
        // The saved name already holds "é"; inserting "h" still raises the limit toast, but the
        // text already present is kept, giving "Chafé".
        standIn.router.name24g = "Caf\u00e9";
        adminLogin();
        openWifiSet();
        EditText name = (EditText) screen.findViewById(R.id.wifi_name);
        name.setSelection(1);
        name.getText().insert(1, "h");
        waitForToast(string(R.string.tips_wifi_name_limit), 5000);
        assertEquals("Chaf\u00e9", text(R.id.wifi_name));
    }
}
