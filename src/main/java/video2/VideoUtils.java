/*
 * Static helpers with no shared state, used around video work: zip extraction into a folder with
 * per-entry path checks, duration text formatting, bitmap and matrix geometry, metadata reads
 * through MediaMetadataRetriever, and small window, settings and media-scanner calls. Each
 * metadata reader creates its own retriever, releases it, and returns a default (0, or 30 fps)
 * when reading or parsing fails. unzip checks every entry with isWithinFolder before writing it.
 * The three duration formatters share twoDigits for zero padding. createVideoInfo builds on
 * getVideoInfo, and getCurrentTimestamp on formatDate.
 */
package video2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Size;
import android.view.WindowManager;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.Logger;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import dalvik.system.ZipPathValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import media.MediaFileInfo;
import app.decoration.SpacingItemDecoration;

public class VideoUtils {

    /**
     * Extracts every entry of the archive under destFolder, creating folders as needed, and
     * returns true only when all entries were written. An IOException or an entry path that leaves
     * destFolder ends the loop and returns false. Files extracted before the failure stay on disk.
     */
    public static boolean unzip(String zipFilePath, String destFolder) {
        try {
            // Above API 33 the platform zip path validator is cleared; paths are checked below instead
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                try {
                    ZipPathValidator.clearCallback();
                } catch (Exception e) {
                    Logger.logError("SystemUtils", "clearCallback =" + e.getMessage());
                }
            }
            File file = new File(destFolder);
            if (!file.exists()) {
                file.mkdirs();
            }

            try (FileInputStream fis = new FileInputStream(zipFilePath);
                 ZipInputStream zis = new ZipInputStream(fis)) {
            ZipEntry ze = zis.getNextEntry();
            // One 1 MiB buffer is reused for every entry instead of being allocated per file.
            byte data[] = new byte[1024 * 1024];
            while (ze != null) {
                if (!ze.isDirectory()) {
                    String fileName = ze.getName();
                    String unzipFilePath = destFolder + File.separator + fileName;
                    File unzipFile = new File(unzipFilePath);
                    //校验一下文件路径
                    if (!isWithinFolder(destFolder, unzipFile)) {
                        throw new SecurityException();
                    }
                    // Parent folders are created because an archive may list a file before its
                    // directory entry, or omit that entry. An existing file is not deleted; the
                    // FileOutputStream below truncates it and overwrites it.
                    if (!unzipFile.exists()) {
                        unzipFile.getParentFile().mkdirs();
                        unzipFile.createNewFile();
                    }
                    try (FileOutputStream fos = new FileOutputStream(unzipFile)) {
                    int count = -1;
                    // ZipInputStream.read stops at the end of the current entry, so this loop
                    // copies exactly one entry's bytes.
                    while ((count = zis.read(data)) > 0) {
                        fos.write(data, 0, count);
                    }
                    }
                } else {
                    String fileName = ze.getName();
                    // Directory entry names end with '/', and that last character is dropped
                    // before the path is built.
                    fileName = fileName.substring(0, fileName.length() - 1);
                    File unzipDir = new File(destFolder + File.separator + fileName);
                    //校验一下文件路径
                    if (!isWithinFolder(destFolder, unzipDir)) {
                        throw new SecurityException();
                    }
                    unzipDir.mkdirs();
                }
                ze = zis.getNextEntry();
            }
            }
            return true;
        } catch (IOException ee) {
            Logger.logError("SystemUtils", "unzipFile ee=" + ee.getMessage());
            return false;
        } catch (SecurityException ee1) {
            Logger.logError("SystemUtils", "unzipFile ee1=" + ee1.getMessage());
            return false;
        }
    }

    /**
     * Canonical paths resolve "..", "." and symlinks. For folder "/data/out", the entry "../x"
     * resolves to "/data/x" and is rejected. Appending the separator before the prefix test keeps
     * "/data/out2/x" from matching "/data/out".
     */
    private static boolean isWithinFolder(String folder, File file) throws IOException {
        String base = new File(folder + File.separator).getCanonicalPath();
        String path = file.getCanonicalPath();
        if (path.equals(base)) {
            return true;
        }
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return path.startsWith(base);
    }

    public static void setDefaultRecyclerSpacing(SmoothRecyclerView list) {
        setRecyclerSpacing(list, 6);
    }

    /**
     * 设置recyclerView 边框
     *
     * @param list
     * @param padding dp 为单位
     */
    public static void setRecyclerSpacing(SmoothRecyclerView list, int padding) {
        final int itemSpacingDp = padding;
        // Spacing is given in dp and converted to pixels once, so the same pixel value is used for
        // every edge set below.
        int itemSpacingPx = (int) DensityUtils.dpToPx(itemSpacingDp);

        // The pixel value goes to the first constructor argument, with zeros for the other three,
        // and first-item and last-item spacing use the same value. Each call adds another
        // decoration to the list instead of replacing an existing one.
        SpacingItemDecoration top = new SpacingItemDecoration(itemSpacingPx, 0, 0, 0);
        top.setFirstItemSpacing(true, itemSpacingPx);
        top.setLastItemSpacing(true, itemSpacingPx);

        list.addItemDecoration(top);
    }

    /**
     * 把时间戳 格式化成00:00:00类型
     */
    public static String formatDuration(long timestamp) {
        // Milliseconds become whole seconds, and anything under one second shows as "00:00".
        // Example: 3725000 ms gives 3725 s and 62 minutes, so the hour branch runs: hour 1, minute
        // 2, second 3725-3600-120 = 5, giving "01:02:05". 125000 ms gives "02:05". From 100 hours
        // on, the text stays at "99:59:59".
        int seconds = (int) timestamp / 1000;
        if (seconds <= 0) {
            return "00:00";
        }
        int minute = seconds / 60;
        if (minute < 60) {
            int second = seconds % 60;
            return twoDigits(minute) + ":" + twoDigits(second);
        } else {
            int hour = minute / 60;
            if (hour <= 99) {
                minute = minute % 60;
                int second = seconds - hour * 3600 - minute * 60;
                return twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
            } else {
                return "99:59:59";
            }
        }
    }

    /**
     * 把时间戳 格式化成00:00:00类型
     * 格式为 00:00.0
     */
    public static String formatDurationWithTenths(long timestamp) {
        int seconds = (int) timestamp / 1000;
        // sss is the single tenths digit. Example: 65430 ms gives 65 s and (65430-65000)/100 = 4,
        // so the result is "01:05.4". The capped "99:59:59" result has no tenths part.
        int sss = (int) (timestamp - seconds * 1000) / 100;

        if (seconds <= 0) {
            return "00:00." + sss;
        }
        int minute = seconds / 60;
        if (minute < 60) {
            int second = seconds % 60;
            return twoDigits(minute) + ":" + twoDigits(second) + "." + sss;
        } else {
            int hour = minute / 60;
            if (hour <= 99) {
                minute = minute % 60;
                int second = seconds - hour * 3600 - minute * 60;
                return twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second) + "." + sss;
            } else {
                return "99:59:59";
            }
        }
    }


    /**
     * 把时间戳 格式化成00:00:00类型
     * 格式 00:00.毫秒数
     */
    public static String formatDurationMillis(long timestamp) {
        // Milliseconds are always three digits. Example: 61007 ms gives "007" and 61 s, so the
        // result is "01:01.007". The check on the raw timestamp sends any value under one second
        // to "00:00.xxx".
        String sss = String.format(Locale.US, "%03d", (int) timestamp % (1000));
        int seconds = (int) timestamp / 1000;

        if (timestamp < 1000L) {
            return "00:00." + sss;
        }
        int minute = seconds / 60;
        if (minute < 60) {
            int second = seconds % 60;
            return twoDigits(minute) + ":" + twoDigits(second) + "." + sss;
        } else {
            int hour = minute / 60;
            if (hour <= 99) {
                minute = minute % 60;
                int second = seconds - hour * 3600 - minute * 60;
                return twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second) + "." + sss;
            } else {
                return "99:59:59";
            }
        }
    }

    /**
     * Only 0 to 9 get a leading zero. Larger and negative values are printed as they are, so hours
     * stay at two digits only because callers cap them at 99.
     */
    private static String twoDigits(int value) {
        if (value >= 0 && value < 10) {
            return "0" + value;
        }
        return value + "";
    }

    /**
     * Returns null when the asset cannot be opened. BitmapFactory also returns null when the
     * stream cannot be decoded, so callers must check for null either way.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String sourceFile) {
        AssetManager am = context.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = am.open(sourceFile);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            Logger.logError("SystemUtils", "getBitmapFromAssetsFile ee=" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Taking the smaller ratio makes the scaled source fit inside the target box. Example:
     * 1920x1080 into 1080x1080 gives min(0.5625, 1.0) = 0.5625.
     */
    public static float computeScaleFactor(int width, int height, int newWidth, int newHeight) {
        float scaleWidth = newWidth * 1.0f / width;
        float scaleHeight = newHeight * 1.0f / height;
        return Math.min(scaleWidth, scaleHeight);
    }

    /**
     * Returns the centered region of the source, in source pixels, that fills the target aspect
     * ratio. The larger ratio is used, so one dimension is cut. Example: 1920x1080 into 1080x1080
     * gives scale 1.0 and a 1080x1080 region; scaleWidth is smaller, so x = (1920-1080)/2 = 420,
     * giving Rect(420, 0, 1500, 1080).
     */
    public static Rect computeCenterCropRect(int width, int height, int newWidth, int newHeight) {
        float scaleWidth = newWidth * 1.0f / width;
        float scaleHeight = newHeight * 1.0f / height;
        float scale = Math.max(scaleWidth, scaleHeight);
        int showWidth = (int) (newWidth / scale);
        int showHeight = (int) (newHeight / scale);
        int x = 0;
        int y = 0;
        if (scaleWidth < scaleHeight) {
            x = (width - showWidth) / 2;
        } else {
            y = (height - showHeight) / 2;
        }
        return new Rect(x, y, x + showWidth, y + showHeight);
    }

    /**
     * Shrinks one side so width/height matches aspectRatio, keeping the other side. Example:
     * 1920x1080 at ratio 1.0 gives 1080x1080. 1080x1920 at ratio 16/9 keeps the width and sets
     * height to round(1080/1.777...) = 608.
     */
    public static Size computeFitSize(int width, int height, float aspectRatio) {
        float curRatio = width * 1.0f / height;
        int fitWidth = width;
        int fitHeight = height;
        if (curRatio > aspectRatio) {
            fitWidth = Math.round(height * aspectRatio);
        } else {
            fitHeight = Math.round(width / aspectRatio);
        }
        return new Size(fitWidth, fitHeight);
    }

    public static MediaFileInfo createVideoInfo(String path) {
        // The name is the text after the last '/'. With no '/', lastIndexOf gives -1 and the whole
        // path is used. The name fills both of the first two constructor arguments, and the
        // current time is used for the time value.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        MediaFileInfo mediaInfo = getVideoInfo(path);
        MediaFileInfo folderInfo = new MediaFileInfo(
                fileName,
                fileName,
                System.currentTimeMillis(),
                mediaInfo.getDuration(),
                path,
                mediaInfo.getWidth(),
                mediaInfo.getHeight());
        return folderInfo;
    }

    /**
     * Multiplies the scale, skew and translation values (indices 0 to 5) by scale and leaves the
     * perspective row (6 to 8) unchanged. With an affine input this equals postScale(scale, scale)
     * about the origin. The input matrix is not modified; a new Matrix is returned.
     */
    public static Matrix scaleMatrix(Matrix matrix, float scale) {
        float[] a = new float[9];
        float[] b = new float[9];
        matrix.getValues(a);
        matrix.getValues(b);
        b[1] = a[1] * scale;
        b[3] = a[3] * scale;
        b[0] = a[0] * scale;
        b[4] = a[4] * scale;
        b[2] = a[2] * scale;
        b[5] = a[5] * scale;

        Matrix m = new Matrix();
        m.setValues(b);
        return m;
    }

    /**
     * Returns the METADATA_KEY_DURATION value in milliseconds. It is 0 when the key is missing,
     * cannot be parsed, or the source cannot be opened. The retriever is released on both paths.
     */
    public static int getVideoDuration(String filePath) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr != null) {
                try {
                    duration = Integer.parseInt(durationStr);
                } catch (NumberFormatException ee) {
                    Logger.logError("SystemUtils", "getVideoDuration ee=" + ee.getMessage());
                }
            }
            retriever.release();
        } catch (Exception ee2) {
            Logger.logError("SystemUtils", "getVideoDuration ee2=" + ee2.getMessage());
            releaseQuietly(retriever);
        }
        return duration;
    }

    /**
     * Computes frames per second from frame count and duration, rounded up, and defaults to 30
     * when either value is missing or fails to parse. Example: 299 frames over 10000 ms gives
     * 29.9, which becomes 30. The retriever is released before parsing because only the two
     * strings are needed afterwards.
     */
    public static int getVideoFps(String videoPath) {
        int fps = 30;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String frameRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            retriever.release();

            if (duration != null && frameRate != null) {
                try {
                    long durationMs = Long.parseLong(duration);
                    int frayCount = Integer.parseInt(frameRate);
                    float fpsFloat = (frayCount*1000f) / durationMs;
                    fps = (int) Math.ceil(fpsFloat);
                } catch (NumberFormatException ee) {
                    Logger.logError("SystemUtils", "getVideoFps ee=" + ee.getMessage());
                }
            }
        } catch (Exception ee2) {
            Logger.logError("SystemUtils", "getVideoFps ee2=" + ee2.getMessage());
            releaseQuietly(retriever);
        }
        return fps;
    }

    /**
     * Each value is parsed on its own and stays 0 if its key is missing or bad. The parsed video
     * width goes into orientation and the height into degrees, and both are passed to the
     * MediaFileInfo constructor in that order, followed by the duration.
     */
    public static MediaFileInfo getVideoInfo(String filePath) {
        int orientation = 0;
        int degrees = 0;
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (durationStr != null) {
                try {
                    duration = Long.parseLong(durationStr);
                } catch (NumberFormatException ee) {
                    Logger.logError("SystemUtils", "getVideoInfo ee1=" + ee.getMessage());
                }
            }
            if (widthStr != null) {
                try {
                    orientation = Integer.parseInt(widthStr);
                } catch (NumberFormatException ee) {
                    Logger.logError("SystemUtils", "getVideoInfo ee2=" + ee.getMessage());
                }
            }
            if (heightStr != null) {
                try {
                    degrees = Integer.parseInt(heightStr);
                } catch (NumberFormatException ee) {
                    Logger.logError("SystemUtils", "getVideoInfo ee3=" + ee.getMessage());
                }
            }
            retriever.release();
        } catch (Exception ee2) {
            Logger.logError("SystemUtils", "getVideoInfo ee4=" + ee2.getMessage());
            releaseQuietly(retriever);
        }
        return new MediaFileInfo(orientation, degrees, duration);
    }


    /**
     * Reads METADATA_KEY_VIDEO_ROTATION as degrees, returning 0 when the key is absent,
     * unparseable or the file cannot be opened.
     */
    public static int getVideoOrientation(String filePath) {
        int degrees = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (orientation != null) {
                try {
                    degrees = Integer.parseInt(orientation);
                } catch (NumberFormatException ee) {
                    Logger.logError("SystemUtils", "getVideoOrientation ee=" + ee.getMessage());
                }
            }
            retriever.release();
        } catch (Exception ee2) {
            Logger.logError("SystemUtils", "getVideoOrientation ee2=" + ee2.getMessage());
            releaseQuietly(retriever);
        }
        return degrees;
    }

    /**
     * Sizes and places a watermark in the bottom-left corner, scaled to the destination width, and
     * returns null for a missing or recycled bitmap. Width is 3% of destWidth, and height keeps
     * the bitmap's ratio. The left margin is 2% and the bottom gap 4%, both of destWidth. Example:
     * destWidth 1000, destHeight 1800 and a 200x100 bitmap give width 30 and height 15, so top =
     * 1800-15-40 = 1745 and the result is Rect(20, 1745, 50, 1760).
     */
    public static Rect computeWatermarkRect(Bitmap watermarkBmp, int destWidth, int destHeight) {
        if (watermarkBmp == null || watermarkBmp.isRecycled()) {
            return null;
        }
        int watermarkW = watermarkBmp.getWidth();
        int watermarkH = watermarkBmp.getHeight();
        int wraterMarkSize = (int) (destWidth * 30f / 1000);
        // keep ratio
        int watermarkDstW = wraterMarkSize;
        int watermarkDstH = watermarkDstW * watermarkH / watermarkW;
        // margin
        int margin = (int) (destWidth * 20f / 1000);
        int left = margin;
        int top = destHeight - watermarkDstH - (int) (destWidth * 40f / 1000);
        return new Rect(left, top, left + watermarkDstW, top + watermarkDstH);
    }

    public static void openAppSettings(Context context) {
        Intent mIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when the context is not an
        // Activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(mIntent);
    }

    public static boolean isDarkMode(Context context) {
        // Only the night bits of uiMode are compared, so the NO and UNDEFINED night modes both
        // return false.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Compares all nine values with exact float equality, so even a tiny rounding difference
     * counts as different.
     */
    public static boolean isMatrixDifferent(Matrix matrixA, Matrix matrixB) {
        float[] v1 = new float[9];
        float[] v2 = new float[9];
        matrixA.getValues(v1);
        matrixB.getValues(v2);
        for (int i = 0; i < 9; i++) {
            if (v1[i] != v2[i]) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAudioTrack(String filePath) {
        boolean hasAudio = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String audioStatus = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            // The retriever reports "yes" when an audio track exists. A null value or any other
            // value is treated as no audio.
            if (audioStatus != null && audioStatus.equals("yes")) {
                hasAudio = true;
            }
            retriever.release();
        } catch (Exception e) {
            Logger.logError("SystemUtils", "isVideoHasAudioTrack ee=" + e.getMessage());
            releaseQuietly(retriever);
        }
        return hasAudio;
    }

    /**
     * Used only on failure paths, so a second failure while releasing is logged and swallowed
     * rather than thrown.
     */
    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Logger.logError("SystemUtils", "release ee=" + e.getMessage());
        }
    }

    /**
     * The flag is set on the window, so it applies only while this activity's window is shown.
     */
    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Gives a 14-digit year-to-second string in the device's default time zone.
     */
    public static String getCurrentTimestamp() {
        return formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss");
    }

    /**
     * Skips null and already recycled bitmaps, so it can be called more than once on the same
     * bitmap.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void scanMediaFile(Context context, String filePath) {
        File file = new File(filePath);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanIntent);
    }

    /**
     * A new SimpleDateFormat is built on each call because that class is not thread-safe. It uses
     * the default locale and time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long timestamp, String format) {
        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }
}
