/*
 * Exercises the home screen after an admin or account login: the router dashboard and its warning
 * banner, the account header, the settings slider's cache clearing, the About page and leaving the
 * app. Each test first sets fields on standIn.router or on a cloud account, then logs in and polls
 * views with timeouts until the values arrive. waitForBanner and swipeOpenSlider wrap a repeated
 * wait and a touch gesture. exitTheApp swaps in a SecurityManager for the length of one click to
 * catch the exit call.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenvilin.smart.common.DataCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;

import standin.Cloud;

public class MainActivityTest extends HomeDriver {

    /**
     * Polls for up to 15 s until warn_tips is visible and holds exactly the given string resource.
     */
    private void waitForBanner(final int message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.warn_tips).getVisibility() == View.VISIBLE
                        && string(message).equals(text(R.id.warn_tips));
            }
        }, 15000);
    }

    /** Swipes the home screen from right to left: the settings slider opens. */
    private void swipeOpenSlider() {
        View slider = screen.findViewById(R.id.main_slider_layout);
        // The gesture runs along the vertical middle, starting 20 px in from the right edge.
        float y = slider.getHeight() / 2f;
        float from = slider.getWidth() - 20f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten MOVE events, 10 ms apart, step x evenly from the start to 20; for a 500 px slider
        // the start is 480, each step 46 px, ending at 20.
        for (int i = 1; i <= 10; i++) {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    from - i * (from - 20f) / 10, y, 0));
        }
        // The UP at x = 20 and t + 120 closes the gesture; the 700 ms idle lets the slider settle
        // before its views are read.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 20f, y, 0));
        idle(700);
    }

    @Test
    public void dashboardShowsTheRouter() throws Exception {
        // Both WiFi passwords are set, unlike warningOfAnOpenWiFiLeadsToWiFiSettings, which gets
        // the wifi_password_bug banner without them; here warn_tips must stay GONE.
        standIn.router.password24g = "secret-24";
        standIn.router.password5g = "secret-5g";
        standIn.router.routerName = "Home";
        // Boot time is 26 h 3 min ago: (26 × 60 + 3) = 1563 min × 60000 ms, shown as 1 day, 2
        // hours, 3 minutes.
        standIn.router.bootTime = System.currentTimeMillis() - ((26 * 60) + 3) * 60000L;
        adminLogin();
        // the name comes with the login; the rest with the router's status
        waitForText(R.id.terminal_count, "3", 15000);
        assertEquals("Home", text(R.id.router_name));
        assertEquals("220", text(R.id.up_speed));
        assertEquals("1.29", text(R.id.down_speed));
        assertEquals("MB/s", text(R.id.down_kbs));
        assertEquals("1", text(R.id.day));
        assertEquals("2", text(R.id.hours));
        assertEquals("3", text(R.id.minutes));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.have_update_img).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.warn_tips).getVisibility());
    }

    @Test
    public void dashboardWarnsOfAnUnpluggedInternetCable() throws Exception {
        standIn.router.password24g = "secret-24";
        standIn.router.password5g = "secret-5g";
        // With upstream set to "none" the banner reports wan_break and the download speed reads 0.
        standIn.router.upstream = "none";
        adminLogin();
        waitForBanner(R.string.wan_break);
        assertEquals("0", text(R.id.down_speed));
        // Tapping the warning icon only explains the problem, as a toast.
        click(R.id.router_warn_img);
        waitForMyToast(R.string.wan_break_tips, 1000);
    }

    @Test
    public void warningOfAnOpenWiFiLeadsToWiFiSettings() throws Exception {
        adminLogin();
        waitForBanner(R.string.wifi_password_bug);
        // For the open-WiFi warning the same tap goes to WiFiSet instead.
        click(R.id.router_warn_img);
        follow(WiFiSet.class, 1000);
    }

    @Test
    public void boundAccountAwayFromHomeSeesItsNamePictureAndTheRemoteBadge() throws Exception {
        // Off the home WiFi the bound account counts as remote, so remote_symbol must show.
        onWifi(false);
        standIn.router.routerName = "Home";
        Cloud.Account a = account("ann@example.com", "secret1", true);
        a.nickname = "Annie";
        a.portrait_id = "1_ab12";
        // The portrait id maps to the bytes of photo(), so the app has a picture to fetch.
        standIn.cloud.portraits.put(a.portrait_id, Files.readAllBytes(photo().toPath()));
        cloudLogin("ann@example.com", "secret1");
        follow(MainActivity.class, 15000);
        // Waits on the static MainActivity.userBitmap as well as the nickname, so the picture has
        // loaded too.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.userBitmap != null && "Annie".equals(text(R.id.user_name));
            }
        }, 15000);
        assertEquals(string(R.string.already_bind), text(R.id.user_bind));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remote_symbol).getVisibility());
        assertEquals("Home", text(R.id.router_name));
    }

    @Test
    public void clearCache() throws Exception {
        adminLogin();
        File cache = new File(DataCache.getInstance().getConfig().getCachePath());
        File download = new File(DataCache.getInstance().getConfig().getDefaultDownloadPath());
        cache.mkdirs();
        download.mkdirs();
        // 300 KiB in the cache plus 200 KiB in downloads make the "(500.0 KB)" label.
        Files.write(new File(cache, "a.bin").toPath(), new byte[300 * 1024]);
        Files.write(new File(download, "b.bin").toPath(), new byte[200 * 1024]);
        swipeOpenSlider();
        assertEquals(string(R.string.tips_clear_cache) + " (500.0 KB)", text(R.id.clear_cache));
        click(R.id.delete_cache_layout);
        pressInDialog(R.id.custom_dialog_positive);
        waitForToast(string(R.string.tips_clear_cache_finish), 1000);
        assertFalse(new File(cache, "a.bin").exists());
        assertFalse(new File(download, "b.bin").exists());
        // Once emptied, the label switches to the "(0.0MB)" form, with no space before it.
        assertEquals(string(R.string.tips_clear_cache) + "(0.0MB)", text(R.id.clear_cache));
        click(R.id.delete_cache_layout);
        // A second clear with nothing left gives tips_no_cache instead of a dialog.
        waitForMyToast(R.string.tips_no_cache, 1000);
    }

    @Test
    public void about() throws Exception {
        adminLogin();
        click(R.id.about_layout);
        follow(About.class, 1000);
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains(DataCache.getInstance().getVersionName()));
    }

    @Test
    public void exitTheApp() throws Exception {
        final MainActivity home = (MainActivity) adminLogin();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(string(R.string.tips_exit_confirm)));
        // Starts at -1, so the value stays -1 if exit is never called.
        final int[] status = {-1};
        // checkPermission allows everything, so only exit is intercepted; checkExit records the
        // code and throws, which keeps the exit from ending the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            pressInDialog(R.id.custom_dialog_positive);
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so later tests run without this manager even if the click
            // throws something else.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        assertTrue(home.isFinishing());
    }
}
