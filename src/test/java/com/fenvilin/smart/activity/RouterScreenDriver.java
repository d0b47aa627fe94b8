package com.fenvilin.smart.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilin.smart.AppDriver;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.service.ConnectionChangeReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Steps the router-settings tests share: a login through the cloud's relay, typing key by key, and
 * the phone's system joining the Wi-Fi the app asks for after the router restarts its network.
 */
public abstract class RouterScreenDriver extends AppDriver {

    /**
     * Sets up a cloud account bound to the router (setup only), then logs in with it on mobile
     * data: no router answers on the phone's network, so every router command goes through the
     * cloud's relay. Ends on the home screen.
     */
    protected Activity remoteLogin() throws Exception {
        onWifi(false);
        Activity home = boundCloudLogin("owner@example.com", "secret1");
        assertTrue(DataCache.getInstance().isRemote());
        return home;
    }

    protected String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types into a field one character at a time, the cursor after each, as a keyboard does. */
    protected void key(int id, String text) {
        EditText v = (EditText) screen.findViewById(id);
        v.setSelection(v.length());
        for (char c : text.toCharArray()) {
            v.getText().insert(v.getSelectionStart(), String.valueOf(c));
        }
    }

    /** Taps a view that reacts by its own state (a radio button, a switch) rather than a click listener. */
    protected void tap(int id) {
        screen.findViewById(id).performClick();
        idle(100);
    }

    /**
     * The phone's system joins the network the app configured (the app waits 15 s before it
     * asks) and tells the app's receiver.
     */
    protected static void phoneJoinsTheNetworkTheAppAsksFor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null, 25000);
        String ssid = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid.replace("\"", ""));
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        new ConnectionChangeReceiver().onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, joined));
    }

    /** The SSID of the Wi-Fi the phone is on. */
    protected static String joinedSsid() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getSSID().replace("\"", "");
    }
}
