package app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalsario.ai.R;
import com.jalsario.ai.activity.share.VideoUnlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/** The rewarded-video unlock screen (the dialogs' fallback): its bundled video, the skip countdown, RESULT_OK at the end. */
@RunWith(RobolectricTestRunner.class)
public class VideoUnlockTest {
    @Test
    public void watchingTheVideoToItsEndUnlocks() throws Exception {
        android.app.Application app = VideoEditorTest.startApp();
        VideoUnlockActivity unlock = Robolectric.buildActivity(VideoUnlockActivity.class, new Intent(app, VideoUnlockActivity.class)).setup().get();
        VideoView video = unlock.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("video_unlock", app.getResources().getResourceEntryName(Integer.parseInt(shadow.getVideoURIString().replaceAll(".*/", ""))));
        View close = unlock.findViewById(R.id.iv_close);
        assertEquals(View.GONE, close.getVisibility());
        shadow.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, close.getVisibility());       // skippable after five seconds
        assertTrue(((TextView) unlock.findViewById(R.id.tv_time)).getText().toString().contains("10"));
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
    }
}
