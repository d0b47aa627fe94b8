/*
 * Tests putting the router to sleep and waking it. Sleep must set the router's sleeping flag,
 * close the screen and relabel the tools screen's entry as wake. While the router sleeps, tapping
 * another tool leads to the wake screen, and waking clears the flag again. The remote case also
 * expects the wake screen to close.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

public class RouterSleepOrWakeTest extends ToolsDriver {

    @Test
    public void putTheRouterToSleepAndWakeIt() throws Exception {
        adminLogin();
        // The tools activity is kept so the test can return to it and read its relabelled entry.
        Activity tools = openTools();
        openTool(R.id.tool_sleep_or_wake_up, RouterSleepOrWake.class);
        click(R.id.router_operate_btn);
        assertEquals(string(R.string.tips_router_sleep_confirm), promptText());
        confirm();
        assertTrue(shown().contains(string(R.string.start_sleep_router)));
        waitForToastShown(string(R.string.router_sleep_success), 15000);
        assertTrue(screen.isFinishing());
        assertTrue(standIn.router.sleeping);
        returnTo(tools);
        // The sleep-or-wake entry now offers waking, which shows the screen has taken in the new
        // state.
        assertEquals(string(R.string.router_wake), ((TextView) tools.findViewById(R.id.tool_sleep_or_wake_txt)).getText().toString());

        // any tool now opens the wake screen first
        click(R.id.tool_led_control);
        // Although the LED tool was tapped, the screen that opens is RouterSleepOrWake, and its
        // button now reads as wake.
        follow(RouterSleepOrWake.class, 15000);
        assertEquals(string(R.string.router_wake), ((TextView) screen.findViewById(R.id.router_operate_btn)).getText().toString());
        click(R.id.router_operate_btn);
        assertEquals(string(R.string.tips_router_wake_confirm), promptText());
        confirm();
        waitForToastShown(string(R.string.router_wake_success), 15000);
        assertFalse(standIn.router.sleeping);
    }

    @Test
    public void putTheRouterToSleepAndWakeItRemotely() throws Exception {
        remoteLogin();
        Activity tools = openTools();
        openTool(R.id.tool_sleep_or_wake_up, RouterSleepOrWake.class);
        click(R.id.router_operate_btn);
        confirm();
        waitForToastShown(string(R.string.router_sleep_success), 15000);
        assertTrue(standIn.router.sleeping);
        returnTo(tools);

        // The remote case opens the wake screen from the sleep-or-wake entry itself, not through
        // another tool.
        click(R.id.tool_sleep_or_wake_up);
        follow(RouterSleepOrWake.class, 15000);
        click(R.id.router_operate_btn);
        confirm();
        // a remote wake waits until the router reports itself awake
        waitForToastShown(string(R.string.router_wake_success), 15000);
        // The remote wake closes the screen once the router reports itself awake.
        assertTrue(screen.isFinishing());
        assertFalse(standIn.router.sleeping);
    }
}
