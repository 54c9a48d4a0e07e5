/*
 * End-to-end tests for an avatar order's results, built on the base class's server and screen
 * helpers. packPage starts the app with prices giving 100 welcome points, uploads a blank JPEG for
 * an image token, and claims the free points. It then commits an order with one style at a cost of
 * 50, reads the order list back from the server, and opens the first pack's detail page.
 * Robolectric's shadow content resolver records every gallery insert, so the save tests count its
 * insert statements. Other tests update a listed order over FlowBus, and delete a text-to-image
 * order before starting a new one.
 */
package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.arcsoft.perfect365.tools.FlowBus;
import com.jalsario.ai.R;
import com.jalsario.soreal.AiFeature;
import com.jalsario.soreal.AvatarEntranceKt;
import com.jalsario.soreal.avatar.AvatarStyle;
import com.jalsario.soreal.avatar.Text2Image;
import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.soreal.beans.AvatarLikePack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import app.permission.SubscriptionManager;
import app.pickaction.PickActionKt;
import app.res.ViewIds;
import app.task.AiTaskRequest;
import app.ui.HttpRequestsKt;

/** Managing results: saving a pack's pictures to the gallery, saving and sharing one, deleting an order; a new one after. */
public class ManageResultsTest extends StandInTest {

    /** An avatar pack made on the server as an order makes it, and its page opened from the list (hd, when given, set on its pictures). */
    private FragmentContainerActivity packPage(String hd) throws Exception {
        // 100 welcome points cover one avatar pack at 50.
        start(Collections.singletonMap("ai/prices.json", "{\"default\": 20, \"welcome\": 100, \"avatar\": 50}"));
        File photo = new File(app.getCacheDir(), "face.jpg");
        // A default BufferedImage is all black. Any decodable JPEG gives the upload a file, and
        // its content is never checked.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        String token = await((scope, c) -> HttpRequestsKt.uploadFiles(new File[]{photo}, c));
        Bundle args = new Bundle();
        args.putString("imageToken", token);
        args.putStringArrayList("styleCodes", new ArrayList<>(Collections.singletonList("avatar_1")));
        args.putInt("keySkuCostGarreTec", 50);
        FragmentContainerActivity home = Robolectric.buildActivity(FragmentContainerActivity.class).setup().get();
        // The free points have to be claimed, and settled, before the commit screen opens, or the
        // order would have no balance to draw on.
        HttpRequestsKt.fetchFreePoints(home.getLifecycle(), given -> { });
        settle(1500);
        // The commit screen is not kept. The 2000 ms settle lets the order finish on the server
        // before the list is fetched.
        open(AvatarCreateCommitFragment.class, args);
        settle(2000);
        // The explicit type argument gives await its T, which the lambda alone does not fix.
        List<? extends AvatarLikePack> packs = StandInTest.<List<? extends AvatarLikePack>>await(
                (scope, c) -> HttpRequestsKt.getAvatarLikeOrderList(app, AiFeature.Avatar.INSTANCE, c));
        // When hd is non-null it overwrites the hd of every image in every group of the first
        // pack. With null, the server's values stay as they are.
        if (hd != null) packs.get(0).imagesResult.forEach(group -> group.getImages().forEach(image -> image.setHd(hd)));
        Bundle page = new Bundle();
        page.putParcelable("pack", packs.get(0));
        page.putInt("pickPhotoAction", 0);
        return open(AvatarPackDetailFragment.class, page);
    }

