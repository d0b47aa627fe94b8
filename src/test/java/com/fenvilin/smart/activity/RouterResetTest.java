/*
 * Tests factory reset from the tools screen. After the prompt is confirmed, the router must drop
 * its configuration (hasConfig "0") and its name must go back to "SkyRouter". The local path then
 * asks the phone to reconnect. The remote path keeps polling until it can toast success, and its
 * screen stays open.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RouterResetTest extends ToolsDriver {

    @Test
    public void factoryResetTheRouter() throws Exception {
        // A custom name gives the reset a visible change to undo.
        standIn.router.routerName = "Home";
        adminLogin();
        openTools();
        openTool(R.id.tool_restore_router, RouterReset.class);
        click(R.id.router_operate_btn);
        assertEquals(string(R.string.tips_router_reset_confirm), promptText());
        confirm();
        waitForText(string(R.string.start_reset_router_needconnect), 15000);
        waitFor(() -> "0".equals(standIn.router.hasConfig), 15000);
        assertEquals("SkyRouter", standIn.router.routerName);
    }

    @Test
    public void factoryResetTheRouterRemotely() throws Exception {
        standIn.router.routerName = "Home";
        remoteLogin();
        openTools();
        openTool(R.id.tool_restore_router, RouterReset.class);
        click(R.id.router_operate_btn);
        confirm();
        waitForText(string(R.string.start_reset_router), 15000);
        waitFor(() -> "0".equals(standIn.router.hasConfig), 15000);
        assertEquals("SkyRouter", standIn.router.routerName);
        // then it asks for the router's status every 5 s until the router is unconfigured
        for (int i = 0; i < 18 && !ShadowToast.showedToast(string(R.string.router_reset_success)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            idle(500);
        }
        assertTrue(ShadowToast.showedToast(string(R.string.router_reset_success)));
        // After a remote reset reports success, the screen stays open.
        assertFalse(screen.isFinishing());
    }
}
