/*
 * Checks the app manager's two pages and the actions on their rows, both on the router's Wi-Fi and
 * through the cloud. Page 0 lists installed apps and page 1 lists all apps that can be installed.
 * The actions are stop, start and install. Rows are found by their visible name, and each action
 * is checked both on screen and in standIn.router, whose app list and install task queue record
 * what the router was asked to do. Slow effects are awaited with waitFor and a time limit instead
 * of being asserted at once.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenvilin.smart.common.DataCache;

import org.junit.Test;

import java.util.concurrent.Callable;

public class AppManagerTest extends RouterAppsDriver {

    @Test
    public void listsInstalledAndAllApps() throws Exception {
        openAppManager();
        // The trailing line break in each expected string keeps a check from passing on a longer
        // text that merely starts with the expected one.
        String installedPage = visibleTexts(page(0));
        assertTrue(installedPage, installedPage.contains("Xunlei Remote Download\n"));
        assertTrue(installedPage, installedPage.contains("1.5%\n"));
        assertTrue(installedPage, installedPage.contains("40 KB/s\n"));
        // Tapping the all-apps box must move the pager to page 1.
        tap(R.id.all_box);
        assertEquals(1, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        String allPage = visibleTexts(page(1));
        // Name, version and size appear on consecutive lines for the same app.
        assertTrue(allPage, allPage.contains("iQiyi Offline\n1.2.0\n2MB\n"));
        assertTrue(allPage, allPage.contains("Family Cloud\n"));
        // An app that is already installed must not also be offered for install.
        assertFalse(allPage, allPage.contains("Xunlei"));
    }

    @Test
    public void listsAppsThroughTheCloudOnMobileData() throws Exception {
        // Off the router's Wi-Fi, a login with a bound cloud account must make the app reach the
        // router remotely, as DataCache reports.
        onWifi(false);
        boundCloudLogin("13800000003", "secret3");
        assertTrue(DataCache.getInstance().isRemote());
        showAppManager();
        assertTrue(visibleTexts(page(0)).contains("Xunlei Remote Download\n"));
        tap(R.id.all_box);
        assertTrue(visibleTexts(page(1)).contains("iQiyi Offline\n"));
    }

    @Test
    public void stopsAndStartsAnApp() throws Exception {
        openAppManager();
        row(page(0), "Xunlei Remote Download").findViewById(R.id.app_stop_or_start).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The row is looked up again on each check and may be missing while the list
                // refreshes, hence the null test.
                View row = row(page(0), "Xunlei Remote Download");
                return row != null && ((TextView) row.findViewById(R.id.d_speed)).getText().toString().equals("0KB/s");
            }
        }, 15000);
        // A stopped app's row shows no download speed, and the router records the app as not
        // running.
        assertEquals("0", installed("thunder-rd").running);

        // Clicking the same control again must start the app again.
        row(page(0), "Xunlei Remote Download").findViewById(R.id.app_stop_or_start).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(installed("thunder-rd").running);
            }
        }, 15000);
    }

    @Test
    public void appThatCannotBeStoppedSaysSo() throws Exception {
        // The first app in the router's list is the one in this row; marking it unstoppable makes
        // the click end in a message instead of a stop.
        standIn.router.apps.get(0).can_stop = "0";
        openAppManager();
        row(page(0), "Xunlei Remote Download").findViewById(R.id.app_stop_or_start).performClick();
        waitForToast(string(R.string.loading_can_not_stop), 5000);
        assertEquals("1", installed("thunder-rd").running);
    }

    @Test
    public void installsAnAppWithProgress() throws Exception {
        openAppManager();
        tap(R.id.all_box);
        row(page(1), "iQiyi Offline").findViewById(R.id.app_install_btn).performClick();
        // Progress is written as text ending in ":<percent>%"; reaching 50% shows that an install
        // is running while the layout is visible.
        final TextView progress = (TextView) screen.findViewById(R.id.progress);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getText().toString().endsWith(":50%");
            }
        }, 15000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_setup_progress_layout).getVisibility());
        // The install is done once the app's row appears among the installed apps; the progress
        // layout is then hidden and the row is gone from page 1.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(page(0), "iQiyi Offline") != null;
            }
        }, 30000);
        assertEquals(View.GONE, screen.findViewById(R.id.app_setup_progress_layout).getVisibility());
        assertEquals("1.2.0", installed("iqiyi").app_version);
        assertNull(row(page(1), "iQiyi Offline"));
    }

    @Test
    public void cancelsAnInstall() throws Exception {
        openAppManager();
        tap(R.id.all_box);
        row(page(1), "iQiyi Offline").findViewById(R.id.app_install_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions must hold so that the cancel hits a task the router holds while
                // the progress layout is on screen.
                return !standIn.router.appTasks.isEmpty()
                        && screen.findViewById(R.id.app_setup_progress_layout).getVisibility() == View.VISIBLE;
            }
        }, 15000);
        click(R.id.load_cancel);
        waitForToast(string(R.string.app_install_cancel), 5000);
        // Cancelling must empty the router's task queue and leave the app uninstalled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return standIn.router.appTasks.isEmpty();
            }
        }, 15000);
        assertEquals(View.GONE, screen.findViewById(R.id.app_setup_progress_layout).getVisibility());
        assertNull(installed("iqiyi"));
    }

    @Test
    public void installWithoutDiskSaysSo() throws Exception {
        // With no USB disk mounted, the install is refused before any task reaches the router.
        standIn.disk.usbMounted = false;
        openAppManager();
        tap(R.id.all_box);
        row(page(1), "iQiyi Offline").findViewById(R.id.app_install_btn).performClick();
        waitForToast(string(R.string.no_USB), 5000);
        assertTrue(standIn.router.appTasks.isEmpty());
    }
}
