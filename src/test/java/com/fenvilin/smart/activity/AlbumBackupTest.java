/*
 * Tests the album backup screen, opened from the home screen's tools after an admin login, with
 * pictures put on the phone by the inherited picture helper. Most tests switch backup on and
 * confirm the new-disk dialog. They then check that copies land under DataCache's backup path on
 * standIn's disk, along with the status line and its done/total count and the saved config.
 * Holding the standIn lock stalls the router, so a test can stop backup or leave the screen
 * mid-upload.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.entity.UploadItem;
import com.fenvilin.smart.fileexplorer.PhoneFilesDriver;
import com.fenvilin.smart.fileexplorer.RouterFileViewActivity;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

public class AlbumBackupTest extends PhoneFilesDriver {

    /** From the home screen's tools, opens the album backup, once the router has named its backup folder. */
    private Activity albumBackup() throws Exception {
        // Polled through waitFor, which runs the main looper between checks, so the router's
        // answer can reach DataCache.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !DataCache.getInstance().getAlbumBackupPath().equals("");
            }
        }, 15000);
        click(R.id.router_tool);
        Activity tools = follow(ToolActivity.class, 5000);
        click(R.id.tool_back_up);
        follow(AlbumBackup.class, 5000);
        // Returns the tools screen, not the backup one, so a test can set screen back to it after
        // leaving.
        return tools;
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.backup_status)).getText().toString();
    }

    private void waitForStatus(final String text, long millis) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return status().equals(text);
                }
            }, millis);
        } catch (AssertionError e) {
            throw new AssertionError("status: " + status());
        }
    }

    /** Turns the switch on the first time: the router's new backup disk is confirmed. */
    private void switchOnConfirmingTheNewDisk() {
        click(R.id.wifi_connect_wifi);
        // The first switch-on asks the user to confirm the backup disk, and the positive button
        // accepts it.
        assertTrue(dialogTexts().contains(string(R.string.album_backup_path_change_tips)));
        press(R.id.custom_dialog_positive);
    }

    /**
     * Counts Database's album backup entries that have the given status code: with statuses 1, 3
     * and 3, backupRecords(3) returns 2.
     */
    private static int backupRecords(int status) {
        int n = 0;
        for (UploadItem item : Database.getInstance().getAlbumBackupList().values()) {
            n += item.getStatus() == status ? 1 : 0;
        }
        return n;
    }

    @Test
    public void turnAutomaticBackupOnAndOff() throws Exception {
        File a = picture("DCIM/Camera/a.jpg", Color.RED);
        File b = picture("DCIM/Camera/b.jpg", Color.BLUE);
        adminLogin();
        albumBackup();
        String backup = DataCache.getInstance().getAlbumBackupPath();
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains(string(R.string.album_storage_path) + backup));
        synchronized (standIn) {
            // the router answers nothing meanwhile: the first photo is on its way when backup stops
            switchOnConfirmingTheNewDisk();
            // Waits for exactly one entry at status 1 while the lock still stalls the router.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return backupRecords(1) == 1;
                }
            }, 5000);
            click(R.id.wifi_connect_wifi);
        }
        assertFalse(DataCache.getInstance().getConfig().isAutoAlbumBackup());
        assertEquals(string(R.string.album_backup_pause) + "    0/2", status());
        // Outside the lock the router answers again. After two seconds both entries are at status
        // 3, yet at most one file has landed.
        idle(2000);
        assertEquals(2, backupRecords(3));
        File[] landed = standIn.disk.file(backup + "/Camera").listFiles();
        // The Camera folder may not exist yet, in which case listFiles returns null.
        assertTrue(landed == null || landed.length < 2);
        // A third click resumes backup: both pictures are copied and the count reaches 2/2.
        click(R.id.wifi_connect_wifi);
        assertTrue(DataCache.getInstance().getConfig().isAutoAlbumBackup());
        waitForCopy(a, backup + "/Camera/a.jpg", 15000);
        waitForCopy(b, backup + "/Camera/b.jpg", 15000);
        waitForStatus(string(R.string.album_backup_finish) + "    2/2", 5000);
    }

    @Test
    public void watchBackupProgress() throws Exception {
        File a = picture("DCIM/Camera/a.jpg", Color.RED);
        picture("DCIM/Camera/b.jpg", Color.BLUE);
        adminLogin();
        Activity tools = albumBackup();
        // Before backup has ever been switched on, the status line shows the advertisement text.
        assertEquals(string(R.string.album_backup_Advertisement), status());
        synchronized (standIn) {
            switchOnConfirmingTheNewDisk();
            // back on the screen later, while the router is still busy
            click(R.id.return_btn);
            // The driver tracks one screen, so screen is set back to the tools screen by hand
            // before the next click.
            screen = tools;
            click(R.id.tool_back_up);
            follow(AlbumBackup.class, 5000);
            // The reopened screen shows the backup running with nothing done yet, 0 of 2.
            assertEquals(string(R.string.album_backuping) + "    0/2", status());
            final View dot = screen.findViewById(R.id.point1);
            final int before = dot.getVisibility();
            // A change in point1's visibility shows that the screen's progress dots keep moving
            // while the router is stalled.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return dot.getVisibility() != before;
                }
            }, 5000);
        }
        waitForStatus(string(R.string.album_backup_finish) + "    2/2", 15000);
        waitForCopy(a, DataCache.getInstance().getAlbumBackupPath() + "/Camera/a.jpg", 5000);
    }

    @Test
    public void chooseTheAlbumsToBackUp() throws Exception {
        File a = picture("DCIM/Camera/a.jpg", Color.RED);
        File c = picture("Pictures/Trip/c.jpg", Color.GREEN);
        File d = picture("Pictures/Trip/d.png", Color.YELLOW);
        adminLogin();
        albumBackup();
        Activity backup = screen;
        // Camera is the first range even though the Trip album is also on the phone.
        assertEquals("Camera", ((TextView) screen.findViewById(R.id.backup_range_path)).getText().toString());
        switchOnConfirmingTheNewDisk();
        String path = DataCache.getInstance().getAlbumBackupPath();
        waitForCopy(a, path + "/Camera/a.jpg", 15000);
        click(R.id.backup_range_layout);
        Activity albums = follow(LocalAlbum.class, 5000);
        String texts = visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains(string(R.string.select_backup_album)) && texts.contains("Camera(1)")
                && texts.contains("Trip(2)"));
        // The first click adds Trip and the second drops Camera. That leaves Trip's folder path,
        // with a trailing comma, as the only album to back up.
        row(R.id.album_grid, "Trip(2)").findViewById(R.id.layout_1).performClick();
        row(R.id.album_grid, "Camera(1)").findViewById(R.id.layout_1).performClick();
        assertEquals(c.getParent() + ",", DataCache.getInstance().getConfig().getNeedBackupAlbum());
        // an album's photos, to look at
        row(R.id.album_grid, "Trip(2)").performClick();
        follow(LocalPhoto.class, 5000);
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains("Trip"));
        assertEquals(2, ((GridView) screen.findViewById(R.id.album_grid)).getAdapter().getCount());
        click(R.id.return_btn);
        screen = albums;
        click(R.id.return_btn);
        // The album list's result is handed to the backup screen by hand, with code 0 and no data,
        // because AppDriver.start delivers no results.
        shadowOf(backup).receiveResult(albums.getIntent(), 0, null);
        screen = backup;
        assertEquals("Trip", ((TextView) screen.findViewById(R.id.backup_range_path)).getText().toString());
        waitForCopy(c, path + "/Trip/c.jpg", 15000);
        waitForCopy(d, path + "/Trip/d.png", 15000);
        // The 3/3 count covers a.jpg, backed up earlier, plus c and d.
        waitForStatus(string(R.string.album_backup_finish) + "    3/3", 5000);
    }

    @Test
    public void firstBackupTakesTheAlbumNamedForPhotos() throws Exception {
        // The only album here lies under Pictures, not DCIM, and the range still shows it.
        picture("Pictures/我的照片/a.jpg", Color.RED);
        adminLogin();
        albumBackup();
        assertEquals("我的照片", ((TextView) screen.findViewById(R.id.backup_range_path)).getText().toString());
    }

    @Test
    public void openTheBackupFolderOnTheRouter() throws Exception {
        File a = picture("DCIM/Camera/a.jpg", Color.RED);
        adminLogin();
        albumBackup();
        switchOnConfirmingTheNewDisk();
        waitForCopy(a, DataCache.getInstance().getAlbumBackupPath() + "/Camera/a.jpg", 15000);
        // Opens the router file viewer from the backup screen. The test passes once the viewer's
        // visible text includes Camera.
        click(R.id.look_baceup_album_layout);
        follow(RouterFileViewActivity.class, 5000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(screen.getWindow().getDecorView()).contains("Camera");
            }
        }, 15000);
    }
}
