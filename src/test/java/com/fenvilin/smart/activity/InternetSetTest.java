/*
 * Tests the WAN settings screen: loading the router's current setup, saving PPPoE dial-up, dynamic
 * and static addresses, and the inputs the screen refuses. Each test seeds the router's fields,
 * logs in, then opens InternetSet from the router screen and waits for its spinner to go. A local
 * save restarts the router's network, and rejoinsAfterRestart then expects the phone back on the
 * 2.4 GHz network and the screen closed. A remote save only closes the screen. networkType is 0
 * for dial-up, 1 for dynamic and 2 for static, matching the box each test checks.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.Test;

public class InternetSetTest extends RouterScreenDriver {

    private void openInternetSet() throws Exception {
        click(R.id.internet);
        follow(InternetSet.class, 5000);
        // The spinner hides once the router's settings have filled the form.
        waitFor(() -> !screen.findViewById(R.id.loading).isShown(), 15000);
    }

    private boolean checked(int id) {
        return ((RadioButton) screen.findViewById(id)).isChecked();
    }

    /** Saving restarts the router's network: the phone rejoins its Wi-Fi and the screen closes. */
    private void rejoinsAfterRestart() throws Exception {
        waitFor(() -> visibleTexts(screen.getWindow().getDecorView())
                .contains(string(R.string.loading_txt_restarting)), 15000);
        phoneJoinsTheNetworkTheAppAsksFor();
        waitForToast(string(R.string.tips_wifi_connect_success), 15000);
        assertEquals(standIn.router.name24g, joinedSsid());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showWanSettings() throws Exception {
        // Dial-up with a custom DNS: the dial box is checked and the fields show the stored
        // values.
        standIn.router.networkType = "0";
        standIn.router.wanAccount = "user01@isp";
        standIn.router.wanPassword = "dialpass";
        standIn.router.isDefinedDns = "1";
        standIn.router.definedDns = "9.9.9.9";
        adminLogin();
        openInternetSet();
        assertTrue(checked(R.id.dial_box));
        assertEquals("user01@isp", text(R.id.internet_name_edit));
        assertEquals("dialpass", text(R.id.password_edit));
        assertEquals("9.9.9.9", text(R.id.dial_dns_edit));
    }

    @Test
    public void setPppoeDialUp() throws Exception {
        adminLogin();
        openInternetSet();
        // The dynamic box starts checked here, and saving the unchanged setting is refused as a
        // repeat.
        assertTrue(checked(R.id.dynamic_box));
        click(R.id.dynamic_save_btn);
        waitForToast(string(R.string.tips_webacces_method_repeat), 5000);
        tap(R.id.dial_box);
        type(R.id.internet_name_edit, "user01@isp");
        type(R.id.password_edit, "dialpass");
        // Ticking the custom DNS row makes the save send isDefinedDns 1 with the typed server.
        click(R.id.dial_define_dns_cheak_layout);
        type(R.id.dial_dns_edit, "8.8.8.8");
        click(R.id.dial_save_btn);
        rejoinsAfterRestart();
        assertEquals("0", standIn.router.networkType);
        assertEquals("user01@isp", standIn.router.wanAccount);
        assertEquals("dialpass", standIn.router.wanPassword);
        assertEquals("1", standIn.router.isDefinedDns);
        assertEquals("8.8.8.8", standIn.router.definedDns);
    }

    @Test
    public void setDynamicIp() throws Exception {
        standIn.router.networkType = "2";
        standIn.router.ipAddress = "10.0.0.50";
        standIn.router.subnetMask = "255.0.0.0";
        standIn.router.defaultGateway = "10.1.1.1";
        standIn.router.dns = "10.1.1.2";
        adminLogin();
        openInternetSet();
        assertTrue(checked(R.id.static_box));
        // Saving the static setup unchanged is refused as a repeat.
        click(R.id.static_save_btn);
        waitForToast(string(R.string.tips_static_ip_repeat), 5000);
        tap(R.id.dynamic_box);
        click(R.id.dynamic_save_btn);
        rejoinsAfterRestart();
        assertEquals("1", standIn.router.networkType);
        // Dynamic without a custom DNS sends isDefinedDnsDhcp 0.
        assertEquals("0", standIn.router.isDefinedDnsDhcp);
    }

    @Test
    public void setDynamicIpWithOwnDnsRemotely() throws Exception {
        standIn.router.networkType = "0";
        remoteLogin();
        openInternetSet();
        tap(R.id.dynamic_box);
        click(R.id.dynamic_define_dns_cheak_layout);
        type(R.id.dynamic_dns_edit, "1.1.1.1");
        type(R.id.dynamic_dnsb_edit, "1.0.0.1");
        click(R.id.dynamic_save_btn);
        // Remotely the screen closes without the restart and rejoin.
        waitFor(() -> screen.isFinishing(), 15000);
        assertEquals("1", standIn.router.networkType);
        assertEquals("1", standIn.router.isDefinedDnsDhcp);
        assertEquals("1.1.1.1", standIn.router.definedDnsDhcp);
        assertEquals("1.0.0.1", standIn.router.definedDnsBDhcp);
    }

    @Test
    public void setStaticIp() throws Exception {
        adminLogin();
        openInternetSet();
        tap(R.id.static_box);
        type(R.id.ip_address_edit, "10.0.0.50");
        screen.findViewById(R.id.subnet_mask_edit).requestFocus();
        assertEquals("255.0.0.0", text(R.id.subnet_mask_edit));
        screen.findViewById(R.id.default_gateway_edit).requestFocus();
        assertEquals("10.1.1.1", text(R.id.default_gateway_edit));
        type(R.id.dns_edit, "10.1.1.2");
        click(R.id.static_save_btn);
        rejoinsAfterRestart();
        assertEquals("2", standIn.router.networkType);
        assertEquals("10.0.0.50", standIn.router.ipAddress);
        assertEquals("255.0.0.0", standIn.router.subnetMask);
        assertEquals("10.1.1.1", standIn.router.defaultGateway);
        assertEquals("10.1.1.2", standIn.router.dns);
    }

    @Test
    public void internetInputMistakes() throws Exception {
        standIn.router.networkType = "0";
        standIn.router.wanAccount = "user01@isp";
        standIn.router.wanPassword = "dialpass";
        adminLogin();
        openInternetSet();
        click(R.id.dial_save_btn);
        // Saving the stored account unchanged is refused as a repeat.
        waitForToast(string(R.string.tips_broad_band_repeat), 5000);
        // With user01@isp, 10 characters, already in the field, these 55 more would make 65; the
        // field keeps 64 and shows the limit tip with 64 in place of its 1.
        key(R.id.internet_name_edit, "0123456789012345678901234567890123456789012345678901234");
        waitForToast(string(R.string.tips_account_length).replace("1", "64"), 5000);
        assertEquals(64, text(R.id.internet_name_edit).length());
        click(R.id.dial_define_dns_cheak_layout);
        // 256 is past the highest octet value, 255.
        type(R.id.dial_dns_edit, "8.8.8.256");
        click(R.id.dial_save_btn);
        waitForToast(string(R.string.tips_dns_invalid), 5000);

        tap(R.id.static_box);
        // Focusing the mask with no address asks for the address; focusing the gateway with no
        // mask asks for the mask.
        screen.findViewById(R.id.subnet_mask_edit).requestFocus();
        waitForToast(string(R.string.tips_please_input_IP), 5000);
        type(R.id.ip_address_edit, "10.0.0.50");
        screen.findViewById(R.id.default_gateway_edit).requestFocus();
        waitForToast(string(R.string.tips_please_input_subnetMask), 5000);
        // Only three parts, so the address check fails.
        type(R.id.ip_address_edit, "10.0.0");
        type(R.id.subnet_mask_edit, "255.0.0.0");
        type(R.id.default_gateway_edit, "10.1.1.1");
        type(R.id.dns_edit, "10.1.1.2");
        click(R.id.static_save_btn);
        waitForToast(string(R.string.tips_ip_address_invalid), 5000);
        type(R.id.ip_address_edit, "10.0.0.50");
        type(R.id.subnet_mask_edit, "255.0.255.0");
        click(R.id.static_save_btn);
        waitForToast(string(R.string.tips_subnetMask_invalid), 5000);
        type(R.id.subnet_mask_edit, "255.0.0.0");
        // 300 is past 255 in the gateway.
        type(R.id.default_gateway_edit, "10.1.1.300");
        click(R.id.static_save_btn);
        waitForToast(string(R.string.tips_default_gateway_invalid), 5000);
        type(R.id.default_gateway_edit, "192.168.10.254");
        // Every field here is well formed, but the save is refused with the WAN-equals-LAN tip.
        type(R.id.ip_address_edit, "192.168.10.50");
        type(R.id.subnet_mask_edit, "255.255.255.0");
        click(R.id.static_save_btn);
        waitForToast(string(R.string.tips_wanIP_equal_lanIP), 5000);
        // None of the refusals reached the router: dial-up and its account are as seeded, and no
        // static address was stored.
        assertEquals("0", standIn.router.networkType);
        assertEquals("user01@isp", standIn.router.wanAccount);
        assertEquals("", standIn.router.ipAddress);
    }

    @Test
    public void anAddressWithAnEmptyPartIsRefused() throws Exception {
        adminLogin();
        openInternetSet();
        tap(R.id.static_box);
        // Four parts with an empty third one are refused just like a short address.
        type(R.id.ip_address_edit, "10.0..50");
        type(R.id.subnet_mask_edit, "255.0.0.0");
        type(R.id.default_gateway_edit, "10.1.1.1");
        type(R.id.dns_edit, "10.1.1.2");
        click(R.id.static_save_btn);
        waitForToast(string(R.string.tips_ip_address_invalid), 5000);
        assertEquals("", standIn.router.ipAddress);
    }
}
