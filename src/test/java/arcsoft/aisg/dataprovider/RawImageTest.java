/*
 * Checks how RawImage.readGeneralFile sizes a decoded PNG against a requested box under two read
 * fit modes. Each test writes a blank ARGB PNG with odd sides into a temporary folder, reads it as
 * YUYV into a 300 x 300 box, and compares the resulting width and height. The fit mode is static
 * state, so an @After step resets it to FIT_MODE_FORPERFECT365 after every test.
 */
package arcsoft.aisg.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** How a picked photo is sized when it is read into the engine (EditActivity reads into 2000 x 2000). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class RawImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restoreFitMode() {
        // The fit mode lives on RawImage itself, not on an instance. Without this reset, a test
        // that switches to FIT_MODE_FORCOMMON would change the sizes that later tests see.
        RawImage.setNewReadFitMode(RawImage.RawReadFitMode.FIT_MODE_FORPERFECT365);
    }

    /**
     * Every call creates a file with the same name. TemporaryFolder.newFile throws if that file
     * already exists, so a test can call this only once.
     */
    private String png(int width, int height) throws Exception {
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is left empty; only its width and height matter to these tests.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void aLargerPhotoIsFittedInsideTheBoxWithEvenSides() throws Exception {
        RawImage image = new RawImage();
        // Scaling 601 x 401 to fit inside 300 x 300 gives 300 x about 200.1. The assertions expect
        // both sides to end on even numbers, 300 x 200.
        assertTrue(image.readGeneralFile(png(601, 401), RawImage.IMAGE_DATA_FMT_YUYV, 300, 300));
        assertEquals(300, image.imageWidth());
        assertEquals(200, image.imageHeight());
    }

    @Test
    public void theCommonFitShrinksOnlyByWholeFactors() throws Exception {
        RawImage.setNewReadFitMode(RawImage.RawReadFitMode.FIT_MODE_FORCOMMON);
        RawImage image = new RawImage();
        assertTrue(image.readGeneralFile(png(601, 401), RawImage.IMAGE_DATA_FMT_YUYV, 300, 300));
        // With the common fit, the test expects 600 x 400. That is the source with each side cut
        // down to an even number, with no scaling toward the 300 x 300 box.
        assertEquals(600, image.imageWidth());
        assertEquals(400, image.imageHeight());
    }
}
