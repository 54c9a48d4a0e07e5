/*
 * Renders effect folders on a small solid photo through MelriVanEngine, with OpenGL served by the
 * HostGl shadows. Each folder holds an inverting colour LUT image and a config.json with a single
 * node, built from a flags value and a node type. render waits on a latch that either the success
 * or the error callback releases. It returns the error type, or null when a bitmap came back.
 */
package app.melrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalsario.melrivan.MelriVanData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import effects.EffectErrorType;
import testing.HostGl;

/** Effects: an effect folder's node graph drawn on a photo by the GPU. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class, shadows = {HostGl.Gles20.class, HostGl.Utils.class})
public class MelriVanEngineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // HostGl must be installed for each test's context before the engine touches GL.
        HostGl.install(context);
    }

    /** An 8x8 grid of 64x64 tiles that maps every colour to its negative. */
    private void writeInvertingLut(File file) throws Exception {
        // The 512x512 LUT is laid out by blue level b: it picks the tile at column b%8 and row
        // b/8, red is x inside the tile and green is y. For example, b = 10 lands in column 2, row
        // 1, so x starts at 128 and y at 64. Each level is inverted after scaling: level 0 maps to
        // 255 and level 63 maps to 0.
        int[] px = new int[512 * 512];
        for (int b = 0; b < 64; b++) {
            for (int g = 0; g < 64; g++) {
                for (int r = 0; r < 64; r++) {
                    int x = (b % 8) * 64 + r;
                    int y = (b / 8) * 64 + g;
                    px[y * 512 + x] = Color.rgb(255 - r * 255 / 63, 255 - g * 255 / 63, 255 - b * 255 / 63);
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(px, 512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private File effect(int nodeFlags, String nodeType) throws Exception {
        File dir = folder.newFolder();
        writeInvertingLut(new File(dir, "lut.png"));
        // The single node n1 reads the input "in", uses lut.png at intensity 1.0 and is also the
        // output. One control exposes intensity over 0–1.
        String config = "{\"effectVal\": " + nodeFlags + ", \"output\": \"n1\", \"nodes\": [{\"id\": \"n1\", \"type\": \""
                + nodeType + "\", \"inputs\": [\"in\"], \"attribute\": {\"resource\": \"lut.png\", \"intensity\": 1.0,"
                + " \"power\": 4, \"angle\": 0}}], \"controls\": [{\"nodeID\": \"n1\", \"selector\": \"intensity\","
                + " \"min\": 0, \"max\": 1, \"title\": \"Strength\"}]}";
        Files.write(new File(dir, "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    private Object render(File dir, AtomicReference<Bitmap> out) throws Exception {
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 60, 20));
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> error = new AtomicReference<>();
        // Either callback stores its result and counts the latch down, so render returns as soon
        // as the engine answers either way.
        new MelriVanEngine(context).setImageWithEffect(photo, new MelriVanData("e1", dir.getPath(), MelriVanData.PathType.SD), null,
                (bitmap, registry) -> {
                    out.set(bitmap);
                    done.countDown();
                    return kotlin.Unit.INSTANCE;
                },
                type -> {
                    error.set(type);
                    done.countDown();
                    return kotlin.Unit.INSTANCE;
                });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return error.get();
    }

    @Test
    public void aLutEffectRecoloursThePhoto() throws Exception {
        AtomicReference<Bitmap> out = new AtomicReference<>();
        // The inverse of (200, 60, 20) is (55, 195, 235). The tolerance of 6 allows for the LUT's
        // 64 levels per channel, which are about 4 apart on the 0–255 scale.
        assertNull(render(effect(4, "lut"), out));
        int c = out.get().getPixel(8, 8);
        assertEquals(16, out.get().getWidth());
        assertEquals(55, Color.red(c), 6);
        assertEquals(195, Color.green(c), 6);
        assertEquals(235, Color.blue(c), 6);
    }

    @Test
    public void anEffectNeedingANodeTheEngineLacksIsRefused() throws Exception {
        AtomicReference<Bitmap> out = new AtomicReference<>();
        // Flags 4 | 8, which is 12, with node type "db" make the engine refuse the effect with
        // NOT_SUPPORT_VERSION.
        assertEquals(EffectErrorType.NOT_SUPPORT_VERSION, render(effect(4 | 8, "db"), out));
        // A refused effect delivers no bitmap.
        assertNull(out.get());
    }
}
