/*
 * Tests for the photo features: Home's tools, the photo picker, path lookup, and the Colorize and
 * Upscale orders. preview registers a 300x400 JPEG with the shadow content resolver under
 * media-store ID 7. It then opens ImagePreviewFragment with that ID and the feature's code as
 * pickPhotoAction, and claims the free points on that screen's lifecycle. assertResultOpened
 * checks that the order started AIPhotoViewActivity with extra_ai_type set to the feature's code,
 * and that the balance dropped by the given cost from 30. The picker tests use HostMediaStore,
 * installed after the app starts, as their media store.
 */
package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.ai.photo.feature.ai.visual.AIPhotoViewActivity;
import com.jalsario.soreal.AiFeature;
import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.soreal.avatar.widgets.IconTitlePointsView;
import com.jalsario.soreal.widgets.TitleLayoutView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import aigc.SourceChoiceFragment;
import app.garretec.GarreTecFetcherProvider;
import app.image.ImageUtils;
import app.pickphoto.PickPhotoFragment;
import app.pickphoto.ThumbnailAdapter;
import app.res.ViewIds;
import app.ui.HttpRequestsKt;
import testing.HostMediaStore;

/** Colorize and upscale photo: a gallery photo to an order that opens the result; their intros and the aging video's. */
public class PhotoAiTest extends StandInTest {

    /** The gallery's photo 7, a JPEG of 300x400, and the preview screen of [feature] on it. */
    private FragmentContainerActivity preview(AiFeature feature) throws Exception {
        // Empty map: the server runs on its data unchanged.
        start(Collections.emptyMap());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // The supplier builds a new stream from the same bytes on each open, so the photo can be
        // read more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        Bundle args = new Bundle();
        // The ID is passed as the string "7", the last path segment of the URI registered above.
        args.putString("keyImageMediaStoreId", "7");
        // One preview screen serves both features. Only the code passed here differs between them.
        args.putInt("pickPhotoAction", feature.getCode());
        FragmentContainerActivity screen = open(ImagePreviewFragment.class, args);
        HttpRequestsKt.fetchFreePoints(screen.getLifecycle(), given -> { });
        settle(1500);
        return screen;
    }

    /** The result screen that [from] opened, for [feature], after [spent] of the 30 points were spent. */
    private void assertResultOpened(FragmentContainerActivity from, AiFeature feature, int spent) throws InterruptedException {
        Intent result = shadowOf(from).getNextStartedActivity();
        // Putting the last toast in the failure message shows why no result screen opened.
        assertNotNull("no result; the app said: " + toastText(), result);
        assertEquals(AIPhotoViewActivity.class.getName(), result.getComponent().getClassName());
        // getIntExtra returns -1 when the extra is missing.
        assertEquals(feature.getCode(), result.getIntExtra("extra_ai_type", -1));
        // Colorize spends 10, so 20 is expected; Upscale spends 1, so 29 is expected.
        assertEquals(30 - spent, (int) await((scope, c) -> GarreTecFetcherProvider.INSTANCE.getGarreTecFetcher().getMyGarreTecSync(c)));
    }

