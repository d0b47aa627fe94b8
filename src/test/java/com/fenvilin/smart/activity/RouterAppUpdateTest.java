/*
 * Checks the phone app's update path from the home screen. RouterAppUpdate shows the installed
 * version against the cloud's, offers the upgrade and, once confirmed, downloads the package and
 * hands it to the system installer. Tests set the cloud's clientVersion or the router's upstream
 * before adminLogin. confirm() and promptText() answer the upgrade dialog, and the downloaded file
 * is opened as a zip to check its manifest.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/** The phone app's own update: the update screen (RouterAppUpdate) and the home screen's prompt. */
public class RouterAppUpdateTest extends ToolsDriver {

    /**
     * Local text helper used by every lookup in this class.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void checkAndDownloadANewAppVersion() throws Exception {
        adminLogin();
        click(R.id.phone_update_layout);
        follow(RouterAppUpdate.class, 15000);
        waitFor(() -> "1.0.1".equals(text(R.id.new_version)), 15000);
        // endsWith allows text in front of the installed version.
        assertTrue(text(R.id.current_version).endsWith("1.0"));
        assertEquals(standIn.cloud.clientDesc, text(R.id.new_function));
        assertEquals(string(R.string.tips_go_to_upgrade), text(R.id.router_operate_btn));
        // Tapping the version row shows the change log, and return_btn goes back before the
        // upgrade.
        click(R.id.router_new_version_layout);
        assertTrue(visible(R.id.log_view));
        click(R.id.return_btn);

        click(R.id.router_operate_btn);
        assertEquals(string(R.string.tips_app_upgrade_confirm), promptText());
        confirm();
        // downloaded, it is handed to the system's installer
        final Intent[] install = new Intent[1];
        // The intent is stored inside the lambda; getNextStartedActivity takes it off the queue,
        // so it is read only once.
        waitFor(() -> (install[0] = shadowOf(screen).getNextStartedActivity()) != null, 15000);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The intent's data points at the downloaded file on local storage.
        File apk = new File(install[0].getData().getPath());
        assertEquals("SkyWiFiClient.apk", apk.getName());
        try (ZipFile zip = new ZipFile(apk)) {
            String manifest = new String(manifestOf(zip), StandardCharsets.UTF_8);
            assertTrue(manifest, manifest.contains("Version: 1.0.1"));
        }
    }

    private static byte[] manifestOf(ZipFile zip) throws Exception {
        try (java.io.InputStream in = zip.getInputStream(zip.getEntry("META-INF/MANIFEST.MF"))) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies 4 KiB at a time; read returns -1 at the end, which stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void checkingTheCurrentAppVersionSaysItIsTheLatest() throws Exception {
        // With the cloud offering the installed version, the screen reports errorcode_31056 and
        // the button turns back into check_update.
        standIn.cloud.clientVersion = "1.0";
        adminLogin();
        click(R.id.phone_update_layout);
        follow(RouterAppUpdate.class, 15000);
        waitForToastShown(string(R.string.errorcode_31056), 15000);
        assertEquals("1.0", text(R.id.new_version));
        assertEquals(string(R.string.check_update), text(R.id.router_operate_btn));
    }

    @Test
    public void noUpdateWhileTheRouterIsOffline() throws Exception {
        standIn.router.upstream = "none";
        adminLogin();
        // Waits for the wan_break banner first, so the update attempt runs while the router is
        // known to be offline.
        waitForText(string(R.string.wan_break), 15000);
        click(R.id.phone_update_layout);
        follow(RouterAppUpdate.class, 15000);
        waitFor(() -> "1.0.1".equals(text(R.id.new_version)), 15000);
        click(R.id.router_operate_btn);
        waitForToastShown(string(R.string.tips_network_is_ok), 15000);
    }

    @Test
    public void theHomeScreenOffersTheNewVersion() throws Exception {
        adminLogin();
        // the home screen looks for a new app version on its second 50 s round
        waitFor(() -> visible(R.id.have_phone_update_img), 75000);
        // The home screen's prompt leads to RouterAppUpdate once confirmed, where the new version
        // is then shown.
        assertEquals(string(R.string.tips_update_confirm), promptText());
        confirm();
        follow(RouterAppUpdate.class, 15000);
        waitFor(() -> "1.0.1".equals(text(R.id.new_version)), 15000);
    }
}
