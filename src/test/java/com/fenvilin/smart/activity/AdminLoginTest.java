/*
 * Drives the administrator login on the first screen and checks the router's adminTokens. They
 * fill after the right password. They stay empty after a wrong one, which leaves the screen open
 * with the error toast, and when the phone is off Wi-Fi.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvilin.smart.AppDriver;

import org.junit.Test;

public class AdminLoginTest extends AppDriver {

    @Test
    public void adminReachesHomeScreen() throws Exception {
        adminLogin();
        assertFalse(standIn.router.adminTokens.isEmpty());
    }

    @Test
    public void wrongAdminPasswordIsRefused() throws Exception {
        firstLogin();
        click(R.id.login_btn);
        type(R.id.password, "wrong1");
        click(R.id.login_btn);
        waitForToast(string(R.string.errorcode_31049), 15000);
        assertTrue(standIn.router.adminTokens.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void adminLoginAwayFromRouterFindsNone() throws Exception {
        // Set before firstLogin, so the app sees a mobile network from the start.
        onWifi(false);
        firstLogin();
        type(R.id.password, "admin");
        click(R.id.login_btn);
        waitForToast(string(R.string.not_found_router), 15000);
        assertTrue(standIn.router.adminTokens.isEmpty());
    }
}