    /** Home's tools Colorize, Upscale Photo and Aging Video open the intro that holds their case, whose button opens the picker. */
    @Test
    public void homeToolsOpenTheirIntroThenThePicker() throws Exception {
        start(Collections.emptyMap());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Each row holds the tid extra Home is launched with, the intro screen it should open, and
        // the id of that intro's button.
        Object[][] tools = {{"ff7", OnboardingFragment.class, ViewIds.onboardingNext},
                {"ffa", OnboardingFragment.class, ViewIds.onboardingNext}, {"ffb", VideoUpscaleIntroFragment.class, ViewIds.bt_action}};
        for (Object[] tool : tools) {
            // A fresh HomeActivity is built for each tool, and the loop waits up to 5 s for it to
            // start the intro.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tid", (String) tool[0])).setup().get();
            settleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000);
            FragmentContainerActivity intro = follow(home);
            assertEquals(((Class<?>) tool[1]).getName(), intro.getIntent().getStringExtra("ai.dest.fragment"));
            intro.findViewById((int) tool[2]).performClick();
            // The intro's button should lead to the picker.
            assertEquals(PickPhotoFragment.class.getName(), shadowOf(intro).getNextStartedActivity().getStringExtra("ai.dest.fragment"));
        }
    }

    /** The picker shows a photo of the media store in its cell, a square of a third of the row. */
    @Test
    public void thePickerShowsItsPhotoInASquareCell() throws Exception {
        start(Collections.emptyMap());
        // The media store is installed before the picture is added, so the picker reads the row
        // from it.
        HostMediaStore.install();
        File photo = new File(app.getFilesDir(), "old.jpg");
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        HostMediaStore.picture(app, photo);
        // Both image-read permissions are granted before the picker opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        RecyclerView grid = open(PickPhotoFragment.class, new Bundle()).findViewById(ViewIds.videoList);
        // The cell size is read from the adapter, and all three assertions compare against it.
        int size = ((ThumbnailAdapter) grid.getAdapter()).getItemSize();
        settleUntil(() -> grid.getChildCount() > 0, 5000);
        ImageView cell = grid.getChildAt(0).findViewById(ViewIds.image);
        // Waits until the drawable is as wide as the cell, which shows the 300x400 photo was
        // scaled to the cell rather than shown at its own width.
        settleUntil(() -> cell.getDrawable() != null && cell.getDrawable().getIntrinsicWidth() == size, 5000);
        assertEquals("the photo, cropped to the cell", size, cell.getDrawable().getIntrinsicWidth());
        assertEquals(size, cell.getWidth());
        assertEquals(size, cell.getHeight());
    }

    /** A photo's uri whose ID has no row in the media store has no path. */
    @Test
    public void aPhotoMissingFromTheMediaStoreHasNoPath() throws Exception {
        start(Collections.emptyMap());
        HostMediaStore.install();
        // ID 99 was never added, so the lookup returns null.
        assertNull(ImageUtils.getPathFromUri(app, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99")));
    }

    @Test
    public void aColorizedPhotoOpensInTheResultScreen() throws Exception {
        FragmentContainerActivity screen = preview(AiFeature.Colorize.INSTANCE);
        screen.findViewById(ViewIds.previewConfirm).performClick();
        // Up to 10 s for the order to finish and start the result screen.
        settleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        assertResultOpened(screen, AiFeature.Colorize.INSTANCE, 10);
        // the preview's Back leaves it
        assertFalse(screen.isFinishing());
        screen.findViewById(ViewIds.backArrow).performClick();
        assertTrue(screen.isFinishing());
        // Home's entry now opens the list of orders, whose Generate picks a photo again
        FragmentContainerActivity home = Robolectric.buildActivity(FragmentContainerActivity.class).setup().get();
        // listFromHome also clears the intro flag for this feature, so the list's action goes
        // straight to the picker.
        FragmentContainerActivity list = listFromHome(home, AiFeature.Colorize.INSTANCE, AIGCListFragment.class);
        list.findViewById(ViewIds.actionButton).performClick();
        assertEquals(PickPhotoFragment.class.getName(), shadowOf(list).getNextStartedActivity().getStringExtra("ai.dest.fragment"));
    }

    @Test
    public void anUpscaledPhotoIsOrderedFromTheResolutionChoice() throws Exception {
        FragmentContainerActivity screen = preview(AiFeature.UpscaleImage2.INSTANCE);
        screen.findViewById(ViewIds.previewConfirm).performClick();
        settle(1500);
        FragmentContainerActivity choice = follow(screen);
        // Upscaling goes through the resolution choice screen instead of opening the result
        // directly.
        assertEquals(SourceChoiceFragment.class.getName(), choice.getIntent().getStringExtra("ai.dest.fragment"));
        // the second resolution, then order: it costs the "1 point" that it shows
        IconTitlePointsView second = choice.findViewById(com.jalsario.soreal.R.id.O2);
        assertEquals("1 point", second.getRightTextView().getText().toString());
        second.getGradientStrokeView().performClick();
        choice.findViewById(com.jalsario.soreal.R.id.N2).performClick();
        settle(3000);
        // One point is spent, so the balance falls from 30 to 29.
        assertResultOpened(choice, AiFeature.UpscaleImage2.INSTANCE, 1);
        // the title bar's Back leaves the choice
        assertFalse(choice.isFinishing());
        ((TitleLayoutView) choice.findViewById(com.jalsario.soreal.R.id.l1)).getLeftImageView().performClick();
        assertTrue(choice.isFinishing());
    }
}
