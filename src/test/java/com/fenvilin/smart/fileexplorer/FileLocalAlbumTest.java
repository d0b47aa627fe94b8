/*
 * Tests uploading whole photo albums from the phone to the router's disk. albums() starts
 * FileLocalAlbum with TargetFolder set to the share, after real JPEG pictures have been written
 * under the phone's storage. The grid groups pictures by folder and labels each album with its
 * count. Uploading checks the count in the confirm dialog, the HasUpload result extra and
 * byte-equal copies under TargetFolder plus the album name. Other tests cover pressing upload with
 * nothing selected and uploading through the cloud on mobile data.
 */
package com.fenvilin.smart.fileexplorer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.DataCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class FileLocalAlbumTest extends PhoneFilesDriver {

    private FileLocalAlbum albums() {
        return start(FileLocalAlbum.class, new Intent(RuntimeEnvironment.getApplication(), FileLocalAlbum.class)
                .putExtra("TargetFolder", "/mnt/skyuser/Share"));
    }

    @Test
    public void uploadWholeAlbums() throws Exception {
        File a = picture("DCIM/Camera/a.jpg", Color.RED);
        File b = picture("DCIM/Camera/b.jpg", Color.BLUE);
        picture("Pictures/Trip/c.jpg", Color.GREEN);
        adminLogin();
        albums();
        String texts = visibleTexts(screen.getWindow().getDecorView());
        // Camera holds a.jpg and b.jpg, Trip holds c.jpg, hence "Camera(2)" and "Trip(1)".
        assertTrue(texts, texts.contains("Camera(2)") && texts.contains("Trip(1)"));
        // Clicking layout_1 inside the row checks the album for upload, where clicking the row
        // itself opens the album's photos.
        row(R.id.album_grid, "Camera(2)").findViewById(R.id.layout_1).performClick();
        click(R.id.file_up);
        assertTrue(dialogTexts().contains("Upload the 2 selected file(s) to the router?"));
        press(R.id.custom_dialog_positive);
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("HasUpload", false));
        // Each file lands under TargetFolder plus its album name; Trip was not checked, so no Trip
        // folder is created.
        waitForCopy(a, "/mnt/skyuser/Share/Camera/a.jpg", 15000);
        waitForCopy(b, "/mnt/skyuser/Share/Camera/b.jpg", 15000);
        assertFalse(standIn.disk.file("/mnt/skyuser/Share/Trip").exists());
    }

    @Test
    public void uploadWithNoAlbumCheckedAsksForASelection() throws Exception {
        picture("DCIM/Camera/a.jpg", Color.RED);
        adminLogin();
        albums();
        click(R.id.file_up);
        waitForToast(string(R.string.tips_select_upload_file), 2000);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void uploadAlbumThroughTheCloudOnMobileData() throws Exception {
        File a = picture("DCIM/Camera/a.jpg", Color.RED);
        // Leaving Wi-Fi before the cloud login makes the session remote, so the upload goes
        // through a cloud relay, whose landed flag is checked; the wait is longer to allow for
        // that route.
        onWifi(false);
        boundCloudLogin("ann@example.com", "secret1");
        assertTrue(DataCache.getInstance().isRemote());
        albums();
        click(R.id.select_all);
        click(R.id.file_up);
        press(R.id.custom_dialog_positive);
        waitForCopy(a, "/mnt/skyuser/Share/Camera/a.jpg", 30000);
        assertTrue(standIn.cloud.relays.values().iterator().next().landed);
    }
}
