/*
 * Tests router restart. Confirming the prompt must raise the router's bootTime above its earlier
 * value. Locally the screen then asks the phone to reconnect; remotely it toasts success and
 * finishes.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RouterRestartTest extends ToolsDriver {

    @Test
    public void restartTheRouter() throws Exception {
        adminLogin();
        openTools();
        openTool(R.id.tool_restart_router, RouterRestart.class);
        // Read after the screen opens and before the click, so only the restart command can have
        // raised it.
        long bootTime = standIn.router.bootTime;
        click(R.id.router_operate_btn);
        assertEquals(string(R.string.tips_router_restart_confirm), promptText());
        confirm();
        waitForText(string(R.string.start_restart_router_needconnect), 15000);
        waitFor(() -> standIn.router.bootTime > bootTime, 15000);
    }

    @Test
    public void restartTheRouterRemotely() throws Exception {
        remoteLogin();
        openTools();
        openTool(R.id.tool_restart_router, RouterRestart.class);
        long bootTime = standIn.router.bootTime;
        click(R.id.router_operate_btn);
        confirm();
        waitForToastShown(string(R.string.router_restart_success), 15000);
        assertTrue(screen.isFinishing());
        assertTrue(standIn.router.bootTime > bootTime);
    }
}
