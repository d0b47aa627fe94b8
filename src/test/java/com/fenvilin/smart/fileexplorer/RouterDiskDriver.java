package com.fenvilin.smart.fileexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.smart.AppDriver;
import com.fenvilin.smart.activity.FirstLogin;
import com.fenvilin.smart.activity.MainActivity;
import com.fenvilin.smart.activity.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Steps on the router-disk screen (RouterFileViewActivity) and its list rows, shared by the tests
 * of that screen and of the picture viewer; and a login from away with a cloud account.
 */
public abstract class RouterDiskDriver extends AppDriver {

    protected static final String SHARE = "/mnt/skyuser/Share";

    /** AppDriver's administrator login, but robust to the splash opening the first login screen twice. */
    @Override
    protected Activity adminLogin() throws Exception {
        firstLogin();
        type(R.id.password, "admin");
        click(R.id.login_btn);
        return startNext(MainActivity.class, 15000);
    }

    /** Opens the app from away (mobile data) with a cloud account bound to the router: ends on the home screen. */
    protected Activity remoteLogin(String account, String password) throws Exception {
        account(account, password, true);
        onWifi(false);
        firstLogin();
        click(R.id.login_change_layout);
        startNext(FirstLogin.class, 5000);
        type(R.id.account, account);
        type(R.id.password, password);
        click(R.id.login_btn);
        return startNext(MainActivity.class, 15000);
    }

    /**
     * Like follow, but skips other screens started meanwhile: the splash's timer ticks queued on
     * a busy main looper can open the first login screen more than once, so for FirstLogin only
     * one switched to account login counts.
     */
    protected Activity startNext(final Class<? extends Activity> type, long millis)
            throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent i;
                while ((i = shadowOf(screen).getNextStartedActivity()) != null) {
                    if (i.getComponent().getClassName().equals(type.getName())
                            && (type != FirstLogin.class || !i.getBooleanExtra("isAdminLogin", true))) {
                        next[0] = i;
                        return true;
                    }
                }
                return false;
            }
        }, millis);
        return start(type, next[0]);
    }

    /** From a logged-in app: opens the router disk screen and its public space. */
    protected void openShare() throws Exception {
        start(RouterFileViewActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.public_layout).getVisibility() == View.VISIBLE;
            }
        }, 15000);
        click(R.id.public_layout);
        waitForFolder("Share");
    }

    protected static File disk(String path) {
        return standIn.disk.file(path);
    }

    protected static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    protected ListView list() {
        return (ListView) screen.findViewById(R.id.disc_file_list);
    }

    protected String texts(int id) {
        return visibleTexts(screen.findViewById(id));
    }

    /** Waits until a toast with this text has been shown, whatever was shown after it. */
    protected static void waitForToastShown(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        }, 15000);
    }

    protected void waitForText(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(screen.getWindow().getDecorView()).contains(text);
            }
        }, 15000);
    }

    /** Waits until the path bar ends in this folder and its list is loaded. */
    protected void waitForFolder(final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String[] path = texts(R.id.dir_navigation).split("\n");
                return list().getVisibility() == View.VISIBLE && name.equals(path[path.length - 1])
                        && screen.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
            }
        }, 15000);
    }

    /** The list row showing this name, or null. */
    protected View row(String name) {
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView t = (TextView) v.findViewById(R.id.file_name);
            if (t != null && name.equals(t.getText().toString())) {
                return v;
            }
        }
        return null;
    }

    protected void waitForRow(final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(name) != null;
            }
        }, 15000);
    }

    /** Ticks the row's check box. */
    protected void select(String name) throws Exception {
        waitForRow(name);
        row(name).findViewById(R.id.file_checkbox).performClick();
        idle(100);
    }

    /** Taps the row. */
    protected void openRow(String name) throws Exception {
        waitForRow(name);
        View v = row(name);
        ListView list = list();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        idle(100);
    }

    /**
     * The dialog on screen holding this view (or, with 0, this text), newest first: other screens
     * still running may show their own dialogs meanwhile.
     */
    protected static Dialog dialog(int viewId, String text) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && (viewId != 0 ? d.findViewById(viewId) != null
                    : visibleTexts(d.getWindow().getDecorView()).contains(text))) {
                return d;
            }
        }
        throw new AssertionError("no such dialog on screen");
    }

    /** Types into the text dialog on screen and presses its OK button. */
    protected void answer(String text) {
        Dialog d = dialog(R.id.dialog_edit, null);
        ((EditText) d.findViewById(R.id.dialog_edit)).setText(text);
        d.findViewById(R.id.custom_dialog_positive).performClick();
        idle(100);
    }

    /** Presses OK on the dialog on screen that asks this. */
    protected void confirm(int message) {
        dialog(0, string(message)).findViewById(R.id.custom_dialog_positive).performClick();
        idle(100);
    }

    protected void back() {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    /** Waits for the next screen the current one starts; returns its intent without starting it. */
    protected Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(screen).getNextStartedActivity();
                return next[0] != null;
            }
        }, 15000);
        return next[0];
    }

    /** A file on the phone's storage (mounted, as on a phone). */
    protected static File phoneFile(String name, byte[] data) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /** Uploads a phone file from the disk screen's upload panel: ends back on the disk screen. */
    protected void uploadFromPhone(String name) throws Exception {
        Activity diskScreen = screen;
        click(R.id.file_up);
        click(R.id.upload_file_other);
        FileViewActivity files = (FileViewActivity) follow(FileViewActivity.class, 5000);
        waitForRow(name);
        select(name);
        click(R.id.up_btn);
        confirm(R.string.transport_up);
        if (!files.isFinishing()) {
            throw new AssertionError("the file screen stays open");
        }
        shadowOf(diskScreen).receiveResult(files.getIntent(), shadowOf(files).getResultCode(),
                shadowOf(files).getResultIntent());
        screen = diskScreen;
        idle(100);
    }
}
