/*
 * Drives the app, signed in remotely, through a round trip with the router's disk. It opens a
 * folder holding a generated photo, downloads the photo to the phone's download folder, and
 * uploads a generated phone file into that folder. Each transfer is waited for by file length,
 * then checked byte for byte.
 */
package com.fenvilin.smart.fileexplorer;

import static org.junit.Assert.assertArrayEquals;


import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.common.DataCache;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

/** The router's disk from away: listed, downloaded from and uploaded to through the cloud's file relay. */
public class RouterFileViewRemoteTest extends RouterDiskDriver {

    @Test
    public void browseDownloadAndUploadThroughTheCloud() throws Exception {
        final byte[] photo = new byte[400000];
        // Fixed seeds give the same contents on each run, so a failure can be repeated.
        new Random(5).nextBytes(photo);
        disk(SHARE + "/Trip").mkdirs();
        Files.write(disk(SHARE + "/Trip/beach.jpg").toPath(), photo);
        final byte[] report = new byte[200000];
        new Random(6).nextBytes(report);
        phoneFile("report.pdf", report);
        remoteLogin("13800001111", "secret1");
        openShare();
        openRow("Trip");
        waitForFolder("Trip");

        select("beach.jpg");
        click(R.id.file_down);
        final File phone = new File(DataCache.getInstance().getConfig().getDefaultDownloadPath(), "beach.jpg");
        // Length only shows the file has reached full size; the byte comparison after the wait
        // checks the content.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return phone.length() == photo.length;
            }
        }, 30000);
        assertArrayEquals(photo, Files.readAllBytes(phone.toPath()));

        uploadFromPhone("report.pdf");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return disk(SHARE + "/Trip/report.pdf").length() == report.length;
            }
        }, 30000);
        assertArrayEquals(report, Files.readAllBytes(disk(SHARE + "/Trip/report.pdf").toPath()));
    }
}
