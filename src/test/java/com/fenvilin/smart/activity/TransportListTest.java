/*
 * Tests the transfer list, where uploads from the phone into the router's shared folder and
 * downloads from it are grouped and tracked. Files are placed on the router disk with routerFile
 * and on the phone with bytes. They are then moved through the file manager with download,
 * chooseVideos and confirmUpload before openTransfers shows the list. Page 0 holds uploads and
 * page 1 downloads, each as expandable groups whose headers carry a count. Some tests hold the
 * standIn lock while they look, which keeps the router busy so an in-progress state can be seen.
 * Checks then cover the router copy, the phone copy and the Database records.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.Database;
import com.fenvilin.smart.fileexplorer.FileLocalVideo;
import com.fenvilin.smart.fileexplorer.PhoneFilesDriver;
import com.fenvilin.smart.fileexplorer.RouterFileViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class TransportListTest extends PhoneFilesDriver {

    /**
     * Router-side path of the shared folder; the upload details show it as "/Shared Space".
     */
    private static final String SHARE = "/mnt/skyuser/Share";

    /** The router's disk in the file manager, at its shared folder (as the backup screen opens it). */
    private Activity routerFiles() throws Exception {
        return start(RouterFileViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RouterFileViewActivity.class).putExtra("LongPath", SHARE));
    }

    private File routerFile(String name, int size) throws Exception {
        // Writes size bytes into the shared folder with a pattern that depends on the name's
        // length. For "report.pdf" (10 chars), byte i is the low 8 bits of i*7+10.
        File f = new File(standIn.disk.file(SHARE), name);
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 7 + name.length());
        }
        Files.write(f.toPath(), b);
        return f;
    }

    /** In the file manager: checks the router file and downloads it; waits for the phone's copy. */
    private File download(final String name) throws Exception {
        // The row must be visible before its check box can be tapped.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(screen.getWindow().getDecorView()).contains(name);
            }
        }, 15000);
        row(R.id.disc_file_list, name).findViewById(R.id.file_checkbox).performClick();
        click(R.id.file_down);
        // The phone copy goes to the configured default download path. The wait compares the whole
        // content with the router file, so a partly written copy does not pass.
        final File local = new File(DataCache.getInstance().getConfig().getDefaultDownloadPath(), name);
        final byte[] want = Files.readAllBytes(standIn.disk.file(SHARE + "/" + name).toPath());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return local.isFile() && Arrays.equals(want, Files.readAllBytes(local.toPath()));
            }
        }, 15000);
        return local;
    }

    /** In the file manager: chooses the phone's videos of these names for upload into the current folder. */
    private Activity chooseVideos(String... names) throws Exception {
        // The file manager is kept so that the video picker's result can be handed back to it
        // later.
        Activity files = screen;
        click(R.id.file_up);
        click(R.id.upload_file_video);
        follow(FileLocalVideo.class, 5000);
        for (String name : names) {
            // Every named video is checked in the picker before the picker's own upload button is
            // pressed.
            row(R.id.video_list, name).findViewById(R.id.check).performClick();
        }
        click(R.id.file_up);
        return files;
    }

    /** Confirms the upload; back in the file manager. */
    private void confirmUpload(Activity files) {
        // Does what the system does. Once the prompt is confirmed, the picker's result goes to the
        // file manager's onActivityResult, and the manager becomes current again.
        press(R.id.custom_dialog_positive);
        shadowOf(files).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        screen = files;
    }

    private void uploadVideos(String... names) throws Exception {
        confirmUpload(chooseVideos(names));
    }

    private void openTransfers() throws Exception {
        click(R.id.file_transport);
        follow(TransportList.class, 5000);
    }

    private void downloadsTab() {
        screen.findViewById(R.id.down_radio).performClick();
        idle(300);
    }

    /** The uploads (0) or downloads (1) page. */
    private ExpandableListView page(int index) {
        // Pages are taken as ViewPager children by index, so this relies on both pages being
        // attached in order.
        return (ExpandableListView) ((ViewPager) screen.findViewById(R.id.viewpager)).getChildAt(index);
    }

    /**
     * Returns the first drawn row whose texts contain text, so it can match a group header or a
     * transfer row. On failure the error lists what was on screen.
     */
    private View rowOf(ExpandableListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + visibleTexts(list));
    }

    /** Taps the row showing text (a group header opens or closes, a transfer is selected). */
    private void tap(ExpandableListView list, String text) {
        // Goes through performItemClick with the list's own position and id, as a real tap does,
        // so the list's listeners decide whether a group toggles or a row is selected.
        View row = rowOf(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(200);
    }

    private void waitForText(final View view, final String text, long millis) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return visibleTexts(view).contains(text);
                }
            }, millis);
        } catch (AssertionError e) {
            // The timeout is rethrown with the view's texts, showing what was there instead.
            throw new AssertionError("no " + text + " in " + visibleTexts(view));
        }
    }

    /**
     * Selection is judged by the resource the box's drawable was created from: the row counts as
     * checked only for l_file_check_on.
     */
    private static boolean checked(View row) {
        ImageView box = (ImageView) row.findViewById(R.id.load_check);
        return shadowOf(box.getDrawable()).getCreatedFromResId() == R.mipmap.l_file_check_on;
    }

    @Test
    public void watchUploadsAndDownloads() throws Exception {
        // 300000 bytes shows as "293.0 KB" (300000/1024 ≈ 292.97), and 120000 as "117.2 KB" (≈
        // 117.19). The details checks below rely on these figures.
        File clip = bytes("Movies/clip.mp4", 300000);
        routerFile("report.pdf", 120000);
        adminLogin();
        routerFiles();
        File report = download("report.pdf");
        Activity files = chooseVideos("clip.mp4");
        // While the lock on standIn is held, the upload stays in progress, so the Uploading (1)
        // header and the row's status can be read before it ends.
        synchronized (standIn) {
            // the router is busy: the upload is seen on its way
            confirmUpload(files);
            openTransfers();
            waitForText(page(0), string(R.string.tips_uploading) + "(1)", 8000);
            assertTrue(visibleTexts(rowOf(page(0), "clip.mp4")).contains(string(R.string.tips_uploading)));
        }
        // Once the lock is released the upload completes and moves into the finished group.
        waitForCopy(clip, SHARE + "/clip.mp4", 15000);
        waitForText(page(0), string(R.string.tips_upload_finish) + "(1)", 10000);
        tap(page(0), string(R.string.tips_upload_finish) + "(1)");
        String done = visibleTexts(rowOf(page(0), "clip.mp4"));
        assertTrue(done, done.contains("293.0 KB") && done.contains("path:/Shared Space"));
        downloadsTab();
        // The finished download must show its name, its size and the phone folder it was saved to.
        tap(page(1), string(R.string.tips_download_finish) + "(1)");
        String downloads = visibleTexts(page(1));
        assertTrue(downloads, downloads.contains("report.pdf") && downloads.contains("117.2 KB")
                && downloads.contains(string(R.string.transport_download_path) + report.getParent()));
    }

    @Test
    public void watchARemoteUploadReachTheRouter() throws Exception {
        File clip = bytes("Movies/clip.mp4", 300000);
        // Off wifi and logged in through a cloud account, the upload goes by the relay, and its
        // row then reports that it reached the router.
        onWifi(false);
        boundCloudLogin("ann@example.com", "secret1");
        routerFiles();
        uploadVideos("clip.mp4");
        waitForCopy(clip, SHARE + "/clip.mp4", 30000);
        openTransfers();
        waitForText(page(0), string(R.string.tips_upload_finish) + "(1)", 10000);
        tap(page(0), string(R.string.tips_upload_finish) + "(1)");
        waitForText(page(0), "clip.mp4\n (" + string(R.string.tips_to_router_success) + ")", 10000);
    }

    @Test
    public void pauseAndResumeATransfer() throws Exception {
        bytes("Movies/one.mp4", 300000);
        bytes("Movies/two.mp4", 300000);
        adminLogin();
        routerFiles();
        String waiting;
        Activity files = chooseVideos("one.mp4", "two.mp4");
        synchronized (standIn) {
            // the router is busy with the first upload: the other one waits
            confirmUpload(files);
            openTransfers();
            waitForText(page(0), string(R.string.tips_uploading) + "(2)", 8000);
            // Which upload waits is not fixed, so the waiting one is found by its status text and
            // paused while the lock is still held.
            waiting = visibleTexts(rowOf(page(0), "one.mp4")).contains(string(R.string.tips_upload_watting))
                    ? "one.mp4" : "two.mp4";
            View row = rowOf(page(0), waiting);
            assertTrue(visibleTexts(row).contains(string(R.string.tips_upload_watting)));
            row.findViewById(R.id.load_btn).performClick();
            assertTrue(visibleTexts(row).contains(string(R.string.tips_upload_pause)));
        }
        String other = waiting.equals("one.mp4") ? "two.mp4" : "one.mp4";
        waitForCopy(new File(phone(), "Movies/" + other), SHARE + "/" + other, 15000);
        // The extra idle gives the paused upload time in which it must not start; its router file
        // must still be absent.
        idle(3500);
        assertFalse(standIn.disk.file(SHARE + "/" + waiting).exists());
        View row = rowOf(page(0), waiting);
        assertTrue(visibleTexts(row).contains(string(R.string.tips_upload_pause)));
        // Resuming sends the paused upload, after which both count as finished.
        row.findViewById(R.id.load_btn).performClick();
        waitForCopy(new File(phone(), "Movies/" + waiting), SHARE + "/" + waiting, 15000);
        waitForText(page(0), string(R.string.tips_upload_finish) + "(2)", 10000);
    }

    @Test
    public void deleteADownloadWithItsFile() throws Exception {
        routerFile("report.pdf", 120000);
        adminLogin();
        routerFiles();
        File report = download("report.pdf");
        openTransfers();
        downloadsTab();
        tap(page(1), string(R.string.tips_download_finish) + "(1)");
        tap(page(1), "report.pdf");
        assertTrue(checked(rowOf(page(1), "report.pdf")));
        // Deleting with the dialog's check box ticked also removes the phone file. The download
        // record goes, and the router's copy stays.
        click(R.id.delete);
        assertTrue(dialogTexts().contains(string(R.string.tips_delete_confirm)));
        dialog().findViewById(R.id.check_box_layout).performClick();
        press(R.id.custom_dialog_positive);
        waitForText(page(1), string(R.string.tips_download_finish) + "(0)", 5000);
        assertFalse(report.exists());
        assertTrue(Database.getInstance().getDownloadRecord(0).isEmpty());
        assertTrue(standIn.disk.file(SHARE + "/report.pdf").isFile());
    }

    @Test
    public void deleteWithNothingSelectedAsksForASelection() throws Exception {
        routerFile("report.pdf", 1000);
        adminLogin();
        routerFiles();
        download("report.pdf");
        openTransfers();
        downloadsTab();
        // With nothing selected, delete only shows a toast, and the one record stays.
        click(R.id.delete);
        waitForToast(string(R.string.tips_select_item_to_delete), 2000);
        assertEquals(1, Database.getInstance().getDownloadRecord(0).size());
    }

    @Test
    public void selectAllTransfers() throws Exception {
        File a = bytes("Movies/a.mp4", 3000);
        File b = bytes("Movies/b.mp4", 4000);
        adminLogin();
        routerFiles();
        uploadVideos("a.mp4", "b.mp4");
        waitForCopy(a, SHARE + "/a.mp4", 15000);
        waitForCopy(b, SHARE + "/b.mp4", 15000);
        openTransfers();
        waitForText(page(0), string(R.string.tips_upload_finish) + "(2)", 10000);
        tap(page(0), string(R.string.tips_upload_finish) + "(2)");
        // select_all toggles. The first tap checks every row, the second clears them all, and the
        // third checks them again before the delete. The records go and the router files stay.
        click(R.id.select_all);
        assertTrue(checked(rowOf(page(0), "a.mp4")) && checked(rowOf(page(0), "b.mp4")));
        click(R.id.select_all);
        assertFalse(checked(rowOf(page(0), "a.mp4")) || checked(rowOf(page(0), "b.mp4")));
        click(R.id.select_all);
        click(R.id.delete);
        press(R.id.custom_dialog_positive);
        waitForText(page(0), string(R.string.tips_upload_finish) + "(0)", 5000);
        assertTrue(Database.getInstance().getUploadRecord(0).isEmpty());
        assertTrue(standIn.disk.file(SHARE + "/a.mp4").isFile());
    }
}
