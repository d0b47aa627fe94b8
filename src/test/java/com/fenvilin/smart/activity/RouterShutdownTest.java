/*
 * Tests the shutdown tool. Confirming must show a start message and then a success toast, and must
 * leave the router unpowered; the local screen closes a minute later. A separate case turns the
 * router off behind the screen's back and expects a failure toast with the screen left open.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

public class RouterShutdownTest extends ToolsDriver {

    @Test
    public void shutTheRouterDown() throws Exception {
        adminLogin();
        openTools();
        openTool(R.id.tool_shutdown_router, RouterShutdown.class);
        click(R.id.router_operate_btn);
        assertEquals(string(R.string.tips_router_shutdown_confirm), promptText());
        confirm();
        // Checked at once after confirm, without waiting, so the start message must already be on
        // screen while the command runs.
        assertTrue(shown().contains(string(R.string.start_shut_router)));
        waitForToastShown(string(R.string.router_shutdown_success), 15000);
        assertFalse(standIn.router.powered);
        // the screen waits a minute for the router to go down, then closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shutTheRouterDownRemotely() throws Exception {
        remoteLogin();
        openTools();
        openTool(R.id.tool_shutdown_router, RouterShutdown.class);
        click(R.id.router_operate_btn);
        confirm();
        waitForToastShown(string(R.string.router_shutdown_success), 15000);
        assertFalse(standIn.router.powered);
    }

    @Test
    public void shutdownOfARouterThatIsOffFails() throws Exception {
        adminLogin();
        openTools();
        openTool(R.id.tool_shutdown_router, RouterShutdown.class);
        // Turned off only after the tool screen has opened, so the screen loads normally and just
        // the shutdown command meets a router that is already off.
        standIn.router.powered = false;
        click(R.id.router_operate_btn);
        confirm();
        // The failure toast is given up to 30 s, twice the wait used for success.
        waitForToastShown(string(R.string.router_shutdown_fail), 30000);
        // A failed shutdown keeps the screen open, so the user can try again.
        assertFalse(screen.isFinishing());
    }
}
