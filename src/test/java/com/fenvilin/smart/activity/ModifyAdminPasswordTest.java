/*
 * Tests changing the router's admin password, opened from the home screen after an admin login.
 * The router's starting password is "admin". On success the router stores the MD5 of the new
 * password and DataCache keeps it in plain text. The failure test walks the on-screen checks
 * (length, same as old, Chinese characters) and then a wrong old password that the router refuses.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.fenvilin.smart.AppDriver;
import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ModifyAdminPasswordTest extends AppDriver {

    @Test
    public void adminChangesRouterPassword() throws Exception {
        openFromHomeScreen();
        type(R.id.old_pwd, "admin");
        type(R.id.new_pwd, "newpass1");
        click(R.id.confirm_btn);
        // Success is seen as the screen finishing itself, after which the loading text must read
        // the success message.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }, 15000);
        assertEquals(string(R.string.loading_txt_modify_pwd_success),
                ((TextView) screen.findViewById(R.id.loadtxt)).getText().toString());
        // The router keeps an MD5 hex digest; both sides are lower-cased, so the case of the hex
        // digits does not matter.
        assertEquals(MD5.md5("newpass1").toLowerCase(), standIn.router.adminPassword.toLowerCase());
        assertEquals("newpass1", DataCache.getInstance().getUserInfo().getPassword());
    }

    @Test
    public void passwordChecksAndWrongOldPassword() throws Exception {
        openFromHomeScreen();
        type(R.id.old_pwd, "admin");
        type(R.id.new_pwd, "abc");
        click(R.id.confirm_btn);
        // "abc" is 3 characters, below the 5–32 range; the toast joins the limit message and the
        // rule with a comma.
        assertEquals(string(R.string.tips_new_pwd_limit) + "," + "The password must be 5 to 32 characters long.",
                ShadowToast.getTextOfLatestToast());
        // A new password equal to the old one is refused with its own message.
        type(R.id.new_pwd, "admin");
        click(R.id.confirm_btn);
        assertEquals(string(R.string.tips_pwd_new_like_old), ShadowToast.getTextOfLatestToast());
        EditText newPwd = (EditText) screen.findViewById(R.id.new_pwd);
        // Appends one Chinese character at the cursor: a toast appears at once and the field still
        // reads "admin".
        newPwd.setSelection(newPwd.length());
        newPwd.getText().insert(newPwd.getSelectionStart(), "\u4e2d");
        assertEquals(string(R.string.tips_admin_password) + string(R.string.tips_not_support_chinese_characters),
                ShadowToast.getTextOfLatestToast());
        assertEquals("admin", newPwd.getText().toString());
        type(R.id.old_pwd, "wrong1");
        type(R.id.new_pwd, "newpass1");
        click(R.id.confirm_btn);
        // A wrong old password passes the screen's checks but is refused with error_pwd_error, and
        // the router's stored password is unchanged.
        waitForToast(string(R.string.error_pwd_error), 15000);
        assertEquals(MD5.md5("admin").toLowerCase(), standIn.router.adminPassword.toLowerCase());
    }

    private void openFromHomeScreen() throws Exception {
        adminLogin();
        click(R.id.modify_admin_pwd_layout);
        follow(ModifyAdminPassword.class, 15000);
    }
}
