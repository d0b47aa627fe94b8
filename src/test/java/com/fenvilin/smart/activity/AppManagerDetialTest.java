package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import standin.Cloud;

public class AppManagerDetialTest extends JhDriver {

    private Cloud.App xunlei() {
        return standIn.router.apps.get(0);
    }

    private void openXunleiDetails() throws Exception {
        openAppManager();
        start(AppManagerDetial.class, new Intent().putExtra("app_id", "thunder-rd"));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRunTimeAndSetsLimitAndAutoUpgrade() throws Exception {
        xunlei().startedAt = System.currentTimeMillis() - 90 * 60000L;
        openXunleiDetails();
        assertEquals("0D1H30M", text(R.id.total_running_time));
        assertEquals("1.5%", text(R.id.cpu));
        assertEquals("4", text(R.id.thread_count));

        click(R.id.up_speed_edit_img);
        type(R.id.up_speed_edit, "200");
        click(R.id.up_speed_edit_confirm);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.up_speed_txt).getVisibility() == View.VISIBLE;
            }
        }, 15000);
        assertEquals("200", xunlei().limit_upload);
        assertEquals("200", text(R.id.up_speed_txt));
        assertEquals("KB/s", text(R.id.up_speed_kb));

        click(R.id.auto_upgrade);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.loadtxt).equals(string(R.string.tips_success));
            }
        }, 15000);
        assertEquals("1", xunlei().autoinstall);
    }

    @Test
    public void speedLimitMistakesAreShown() throws Exception {
        openXunleiDetails();
        click(R.id.up_speed_edit_img);
        type(R.id.up_speed_edit, "");
        click(R.id.up_speed_edit_confirm);
        waitForToast(string(R.string.tips_limit_upSpeed_null), 5000);
        type(R.id.up_speed_edit, "10001");
        click(R.id.up_speed_edit_confirm);
        waitForToast(string(R.string.tips_limit_upSpeed_size), 5000);
        type(R.id.up_speed_edit, "0");
        click(R.id.up_speed_edit_confirm);
        waitForToast(string(R.string.tips_limit_upSpeed_repeat), 5000);
        assertEquals("0", xunlei().limit_upload);
    }

    @Test
    public void uninstallsTheApp() throws Exception {
        openXunleiDetails();
        click(R.id.app_operate_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }, 15000);
        assertTrue(standIn.router.apps.isEmpty());
    }

    @Test
    public void appThatCannotBeUninstalledOffersNoUninstall() throws Exception {
        xunlei().can_uninstall = "0";
        openXunleiDetails();
        assertEquals(View.GONE, screen.findViewById(R.id.app_operate_btn).getVisibility());
    }
}
