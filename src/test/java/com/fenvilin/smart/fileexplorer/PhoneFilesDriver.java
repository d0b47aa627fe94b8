package com.fenvilin.smart.fileexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenvilin.smart.AppDriver;
import com.fenvilin.smart.service.DownloadService;
import com.fenvilin.smart.service.FileListGetService;
import com.fenvilin.smart.service.RemoteDownloadService;
import com.fenvilin.smart.service.RemoteUploadService;
import com.fenvilin.smart.service.UploadService;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The phone's side of transfers: a mounted storage volume holding real pictures and videos, the
 * rows of the app's lists, its confirm dialogs, and waits for bytes to land on the router's disk.
 */
public abstract class PhoneFilesDriver extends AppDriver {

    /** Robolectric reports external storage as removed unless told otherwise. */
    @Before
    public void mountPhoneStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).resetStorageVolumeList();
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", phone(), "Phone",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
    }

    /**
     * Each test starts the transfer services again (Application.init); the previous test's
     * threads are stopped and forgotten, so one loop serves each queue.
     */
    @Before
    public void forgetTransferServices() throws Exception {
        for (Class<?> c : new Class<?>[] {UploadService.class, RemoteUploadService.class,
                DownloadService.class, RemoteDownloadService.class, FileListGetService.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    Object service = f.get(null);
                    if (service != null) {
                        c.getMethod("setStop").invoke(service);
                    }
                    f.set(null, null);
                }
            }
        }
    }

    protected static File phone() {
        return Environment.getExternalStorageDirectory();
    }

    /** A real JPEG picture at path (relative to the phone's storage). */
    protected static File picture(String path, int color) throws Exception {
        File f = new File(phone(), path);
        f.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    /** A short file of bytes at path (relative to the phone's storage). */
    protected static File bytes(String path, int size) throws Exception {
        File f = new File(phone(), path);
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 31 + path.length());
        }
        Files.write(f.toPath(), b);
        return f;
    }

    /** Waits until the router's disk holds a copy of the phone's file at the router path. */
    protected static void waitForCopy(final File local, final String routerPath, long millis) throws Exception {
        final byte[] want = Files.readAllBytes(local.toPath());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                File f = standIn.disk.file(routerPath);
                return f.isFile() && Arrays.equals(want, Files.readAllBytes(f.toPath()));
            }
        }, millis);
    }

    /** The row of an adapter view whose text contains text (the adapter's views, as drawn). */
    protected View row(int listId, String text) {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, (ViewGroup) list);
            if (visibleTexts(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError("no row with " + text + " in " + list.getAdapter().getCount() + " rows");
    }

    /** The dialog on screen: its texts, and a press of one of its buttons. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog shown");
        }
        return d;
    }

    protected static String dialogTexts() {
        return visibleTexts(dialog().getWindow().getDecorView());
    }

    protected static void press(int buttonId) {
        View b = dialog().findViewById(buttonId);
        if (!b.performClick()) {
            throw new AssertionError("nothing handles the click on " + b);
        }
        idle(100);
    }
}
