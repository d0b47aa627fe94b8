/*
 * Runs the router speed test from the home screen's tools, once on Wi-Fi as administrator and once
 * over mobile data with a bound cloud account. It checks the figures shown against the samples the
 * router recorded in standIn.router.speedSamples. runSpeedTest holds the path both runs share. A
 * router with no upstream connection must refuse the test before any sample is taken.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenvilin.smart.common.ArcProgressbar;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Util;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

public class CheckSpeedTest extends RouterAppsDriver {

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The angle the gauge's arc sweeps. */
    private float gauge() throws Exception {
        // Reads the gauge view's private float progress by reflection; the field name must match
        // the one in ArcProgressbar.
        Field f = ArcProgressbar.class.getDeclaredField("progress");
        f.setAccessible(true);
        return f.getFloat(screen.findViewById(R.id.arc_progress));
    }

    /** From the home screen: tools, speed test, start; the router's measurement shown until it ends. */
    private void runSpeedTest() throws Exception {
        click(R.id.router_tool);
        follow(ToolActivity.class, 15000);
        click(R.id.tool_check_speed);
        follow(CheckSpeed.class, 15000);
        click(R.id.start_check_speed);
        assertEquals(string(R.string.check_speed_stop), text(R.id.check_speedbtn_txt));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A sweep of more than 1 shows that measurement data has reached the gauge.
                return gauge() > 1;
            }
        }, 15000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.speed_depict).equals(string(R.string.check_speed_finish));
            }
        }, 40000);
        // When the test ends, the button reads start again and the router is no longer measuring.
        assertEquals(string(R.string.check_speed_start), text(R.id.check_speedbtn_txt));
        assertFalse(standIn.router.speedRunning);
        int max = 0, sum = 0;
        for (int s : standIn.router.speedSamples) {
            max = Math.max(max, s);
            sum += s;
        }
        // max > 0 also proves that the sample list is not empty, so the average below cannot
        // divide by zero.
        assertTrue(max > 0);
        String[] maxShown = Util.KbTranform2(String.valueOf(max)).split(",");
        // The average uses integer division: samples 100, 250 and 201 sum to 551, and 551 / 3
        // gives 183. KbTranform2 returns "value,unit", which is split into the number label and
        // the unit label.
        String[] averageShown = Util.KbTranform2(String.valueOf(sum / standIn.router.speedSamples.size())).split(",");
        assertEquals(maxShown[0], text(R.id.max_speed));
        assertEquals(maxShown[1], text(R.id.max_kbs));
        assertEquals(averageShown[0], text(R.id.average_speed));
        assertEquals(averageShown[1], text(R.id.average_kbs));
    }

    @Test
    public void measuresSpeedOnTheRoutersWifi() throws Exception {
        adminLogin();
        runSpeedTest();
    }

    @Test
    public void measuresSpeedThroughTheCloudOnMobileData() throws Exception {
        onWifi(false);
        boundCloudLogin("13800000001", "secret1");
        assertTrue(DataCache.getInstance().isRemote());
        runSpeedTest();
    }

    @Test
    public void routerWithoutInternetSaysSo() throws Exception {
        // "none" leaves the router without internet access.
        standIn.router.upstream = "none";
        adminLogin();
        click(R.id.router_tool);
        follow(ToolActivity.class, 15000);
        click(R.id.tool_check_speed);
        waitForToast(string(R.string.internet_bug), 5000);
        assertTrue(standIn.router.speedSamples.isEmpty());
    }
}
