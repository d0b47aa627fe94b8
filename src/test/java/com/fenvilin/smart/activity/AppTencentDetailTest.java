/*
 * Checks that the details screen's button for this web-page app opens AppTencentDetail, whose
 * WebView loads Constants.TENCENT_WEB_URL. The Robolectric shadow reports the last URL the view
 * was asked to load.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fenvilin.smart.entity.Constants;

import org.junit.Test;

public class AppTencentDetailTest extends RouterAppsDriver {

    @Test
    public void tencentAppOpensItsWebPage() throws Exception {
        onRouter("qierouter", "1.0.2");
        openAppManager();
        openInstalled("Tencent Video", AppManagerDetial.class);
        click(R.id.app_star_or_install);
        follow(AppTencentDetail.class, 5000);
        WebView web = (WebView) screen.findViewById(R.id.tencent_web_view);
        assertEquals(Constants.TENCENT_WEB_URL, shadowOf(web).getLastLoadedUrl());
    }
}
