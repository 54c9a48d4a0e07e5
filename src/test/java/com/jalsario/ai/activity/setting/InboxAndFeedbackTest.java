/*
 * Covers the notification inbox and the feedback screen against the app's server answers. The
 * inbox test waits for at least two rows, checks the first row's title and formatted date, taps
 * it, and checks the next intent and which notifications are marked read. The feedback tests fill
 * in a text and an email and press the title bar's right action. They then wait until the screen
 * finishes or an error toast shows, and read the latest toast's text view.
 */
package com.jalsario.ai.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.R;
import com.jalsario.ai.activity.notification.visual.NotificationActivity;
import com.jalsario.ai.activity.home.visual.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.image.AppPrefs;
import notification.NotificationStore;
import app.permission.SubscriptionManager;
import testing.AppHost;
import testing.AppRule;

/** The inbox lists the server's notifications and opens their links; feedback from the settings reaches the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InboxAndFeedbackTest {
    @Rule
    public final AppRule host = new AppRule();

    /**
     * Polls up to 1000 rounds of 10 ms, about ten seconds, running main-looper tasks in each
     * round. It fails with "timed out" if the condition is still false at the end.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void theInboxListsTheServersNotificationsAndATapOpensItsLink() throws Exception {
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.notification_recycleView);
        // At least two rows must be laid out, because the read state of two notifications is
        // checked below.
        until(() -> list.getChildCount() >= 2);
        TextView title = list.getChildAt(0).findViewById(R.id.notification_title);
        assertEquals("Welcome", title.getText().toString());
        // createTime is in seconds
        String date = ((TextView) list.getChildAt(0).findViewById(R.id.notification_date)).getText().toString();
        // Only the prefix of the date is compared, so the rest of the formatted time can vary.
        assertTrue(date, date.startsWith("2023/11/1"));

        list.getChildAt(0).performClick();
        Intent next = AppHost.nextStarted(inbox);
        // no Home below the inbox here: the link's tool goes through Home
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6002", next.getStringExtra("tid"));
        // After the tap, notification 31 must be read and 32 still unread.
        assertTrue(NotificationStore.isRead(31));
        assertFalse(NotificationStore.isRead(32));
    }

    /** The app's toasts show its own text view. */
    private static String toast() {
        Toast shown = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown. Otherwise it casts the toast's view to
        // TextView, which holds for the app's own toasts.
        return shown == null ? null : ((TextView) shown.getView()).getText().toString();
    }

    /**
     * Opens feedback the way a user does: it clicks Settings' feedback row and builds
     * FeedbackActivity from the intent Settings started. After sending, it waits until that screen
     * finishes.
     */
    private static FeedbackActivity send(String text) throws InterruptedException {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.liv_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, AppHost.nextStarted(settings)).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_activity_edit)).setText(text);
        ((EditText) feedback.findViewById(R.id.feedback_activity_email)).setText("user@example.org");
        feedback.findViewById(R.id.titleRightText).performClick();
        // The test treats the screen finishing as the end of the send.
        until(feedback::isFinishing);
        return feedback;
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        FeedbackActivity feedback = send("The blur tool is great");
        // The thanks toast is read only after the screen has finished.
        assertEquals(feedback.getString(R.string.setting_feedback_thanks), toast());
    }

    @Test
    public void theReviewerCodeWordGrantsNothingWhenTheServerRefuses() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_activity_edit)).setText("googlereview_136f1");
        ((EditText) feedback.findViewById(R.id.feedback_activity_email)).setText("user@example.org");
        feedback.findViewById(R.id.titleRightText).performClick();
        // Waits for the server-error toast. The checks that follow expect that neither the
        // reviewer flag nor a subscription was granted.
        until(() -> feedback.getString(R.string.setting_feedback_server_error).equals(toast()));
        assertFalse(AppPrefs.isGoogleReviewer());
        assertFalse(SubscriptionManager.INSTANCE.isSubscribing(feedback));
    }
}
