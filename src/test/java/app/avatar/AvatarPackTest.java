package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.soreal.AiFeature;
import com.jalsario.soreal.AvatarEntranceKt;
import com.jalsario.soreal.avatar.AvatarModel;
import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.soreal.beans.AvatarPack;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import app.garretec.GarreTecFetcherProvider;
import app.res.ViewIds;
import app.ui.HttpRequestsKt;

/** The avatar pack, from Home's menu to the generated order, paid with AI points. */
public class AvatarPackTest extends StandInTest {

    /** The screen that the last start asked for, as FragmentContainerActivity would load it. */
    private static String openedScreen(FragmentContainerActivity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("ai.dest.fragment");
    }

    @Test
    public void aPackIsGeneratedFromTheUploadedPhotoAndPaidWithPoints() throws Exception {
        // enough welcome points for one pack of 50
        start(Collections.singletonMap("ai/prices.json", "{\"default\": 20, \"welcome\": 100, \"avatar\": 50}"));
        // Home: an activity of the app that the menu's entry runs in
        FragmentContainerActivity home = Robolectric.buildActivity(FragmentContainerActivity.class).setup().get();
        AvatarEntranceKt.goByCategory(home, AiFeature.Avatar.INSTANCE);
        settle(1500);
        // no order yet: the avatar types come first
        assertEquals(AvatarTypeFragment.class.getName(), openedScreen(home));
        HttpRequestsKt.fetchFreePoints(home.getLifecycle(), given -> { });
        settle(1500);

        File photo = new File(app.getCacheDir(), "face.jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        String token = await((scope, c) -> HttpRequestsKt.uploadFiles(new File[]{photo}, c));
        Bundle args = new Bundle();
        args.putString("imageToken", token);
        // the style step lists the styles tagged with the gender ("other" when none was named)
        FragmentContainerActivity styles = open(AvatarCreateIntro3Fragment.class, args);
        // below the title and the category "Popular"
        ((RecyclerView) styles.findViewById(ViewIds.a0)).findViewHolderForAdapterPosition(2).itemView.performClick();
        styles.findViewById(ViewIds.K).performClick();
        settle(500);
        args = follow(styles).getIntent().getBundleExtra("bundle");
        assertEquals(Collections.singletonList("avatar_1"), args.getStringArrayList("styleCodes"));
        args.putInt("keySkuCostGarreTec", 50);
        FragmentContainerActivity commit = open(AvatarCreateCommitFragment.class, args);
        settle(2000);
        // generated and done: the screen hands over to the list of packs
        assertEquals(AvatarListFragment.class.getName(), openedScreen(commit));
        assertEquals(50, (int) await((scope, c) -> GarreTecFetcherProvider.INSTANCE.getGarreTecFetcher().getMyGarreTecSync(c)));
        // Home's entry now opens the list of packs, whose "Create new" starts a pack again
        FragmentContainerActivity list = listFromHome(home, AiFeature.Avatar.INSTANCE, AvatarListFragment.class);
        list.findViewById(ViewIds.btn_create).performClick();
        assertEquals(AvatarIntroFragment.class.getName(), openedScreen(list));
    }

    @Test
    public void aFailedOrdersScreenCloses() throws Exception {
        start(Collections.emptyMap());
        // as the list opens it for a failed order
        FragmentContainerActivity failed = open(CloseButtonFragment.class, new Bundle());
        failed.findViewById(ViewIds.backButton).performClick();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void aPackKeepsItsModelThroughAParcel() {
        // as the list hands a pack to the next screen in an intent
        AvatarPack pack = new AvatarPack();
        pack.model = new AvatarModel("m1", 1000L);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(pack, 0);
        parcel.setDataPosition(0);
        Object read = parcel.readParcelable(AvatarPack.class.getClassLoader());
        parcel.recycle();
        assertTrue(read instanceof AvatarPack);
        assertEquals("m1", ((AvatarPack) read).model.getNo());
        assertEquals(1000L, ((AvatarPack) read).model.getExpiryTime());
    }
}
