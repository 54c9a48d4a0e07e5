package app.photo.effect;

import android.graphics.Bitmap;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import app.state.AppPaths;
import params.BlurParams;

/**
 * Film grain for the details tool: a grey noise texture (mid-grey = no change) written once per
 * amount, size and roughness, which PhotoEffectApplier overlays on the photo.
 */
public class MakeupSaver {

    public static String getMakeupPath(BlurParams params) {
        return new File(AppPaths.tempDir, "grain_" + params.getParam(1, 22) + "_" + params.getParam(1, 23)
                + "_" + params.getParam(1, 24) + ".png").getPath();
    }

    /**
     * Amount (type 22) sets how far the grain strays from mid-grey, size (23) how coarse it is once
     * stretched over the photo, roughness (24) how much of the raw noise is kept against its
     * smoothed copy. The same values always give the same texture.
     */
    public static void save(int faceCount, APLMakeupAppProvide.APLResContentProvider provider, BlurParams params) {
        File file = new File(getMakeupPath(params));
        if (file.exists()) {
            return;
        }
        int amount = params.getParam(1, 22);
        int size = params.getParam(1, 23);
        float roughness = params.getParam(1, 24) / 100f;
        int side = Math.max(64, (int) (1024 / (1 + size / 20f)));
        float[] noise = new float[side * side];
        Random random = new Random(side * 31L + amount);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = random.nextFloat() - 0.5f;
        }
        int[] pixels = new int[noise.length];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                float smooth = (noise[y * side + x] + noise[y * side + (x + 1) % side]
                        + noise[((y + 1) % side) * side + x] + noise[((y + 1) % side) * side + (x + 1) % side]) / 4f;
                float value = smooth + (noise[y * side + x] - smooth) * roughness;
                int grey = Math.max(0, Math.min(255, Math.round(128 + value * 255 * amount / 100f)));
                pixels[y * side + x] = 0xff000000 | grey << 16 | grey << 8 | grey;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file.delete();
        } finally {
            bitmap.recycle();
        }
    }
}
