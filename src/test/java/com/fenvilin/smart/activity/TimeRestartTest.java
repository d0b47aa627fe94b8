/*
 * Tests the timed-restart screen of the tool page, whose tile shows only when the router reports
 * model RN340. openTimeRestart waits for that model in DataCache, opens the tile, and waits for
 * the hour label to read "03" before any test acts. Each test that saves then checks what the
 * router holds in restartH, restartM, restartDays and restartEnable.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import com.fenvilin.smart.common.DataCache;

import org.junit.Test;

/** The timed restart tile shows on the router models that have it ("RN340"). */
public class TimeRestartTest extends ToolsDriver {

    private void openTimeRestart() throws Exception {
        waitFor(() -> "RN340".equals(DataCache.getInstance().getmRouterStatus().getModel()), 15000);
        openTools();
        openTool(R.id.tool_timing_restart, TimeRestart.class);
        waitFor(() -> "03".equals(text(R.id.start_hour_txt)), 15000);
    }

    /**
     * Reads a TextView's text; used for the time labels and the day summary.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void scheduleATimedRestart() throws Exception {
        standIn.router.model = "RN340";
        adminLogin();
        openTimeRestart();
        assertEquals(string(R.string.every_day), text(R.id.cycle_days));
        Switch enable = (Switch) screen.findViewById(R.id.time_restart_switch);
        assertFalse(enable.isChecked());
        enable.performClick();
        // The wheels are dragged to 4 and 30, and the labels show them zero-padded as "04" and
        // "30".
        setWheel(R.id.start_hour_select, 4);
        setWheel(R.id.start_min_select, 30);
        assertEquals("04", text(R.id.start_hour_txt));
        assertEquals("30", text(R.id.start_min_txt));
        // The days start as every day. Clearing Sunday and Saturday leaves the five weekdays,
        // listed in order and joined by ", ". The router receives them as "1,2,3,4,5".
        click(R.id.sunday);
        click(R.id.saturday);
        assertEquals(string(R.string.monday) + ", " + string(R.string.tuesday) + ", " + string(R.string.wednesday)
                + ", " + string(R.string.thursday) + ", " + string(R.string.friday), text(R.id.cycle_days));
        click(R.id.save_btn);
        waitForToastShown(string(R.string.loading_txt_set_success), 15000);
        assertTrue(screen.isFinishing());
        // Hour and minute are parsed, so the check holds whether the router stores them padded or
        // not.
        assertEquals(4, Integer.parseInt(standIn.router.restartH));
        assertEquals(30, Integer.parseInt(standIn.router.restartM));
        assertEquals("1,2,3,4,5", standIn.router.restartDays);
        assertEquals("1", standIn.router.restartEnable);
    }

    @Test
    public void scheduleATimedRestartRemotely() throws Exception {
        standIn.router.model = "RN340";
        remoteLogin();
        openTimeRestart();
        ((Switch) screen.findViewById(R.id.time_restart_switch)).performClick();
        click(R.id.save_btn);
        waitForToastShown(string(R.string.loading_txt_set_success), 15000);
        assertEquals("1", standIn.router.restartEnable);
    }

    @Test
    public void unchangedSettingsAreNotSent() throws Exception {
        standIn.router.model = "RN340";
        adminLogin();
        openTimeRestart();
        // Saving with nothing changed shows the repeat toast and keeps the screen open.
        click(R.id.save_btn);
        waitForToastShown(string(R.string.set_msg_repeat_tips), 15000);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRestartNeedsADay() throws Exception {
        standIn.router.model = "RN340";
        // Starting with only Monday ("1") lets a single tap clear every day. The save is then
        // refused, and the router keeps "1".
        standIn.router.restartDays = "1";
        adminLogin();
        openTimeRestart();
        click(R.id.monday);
        assertEquals(string(R.string.none), text(R.id.cycle_days));
        click(R.id.save_btn);
        waitForToastShown(string(R.string.select_repeat_day_tips), 15000);
        assertEquals("1", standIn.router.restartDays);
    }

    @Test
    public void otherModelsHaveNoTimedRestart() throws Exception {
        // No model is set here, so the timed-restart tile stays hidden.
        adminLogin();
        openTools();
        assertFalse(visible(R.id.tool_timing_restart));
    }
}
