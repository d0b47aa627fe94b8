/*
 * Tests the page that offers the Xunlei phone client, reached from the Xunlei app's detail screen
 * in the app manager. openClientPage waits for the start button to offer installing, clicks it and
 * follows to XunleiStart. One test expects the download to end in an ACTION_VIEW intent for a
 * non-empty APK in the config's default download path. The other sets the router's upstream to
 * "none" and expects a network toast.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fenvilin.smart.common.DataCache;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

public class XunleiStartTest extends RouterAppsDriver {

    /** The Xunlei app's management screen, and from it the page offering its phone client. */
    private void openClientPage() throws Exception {
        openAppManager();
        openInstalled("Xunlei Remote Download", AppXunLeiManagerDetial.class);
        final TextView client = (TextView) screen.findViewById(R.id.app_start_img);
        // The click leads to the client page only once the label reads the install-now text, so
        // the test waits for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return string(R.string.app_xunlei_install_now).equals(client.getText().toString());
            }
        }, 15000);
        click(R.id.app_start_img);
        follow(XunleiStart.class, 5000);
    }

    @Test
    public void downloadsThePhoneClientAndOpensTheInstaller() throws Exception {
        openClientPage();
        click(R.id.download_btn);
        final Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the anonymous Callable, which can only
        // read final locals.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(screen).getNextStartedActivity();
                return next[0] != null;
            }
        }, 15000);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        // The installer intent must point at this exact file, and the file must have content, so
        // it opens the downloaded bytes.
        File apk = new File(DataCache.getInstance().getConfig().getDefaultDownloadPath(), "TVAssistant_hezuo.apk");
        assertEquals(apk.getAbsolutePath(), next[0].getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void routerWithoutInternetSaysSo() throws Exception {
        // Set before opening the page, so the router already reports no upstream when the download
        // is asked for.
        standIn.router.upstream = "none";
        openClientPage();
        click(R.id.download_btn);
        waitForToast(string(R.string.tips_network_is_ok), 5000);
    }
}
