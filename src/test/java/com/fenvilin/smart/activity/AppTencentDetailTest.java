package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fenvilin.smart.entity.Constants;

import org.junit.Test;

import standin.Cloud;

public class AppTencentDetailTest extends JhDriver {

    @Test
    public void tencentAppOpensItsWebPage() throws Exception {
        for (Cloud.App app : standIn.cloud.catalogue) {
            if (app.app_id.equals("qierouter")) {
                Cloud.App tencent = app.copy();
                tencent.app_version = app.version;
                standIn.router.apps.add(tencent);
            }
        }
        openAppManager();
        start(AppManagerDetial.class, new Intent().putExtra("app_id", "qierouter"));
        click(R.id.app_star_or_install);
        follow(AppTencentDetail.class, 5000);
        WebView web = (WebView) screen.findViewById(R.id.tencent_web_view);
        assertEquals(Constants.TENCENT_WEB_URL, shadowOf(web).getLastLoadedUrl());
    }
}
