package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Router;

/** Wi-Fi signal mode and the Wi-Fi sleep schedule (HealthyServer, its two pages, HealthyAddSleepItem). */
public class HealthyServerTest extends ToolsDriver {

    /**
     * The HealthyServer screen, kept so returnTo can bring it back after HealthyAddSleepItem
     * closes.
     */
    private Activity server;

    /**
     * Taps the tile and starts HealthyServer while the stand-in holds its answers, as a router a
     * few milliseconds away does: the screen's page is made at its first drawing, before the
     * router's answer comes (Robolectric would otherwise hand the answer over first).
     */
    private Activity openHealthyServer(int tile) throws Exception {
        assertTrue(visible(tile));
        click(tile);
        // A one-slot array lets the lambda store the intent it takes; getNextStartedActivity
        // removes that intent from the queue.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 15000);
        assertEquals(HealthyServer.class.getName(), next[0].getComponent().getClassName());
        synchronized (standIn) {
            // setup runs create, start, resume and the first layout in one call.
            screen = Robolectric.buildActivity(HealthyServer.class, next[0]).setup().get();
            final ViewGroup pager = (ViewGroup) screen.findViewById(R.id.viewpager);
            waitFor(() -> pager.getChildCount() > 0, 15000);
        }
        return screen;
    }

    private void openSignalMode() throws Exception {
        openTools();
        server = openHealthyServer(R.id.tool_health);
        // The standard label showing means the router's current mode has been read.
        waitFor(() -> string(R.string.healthy_wifi_standard).equals(text(R.id.wifi_mode)), 15000);
        assertTrue(shown().contains(string(R.string.healthy_server)));
    }

