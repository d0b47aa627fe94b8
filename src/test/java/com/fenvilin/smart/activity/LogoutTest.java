/*
 * Covers the two ways a cloud account session ends: a confirmed logout from the home screen, and a
 * forced logout after the same account signs in elsewhere. Both start from a bound account login.
 * The first follows the confirm dialog back to Login, where the admin login shows, and waits for
 * the cloud to drop the session. The second makes its own HTTPS login to the cloud, then opens the
 * router status screen and waits for the app to report the replaced session and mark the user
 * logged out.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.fenvilin.smart.common.BqsPwdEnc;
import com.fenvilin.smart.common.DataCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class LogoutTest extends CloudAccountDriver {

    @Test
    public void logOut() throws Exception {
        boundCloudLogin("ann@example.com", "secret1");
        // Exactly one session before logout, so the later empty check proves this one was closed.
        assertEquals(1, standIn.cloud.sessions.size());
        click(R.id.safe_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(string(R.string.tips_logout_account_confirm)));
        dialog.findViewById(R.id.custom_dialog_positive).performClick();
        follow(Login.class, 5000);
        assertFalse(DataCache.getInstance().isLogin());
        // Waits rather than asserts, because the session may be closed after the screen has
        // already changed.
        waitFor(() -> standIn.cloud.sessions.isEmpty(), 15000);
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains(string(R.string.admin_login)));
    }

    @Test
    public void forcedLogoutWhenSignedInOnAnotherPhone() throws Exception {
        MainActivity home = (MainActivity) boundCloudLogin("ann@example.com", "secret1");
        // The token is kept before the second login so it can be looked up among the cloud's
        // replaced tokens.
        String token = DataCache.getInstance().getToken();
        assertEquals(200, otherPhoneLogsIn("ann@example.com", "secret1"));
        // The second login must have displaced this phone's token.
        assertTrue(standIn.cloud.replaced.contains(token));
        click(R.id.router);
        follow(RouterStatus.class, 5000);
        // The replaced session shows up once RouterStatus is open, as the errorcode_31221 toast.
        waitForToast(string(R.string.errorcode_31221), 15000);
        waitFor(() -> DataCache.getInstance().getUserInfo().isLogout(), 5000);
        idle(2500);
        assertTrue(visibleTexts(home.getWindow().getDecorView()).contains(string(R.string.login_off)));
        // The one remaining session is the other phone's.
        assertEquals(1, standIn.cloud.sessions.size());
    }

    /** The same account signs in from another phone, straight to the cloud. */
    private static int otherPhoneLogsIn(String account, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://cloud.example:8443/ucloud/https/encrypt/login/login.do")
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The password goes through BqsPwdEnc.enc, the form the cloud stores, and a separate
        // deviceid makes this a second phone; the values are pasted into the JSON unescaped, so
        // they must contain no quotes or backslashes.
        c.getOutputStream().write(("{\"account\":\"" + account + "\",\"password\":\"" + BqsPwdEnc.enc(password)
                + "\",\"deviceid\":\"other-phone\"}").getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and returns the status without reading the body.
        return c.getResponseCode();
    }
}
