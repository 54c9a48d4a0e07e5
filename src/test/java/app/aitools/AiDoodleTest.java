/*
 * Tests the hand-brushed mask step of the AI background tool. The mask-edit button starts
 * AIDoodleActivity with the detected mask's file in an extra. The test builds that activity from
 * the same intent, brushes across the photo, confirms, and compares the centre pixel of the two
 * mask files. The doodle's result is then handed back to the background screen, and once a prompt
 * is confirmed, Next is enabled.
 */
package app.aitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.aibackground.AIBackgroundActivity;
import com.jalsario.ai.photo.feature.edit.visual.aibackground.AIDoodleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppHost;

/** AI background from a prompt, the mask step: the area to fill, brushed by hand over the detected one. */
public class AiDoodleTest extends AiPhotoToolTest {

    @Test
    public void aBrushedMaskComesBackAsTheAreaToFill() throws Exception {
        AIBackgroundActivity screen = open(R.id.tb_ai_background, AIBackgroundActivity.class);
        settle(2000);   // the subject's mask
        // Robolectric records this start but does not launch the activity, so the test takes the
        // intent itself.
        screen.findViewById(R.id.iv_manual_edit).performClick();
        Intent manual = AppHost.nextStarted(screen);
        assertEquals(AIDoodleActivity.class.getName(), manual.getComponent().getClassName());
        // This file is decoded before the doodle screen is created, so it holds the detected mask
        // and not the brushed one.
        Bitmap detected = BitmapFactory.decodeFile(manual.getStringExtra("extra_mask_file"));
        // The doodle screen is built from the very intent that was started, so it gets the same
        // mask extra.
        AIDoodleActivity doodle = Robolectric.buildActivity(AIDoodleActivity.class, manual).setup().get();
        settle(1000);
        doodle.findViewById(R.id.ll_brush).performClick();
        // The stroke runs at mid-height from 30% to 70% of the width, so it passes through the
        // centre pixel that the checks below read.
        stroke(doodle.findViewById(R.id.dv_doodle_view), 0.3f, 0.7f);   // across the face
        doodle.findViewById(R.id.aciv_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(doodle).getResultCode());
        Intent result = shadowOf(doodle).getResultIntent();
        Bitmap drawn = BitmapFactory.decodeFile(result.getStringExtra("extra_file_name"));
        // the detected mask leaves the subject out; the brushed one covers the face as well
        assertEquals(0, Color.alpha(detected.getPixel(detected.getWidth() / 2, detected.getHeight() / 2)));
        // An alpha of 255 at the centre shows that the brushed area is now part of the area to
        // fill, where the detected mask left it transparent.
        assertEquals(255, Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)));

        // Passing the manual intent back lets the background screen match this result to its
        // request.
        shadowOf(screen).receiveResult(manual, Activity.RESULT_OK, result);
        ((EditText) screen.findViewById(R.id.et_edit_text)).setText("a beach at sunset");
        screen.findViewById(R.id.aciv_confirm_text).performClick();
        // Next is checked only after both the brushed mask and the confirmed prompt are in place.
        assertTrue(screen.findViewById(R.id.rlyt_next).isEnabled());
    }
}
