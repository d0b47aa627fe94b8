/*
 * Drives the dedicated details screen of the first app in the router's list. It checks the stop
 * control, the download limit and the link to the client screen. It also checks that a limit
 * confirmed before the screen's details arrive is not sent. xunlei() reads that app's record from
 * standIn.router on each call, so every assertion sees the router's current state.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import standin.Cloud;

public class AppXunLeiManagerDetialTest extends RouterAppsDriver {

    private Cloud.App xunlei() {
        return standIn.router.apps.get(0);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void stopsXunleiSetsItsLimitAndLinksToItsClient() throws Exception {
        openAppManager();
        openInstalled("Xunlei Remote Download", AppXunLeiManagerDetial.class);
        // The stop label appears once the details show the app as running.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.stop_or_start_txt).equals(string(R.string.stop));
            }
        }, 15000);
        assertEquals("1.5%", text(R.id.cpu));

        click(R.id.app_stop_or_start);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.stop_or_start_txt).equals(string(R.string.start));
            }
        }, 15000);
        // After stopping, the router records the app as not running and the screen shows 0% CPU.
        assertEquals("0", xunlei().running);
        assertEquals("0%", text(R.id.cpu));

        click(R.id.down_speed_edit_img);
        type(R.id.down_speed_edit, "300");
        click(R.id.down_speed_edit_confirm);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "300".equals(xunlei().limit_download) && text(R.id.down_speed_txt).equals("300");
            }
        }, 15000);

        // The start button offers to install the client and leads to XunleiStart.
        assertEquals(string(R.string.app_xunlei_install_now), text(R.id.app_start_img));
        click(R.id.app_start_img);
        follow(XunleiStart.class, 5000);
    }

    @Test
    public void limitConfirmedBeforeTheDetailsArriveSendsNothing() throws Exception {
        openAppManager();
        // Holding the standIn lock for the whole block makes the confirm click happen before the
        // router can reply with any details.
        synchronized (standIn) {
            // the router answers nothing meanwhile: the screen has no details of Xunlei yet
            openInstalled("Xunlei Remote Download", AppXunLeiManagerDetial.class);
            click(R.id.up_speed_edit_img);
            type(R.id.up_speed_edit, "300");
            click(R.id.up_speed_edit_confirm);
        }
        // Waiting until the details have arrived means the unchanged upload limit is checked after
        // the router could have received a request, not before.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.stop_or_start_txt).equals(string(R.string.stop));
            }
        }, 15000);
        assertEquals("0", xunlei().limit_upload);
    }
}
