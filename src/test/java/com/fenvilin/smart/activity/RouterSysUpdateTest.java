/*
 * Tests the firmware screen. When the router offers a newer version, the home screen shows a
 * badge, and the firmware screen shows both versions, an upgrade button and a change log that can
 * be opened and closed. When the versions are equal, the button only checks, and a toast appears
 * only when the button is pressed. Upgrading shows download progress and moves the router to the
 * new version. Cancelling partway leaves the old version with fwPercent at -1. The remote upgrade
 * ends in a success toast with no progress view.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RouterSysUpdateTest extends ToolsDriver {

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** From the home screen, once it has marked the newer firmware, opens the firmware screen. */
    private void openSysUpdate() throws Exception {
        // Waiting for the badge makes sure the home screen has read the firmware info. Waiting for
        // the loading view to hide on the new screen makes its version fields readable.
        waitFor(() -> visible(R.id.have_update_img), 15000);
        click(R.id.sys_update_layout);
        follow(RouterSysUpdate.class, 15000);
        waitFor(() -> !visible(R.id.loading), 15000);
    }

    @Test
    public void checkTheFirmwareAndReadItsChangeLog() throws Exception {
        adminLogin();
        openSysUpdate();
        // The current version field carries text before the number, so only its ending is
        // compared. The new version 1.0.3 turns the button into the upgrade action.
        assertTrue(text(R.id.current_version).endsWith("1.0.2"));
        assertEquals("1.0.3", text(R.id.new_version));
        assertEquals(string(R.string.tips_go_to_upgrade), text(R.id.router_operate_btn));
        // The change log panel stays hidden until the new-version row is tapped, and the return
        // button hides it again.
        assertFalse(visible(R.id.log_view));
        click(R.id.router_new_version_layout);
        assertTrue(visible(R.id.log_view));
        assertEquals(standIn.router.changeLog, text(R.id.new_function));
        click(R.id.return_btn);
        assertFalse(visible(R.id.log_view));
    }

    @Test
    public void checkingCurrentFirmwareSaysItIsTheLatest() throws Exception {
        // Making the offered version equal to the installed one leaves no update, so the home
        // badge never appears and openSysUpdate cannot be used here.
        standIn.router.newVersion = standIn.router.oldVersion;
        adminLogin();
        click(R.id.sys_update_layout);
        follow(RouterSysUpdate.class, 15000);
        waitFor(() -> !visible(R.id.loading), 15000);
        assertEquals(string(R.string.check_update), text(R.id.router_operate_btn));
        // opening checks quietly; the button checks aloud
        assertFalse(ShadowToast.showedToast(string(R.string.errorcode_31056)));
        click(R.id.router_operate_btn);
        waitForToastShown(string(R.string.errorcode_31056), 15000);
        assertEquals("1.0.2", text(R.id.new_version));
    }

    @Test
    public void upgradeTheFirmware() throws Exception {
        adminLogin();
        openSysUpdate();
        click(R.id.router_operate_btn);
        assertEquals(string(R.string.tips_router_sys_upgrade_confirm), promptText());
        confirm();
        waitFor(() -> visible(R.id.rom_download_progress_view), 15000);
        // Download progress appears as the downloading text with a percentage; 50% is one point
        // the test waits for on the way.
        waitForText(string(R.string.downloading_rom) + ":50%", 15000);
        // at 100 % the router installs it and restarts; the phone then joins its Wi-Fi again
        waitForText(string(R.string.start_update_router_needconnect), 15000);
        // After installing, the router reports the new version as its current one.
        assertEquals("1.0.3", standIn.router.oldVersion);
    }

    @Test
    public void upgradeTheFirmwareRemotely() throws Exception {
        remoteLogin();
        click(R.id.sys_update_layout);
        follow(RouterSysUpdate.class, 15000);
        // The remote path does not wait for the home badge; it waits until the new-version field
        // shows 1.0.3 instead.
        waitFor(() -> "1.0.3".equals(text(R.id.new_version)), 15000);
        click(R.id.router_operate_btn);
        confirm();
        waitForToastShown(string(R.string.router_sys_update_success_tips), 30000);
        // A remote upgrade ends without the download progress view on screen.
        assertFalse(visible(R.id.rom_download_progress_view));
        assertEquals("1.0.3", standIn.router.oldVersion);
    }

    @Test
    public void cancelTheFirmwareDownload() throws Exception {
        adminLogin();
        openSysUpdate();
        click(R.id.router_operate_btn);
        confirm();
        // Cancels partway through the download, once the text reads 25%.
        waitForText(string(R.string.downloading_rom) + ":25%", 15000);
        click(R.id.load_cancel);
        waitForToastShown(string(R.string.downloading_rom_cancel), 15000);
        assertFalse(visible(R.id.rom_download_progress_view));
        // Cancelling sets the router's fwPercent to -1 and keeps the old firmware 1.0.2.
        assertEquals(-1, standIn.router.fwPercent);
        assertEquals("1.0.2", standIn.router.oldVersion);
    }
}
