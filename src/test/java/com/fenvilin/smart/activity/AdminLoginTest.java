package com.fenvilin.smart.activity;

import static org.junit.Assert.assertFalse;

import com.fenvilin.smart.AppDriver;

import org.junit.Test;

public class AdminLoginTest extends AppDriver {

    @Test
    public void adminReachesHomeScreen() throws Exception {
        adminLogin();
        assertFalse(standIn.router.adminTokens.isEmpty());
    }
}
