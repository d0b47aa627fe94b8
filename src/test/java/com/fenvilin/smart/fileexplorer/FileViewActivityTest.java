/*
 * Tests the general phone file browser, which lists folders and files at the top of the phone's
 * storage. Checking a folder uploads its whole tree: Music holds a/b.mp3 and c.mp3, so with
 * notes.txt the dialog counts 3 files from two checked rows. Copies keep their relative paths
 * under TargetFolder. Pressing upload with nothing checked, or with only empty files checked,
 * shows a toast and keeps the screen open.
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

public class FileViewActivityTest extends PhoneFilesDriver {

    private void phoneFiles() {
        start(FileViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileViewActivity.class)
                .putExtra("TargetFolder", "/mnt/skyuser/Share/Docs"));
    }

    /**
     * Clicks the row's check box rather than the row, so a folder is selected instead of opened.
     */
    private void check(String name) {
        row(R.id.disc_file_list, name).findViewById(R.id.file_checkbox).performClick();
    }

    @Test
    public void uploadFilesAndFolders() throws Exception {
        File b = bytes("Music/a/b.mp3", 70000);
        File c = bytes("Music/c.mp3", 5000);
        File notes = bytes("notes.txt", 120);
        adminLogin();
        phoneFiles();
        String texts = visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains(string(R.string.select_up_file)) && texts.contains("Music")
                && texts.contains("notes.txt"));
        check("Music");
        check("notes.txt");
        click(R.id.up_btn);
        // The count is of files, not rows: Music contributes b.mp3 and c.mp3, plus notes.txt.
        assertTrue(dialogTexts().contains("Upload the 3 selected file(s) to the router?"));
        press(R.id.custom_dialog_positive);
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("HasUpload", false));
        waitForCopy(b, "/mnt/skyuser/Share/Docs/Music/a/b.mp3", 15000);
        waitForCopy(c, "/mnt/skyuser/Share/Docs/Music/c.mp3", 15000);
        waitForCopy(notes, "/mnt/skyuser/Share/Docs/notes.txt", 15000);
    }

    @Test
    public void uploadWithNothingSelectedAsksForASelection() throws Exception {
        bytes("notes.txt", 120);
        adminLogin();
        phoneFiles();
        click(R.id.up_btn);
        waitForToast(string(R.string.tips_select_upload_file), 2000);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void uploadOfOnlyEmptyFilesSaysTheyAreEmpty() throws Exception {
        // A 0-byte file: the upload is refused with its own empty-file toast, not the no-selection
        // one.
        bytes("empty.txt", 0);
        adminLogin();
        phoneFiles();
        check("empty.txt");
        click(R.id.up_btn);
        waitForToast(string(R.string.tips_upload_file_is_empty), 2000);
        assertFalse(screen.isFinishing());
    }
}
