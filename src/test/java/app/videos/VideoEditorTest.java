package app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.videos.feature.edit.visual.adjust.LightsActivity;
import com.jalsario.videos.feature.edit.visual.filter.FilterActivity;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.videos.gallery.visual.PickerActivity;
import com.jalsario.videos.widgets.sticker.visual.StickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.makeramen.roundedimageview.RoundedDrawable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.state.AppPaths;
import filter.FilterDownloader;
import media.MediaFileInfo;
import video2.VideoUtils;
import resources.DrawableRes;
import resources.ViewIds;
import session.EditSessionHolder;
import testing.AppHost;
import testing.AppRule;
import testing.HostMediaStore;

/** The video editor as Home opens it (its "+" menu, a video_edit link): picker, editor, export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // stickers drawn as pixels
public class VideoEditorTest {
    @Rule
    public final AppRule host = new AppRule();   // the stand-in server, for the stickers' files

    static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static File clip(File dir, String name, double seconds) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        HostMediaStore.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=30:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-shortest",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", f.getAbsolutePath());
        return f;
    }

    /** The view is shown and lies whole on the phone's screen (robolectric.properties). */
    static void assertOnScreen(View v) {
        assertTrue(v.getResources().getResourceEntryName(v.getId()), AppHost.onScreen(v));
    }

    /** Home's onCreate, which hands Home to FFmpegManager. */
    static HomeActivity home() throws Exception {
        return Robolectric.buildActivity(HomeActivity.class).create().get();
    }

    /** Home's picker (as Home opened it) with a 2 s video picked and done, then the editor it opens. */
    static VideosEditActivity pickAndEdit(HomeActivity home) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        HostMediaStore.install();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        HostMediaStore.scan(app, clip(camera, "walk.mp4", 2));

        ActivityController<PickerActivity> picker = Robolectric.buildActivity(PickerActivity.class, pick).setup();
        GridView grid = picker.get().findViewById(ViewIds.mediaGrid);
        await(() -> grid.getAdapter().getCount() == 1, 20);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.get().findViewById(ViewIds.doneButton).performClick();
        Intent edit = shadowOf(picker.get()).getNextStartedActivity();
        assertEquals(VideosEditActivity.class.getName(), edit.getComponent().getClassName());

        VideosEditActivity editor = Robolectric.buildActivity(VideosEditActivity.class, edit).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return editor;
    }

    @Test
    public void pickAVideoEditAndExport() throws Exception {
        HomeActivity home = home();
        home.openPicker();   // the "+" menu's video editor item
        File out = export(pickAndEdit(home));
        String probe = HostMediaStore.run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.getPath());
        assertEquals(2.0, Double.parseDouble(probe), 0.15);
    }

    /** The picked tile, bound again on its pick, is laid out and shows its picture, not the loading image. */
    static void assertTileShown(RecyclerView list, int position) throws InterruptedException {
        Bitmap loading = ((BitmapDrawable) list.getContext().getDrawable(DrawableRes.placeholder)).getBitmap();
        await(() -> {
            ImageView tile = list.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.thumbImage);
            return tile.getWidth() > 0 && tile.getHeight() > 0 && tile.getDrawable() instanceof RoundedDrawable
                    && !((RoundedDrawable) tile.getDrawable()).getSourceBitmap().sameAs(loading);
        }, 5);
    }

    /** After Home's start, the editor opened on this video in the media store. */
    static VideosEditActivity editorOn(File video, String cid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        home();
        HostMediaStore.install();
        HostMediaStore.scan(app, video);
        return editor(app, video, cid);
    }

    /** The filter confirmed on the clip (Warm, at the intensity 75 it starts at) is in the export's frames. */
    @Test
    public void aConfirmedFilterIsInTheExport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = clip(new File(app.getCacheDir(), "in"), "walk.mp4", 2);
        VideosEditActivity editor = editorOn(video, null);
        editor.findViewById(ViewIds.viewIdP0).performClick();   // the timeline's filter tool
        Intent screen = shadowOf(editor).getNextStartedActivityForResult().intent;
        FilterDownloader.loadFilters(app);   // Warm's archive, downloaded before
        File zip = new File(FilterDownloader.getItemFilePath(FilterDownloader.getItemById(1)));
        zip.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/data/files/filters/1.zip"), zip.toPath());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, screen).setup().visible().get();
        RecyclerView filters = filter.findViewById(ViewIds.filterList);
        filters.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTileShown(filters, 1);
        View box = filter.findViewById(ViewIds.intensitySeekBar);
        int height = box.getHeight();
        filter.onStateChanged(box.getId(), 1);   // the slider let go: its value label fades out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(height, box.getHeight());   // and the slider's box keeps its size
        filter.findViewById(ViewIds.btnConfirm).performClick();
        int[] source = meanAt1s(video);
        int[] saved = meanAt1s(export(editor));
        // Warm at 75 lowers the mean blue by about 15, as the preview's lookup does
        assertTrue(Arrays.toString(saved), saved[2] < source[2] - 10);
    }

    /** Warmth confirmed on the clip's Lights screen is in the export as the preview's filter shifts it. */
    @Test
    public void aConfirmedAdjustmentIsInTheExport() throws Exception {
        File video = clip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in"), "walk.mp4", 2);
        VideosEditActivity editor = editorOn(video, null);
        editor.findViewById(ViewIds.viewIdSmallC1).performClick();   // the timeline's lights tool
        Intent screen = shadowOf(editor).getNextStartedActivityForResult().intent;
        LightsActivity lights = Robolectric.buildActivity(LightsActivity.class, screen).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        lights.findViewById(ViewIds.btn_warmth).performClick();
        View bar = lights.findViewById(ViewIds.seek_bar).findViewById(ViewIds.seekBar);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {   // dragged to the top: +100
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, 0, 0));
        }
        lights.findViewById(ViewIds.btnConfirm).performClick();
        int[] source = meanAt1s(video);
        int[] saved = meanAt1s(export(editor));
        // ContrastFilter's warmth 100 adds 0.1 to red and takes 0.1 from blue
        assertTrue(Arrays.toString(source) + " " + Arrays.toString(saved), saved[0] > source[0] + 10 && saved[2] < source[2] - 10);
    }

    /** The editor's save button: the one new mp4 of the save folder once the saving overlay is gone. */
    static File export(VideosEditActivity editor) throws Exception {
        File[] before = new File(AppPaths.saveDir).listFiles();
        assertOnScreen(editor.findViewById(ViewIds.viewIdSmallE));
        editor.findViewById(ViewIds.viewIdSmallE).performClick();
        View overlay = editor.findViewById(ViewIds.viewIdSmallK);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        await(() -> overlay.getVisibility() == View.GONE, 60);
        File[] after = new File(AppPaths.saveDir).listFiles((d, n) -> n.endsWith(".mp4"));
        assertNotNull(after);
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        return after[0];
    }

    /** The mean colour (r, g, b) of the frame at 1 s. */
    static int[] meanAt1s(File video) throws Exception {
        File pixel = new File(video.getPath() + ".rgb");
        HostMediaStore.run("ffmpeg", "-y", "-ss", "1", "-i", video.getPath(), "-frames:v", "1", "-vf", "scale=1:1:flags=area",
                "-f", "rawvideo", "-pix_fmt", "rgb24", pixel.getPath());
        byte[] rgb = Files.readAllBytes(pixel.toPath());
        return new int[]{rgb[0] & 255, rgb[1] & 255, rgb[2] & 255};
    }

    /** The red, green and blue of a video's centre at 0.5 s. */
    static int[] centre(String video) throws Exception {
        File rgb = File.createTempFile("centre", ".rgb");
        HostMediaStore.run("ffmpeg", "-y", "-ss", "0.5", "-i", video, "-frames:v", "1", "-vf", "crop=2:2",
                "-f", "rawvideo", "-pix_fmt", "rgb24", rgb.getPath());
        byte[] b = Files.readAllBytes(rgb.toPath());
        return new int[]{b[0] & 0xff, b[1] & 0xff, b[2] & 0xff};
    }

    /** A sticker picked in the panel that a video_edit link's cid 008 opens, confirmed, is in the export: yellow over the clip's blue centre. */
    @Test
    public void stickerReachesTheExport() throws Exception {
        Intent link = new Intent().putExtra("tid", "ff3").putExtra("cid", "008");
        VideosEditActivity editor = pickAndEdit(Robolectric.buildActivity(HomeActivity.class, link).setup().get());
        RecyclerView stickers = editor.findViewById(ViewIds.stickerList);
        await(() -> stickers.getChildCount() == 2, 5);
        stickers.getChildAt(0).performClick();
        StickerView layer = editor.findViewById(ViewIds.viewIdI0);
        await(() -> layer.getStickerCount() == 1, 20);
        assertTileShown(stickers, 0);
        editor.findViewById(ViewIds.confirmButton).performClick();
        int[] in = centre(EditSessionHolder.getInstance().getProject().getLayers().get(0).getPath());
        int[] out = centre(export(editor).getPath());
        assertTrue(in[0] < 100 && in[2] > 200);
        assertTrue(Arrays.toString(out), out[0] > 200 && out[1] > 200 && out[2] < 100);
    }

    static VideosEditActivity editor(Application app, File video, String cid) {
        ArrayList<MediaFileInfo> list = new ArrayList<>(List.of(VideoUtils.createVideoInfo(video.getPath())));
        Intent intent = new Intent(app, VideosEditActivity.class).putExtra("extra_file_name", list).putExtra("cid", cid);
        VideosEditActivity editor = Robolectric.buildActivity(VideosEditActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return editor;
    }
}
