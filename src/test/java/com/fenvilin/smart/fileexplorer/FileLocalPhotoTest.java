/*
 * Tests choosing single photos inside an album. cameraPhotos starts the album grid, opens the
 * Camera album into FileLocalPhoto and returns the album screen so a test can hand the photo
 * screen's result back to it. tapPhoto finds a photo by its FileInfo name in the grid's adapter
 * and clicks its image. After an upload, only the chosen photo is copied, straight into
 * TargetFolder, and the album screen finishes with HasUpload once it receives the result. With
 * nothing chosen, upload shows a toast and the screen stays open.
 */
package com.fenvilin.smart.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.entity.FileInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class FileLocalPhotoTest extends PhoneFilesDriver {

    /** From the album grid, taps the Camera album: its photos open for picking. */
    private Activity cameraPhotos() throws Exception {
        Activity albums = start(FileLocalAlbum.class, new Intent(RuntimeEnvironment.getApplication(), FileLocalAlbum.class)
                .putExtra("TargetFolder", "/mnt/skyuser/Share/Photos"));
        // "Camera(2)" matches only when DCIM/Camera holds exactly two pictures, so every test
        // using this helper writes two.
        row(R.id.album_grid, "Camera(2)").performClick();
        follow(FileLocalPhoto.class, 5000);
        return albums;
    }

    /** Taps the photo of this name in the grid. */
    private void tapPhoto(String name) {
        GridView grid = (GridView) screen.findViewById(R.id.album_grid);
        // Cells show pictures rather than names, so the match goes by adapter item; getView with
        // no recycled view builds a fresh cell to click.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((FileInfo) grid.getAdapter().getItem(i)).fileName.equals(name)) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.img).performClick();
                return;
            }
        }
        // Failing here keeps a misspelt name from letting the test go on with nothing chosen.
        throw new AssertionError("no photo " + name);
    }

    @Test
    public void uploadChosenPhotos() throws Exception {
        picture("DCIM/Camera/a.jpg", Color.RED);
        File b = picture("DCIM/Camera/b.jpg", Color.BLUE);
        adminLogin();
        Activity albums = cameraPhotos();
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains("Camera"));
        assertEquals(2, ((GridView) screen.findViewById(R.id.album_grid)).getAdapter().getCount());
        tapPhoto("b.jpg");
        click(R.id.file_up);
        assertTrue(dialogTexts().contains("Upload the 1 selected file(s) to the router?"));
        press(R.id.custom_dialog_positive);
        assertTrue(screen.isFinishing());
        // The photo lands directly in TargetFolder, without the album subfolder an album upload
        // adds, and the unchosen a.jpg is not copied.
        waitForCopy(b, "/mnt/skyuser/Share/Photos/b.jpg", 15000);
        assertFalse(standIn.disk.file("/mnt/skyuser/Share/Photos/a.jpg").exists());
        // the album grid closes too, telling the router's file list that an upload started
        shadowOf(albums).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        // Robolectric delivers no activity results by itself, so receiveResult passes the photo
        // screen's result to the album screen, which then finishes and passes HasUpload on.
        assertTrue(albums.isFinishing());
        assertTrue(shadowOf(albums).getResultIntent().getBooleanExtra("HasUpload", false));
    }

    @Test
    public void uploadWithNoPhotoChosenAsksForASelection() throws Exception {
        picture("DCIM/Camera/a.jpg", Color.RED);
        picture("DCIM/Camera/b.jpg", Color.BLUE);
        adminLogin();
        cameraPhotos();
        click(R.id.file_up);
        waitForToast(string(R.string.tips_select_upload_file), 2000);
        assertFalse(screen.isFinishing());
    }
}
