/*
 * Builds a small APK that holds only an ini asset, loads it through an AssetManager made from that
 * file, and checks the colours loadRecommendColor parses. Two entries test colour values with and
 * without an alpha byte.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.makeup.IndexedValue;

/** The recommended colour lists read from RecommendColor/<feature>.ini. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aColourWrittenWithFullAlphaKeepsItsRgb() throws Exception {
        File pack = folder.newFile("colours.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("assets/RecommendColor/Tint.ini"));
            // Color1 carries a full alpha byte: 0xFF80C0E0 must give the index 0x80C0E0 and keep
            // its text as written. Color2 has no alpha byte and gives 0x40C060.
            zip.write("[RecommendColor]\nnRecommendColor=2\nColor1=0xFF80C0E0\nColor2=0x40C060\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The entry lives under "assets/" in the zip because that is where an APK-backed
        // AssetManager looks for assets.
        AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(pack.getPath())).build();
        List<IndexedValue> colors = TemplateModel.loadRecommendColor(assets, "Tint");
        assertEquals(2, colors.size());
        assertEquals(0x80C0E0, colors.get(0).getIndex());
        assertEquals("0xFF80C0E0", colors.get(0).getText());
        assertEquals(0x40C060, colors.get(1).getIndex());
    }
}
