/*
 * Drives the details screen of one app that is placed on the router before each test, and checks
 * what the screen shows and what its controls change in the router's record of that app. The
 * @Before step installs the app and keeps its Cloud.App record. Tests change that record before
 * opening the screen, so the screen is built from the changed values. Afterwards they read the
 * record to see which requests reached the router. Every test reaches the screen through the app
 * manager's installed list.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.Callable;

import standin.Cloud;

public class AppManagerDetialTest extends RouterAppsDriver {

    /**
     * The router's record of the app; a new one is made before each test.
     */
    private Cloud.App iqiyi;

    /** The iQiyi app's management screen, from its row among the installed apps. */
    private void openIqiyiDetails() throws Exception {
        openAppManager();
        openInstalled("iQiyi Offline", AppManagerDetial.class);
    }

    @Before
    public void installIqiyi() {
        iqiyi = onRouter("iqiyi", "1.2.0");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRunTimeAndSetsLimitAndAutoUpgrade() throws Exception {
        // The app started 90 minutes ago: 90 × 60000 ms = 5,400,000 ms, which the screen must show
        // as 0 days, 1 hour, 30 minutes.
        iqiyi.startedAt = System.currentTimeMillis() - 90 * 60000L;
        openIqiyiDetails();
        assertEquals("0D1H30M", text(R.id.total_running_time));
        assertEquals("1.5%", text(R.id.cpu));
        assertEquals("4", text(R.id.thread_count));

        click(R.id.up_speed_edit_img);
        type(R.id.up_speed_edit, "200");
        click(R.id.up_speed_edit_confirm);
        // Waits for the speed label to reappear before reading the record, so the limit request
        // has had time to reach the router.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.up_speed_txt).getVisibility() == View.VISIBLE;
            }
        }, 15000);
        assertEquals("200", iqiyi.limit_upload);
        assertEquals("200", text(R.id.up_speed_txt));
        assertEquals("KB/s", text(R.id.up_speed_kb));

        // The success text on the loading view marks the end of the auto-upgrade request; the
        // record must then hold "1".
        click(R.id.auto_upgrade);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.loadtxt).equals(string(R.string.tips_success));
            }
        }, 15000);
        assertEquals("1", iqiyi.autoinstall);
    }

    @Test
    public void speedLimitMistakesAreShown() throws Exception {
        openIqiyiDetails();
        click(R.id.up_speed_edit_img);
        // An empty limit is refused with its own message.
        type(R.id.up_speed_edit, "");
        click(R.id.up_speed_edit_confirm);
        waitForToast(string(R.string.tips_limit_upSpeed_null), 5000);
        // 10001 is over the allowed size and is refused.
        type(R.id.up_speed_edit, "10001");
        click(R.id.up_speed_edit_confirm);
        waitForToast(string(R.string.tips_limit_upSpeed_size), 5000);
        // 0 equals the limit the app already has, as the last assertion shows, so it is refused as
        // a repeat and nothing changes.
        type(R.id.up_speed_edit, "0");
        click(R.id.up_speed_edit_confirm);
        waitForToast(string(R.string.tips_limit_upSpeed_repeat), 5000);
        assertEquals("0", iqiyi.limit_upload);
    }

    @Test
    public void uninstallsTheApp() throws Exception {
        openIqiyiDetails();
        click(R.id.app_operate_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }, 15000);
        // Uninstalling finishes the screen, and the router then holds no record under the app's
        // id.
        assertNull(installed("iqiyi"));
    }

    @Test
    public void appThatCannotBeUninstalledOffersNoUninstall() throws Exception {
        // Set before opening, so the screen is built for an app that cannot be uninstalled and
        // hides the uninstall button.
        iqiyi.can_uninstall = "0";
        openIqiyiDetails();
        assertEquals(View.GONE, screen.findViewById(R.id.app_operate_btn).getVisibility());
    }
}
