/*
 * Opens the guest Wi-Fi screen through the tools screen and checks what saving sends to the
 * router. It covers a password-protected guest network saved locally, an open one saved remotely,
 * and inputs the screen refuses before anything reaches the router. Each test logs in first, then
 * openGuestWifi clicks the router tool tile.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GuestWiFiTest extends RouterScreenDriver {

    private void openGuestWifi() throws Exception {
        click(R.id.router_tool);
        follow(ToolActivity.class, 5000);
        click(R.id.tool_guest_wifi);
        follow(GuestWiFi.class, 5000);
        // The name field shows the router's 2.4 GHz name with _Guest added once the router's
        // answer has filled the screen; the test waits for that before changing anything.
        waitFor(() -> (standIn.router.name24g + "_Guest").equals(text(R.id.wifi_name)), 15000);
    }

    @Test
    public void turnOnGuestWifiWithPassword() throws Exception {
        adminLogin();
        openGuestWifi();
        click(R.id.open_wifi);
        click(R.id.pwd_layout);
        type(R.id.wifi_pwd, "guestpass");
        type(R.id.open_time, "12");
        click(R.id.save_btn);
        waitFor(() -> visibleTexts(screen.getWindow().getDecorView())
                .contains(string(R.string.loading_txt_restarting)), 15000);
        // guestCrypt is 0 with a password here and 1 for the open network in the next test.
        assertEquals("1", standIn.router.guestEnable);
        assertEquals("0", standIn.router.guestCrypt);
        assertEquals("guestpass", standIn.router.guestPassword);
        assertEquals("12", standIn.router.guestDuration);
        // Saved locally, the router restarts its Wi-Fi and the phone rejoins the 2.4 GHz network
        // before the screen closes.
        phoneJoinsTheNetworkTheAppAsksFor();
        waitForToast(string(R.string.tips_wifi_connect_success), 15000);
        assertEquals(standIn.router.name24g, joinedSsid());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void turnOnOpenGuestWifiRemotely() throws Exception {
        remoteLogin();
        openGuestWifi();
        click(R.id.open_wifi);
        click(R.id.no_pwd_layout);
        type(R.id.open_time, "024");
        click(R.id.save_btn);
        // Remotely there is no restart or rejoin; the screen simply closes, and the leading zero
        // of 024 is dropped, so 24 is stored.
        waitFor(() -> screen.isFinishing(), 15000);
        assertEquals("1", standIn.router.guestEnable);
        assertEquals("1", standIn.router.guestCrypt);
        assertEquals("24", standIn.router.guestDuration);
    }

    @Test
    public void guestWifiInputMistakes() throws Exception {
        adminLogin();
        openGuestWifi();
        click(R.id.open_wifi);
        click(R.id.pwd_layout);
        // The Chinese character is dropped with a tip, leaving short, which then fails the length
        // check on save.
        key(R.id.wifi_pwd, "short\u5bc6");
        waitForToast(string(R.string.tips_wifi_pwd) + string(R.string.tips_not_support_chinese_characters), 5000);
        assertEquals("short", text(R.id.wifi_pwd));
        click(R.id.save_btn);
        waitForToast(string(R.string.tips_wifi_pwd_length), 5000);
        type(R.id.wifi_pwd, "guestpass");
        // 00 and 73 fall below and above the allowed open time, and each is refused with its own
        // tip.
        type(R.id.open_time, "00");
        click(R.id.save_btn);
        waitForToast(string(R.string.guest_open_time_limit), 5000);
        type(R.id.open_time, "73");
        click(R.id.save_btn);
        waitForToast(string(R.string.guest_open_time_limit_max), 5000);
        // The router still holds guest Wi-Fi off and duration 8, so none of the three saves
        // reached it.
        assertEquals("0", standIn.router.guestEnable);
        assertEquals("8", standIn.router.guestDuration);
    }
}
