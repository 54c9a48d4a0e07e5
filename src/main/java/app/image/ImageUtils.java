/*
 * Static helpers for image-editing screens. They read EXIF orientation, crop and compare geometry,
 * and extract zip archives into a directory. They convert colors and dates to and from strings,
 * look up MediaStore file paths, gate features on stored AI points or subscription state, and
 * shrink TextView text to a line limit. The class keeps no fields of its own. Text fitting runs in
 * two steps: shrinkTextToFit finds the views that overflow, then applyTextSize searches for one
 * size that suits all of them.
 */
package app.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.Logger;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import dalvik.system.ZipPathValidator;

import app.decoration.SpacingItemDecoration;
import app.permission.SubscriptionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ImageUtils {

    /**
     * Returns the rotation in degrees (0, 90, 180 or 270) from the file's EXIF orientation; an
     * unreadable file or any mirrored orientation gives 0.
     */
    public static int readPictureDegree(String path) {
        int degree;
        try {
            degree = orientationToDegree(new ExifInterface(path));
        } catch (IOException e) {
            Logger.logError("SystemUtils", "readPictureDegree e=" + e.getMessage());
            degree = 0;
        }
        Logger.logWarn("dev", "readPictureDegree: degree=" + degree);
        return degree;
    }

    public static String stripImageExtension(String fileName) {
        // Removes only a trailing ".jpg", ".png" or ".ini", matched case-sensitively: "a.png"
        // gives "a", while "a.PNG" comes back whole. Null or empty input gives "".
        if (TextUtils.isEmpty(fileName)) return "";
        if (fileName.endsWith(".jpg")) return fileName.substring(0, fileName.indexOf(".jpg"));
        if (fileName.endsWith(".png")) return fileName.substring(0, fileName.indexOf(".png"));
        if (fileName.endsWith(".ini")) return fileName.substring(0, fileName.indexOf(".ini"));
        return fileName;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are ignored, so repeat calls on one bitmap do nothing
        // after the first.
        if (bitmap == null || bitmap.isRecycled()) return;
        bitmap.recycle();
    }

    public static void scanMediaFile(Context context, String fileName) {
        File file = new File(fileName);
        // Broadcasts a scan request so the media store indexes the file and galleries can list it.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanFileIntent);
    }

    public static int parseColor(String colorStr) {
        // Null, empty or '#'-less input gives Color.TRANSPARENT instead of an error.
        if (TextUtils.isEmpty(colorStr) || colorStr.charAt(0) != '#') return Color.TRANSPARENT;
        long color = Long.parseLong(colorStr.substring(1), 16);
        // Only the "#RRGGBB" and "#AARRGGBB" lengths are accepted; other lengths throw. The int
        // cast keeps the low 32 bits, so "#80FF0000" becomes the ARGB value 0x80FF0000.
        if (colorStr.length() != 7 && colorStr.length() != 9) {
            throw new IllegalArgumentException("Unknown color");
        }
        return (int) color;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long timestamp, String format) {
        // Each call builds a new formatter with the default locale and time zone, so the output
        // follows device settings and no formatter is shared.
        return new SimpleDateFormat(format).format(new Date(timestamp));
    }

    /**
     * Extracts every entry under targetDirPath, creating the directory and any parent folders, and
     * overwrites existing files. An I/O error, or an entry that would land outside the target,
     * returns false; files written before that point stay on disk.
     */
    public static boolean unzipFile(String zipFilePath, String targetDirPath) {
        try {
            // Above API 33 the platform checks zip entry names itself. Clearing its callback
            // leaves isInsideDir as the check that decides, and a failure to clear is only logged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                try {
                    ZipPathValidator.clearCallback();
                } catch (Exception e) {
                    Logger.logError("SystemUtils", "clearCallback =" + e.getMessage());
                }
            }
            File dir = new File(targetDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            byte[] buffer = new byte[1048576]; // 1MB
            while (zipEntry != null) {
                if (!zipEntry.isDirectory()) {
                    String entryName = zipEntry.getName();
                    File file = new File(targetDirPath + File.separator + entryName);
                    // An entry such as "../x" resolves outside the target, so the
                    // SecurityException ends extraction and the method returns false.
                    if (!isInsideDir(targetDirPath, file)) {
                        throw new SecurityException();
                    }
                    if (!file.exists()) {
                        // Parent folders are created here because an archive may list a file
                        // without, or before, its directory entry.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                    int numRead = 0;
                    // read returns -1 at the end of the current entry, so this loop copies one
                    // entry's bytes at a time through the shared 1 MB buffer.
                    while ((numRead = zipInputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, numRead);
                    }
                    }
                } else {
                    String entryName = zipEntry.getName();
                    // Directory entry names end in '/', which is dropped: "assets/" becomes
                    // "assets".
                    String dirName = entryName.substring(0, entryName.length() - 1);
                    File entryDir = new File(targetDirPath + File.separator + dirName);
                    if (!isInsideDir(targetDirPath, entryDir)) {
                        throw new SecurityException();
                    }
                    entryDir.mkdirs();
                }
                zipEntry = zipInputStream.getNextEntry();
            }
            }
            return true;
        } catch (IOException e) {
            Logger.logError("SystemUtils", "unzipFile e=" + e.getMessage());
            return false;
        } catch (SecurityException e) {
            Logger.logError("SystemUtils", "unzipFile e2=" + e.getMessage());
            return false;
        }
    }

    /**
     * Canonical paths remove ".", ".." and symbolic links before the comparison. The trailing
     * separator in the prefix stops a sibling such as "/data/outX" from passing for "/data/out".
     * An IOException while resolving propagates, and unzipFile turns it into false.
     */
    private static boolean isInsideDir(String dirPath, File file) throws IOException {
        String basePath = new File(dirPath + File.separator).getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    public static void applyDefaultSpacing(SmoothRecyclerView recyclerView) {
        applySpacing(recyclerView, 6);
    }

    public static void applySpacing(SmoothRecyclerView recyclerView, int dp) {
        // Converts dp to pixels, truncating, and passes that one pixel value both to the
        // decoration and to its first- and last-item settings.
        int px = (int) DensityUtils.dpToPx(dp);
        SpacingItemDecoration decoration = new SpacingItemDecoration(px, 0, 0, 0);
        decoration.setFirstItemSpacing(true, px);
        decoration.setLastItemSpacing(true, px);
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Produces lowercase "#rrggbb", dropping alpha and padding each channel to two digits; for
     * example, 0xFF0A0B0C gives "#0a0b0c".
     */
    public static String colorToHex(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        String redHex = Integer.toHexString(red);
        if (redHex.length() == 1) {
            redHex = "0" + redHex;
        }

        String blueHex = Integer.toHexString(blue);
        if (blueHex.length() == 1) {
            blueHex = "0" + blueHex;
        }

        String greenHex = Integer.toHexString(green);
        if (greenHex.length() == 1) {
            greenHex = "0" + greenHex;
        }


        StringBuilder builder = new StringBuilder();
        builder.append("#").append(redHex).append(greenHex).append(blueHex);
        return builder.toString();
    }


    /**
     * Maps only the three pure rotations; normal, undefined and mirrored orientations all return
     * 0.
     */
    private static int orientationToDegree(ExifInterface orientation) {
        int degree = orientation.getAttributeInt(
                "Orientation",
                ExifInterface.ORIENTATION_NORMAL
        );

        switch (degree) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;

            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;

            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;

            default:
                return 0;
        }
    }


    /**
     * Returns the largest rectangle with the target's aspect ratio, centered in src, in
     * coordinates from 0 (src.left and src.top are not added); a null src gives null. Example: src
     * 400x200 with target 100x100 gives ratios 4 and 2, so the width is cut to 100 * 2 = 200,
     * giving (100, 0, 300, 200).
     */
    public static Rect centerCropRect(int targetWidth, int targetHeight, Rect src) {
        if (src == null) return null;
        int srcWidth = src.width();
        int srcHeight = src.height();
        float sourceRatio = srcWidth * 1.0f / targetWidth;
        float targetRatio = srcHeight * 1.0f / targetHeight;
        if (sourceRatio > targetRatio) {
            float newScaledWidth = targetWidth * targetRatio;
            return new Rect((int) ((srcWidth - newScaledWidth) / 2f), 0, Math.round((srcWidth + newScaledWidth) / 2f), srcHeight);
        }

        // Otherwise the height is cut: src 200x400 with target 100x100 gives a height of 2 * 100 =
        // 200 and the rect (0, 100, 200, 300).
        float scaledHeight = sourceRatio * targetHeight;
        return new Rect(0, (int) ((srcHeight - scaledHeight) / 2f), srcWidth, Math.round((srcHeight + scaledHeight) / 2f));
    }

    public static long hashString(String s
    ) {
        // Hashes the bytes in the default charset; the int result is widened to long, and null or
        // empty input gives 0.
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        return Arrays.hashCode(s
                .getBytes());
    }

    /**
     * Returns the raw EXIF orientation code, not degrees: 1 (normal) when the tag is missing or
     * the file can't be read, or a code such as 6 for a 90-degree rotation.
     */
    public static int getImageOrientation(String imagePath) {
        int degree = 1;
        try {
            //使用ExifInterface来查询图片针对不同的旋转角度进行的旋转值
            ExifInterface exif = new ExifInterface(imagePath);
            degree = exif.getAttributeInt(
                    "Orientation",
                    ExifInterface.ORIENTATION_NORMAL
            );
        } catch (IOException e) {
            Logger.logError("SystemUtils", "getImageOrientationByExif e=" + e.getMessage());
        }
        Logger.logWarn("dev", "getImageOrientationByExif: degree=" + degree);
        return degree;
    }

    /**
     * Takes the URI's last path segment as a MediaStore image ID and reads that row's file path; a
     * URI ending in "/42" queries _ID 42. A URI with no path, or a null cursor, gives null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        String uriPath = uri.getPath();
        if (uriPath == null) {
            return null;
        }
        String id = uriPath.substring(uriPath.lastIndexOf("/") + 1);
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Media._ID + " = ?",
                new String[]{id},
                null);
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // No row for the ID gives null, as a missing path does.
        String imgPath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        cursor.close();
        return imgPath;
    }

    /**
     * The two arrays are parallel: the trimmed source is matched in fromArrayId, and the entry at
     * the same index in toArrayId is returned. Arrays of different lengths, or no match, return
     * source unchanged and untrimmed.
     */
    public static String localizeString(Context context, String source, int fromArrayId, int toArrayId) {
        String[] fromLabels = context.getResources().getStringArray(fromArrayId);
        String[] toLabels = context.getResources().getStringArray(toArrayId);
        if (fromLabels.length != toLabels.length) {
            return source;
        }
        for (int i = 0; i < fromLabels.length; i++) {
            if (source.trim().equals(fromLabels[i])) {
                return toLabels[i];
            }
        }
        return source;
    }

    /**
     * Removes all numbers, trims the rest and strips its commas, then puts it before "%s" when it
     * starts source and after "%s" otherwise. "Save 30" gives "Save%s", "30 left" gives "%sleft",
     * and text with no number gives "%s".
     */
    public static String buildFormatPattern(String source) {
        Matcher matcher = Pattern.compile("(\\d+\\.\\d+)|(\\d+)").matcher(source);
        return matcher.find() ? source.indexOf(matcher.replaceAll("").trim().replace(",", "")) == 0 ? matcher.replaceAll("").trim().replace(",", "") + "%s" : "%s" + matcher.replaceAll("").trim().replace(",", "") : "%s";
    }

    /**
     * Writes one "x,y\r\n" line per pair, truncated to ints: {1.9, 2.2, 3, 4} gives
     * "1,2\r\n3,4\r\n". An odd trailing value is ignored.
     */
    public static byte[] pointsToBytes(float[] points) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < points.length / 2; i++) {
            sb.append((int) points[i * 2]).append(",").append((int) points[(i * 2) + 1]).append("\r\n");
        }
        return sb.toString().getBytes();
    }

    private static int countLines(TextView view, float size) {
        // Measures at the view's content width (its width minus left and right padding) with its
        // own line spacing, so only the text size differs from the view.
        return measureLineCount(view.getText(), view.getPaint(), (view.getWidth() - view.getPaddingLeft()) - view.getPaddingRight(), size, view.getLineSpacingExtra(), view.getLineSpacingMultiplier());
    }

    private static int measureLineCount(CharSequence text, TextPaint paint, int width, float size, float spacingAdd, float spacingMult) {
        // A negative width, which padding on an unmeasured zero-width view can produce, counts as
        // one line.
        if (width < 0) return 1;
        // Copies the paint so trial sizes never alter the view's own paint.
        TextPaint measurePaint = new TextPaint(paint);
        measurePaint.setTextSize(size);
        StaticLayout build = StaticLayout.Builder.obtain(text, 0, text.length(), measurePaint, width).setAlignment(Layout.Alignment.ALIGN_NORMAL).setIncludePad(true).setLineSpacing((float) spacingAdd, (float) spacingMult).
                build();
        int lineCount = build.getLineCount();
        return lineCount;

    }

    public static void openAppSettings(Context context) {

        Intent intent = new Intent();
        // NEW_TASK lets a non-Activity context, such as the application, start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static boolean isAiPointsSufficient(Integer pointsNeeded) {
        // null or -1 always passes; 1 passes when stored points are above zero; 0 passes only when
        // they are zero or below; any other value fails.
        if (pointsNeeded == null || pointsNeeded == -1) return true;
        if (pointsNeeded == 1 && AppPrefs.getAiPointsValue() > 0) return true;
        return pointsNeeded == 0 && AppPrefs.getAiPointsValue() <= 0;
    }

    public static boolean isNightMode(Context context) {
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        }
        return false;
    }

    public static boolean matrixChanged(Matrix m1, Matrix m2) {


        float[] matrixValues = new float[9];
        float[] otherMatrixValues = new float[9];
        m1.getValues(matrixValues);
        m2.getValues(otherMatrixValues);

        // Exact float equality on all nine values; the first difference, however small, returns
        // true.
        for (int i = 0; i < matrixValues.length; i++) {
            if (matrixValues[i] != otherMatrixValues[i]) {
                return true;
            }
        }
        return false;
    }

    public static boolean rectChanged(RectF rect1, RectF rect2) {
        return rect1.left != rect2.left ||
                rect1.top != rect2.top ||
                rect1.right != rect2.right ||
                rect1.bottom != rect2.bottom;

    }

    public static boolean isExpired(long l) {
        // Only a time strictly earlier than now counts as expired.
        return l < System.currentTimeMillis();
    }


    /**
     * True when EXIF turns the image by 90 or 270 degrees, including the transpose and transverse
     * cases, so width and height must be swapped. Unreadable files and axis-keeping flips give
     * false.
     */
    public static boolean needsDimensionSwap(String imgPath) {
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(imgPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            Logger.logError("SystemUtils", "isNeedChangeWidthHeight e=" + e.getMessage());
        }

        Logger.logWarn("dev", "getDegreeByExif: degree=" + degree);
        return degree % 180 != 0;
    }



    public static boolean isAspectMatching(String string, int width, int height) {
        int[] bounds = BitmapUtil.readImageSize(string);
        // Treats the bounds as width then height; a zero in either gives false.
        if (bounds[0]== 0||bounds[1] == 0) return false;
        float aspect = width * 1.0f / height;
        float aspect1 = bounds[0] * 1.0f / bounds[1];
        // Ratios within 0.01 match: 1920x1080 and 1280x720 both give about 1.778.
        if (Math.abs(aspect - aspect1)> 0.01f) return false;
        return true;
    }

    public static boolean isWithinRange(long startTimestamp, long endTimestamp) {
        long currentTimestamp = System.currentTimeMillis();
        // Inclusive at both ends.
        return startTimestamp <= currentTimestamp && endTimestamp >= currentTimestamp;
    }

    public static boolean canUseFeature(Context context, int requiredPoints) {
        // Same rule shape as isAiPointsSufficient, but keyed on subscription: -1 passes, 1 needs
        // an active subscription, 0 needs none, and any other value fails.
        if (requiredPoints == -1) return true;
        if (requiredPoints == 1 && SubscriptionManager.INSTANCE.isSubscribing(context)) return true;
        return requiredPoints == 0 && !SubscriptionManager.INSTANCE.isSubscribing(context);
    }

    /**
     * Must run after layout, because TextView.getLineCount reports 0 before a layout exists and
     * then nothing would shrink. A null or empty id list, or maxLines below 1, does nothing.
     */
    public static void shrinkTextToFit(Activity activity, int[] viewIds, int maxLines) {
        if (viewIds == null || viewIds.length == 0 || maxLines < 1) {
            return;
        }

        List<TextView> overflowingViews = new ArrayList<>();

        TextView[] textViews = new TextView[viewIds.length];

        // 第一轮检测
        for (int i = 0; i < viewIds.length; i++) {
            View v = activity.findViewById(viewIds[i]);
            // An id that is not found, or is not a TextView, leaves a null slot that applyTextSize
            // skips.
            if (v instanceof TextView) {
                textViews[i] = (TextView) v;
                if (textViews[i].getLineCount() > maxLines) {
                    overflowingViews.add(textViews[i]);
                }
            }
        }

        // 计算统一缩小字号
        applyTextSize(textViews, overflowingViews, maxLines);
    }

    /**
     * Lowers each overflowing view in 2 px steps from the first overflowing view's size, never
     * below 8 px, and keeps the smallest size reached; every found view then gets that size. With
     * 30 px and maxLines 2, views fitting at 24 px and at 26 px both end at 24 px.
     */
    private static void applyTextSize(TextView[] textViews, List<TextView> overflowingViews, int maxLines) {
        if (overflowingViews.isEmpty()) {
            return;
        }

        float originalSize = overflowingViews.get(0).getTextSize();
        float finalSize = originalSize;
        float minTextSize = 8f; // 最小字号下限（px）
        for (int i = 0; i < overflowingViews.size(); i++) {
            TextView tv = overflowingViews.get(i);
            // 从原始字号开始逐步缩小，直到 lineCount <= maxLines
            float testSize = originalSize - 2f;
            testSize = Math.max(testSize, minTextSize);
            int lines = countLines(tv, testSize);
            // Stops at the 8 px floor even if the text still overflows, so the loop always ends.
            while (lines > maxLines && testSize > minTextSize) {
                testSize -= 2f;
                testSize = Math.max(testSize, minTextSize);
                lines = countLines(tv, testSize);
            }

            if (finalSize > testSize) {
                finalSize = testSize;
            }
        }

        for (TextView tv : textViews) {
            if (tv != null) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
            }
        }
    }

    public static String currentTimestamp() {
        // Fourteen digits, year through second, in local time.
        return formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss");
    }
}
