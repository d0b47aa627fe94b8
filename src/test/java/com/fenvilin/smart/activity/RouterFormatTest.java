/*
 * Tests the disk-format screen. The router's disk is first marked faulty. A local admin reaches
 * the screen through the home screen's storage warning, and a remote login starts the screen
 * directly. In both cases confirming the format must show a result toast, close the screen and
 * clear the fault, and the local case also checks that the disk was emptied.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import standin.Disk;

public class RouterFormatTest extends ToolsDriver {

    @Test
    public void formatTheBrokenDisk() throws Exception {
        // The fault flag is what makes the home screen show the storage-break text that the test
        // waits for next.
        standIn.disk.fault = true;
        // A file written into the USB disk's directory before the format gives the test something
        // to check for afterwards.
        File old = new File(standIn.disk.file(Disk.USB), "old.txt");
        Files.write(old.toPath(), "x".getBytes());
        adminLogin();
        waitForText(string(R.string.router_store_break), 15000);
        click(R.id.router_warn_img);
        follow(RouterFormat.class, 15000);
        click(R.id.router_operate_btn);
        assertEquals(string(R.string.tips_router_format_confirm), promptText());
        confirm();
        waitForToastShown(string(R.string.errorcode_31026), 15000);
        assertTrue(screen.isFinishing());
        assertFalse(standIn.disk.fault);
        // The file is gone only if the format really emptied the disk, not just cleared the flag.
        assertFalse(old.exists());
    }

    @Test
    public void formatTheDiskRemotely() throws Exception {
        standIn.disk.fault = true;
        remoteLogin();
        start(RouterFormat.class, new Intent());
        click(R.id.router_operate_btn);
        confirm();
        waitForToastShown(string(R.string.errorcode_31026), 15000);
        assertTrue(screen.isFinishing());
        assertFalse(standIn.disk.fault);
    }
}
