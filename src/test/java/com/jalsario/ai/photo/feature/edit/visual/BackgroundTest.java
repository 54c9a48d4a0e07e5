/*
 * Uses ToolHost to open the background tool on a photo, apply a change, confirm it, and read
 * pixels of the shown image. The first pass picks a preset colour and checks that a background
 * pixel takes that colour while a subject pixel keeps its red level. The second pass subscribes
 * and feeds an album photo in as a gallery result. It then refines the mask in
 * ManualBackgroundActivity and checks that the photo shows. Native graphics mode and the GL and
 * blur shadows let the rendering run on the JVM.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.drag;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.rendered;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.saturation;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.shown;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.slider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.background.ManualBackgroundActivity;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;

import app.engine.ImageHistory;
import testing.HostBlur;
import testing.HostGl;

/** Replace background: a plain colour, then a photo from the album, behind the matted subject. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class, HostBlur.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aColourReplacesTheBackground() throws Exception {
        ToolHost host = new ToolHost(folder.getRoot());
        // The subject is sampled before any edit: (200,150) is read as inside the subject and
        // (20,20) as background.
        int face = ToolHost.shown().getPixel(200, 150);
        Activity background = host.open(R.id.tb_background);
        RecyclerView items = background.findViewById(R.id.feature_items_rv);
        items.getChildAt(4).performClick();   // none, original, white, black, red, green
        // Waits for the picked colour to render before confirming.
        ToolHost.rendered();
        // confirm returns the tool's result code, and the history check that follows shows the
        // edit was recorded.
        assertEquals(Activity.RESULT_OK, host.confirm(background, R.id.aciv_bottom_confirm));
        assertTrue(ImageHistory.getInstance().canUndo());
        assertEquals(0xE04040, ToolHost.shown().getPixel(20, 20) & 0xFFFFFF);   // the colour picked
        // The subject's red channel may drift by up to 8 through rendering.
        assertEquals(Color.red(face), Color.red(ToolHost.shown().getPixel(200, 150)), 8);   // the subject stays

        // a subscriber's own photo from the album, behind a mask refined by hand
        ToolHost.subscribe();
        // A solid 400 by 300 image saved as lossless PNG, so its colour comes back exactly.
        Bitmap green = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF30C040);
        File picked = new File(folder.getRoot(), "green.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity album = host.open(R.id.tb_background);
        ((TabLayout) album.findViewById(R.id.edit_up_tablayout)).getTabAt(1).select();   // Album
        ToolHost.rendered();
        ((RecyclerView) album.findViewById(R.id.feature_items_rv)).getChildAt(0).performClick();
        // await returns the gallery intent once it has started. The result is then delivered by
        // hand, with the picked file's path under extra_file_name.
        Intent gallery = ToolHost.await(() -> shadowOf(album).getNextStartedActivity());
        shadowOf(album).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("extra_file_name", picked.getPath()));
        ToolHost.rendered();
        album.findViewById(R.id.iv_manual_edit).performClick();
        // The manual edit intent is built into ManualBackgroundActivity, and its result code is
        // passed back to the tool by hand.
        Intent manual = ToolHost.await(() -> shadowOf(album).getNextStartedActivity());
        Activity refine = Robolectric.buildActivity(ManualBackgroundActivity.class, manual).setup().get();
        ToolHost.rendered();
        // A horizontal stroke across the middle, given as fractions of the view's width and
        // height.
        ToolHost.drag(refine.findViewById(R.id.dv_doodle_view), 0.3f, 0.5f, 0.7f, 0.5f);
        refine.findViewById(R.id.aciv_confirm).performClick();
        shadowOf(album).receiveResult(manual, shadowOf(refine).getResultCode(), null);
        ToolHost.rendered();
        assertEquals(Activity.RESULT_OK, host.confirm(album, R.id.aciv_bottom_confirm));
        // Compared with full alpha, this is exactly the PNG's colour.
        assertEquals(0xFF30C040, ToolHost.shown().getPixel(20, 20));   // the picked photo
        Activity again = host.open(R.id.tb_background);
        assertEquals(1, ((TabLayout) again.findViewById(R.id.edit_up_tablayout)).getSelectedTabPosition());   // reopened on Album, the list it shows
        ((TabLayout) again.findViewById(R.id.edit_up_tablayout)).getTabAt(2).select();   // Scenes
        ToolHost.rendered();
        ImageView scene = ((RecyclerView) again.findViewById(R.id.feature_items_rv)).getChildAt(1).findViewById(R.id.ic_riv);
        // The scene tile's image loads asynchronously, so until polls its first pixel.
        ToolHost.until(() -> ((RoundedDrawable) scene.getDrawable()).getSourceBitmap().getPixel(0, 0) == 0xFF3CAA5A);   // the "Green" tile shows its picture
    }
}
