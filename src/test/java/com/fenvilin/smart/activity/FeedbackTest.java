/*
 * Checks the feedback screen: sending text in a category, refusing empty text, reading earlier
 * feedback and support's replies, and the unread-reply count in router settings. Sent feedback
 * lands in standIn.cloud.feedback, where each entry records its category, text and owner.
 * Administrator feedback is filed under the router, and feedback from a cloud account under its
 * phone number. feedbackWithOneReply adds two entries for the administrator before login, so the
 * history page and the reply badge have something to show. Tests then check that the answered
 * entry is marked read.
 */
package com.fenvilin.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.smart.common.DataCache;

import org.junit.Test;

import java.util.concurrent.Callable;

import standin.Cloud;

public class FeedbackTest extends RouterAppsDriver {

    /** Whom the cloud files an administrator's feedback under: the router. */
    private static String routerOwner() {
        // Matches the owner the cloud records for administrator feedback, so tests can compare it
        // with what was sent.
        return "router " + standIn.router.routerId;
    }

    /** The row of a feedback category on the first page. */
    private View category(int index) {
        // Category rows are children of one layout in a fixed order; the tests below rely on index
        // 3 being Apps and index 6 being Other.
        return ((ViewGroup) screen.findViewById(R.id.problem_layout)).getChildAt(index);
    }

    private void openFeedbackFromMenu() throws Exception {
        click(R.id.user_back_layout);
        follow(Feedback.class, 15000);
    }

    /** Opens a category, types the text and sends it; waits for the thanks. */
    private void send(int index, String text) throws Exception {
        View row = category(index);
        // Opens the category before its text field is filled.
        row.findViewById(R.id.problemclass_layout).performClick();
        ((TextView) row.findViewById(R.id.problem)).setText(text);
        // The counter shows the typed length over 250: "The app list is empty" has 21 characters,
        // so it reads "21/250".
        assertEquals(text.length() + "/250", ((TextView) row.findViewById(R.id.problem_length_limit)).getText().toString());
        row.findViewById(R.id.submit_log_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) screen.findViewById(R.id.loadtxt)).getText().toString()
                        .equals(string(R.string.loading_txt_feedback_submit_success));
            }
        }, 15000);
    }

    /** Earlier feedback of the router's administrator, one of them answered by support. */
    private void feedbackWithOneReply() {
        Cloud.Feedback open = new Cloud.Feedback();
        open.owner = routerOwner();
        open.problemClass = "Apps";
        open.problem = "Xunlei stops at night";
        open.submit_time = "2024-06-01 10:00:00";
        standIn.cloud.feedback.add(open);
        // Only this entry has a reply, so it is the one counted as unread and later marked read;
        // it sits at index 1 of the list.
        Cloud.Feedback answered = new Cloud.Feedback();
        answered.owner = routerOwner();
        answered.problemClass = "Internet connection";
        answered.problem = "Slow after 8 pm";
        answered.submit_time = "2024-05-30 21:00:00";
        answered.feedback = "Please update the firmware to 1.0.3.";
        answered.reply_time = "2024-05-31 09:00:00";
        standIn.cloud.feedback.add(answered);
    }

    @Test
    public void sendsFeedbackInACategory() throws Exception {
        adminLogin();
        openFeedbackFromMenu();
        send(3, "The app list is empty");
        // The cloud held no feedback before, so the new entry is the only one.
        assertEquals(1, standIn.cloud.feedback.size());
        Cloud.Feedback sent = standIn.cloud.feedback.get(0);
        assertEquals("Apps", sent.problemClass);
        assertEquals("The app list is empty", sent.problem);
        assertEquals(routerOwner(), sent.owner);
        // A successful send empties the category's text field.
        assertEquals("", ((TextView) category(3).findViewById(R.id.problem)).getText().toString());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        adminLogin();
        openFeedbackFromMenu();
        View row = category(0);
        row.findViewById(R.id.problemclass_layout).performClick();
        row.findViewById(R.id.submit_log_btn).performClick();
        // The refusal appears on the screen's own toast view; idling gives it time to show.
        idle(100);
        TextView toast = (TextView) screen.findViewById(R.id.mytoast);
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals(string(R.string.loading_txt_feedback_msg_null), toast.getText().toString());
        assertTrue(standIn.cloud.feedback.isEmpty());
    }

    @Test
    public void feedbackOfOnlyLineBreaksIsRefused() throws Exception {
        adminLogin();
        openFeedbackFromMenu();
        View row = category(0);
        row.findViewById(R.id.problemclass_layout).performClick();
        ((TextView) row.findViewById(R.id.problem)).setText("\n\n");
        row.findViewById(R.id.submit_log_btn).performClick();
        idle(100);
        TextView toast = (TextView) screen.findViewById(R.id.mytoast);
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals(string(R.string.loading_txt_feedback_msg_null), toast.getText().toString());
        // Text of only line breaks counts as empty; the extra idle gives any late send time to
        // reach the cloud before it is checked.
        idle(1000);
        assertTrue(standIn.cloud.feedback.isEmpty());
    }

    @Test
    public void sendsFeedbackFromMobileDataWithACloudAccount() throws Exception {
        onWifi(false);
        boundCloudLogin("13800000002", "secret2");
        assertTrue(DataCache.getInstance().isRemote());
        openFeedbackFromMenu();
        send(6, "Where is the guest network?");
        // With a cloud account, the owner is the phone number; index 6 is the Other category.
        assertEquals("13800000002", standIn.cloud.feedback.get(0).owner);
        assertEquals("Other", standIn.cloud.feedback.get(0).problemClass);
    }

    @Test
    public void readsHistoryAndReplies() throws Exception {
        feedbackWithOneReply();
        adminLogin();
        openFeedbackFromMenu();
        tap(R.id.history_box);
        final android.widget.ListView history = page(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter count includes footer views, so they are subtracted to count the two
                // added entries.
                return history.getAdapter().getCount() - history.getFooterViewsCount() == 2;
            }
        }, 15000);
        idle(200);
        String shown = visibleTexts(history);
        assertTrue(shown, shown.contains("Xunlei stops at night\n"));
        // The open entry shows the no-reply text, and the answered one shows support's reply.
        assertTrue(shown, shown.contains(string(R.string.loading_txt_feedback_no_reply) + "\n"));
        assertTrue(shown, shown.contains("Slow after 8 pm\n"));
        assertTrue(shown, shown.contains("Please update the firmware to 1.0.3.\n"));
        // Opening the history must mark the answered entry as read.
        assertTrue(standIn.cloud.feedback.get(1).read);
    }

    @Test
    public void showsTheUnreadReplyCount() throws Exception {
        feedbackWithOneReply();
        adminLogin();
        click(R.id.router_set_manager);
        follow(RouterSetting.class, 15000);
        final TextView badge = (TextView) screen.findViewById(R.id.have_reply_count);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // One answered, unread entry gives a badge of 1.
                return badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1");
            }
        }, 15000);
        openFeedbackFromMenu();
        // Settings passes the unread count as the haveReply extra, and Feedback then opens on its
        // history page, page 1.
        assertEquals("1", screen.getIntent().getStringExtra("haveReply"));
        assertEquals(1, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return standIn.cloud.feedback.get(1).read;
            }
        }, 15000);
    }
}