    @Test
    public void thePackIsSavedToTheAppsAlbum() throws Exception {
        FragmentContainerActivity page = packPage(null);
        page.findViewById(ViewIds.C2).performClick();
        settle(300);
        // not subscribed: the standard pictures
        ShadowDialog.getLatestDialog().findViewById(ViewIds.d3).performClick();
        settle(3000);
        // After saving the pack exactly one insert is expected, and its RELATIVE_PATH puts the
        // picture in the app's album under DCIM.
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(1, saved.size());
        ContentValues picture = saved.get(0).getContentValues();
        assertEquals("DCIM/Snapglow Studio", picture.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // a picture opens in the viewer, whose title bar saves (standard) and shares it
        FragmentContainerActivity viewer = saveInViewer(page, ((RecyclerView) page.findViewById(ViewIds.r1)).findViewHolderForAdapterPosition(1).itemView);
        // The viewer's save adds a second insert, so the count goes from 1 to 2.
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
        viewer.findViewById(ViewIds.shareButton).performClick();
        settle(2000);
        // The started intent is a chooser, and the actual share intent travels inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Back leaves the pack's page
        page.findViewById(ViewIds.y2).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aSubscribersHdPicturesWithBlankHdAreFetchedAndSaved() throws Exception {
        FragmentContainerActivity page = packPage("");
        // The subscription is saved after the page opens and ends one day later (86,400,000 ms =
        // 24 h).
        SubscriptionManager.INSTANCE.saveSubscriptionInfo(app, true, System.currentTimeMillis() + 86_400_000L, "ai_subscription");
        page.findViewById(ViewIds.C2).performClick();
        settle(300);
        // subscribed: the HD pictures
        ShadowDialog.getLatestDialog().findViewById(ViewIds.c3).performClick();
        settle(3000);
        // Every image has an empty hd, yet the save still produces one insert.
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void anUpdateForAListedOrderKeepsOneRow() throws Exception {
        // packPage is used only to create the order on the server. Its detail page is ignored.
        packPage(null);
        Bundle args = new Bundle();
        args.putInt("pickPhotoAction", 0);
        FragmentContainerActivity list = open(AvatarListFragment.class, args);
        List<? extends AvatarLikePack> packs = StandInTest.<List<? extends AvatarLikePack>>await(
                (scope, c) -> HttpRequestsKt.getAvatarLikeOrderList(app, AiFeature.Avatar.INSTANCE, c));
        // the order's status again, as a finished order's screen hands it back
        FlowBus.INSTANCE.<AvatarLikePack>getBus(PickActionKt.busKey(0)).tryEmit(packs.get(0));
        settle(300);
        // The order is already listed, so one row afterwards means the update replaced that row
        // instead of adding another.
        assertEquals(1, ((RecyclerView) list.findViewById(ViewIds.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aTextToImageOrderIsDeletedFromItsList() throws Exception {
        // 30 welcome points at 10 per text-to-image order.
        start(Collections.singletonMap("ai/prices.json", "{\"default\": 20, \"welcome\": 30, \"txt2img\": 10}"));
        FragmentContainerActivity home = Robolectric.buildActivity(FragmentContainerActivity.class).setup().get();
        HttpRequestsKt.fetchFreePoints(home.getLifecycle(), given -> { });
        settle(1500);
        // an order made as the pack's page makes it
        AiTaskRequest order = new AiTaskRequest("a red boat", new AvatarStyle(1, "txt2img_1", "Sunny", "", null), 1);
        // The order is run to completion before Home opens its list, so the list has exactly one
        // row to delete.
        await((scope, c) -> order.awaitPack(c));
        // Home's text-to-image entry opens the list of orders
        AvatarEntranceKt.goTextToImage(home);
        settle(1500);
        FragmentContainerActivity list = follow(home);
        RecyclerView rows = list.findViewById(ViewIds.recyclerView);
        // A long press on the only row asks for confirmation.
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        settle(300);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel keeps the order; Confirm deletes it
        assertEquals("Cancel", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Confirm", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1500);
        assertEquals(0, rows.getAdapter().getItemCount());
        // The deletion is checked in the adapter and also in the server's order list.
        assertTrue(StandInTest.<List<? extends Text2Image>>await((scope, c) -> HttpRequestsKt.getText2ImageOrderList(app, c)).isEmpty());
        // a new one: the intro shows its picture over its text, and Continue opens the prompt
        list.findViewById(ViewIds.actionButton).performClick();
        settle(1500);
        Dialog intro = ShadowDialog.getLatestDialog();
        // The picture comes before the text when the first child of close_v's parent is an
        // ImageView.
        assertTrue(((ViewGroup) intro.findViewById(R.id.close_v).getParent()).getChildAt(0) instanceof ImageView);
        intro.findViewById(R.id.confirm_v).performClick();
        assertEquals(Text2ImageInputFragment.class.getName(), shadowOf(list).getNextStartedActivity().getStringExtra("ai.dest.fragment"));
    }
}
