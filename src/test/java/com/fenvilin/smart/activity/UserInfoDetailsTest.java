/*
 * Tests the account details screen opened from the home screen's left area: nickname editing, the
 * profile picture, and the list of routers an account is or can be bound to. Each test sets up an
 * account in standIn.cloud, logs in with one of the driver's login helpers and opens the screen.
 * It then checks both what the screen shows and what the cloud holds afterwards. The picture tests
 * register Gallery as the "media" content provider so that a picked image resolves to a file the
 * test chose. returnTo hands a finished screen's result back to the screen that started it.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import standin.Cloud;

public class UserInfoDetailsTest extends HomeDriver {

    /** The phone's gallery: answers the picked picture's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so a test can set it before Robolectric creates the provider; every instance
         * shares it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The 1000 limit only covers the screen opening; its data loads later and is awaited
     * separately.
     */
    private UserInfoDetails openDetails() throws Exception {
        click(R.id.left_layout);
        return (UserInfoDetails) follow(UserInfoDetails.class, 1000);
    }

    private void waitForDevices(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getCount reads the adapter's item count rather than drawn rows, so a count of 0
                // can be seen even with nothing drawn.
                return ((ListView) screen.findViewById(R.id.list_device)).getCount() == count;
            }
        }, 15000);
    }

    @Test
    public void changeNickname() throws Exception {
        Cloud.Account a = account("ann@example.com", "secret1", true);
        // The nickname is set in the cloud before login, so the screen has to load it from there.
        a.nickname = "Annie";
        cloudLogin("ann@example.com", "secret1");
        follow(MainActivity.class, 15000);
        openDetails();
        waitForText(R.id.nick_name, "Annie", 15000);
        assertEquals("ann@example.com", text(R.id.user_account));
        click(R.id.name_edit);
        type(R.id.nick_name_edit, "Ann B");
        click(R.id.name_edit_confirm);
        // The cloud change is awaited first, then the screen label.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Ann B".equals(standIn.cloud.accounts.get("ann@example.com").nickname);
            }
        }, 15000);
        waitForText(R.id.nick_name, "Ann B", 15000);
    }

    @Test
    public void nicknameCannotBeBlank() throws Exception {
        boundLogin("ann@example.com");
        openDetails();
        click(R.id.name_edit);
        // A single space counts as blank. A toast shows, and the cloud nickname keeps its earlier
        // value, here the account name.
        type(R.id.nick_name_edit, " ");
        click(R.id.name_edit_confirm);
        waitForToast(string(R.string.nick_name_no_null), 1000);
        assertEquals("ann@example.com", standIn.cloud.accounts.get("ann@example.com").nickname);
    }

    @Test
    public void changeProfilePicture() throws Exception {
        Gallery.path = photo().getPath();
        // Registers Gallery so that the content URI answered below resolves to the photo's file
        // path.
        Robolectric.setupContentProvider(Gallery.class, "media");
        boundLogin("ann@example.com");
        UserInfoDetails details = openDetails();
        click(R.id.user_icon_layout);
        pressInDialog(R.id.choose_icon_from_local_layout);
        // Choosing from local storage starts an ACTION_PICK intent. The test answers it with a
        // media URI itself, then follows into the clip screen.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        follow(com.fenvilin.smart.common.ClipUserIconActivity.class, 1000);
        click(R.id.clip_confirm);
        // Confirming the clip returns to details, which uploads the picture. The cloud must then
        // hold non-empty bytes under the account's new portrait id.
        returnTo(details, 1000);
        waitForToast(string(R.string.tips_portrait_upload_success), 15000);
        String id = standIn.cloud.accounts.get("ann@example.com").portrait_id;
        assertTrue(standIn.cloud.portraits.get(id).length > 0);
    }

    @Test
    public void profilePictureNeedsAMemoryCardAndAPicture() throws Exception {
        File notAPicture = File.createTempFile("notes", ".jpg");
        java.nio.file.Files.write(notAPicture.toPath(), "shopping list".getBytes("UTF-8"));
        Gallery.path = notAPicture.getPath();
        // as a phone's decoder does: no picture from bytes that are not one
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Robolectric.setupContentProvider(Gallery.class, "media");
        boundLogin("ann@example.com");
        UserInfoDetails details = openDetails();
        // With storage marked removed, the camera choice stops at the no-memory-card toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(R.id.user_icon_layout);
        pressInDialog(R.id.choose_icon_from_camera_layout);
        waitForToast(string(R.string.no_memory_card), 1000);
        click(R.id.user_icon_layout);
        pressInDialog(R.id.choose_icon_from_local_layout);
        // The picked file holds text, so no picture can be made from it. The error toast shows,
        // and portrait_id stays empty.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        follow(com.fenvilin.smart.common.ClipUserIconActivity.class, 1000);
        returnTo(details, 1000);
        waitForToast(string(R.string.portrait_pic_error), 1000);
        assertEquals("", standIn.cloud.accounts.get("ann@example.com").portrait_id);
    }

    @Test
    public void switchTheRelatedRouter() throws Exception {
        account("ann@example.com", "secret1", false);
        // The binding entry starts as FALSE. Picking the listed router turns it TRUE, and back
        // home a toast names the router and the bound label shows.
        standIn.cloud.bindings.put("ann@example.com", Boolean.FALSE);
        MainActivity home = unboundLogin("ann@example.com");
        openDetails();
        waitForDevices(1);
        ListView list = (ListView) screen.findViewById(R.id.list_device);
        list.performItemClick(list.getChildAt(0), 0, 0);
        returnTo(home, 15000);
        assertEquals(Boolean.TRUE, standIn.cloud.bindings.get("ann@example.com"));
        waitForToast(string(R.string.tips_relate_router_change) + standIn.router.routerName, 1000);
        waitForText(R.id.user_bind, string(R.string.already_bind), 5000);
    }

    @Test
    public void bindAnotherRouter() throws Exception {
        // With no binding entry the screen offers the router for binding. Binding with the admin
        // password adds an entry and hides the offer.
        account("ann@example.com", "secret1", false);
        unboundLogin("ann@example.com");
        UserInfoDetails details = openDetails();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.new_device_layout).getVisibility() == View.VISIBLE;
            }
        }, 15000);
        assertEquals(standIn.router.routerName, text(R.id.device_name));
        click(R.id.bind_btn);
        follow(Bind.class, 1000);
        assertEquals("ann@example.com", text(R.id.account));
        type(R.id.password, "admin");
        click(R.id.bind_btn);
        returnTo(details, 15000);
        waitForDevices(1);
        assertEquals(View.GONE, screen.findViewById(R.id.new_device_layout).getVisibility());
        assertTrue(standIn.cloud.bindings.containsKey("ann@example.com"));
    }

    @Test
    public void refreshAfterTheRouterWasUnbound() throws Exception {
        account("ann@example.com", "secret1", false);
        standIn.cloud.bindings.put("ann@example.com", Boolean.FALSE);
        unboundLogin("ann@example.com");
        openDetails();
        waitForDevices(1);
        // The binding is removed in the cloud without the screen knowing. Only the refresh empties
        // the list and shows the empty view.
        standIn.cloud.bindings.remove("ann@example.com");
        click(R.id.refresh_btn);
        waitForDevices(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.device_list_null).getVisibility());
    }
}
