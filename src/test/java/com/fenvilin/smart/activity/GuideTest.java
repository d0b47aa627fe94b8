/*
 * Walks the first-time setup guide the splash offers for a router reset to factory state. It
 * checks which page each upstream shows, what the Wi-Fi page refuses and what a completed setup
 * writes to the router. openGuide resets the router, launches the splash, waits for its setup
 * offer and keeps the splash and the intent it starts. backToSplash later hands that intent back
 * as a cancelled result, so it needs openGuide first. The full setup test joins the phone to the
 * new network through a system broadcast, and the exit test swaps the security manager to catch
 * System.exit.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenvilin.smart.AppDriver;
import com.fenvilin.smart.common.MD5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.security.Permission;
import java.util.concurrent.Callable;

import standin.Router;

/** First-time setup of a router fresh from the factory, offered by the splash. */
public class GuideTest extends AppDriver {

    /**
     * Set by openGuide; read by backToSplash and by the exit test.
     */
    private Activity splash;
    /**
     * The Guide intent the splash started, peeked rather than taken so follow still finds it;
     * backToSplash returns it as the result's request.
     */
    private Intent guideIntent;

    @Test
    public void splashOffersSetupOfUnconfiguredRouter() throws Exception {
        openGuide();
        // With the factory router's upstream left as is, the guide opens on its WAN check page.
        assertTrue(visible(R.id.guide_2));
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains(string(R.string.guide_wan_check)));
    }

    @Test
    public void wanCheckRetriesOnceCableIsIn() throws Exception {
        // No upstream makes the guide open on guide_1; switching to DHCP before retry lets the
        // check pass to guide_2.
        standIn.router.upstream = "none";
        openGuide();
        assertTrue(visible(R.id.guide_1));
        standIn.router.upstream = "dhcp";
        click(R.id.guide_1_retry);
        waitFor(visibility(R.id.guide_2), 15000);
        assertTrue(!visible(R.id.guide_1));
        click(R.id.no_dial_btn);
        assertTrue(visible(R.id.wifi_layout));
        // Reached straight from the WAN check, the Wi-Fi page offers no way back.
        assertTrue(!visible(R.id.wifi_set_back_btn));
    }

    @Test
    public void dialUpAccountAndWifiSetUpTheRouter() throws Exception {
        // A PPPoE upstream makes the guide open on the dial-up account page.
        standIn.router.upstream = "pppoe";
        openGuide();
        assertTrue(visible(R.id.internet_layout));
        type(R.id.internet_account, "user@isp");
        click(R.id.internet_set_next_btn);
        // An account without a password keeps the guide on the same page.
        assertTrue(visible(R.id.internet_layout));
        type(R.id.internet_pwd, "isp-secret");
        click(R.id.internet_set_next_btn);
        assertTrue(visible(R.id.wifi_layout));
        // The Wi-Fi name starts as the factory name.
        assertEquals("SkyRouter", ((EditText) screen.findViewById(R.id.wifi_name)).getText().toString());

        tapField(R.id.wifi_name);
        type(R.id.wifi_name, "HomeNet");
        type(R.id.wifi_pwd, "goodpass1");
        click(R.id.wifi_set_next_btn);
        // hasConfig turns to 1 only once the router has taken the setup.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(standIn.router.hasConfig);
            }
        }, 15000);
        Router r = standIn.router;
        assertEquals("HomeNet", r.routerName);
        // networkType 0 records the dial-up connection.
        assertEquals("0", r.networkType);
        assertEquals("user@isp", r.wanAccount);
        assertEquals("isp-secret", r.wanPassword);
        assertEquals("HomeNet", r.name24g);
        assertEquals("goodpass1", r.password24g);
        // The 5 GHz network gets the same name with _5G added, and the same password.
        assertEquals("HomeNet_5G", r.name5g);
        assertEquals("goodpass1", r.password5g);
        // The admin password becomes the MD5 of the Wi-Fi password, compared in lower case so
        // either hex case passes.
        assertEquals(MD5.md5("goodpass1").toLowerCase(), r.adminPassword.toLowerCase());

        // The phone joins HomeNet; the guide then shows its data-loaded message, given up to 40
        // seconds, and finishes.
        joinWifi("HomeNet");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(screen.getWindow().getDecorView())
                        .contains(string(R.string.loading_txt_initialization_data_succeed));
            }
        }, 40000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }, 15000);
        // After the splash takes the guide's result, the test goes through the intro.
        backToSplash();
        passIntro();
    }

    @Test
    public void wifiPageChecksNameAndPasswordBeforeSending() throws Exception {
        openWifiPage();
        type(R.id.wifi_pwd, "goodpass1");
        // A leading underscore and then a trailing space are each refused with the name tip plus
        // its reason; the password is valid, so only the name is at fault.
        type(R.id.wifi_name, "_home");
        click(R.id.wifi_set_next_btn);
        assertEquals(string(R.string.tips_wifi_name) + string(R.string.tips_not_support_start_with_characters),
                ShadowToast.getTextOfLatestToast());
        type(R.id.wifi_name, "home ");
        click(R.id.wifi_set_next_btn);
        assertEquals(string(R.string.tips_wifi_name) + string(R.string.tips_not_support_end_with_space),
                ShadowToast.getTextOfLatestToast());
        type(R.id.wifi_name, "home");
        // A five-character password fails the length check.
        type(R.id.wifi_pwd, "short");
        click(R.id.wifi_set_next_btn);
        assertEquals(string(R.string.tips_wifi_pwd_length), ShadowToast.getTextOfLatestToast());
        // Half a second later the router is still unconfigured, so none of the three clicks sent
        // the setup.
        idle(500);
        assertEquals("0", standIn.router.hasConfig);
    }

    @Test
    public void wifiFieldsDropWhatTheyCannotTake() throws Exception {
        openWifiPage();
        // Emptied first so the typed piece is the whole field.
        type(R.id.wifi_name, "");
        // The é is cut with the name-limit tip, and home is kept.
        typeAtCursor(R.id.wifi_name, "home\u00e9");
        assertEquals(string(R.string.tips_wifi_name_limit), ShadowToast.getTextOfLatestToast());
        assertEquals("home", text(R.id.wifi_name));
        // 26 letters and 5 digits make 31 characters, the most the name takes; a 32nd is dropped
        // and the tip names 31.
        type(R.id.wifi_name, "abcdefghijklmnopqrstuvwxyz01234");
        typeAtCursor(R.id.wifi_name, "5");
        assertEquals(string(R.string.tips_input_length) + 31, ShadowToast.getTextOfLatestToast());
        assertEquals("abcdefghijklmnopqrstuvwxyz01234", text(R.id.wifi_name));
        // A Chinese character at the end of the password is dropped with its tip.
        typeAtCursor(R.id.wifi_pwd, "pass\u4e2d");
        assertEquals(string(R.string.tips_wifi_pwd) + string(R.string.tips_not_support_chinese_characters),
                ShadowToast.getTextOfLatestToast());
        assertEquals("pass", text(R.id.wifi_pwd));
    }

    @Test
    public void refusedSetupOffersRetry() throws Exception {
        openWifiPage();
        // Marking the router configured after the guide has opened makes it refuse the setup.
        standIn.router.hasConfig = "1";
        type(R.id.wifi_name, "HomeNet");
        type(R.id.wifi_pwd, "goodpass1");
        click(R.id.wifi_set_next_btn);
        waitFor(visibility(R.id.setting_fail_layout), 15000);
        // The refusal left the factory name in place.
        assertEquals("SkyRouter", standIn.router.routerName);
        click(R.id.retry);
        assertTrue(visible(R.id.wifi_layout));
        assertTrue(!visible(R.id.setting_fail_layout));
    }

    @Test
    public void backOnFirstPageAsksBeforeLeavingTheApp() throws Exception {
        openGuide();
        // Back on the WAN check page asks for confirmation instead of leaving.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(string(R.string.tips_guide_not_complete)));
        SecurityManager before = System.getSecurityManager();
        // All permission checks are let through so the test keeps running; only checkExit throws,
        // turning the app's System.exit into an exception that carries its status.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkPermission(Permission p, Object context) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.custom_dialog_positive).performClick();
            fail("the app did not exit");
        } catch (SecurityException exit) {
            // Confirming exits with status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so later tests run under the earlier manager even when an
            // assertion fails.
            System.setSecurityManager(before);
        }
        // Before exiting, both the guide and the splash behind it were finished.
        assertTrue(screen.isFinishing());
        assertTrue(splash.isFinishing());
    }

    /** Opens the guide beside a router on DHCP and answers that no dial-up is needed: the Wi-Fi page. */
    private void openWifiPage() throws Exception {
        openGuide();
        // no_dial_btn answers the WAN page; the name field then takes the focus, as when a user
        // taps it before typing.
        click(R.id.no_dial_btn);
        tapField(R.id.wifi_name);
    }

    /** Opens the app beside a router fresh from the factory and starts the setup the splash offers. */
    private void openGuide() throws Exception {
        // Resetting the router first is what makes the splash show start_guide.
        standIn.router.factory();
        splash = launch();
        waitFor(visibility(R.id.start_guide), 15000);
        click(R.id.start_set_btn);
        // Peeking leaves the intent queued, so follow below still picks up Guide.
        guideIntent = shadowOf(splash).peekNextStartedActivity();
        follow(Guide.class, 15000);
    }

    /** The guide has closed: the splash gets its result, as the system gives it. */
    private void backToSplash() {
        // RESULT_CANCELED with no data is what a screen returns when it finishes without setting a
        // result.
        shadowOf(splash).receiveResult(guideIntent, Activity.RESULT_CANCELED, null);
        // The splash becomes the current screen for the steps that follow.
        screen = splash;
        idle(100);
    }

    /**
     * The phone joins the router's new Wi-Fi, as its system does once the router takes it: the
     * connection's SSID changes and the system broadcasts the Wi-Fi network state
     * (android.net.wifi.STATE_CHANGE), which ConnectionChangeReceiver records for WifiConnect.
     */
    private static void joinWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A connected Wi-Fi NetworkInfo, sent as the state broadcast's extra.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        // Lets the broadcast reach its receivers before the test goes on.
        idle(100);
    }

    /** The user taps a field to type into it: it takes the focus (Robolectric keeps the activity's own record). */
    private void tapField(int id) {
        View field = screen.findViewById(id);
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
    }

    /** Types at the cursor, as the keyboard does, one piece of text. */
    private void typeAtCursor(int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        // Puts the cursor at the end and inserts there once, so the field's filters and watchers
        // see only the new piece, as from a keyboard.
        field.setSelection(field.length());
        field.getText().insert(field.getSelectionStart(), text);
        // Gives toasts and text watchers time to run.
        idle(50);
    }

    private String text(int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Wraps visible as a condition for waitFor.
     */
    private Callable<Boolean> visibility(final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return visible(id);
            }
        };
    }
}