    private void openSchedule() throws Exception {
        openTools();
        server = openHealthyServer(R.id.tool_wifi_scheduler);
        // The schedule page has loaded once its spinner hides.
        waitFor(() -> !visible(R.id.loading), 15000);
        assertTrue(shown().contains(string(R.string.wifi_scheduler)));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The first row of the schedule list. */
    private View row() throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.sleep_list);
        // Waits until the adapter has laid out at least one row.
        waitFor(() -> list.getChildCount() > 0, 15000);
        return list.getChildAt(0);
    }

    /**
     * Builds an enabled item. days is a comma list of weekday numbers with Sunday as 0, or -1 for
     * a single run: Monday and Wednesday give 1,3 below, and Sunday alone gives 0.
     */
    private static Router.SleepItem item(String id, String startH, String startM, String endH, String endM, String days) {
        Router.SleepItem item = new Router.SleepItem();
        item.id = id;
        item.enable = "1";
        item.start_h = startH;
        item.start_m = startM;
        item.end_h = endH;
        item.end_m = endM;
        item.repeat_day = days;
        return item;
    }

    @Test
    public void chooseTheWifiSignalMode() throws Exception {
        adminLogin();
        openSignalMode();
        click(R.id.health_mode);
        // Choosing a mode first asks for confirmation.
        assertEquals(string(R.string.wifi_mode_tips), promptText());
        confirm();
        // the router restarts its Wi-Fi, and the phone joins it again
        waitForToastShown(string(R.string.start_restart_save_net), 15000);
        // Health mode is stored as intensity 1.
        assertEquals("1", standIn.router.intensity);
    }

    @Test
    public void chooseTheWifiSignalModeRemotely() throws Exception {
        remoteLogin();
        openSignalMode();
        click(R.id.noclip_mode);
        confirm();
        // Remotely there is no restart toast; the label changes to the no-clip mode, stored as 2.
        waitFor(() -> string(R.string.healthy_wifi_noclip).equals(text(R.id.wifi_mode)), 15000);
        assertEquals("2", standIn.router.intensity);
    }

    @Test
    public void turnTheSleepScheduleOnAndOff() throws Exception {
        adminLogin();
        openSchedule();
        // With sleep off the list stays hidden.
        assertFalse(visible(R.id.sleep_list));
        click(R.id.sleep_switch);
        // Turning it on shows the list with its empty placeholder, since the router holds no
        // items.
        waitFor(() -> visible(R.id.healthy_list_null), 15000);
        assertTrue(visible(R.id.sleep_list));
        assertEquals("1", standIn.router.enableSleep);
        click(R.id.sleep_switch);
        waitFor(() -> !visible(R.id.sleep_list), 15000);
        assertEquals("0", standIn.router.enableSleep);
    }

    @Test
    public void theScheduleSwitchTurnsBackWhenTheRouterDoesNotAnswer() throws Exception {
        adminLogin();
        openSchedule();
        standIn.router.powered = false;
        click(R.id.sleep_switch);
        waitForToastShown(string(R.string.error_network_error), 30000);
        // With the router off the request fails; the switch goes back off, the list stays hidden
        // and the router still has sleep off.
        assertFalse(((Switch) screen.findViewById(R.id.sleep_switch)).isChecked());
        assertFalse(visible(R.id.sleep_list));
        assertEquals("0", standIn.router.enableSleep);
    }

    @Test
    public void addASleepItem() throws Exception {
        standIn.router.enableSleep = "1";
        adminLogin();
        openSchedule();
        assertTrue(visible(R.id.healthy_list_null));
        click(R.id.add);
        follow(HealthyAddSleepItem.class, 15000);
        // 22:30 to 07:00 runs past midnight, so the next-day mark shows.
        setWheel(R.id.start_hour_select, 22);
        setWheel(R.id.start_min_select, 30);
        setWheel(R.id.end_hour_select, 7);
        setWheel(R.id.end_min_select, 0);
        assertTrue(visible(R.id.second_day));
        click(R.id.monday);
        click(R.id.wednesday);
        // The picker joins days with a comma and a space, while the list below joins them with a
        // bare comma.
        assertEquals(string(R.string.monday) + ", " + string(R.string.wednesday), text(R.id.cycle_days));
        click(R.id.save_btn);
        // HealthyAddSleepItem finishes on save and its result goes back to HealthyServer.
        returnTo(server);
        waitForText("22:30-07:00", 15000);
        assertTrue(shown().contains(string(R.string.monday) + "," + string(R.string.wednesday)));
        assertTrue(shown().contains(string(R.string.healthy_sleep_mode_repeat)));
        assertFalse(visible(R.id.healthy_list_null));
        assertEquals(1, standIn.router.sleepItems.size());
        Router.SleepItem item = standIn.router.sleepItems.get(0);
        // The stored parts are compared joined, so they must read 22, 30, 07 and 00.
        assertEquals("22:30-07:00", item.start_h + ":" + item.start_m + "-" + item.end_h + ":" + item.end_m);
        assertEquals("1,3", item.repeat_day);
        assertEquals("1", item.enable);
    }

    @Test
    public void addASleepItemRemotely() throws Exception {
        standIn.router.enableSleep = "1";
        remoteLogin();
        openSchedule();
        click(R.id.add);
        follow(HealthyAddSleepItem.class, 15000);
        setWheel(R.id.start_hour_select, 1);
        setWheel(R.id.start_min_select, 0);
        setWheel(R.id.end_hour_select, 5);
        click(R.id.save_btn);
        returnTo(server);
        // The end minute was not turned, so the list shows 59 for it; with no day picked the item
        // is a single run, sent as -1.
        waitForText("01:00-05:59", 15000);
        assertTrue(shown().contains(string(R.string.healthy_sleep_model_single)));
        assertEquals("-1", standIn.router.sleepItems.get(0).repeat_day);
    }

    @Test
    public void aSleepItemMustNotEndWhenItStarts() throws Exception {
        standIn.router.enableSleep = "1";
        adminLogin();
        openSchedule();
        click(R.id.add);
        follow(HealthyAddSleepItem.class, 15000);
        setWheel(R.id.start_hour_select, 8);
        setWheel(R.id.start_min_select, 15);
        setWheel(R.id.end_hour_select, 8);
        setWheel(R.id.end_min_select, 15);
        click(R.id.save_btn);
        // Equal start and end are refused with the length tip; the screen stays open and nothing
        // is saved.
        waitForToastShown(string(R.string.tips_sleep_time_length), 15000);
        assertFalse(screen.isFinishing());
        assertTrue(standIn.router.sleepItems.isEmpty());
    }

    @Test
    public void editASleepItem() throws Exception {
        standIn.router.enableSleep = "1";
        standIn.router.sleepItems.add(item("5", "23", "0", "6", "0", "-1"));
        adminLogin();
        openSchedule();
        row().performClick();
        follow(HealthyAddSleepItem.class, 15000);
        // The editor opens filled from the item with two-digit hours, and 23:00 to 06:00 crosses
        // midnight.
        assertEquals("23", text(R.id.start_hour_txt));
        assertEquals("06", text(R.id.end_hour_txt));
        assertTrue(visible(R.id.second_day));
        setWheel(R.id.end_hour_select, 7);
        click(R.id.sunday);
        click(R.id.save_btn);
        returnTo(server);
        waitForText("23:00-07:00", 15000);
        assertTrue(shown().contains(string(R.string.sunday)));
        Router.SleepItem item = standIn.router.sleepItems.get(0);
        // Compared as a number, so 7 and 07 both pass.
        assertEquals(7, Integer.parseInt(item.end_h));
        // Sunday alone is sent as 0; still one item means the edit replaced it rather than adding
        // one.
        assertEquals("0", item.repeat_day);
        assertEquals(1, standIn.router.sleepItems.size());
    }

    @Test
    public void disableAndEnableASleepItem() throws Exception {
        standIn.router.enableSleep = "1";
        standIn.router.sleepItems.add(item("5", "23", "0", "6", "0", "0,1,2,3,4,5,6"));
        adminLogin();
        openSchedule();
        // All seven days show as every day.
        assertTrue(shown().contains(string(R.string.every_day)));
        row().findViewById(R.id.start_sleep_switch).performClick();
        // Switching the row off sends enable 0 and the countdown shows the stopped text; switching
        // it back sends 1 and the countdown returns.
        waitFor(() -> "0".equals(standIn.router.sleepItems.get(0).enable), 15000);
        waitFor(() -> string(R.string.healthy_wifi_plan_stop).equals(
                ((TextView) row().findViewById(R.id.count_down)).getText().toString()), 15000);
        row().findViewById(R.id.start_sleep_switch).performClick();
        waitFor(() -> "1".equals(standIn.router.sleepItems.get(0).enable), 15000);
        waitFor(() -> ((TextView) row().findViewById(R.id.count_down)).getText().toString()
                .startsWith(string(R.string.healthy_wifi_plan_count_down).trim()), 15000);
    }

    @Test
    public void deleteASleepItem() throws Exception {
        standIn.router.enableSleep = "1";
        standIn.router.sleepItems.add(item("5", "23", "0", "6", "0", "-1"));
        adminLogin();
        openSchedule();
        View row = row();
        // The row's delete button stays hidden until delete mode is on.
        assertFalse(row.findViewById(R.id.sleep_time_delete_btn).isShown());
        click(R.id.delete);
        assertTrue(visible(R.id.cancel_layout));
        row().findViewById(R.id.sleep_time_delete_btn).performClick();
        // Deleting asks first; once confirmed, the list shows its placeholder and the router has
        // no items.
        assertEquals(string(R.string.tips_delete_sleep_item_confirm), promptText());
        confirm();
        waitFor(() -> visible(R.id.healthy_list_null), 15000);
        assertTrue(standIn.router.sleepItems.isEmpty());
    }

    @Test
    public void theSpinnerTurnsAgainAfterASuccessMark() throws Exception {
        standIn.router.enableSleep = "1";
        standIn.router.sleepItems.add(item("5", "23", "0", "6", "0", "-1"));
        adminLogin();
        openSchedule();
        click(R.id.delete);
        row().findViewById(R.id.sleep_time_delete_btn).performClick();
        confirm();
        // After the delete, the spinner has shown its success and hidden.
        waitFor(() -> visible(R.id.healthy_list_null) && !visible(R.id.loading), 15000);
        synchronized (standIn) {
            click(R.id.sleep_switch);
            assertTrue(visible(R.id.loading));
            assertTrue(visible(R.id.loading_img));
        }
    }

    @Test
    public void theNextDayMarkFollowsTheStartTime() throws Exception {
        standIn.router.enableSleep = "1";
        standIn.router.sleepItems.add(item("5", "23", "0", "6", "0", "-1"));
        adminLogin();
        openSchedule();
        row().performClick();
        follow(HealthyAddSleepItem.class, 15000);
        assertTrue(visible(R.id.second_day));
        // Moving the start to 05:00, before the 06:00 end, drops the next-day mark.
        setWheel(R.id.start_hour_select, 5);
        assertFalse(visible(R.id.second_day));
    }
}
