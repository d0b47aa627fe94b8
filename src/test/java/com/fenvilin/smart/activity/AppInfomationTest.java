/*
 * Tests the app details screen of the router's app manager, reached through RouterAppsDriver's
 * helpers. It covers installing an app that is not yet on the router, upgrading and uninstalling
 * an older installed copy, and an upgrade the router refuses. Each outcome is checked by the
 * version installed() gives afterwards.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

public class AppInfomationTest extends RouterAppsDriver {

    /** The details of the installed iQiyi app (an older version), as its management screen links to them. */
    private void openInstalledDetails() throws Exception {
        // Puts version 1.1.0 on the router, older than the 1.2.0 that the details screen offers.
        onRouter("iqiyi", "1.1.0");
        openAppManager();
        openInstalled("iQiyi Offline", AppManagerDetial.class);
        click(R.id.app_detail_btn_layout);
        follow(AppInfomation.class, 5000);
    }

    /**
     * Allows 30 seconds for the screen to finish after an install, upgrade or uninstall.
     */
    private void waitForClose() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }, 30000);
    }

    @Test
    public void installsFromTheDetailsOfAnAppNotInstalled() throws Exception {
        openAppManager();
        tap(R.id.all_box);
        row(page(1), "iQiyi Offline").findViewById(R.id.app_uninstall_item_layout).performClick();
        follow(AppInfomation.class, 5000);
        // texts() is passed as the message, so a failure shows the whole screen.
        assertTrue(texts(), texts().contains("iQiyi Offline\n1.2.0\n"));
        assertTrue(texts(), texts().contains("2MB\n"));
        assertTrue(texts(), texts().contains("Videos cached on the router\n"));
        assertEquals(string(R.string.app_install_btn), ((TextView) screen.findViewById(R.id.app_operate_btn)).getText().toString());
        click(R.id.app_operate_btn);
        // A progress text ending in % shows the install is under way before the screen closes.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) screen.findViewById(R.id.progress)).getText().toString().endsWith("%");
            }
        }, 15000);
        waitForClose();
        // The result sets isUpgrade to true even for this fresh install.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isUpgrade", false));
        assertEquals("1.2.0", installed("iqiyi").app_version);
    }

    @Test
    public void upgradesAnInstalledApp() throws Exception {
        openInstalledDetails();
        assertTrue(texts(), texts().contains("iQiyi Offline\n"));
        assertTrue(texts(), texts().contains("1.1.0\n"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upgrade_btn).getVisibility());
        click(R.id.upgrade_btn);
        waitForClose();
        assertEquals("1.2.0", installed("iqiyi").app_version);
    }

    @Test
    public void upgradeRefusedByTheRouterSaysSo() throws Exception {
        openInstalledDetails();
        // With standIn's disk marked unmounted, the upgrade is refused: the version stays 1.1.0
        // and the progress layout is gone.
        standIn.disk.usbMounted = false;
        click(R.id.upgrade_btn);
        waitForToast(string(R.string.tips_upgrade_fail), 15000);
        assertEquals("1.1.0", installed("iqiyi").app_version);
        assertEquals(View.GONE, screen.findViewById(R.id.app_setup_progress_layout).getVisibility());
    }

    @Test
    public void uninstallsAnInstalledApp() throws Exception {
        openInstalledDetails();
        assertEquals(string(R.string.uninstall), ((TextView) screen.findViewById(R.id.app_operate_btn)).getText().toString());
        click(R.id.app_operate_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) screen.findViewById(R.id.loadtxt)).getText().toString()
                        .equals(string(R.string.uninstall_successfull));
            }
        }, 15000);
        waitForClose();
        // installed() gives null once the app has been removed.
        assertEquals(null, installed("iqiyi"));
    }
}
