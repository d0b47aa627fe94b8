/*
 * Tests the phone's video list. Byte files with video names sit in two folders, Movies and
 * DCIM/Camera, and both appear by file name. Checking one through its check box, confirming and
 * uploading must set HasUpload and copy only that file, byte for byte, into /mnt/sda1. With
 * nothing checked, upload shows a toast and the screen stays open.
 */
package com.fenvilin.smart.fileexplorer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvilin.smart.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class FileLocalVideoTest extends PhoneFilesDriver {

    private void videos() {
        start(FileLocalVideo.class, new Intent(RuntimeEnvironment.getApplication(), FileLocalVideo.class)
                .putExtra("TargetFolder", "/mnt/sda1"));
    }

    @Test
    public void uploadVideos() throws Exception {
        // The contents are patterned bytes, not real video, and the two files sit in different
        // folders, yet both are expected in one list.
        File clip = bytes("Movies/clip.mp4", 300000);
        bytes("DCIM/Camera/party.3gp", 1000);
        adminLogin();
        videos();
        String texts = visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains("clip.mp4") && texts.contains("party.3gp"));
        row(R.id.video_list, "clip.mp4").findViewById(R.id.check).performClick();
        click(R.id.file_up);
        assertTrue(dialogTexts().contains("Upload the 1 selected file(s) to the router?"));
        press(R.id.custom_dialog_positive);
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("HasUpload", false));
        waitForCopy(clip, "/mnt/sda1/clip.mp4", 15000);
        // party.3gp was not checked, so no copy of it may appear.
        assertFalse(standIn.disk.file("/mnt/sda1/party.3gp").exists());
    }

    @Test
    public void uploadWithNoVideoChosenAsksForASelection() throws Exception {
        bytes("Movies/clip.mp4", 1000);
        adminLogin();
        videos();
        click(R.id.file_up);
        waitForToast(string(R.string.tips_select_upload_file), 2000);
        assertFalse(screen.isFinishing());
    }
}
