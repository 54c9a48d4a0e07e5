/*
 * Checks that pro items, without payment, open a paywall instead of taking effect. The editor
 * opens with cid 008, which shows the sticker list. The list is measured and laid out by hand so
 * that its rows exist as children that can be clicked. The test then checks the started intent and
 * that the sticker layer is still empty.
 */
package app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.videos.widgets.sticker.visual.StickerView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import resources.ViewIds;

/** Pro items in the video editor, unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ProItemsTest {
    /** A pro sticker, unpaid, opens the paywall and adds nothing; the editor's pro button opens it too. */
    @Test
    public void proItemsOpenThePaywall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = VideoEditorTest.clip(new File(app.getCacheDir(), "in"), "walk.mp4", 1);
        VideosEditActivity editor = VideoEditorTest.editorOn(video, "008");
        RecyclerView stickers = editor.findViewById(ViewIds.stickerList);
        // In the test nothing lays the list out, so this fixed 1000x200 measure and layout create
        // the rows that getChildAt returns.
        stickers.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        stickers.layout(0, 0, 1000, 200);
        assertEquals(2, stickers.getAdapter().getItemCount());
        // Idling runs posted work that can change the rows, so the list is measured and laid out
        // again before a row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        stickers.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        stickers.layout(0, 0, 1000, 200);
        stickers.getChildAt(1).performClick();                        // the pro sticker
        Intent paywall = shadowOf(editor).getNextStartedActivity();
        assertNotNull(paywall);
        // The two routes to the paywall differ in extra_from_where: 35 from the sticker, 34 from
        // the editor's pro button below.
        assertEquals(35, paywall.getIntExtra("extra_from_where", 0));
        assertEquals(0, ((StickerView) editor.findViewById(ViewIds.viewIdI0)).getStickerCount());
        editor.findViewById(ViewIds.viewIdH).performClick();
        assertEquals(34, shadowOf(editor).getNextStartedActivity().getIntExtra("extra_from_where", 0));
    }
}
