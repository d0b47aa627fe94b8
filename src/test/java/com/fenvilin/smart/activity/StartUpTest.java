package com.fenvilin.smart.activity;

import static org.junit.Assert.assertTrue;

import com.fenvilin.smart.AppDriver;

import org.junit.Test;

public class StartUpTest extends AppDriver {

    @Test
    public void newUserGoesFromSplashToFirstLogin() throws Exception {
        launch();
        follow(FirstLogin.class, 15000);
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains(string(R.string.admin_login)));
    }
}
