/*
 * Follows RewardedVideoDialog's path when no ad is shown. loadVideo starts VideoUnlockActivity for
 * a result, and that activity plays a video. When the video completes, the activity sets RESULT_OK
 * and finishes. Once the result is delivered back to the host, the dialog calls its callback with
 * true. Each hop is driven by hand through Robolectric shadows.
 */
package com.jalsario.ai.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsario.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import ai.apicalls.RewardedVideoDialog;
import kotlin.Unit;

/** With no ad to show, the unlock plays the bundled video and its end unlocks. */
@RunWith(RobolectricTestRunner.class)
public class VideoUnlockTest {
    @Test
    public void withNoAdTheBundledVideoUnlocksWhenItEnds() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity host = controller.get();
        // The callback stores its Boolean here so the lambda can record it. The reference stays
        // null unless the callback runs.
        AtomicReference<Boolean> unlocked = new AtomicReference<>();
        RewardedVideoDialog unlock = new RewardedVideoDialog(host, new Dialog(host), ok -> { unlocked.set(ok); return Unit.INSTANCE; });
        controller.start().resume();

        unlock.loadVideo(host);
        // Idling the main looper runs whatever loadVideo posted, so the start request is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(VideoUnlockActivity.class.getName(), started.intent.getComponent().getClassName());

        VideoUnlockActivity video = Robolectric.buildActivity(VideoUnlockActivity.class, started.intent).setup().get();
        VideoView player = video.findViewById(R.id.videoView);
        // The shadow keeps the URI given to the player, and its tail must match that fixed number.
        assertTrue(shadowOf(player).getVideoURIString().endsWith("/2131755013"));
        // Calling the completion listener by hand plays the part of the video reaching its end.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertTrue(video.isFinishing());

        // The finished activity's result is not routed to its caller by itself, so the test hands
        // it to the host. Only then does the callback receive true.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Boolean.TRUE, unlocked.get());
    }
}
