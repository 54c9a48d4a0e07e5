/*
 * Builds paths for a template feature's three files, a color jpg, a mask jpg and an .ini, under a
 * fixed download folder beneath AppInfo's files path. stripSuffix turns any of those file names
 * back into the feature name, and hasAllFiles checks that all three files exist on disk.
 */
package app.config;

import android.text.TextUtils;

import app.state.AppInfo;

import java.io.File;

public class TemplatePaths {

    public static String getBaseDir() {
        return AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/manualfp/";
    }

    public static String resolvePath(String relativePath) {
        return getBaseDir() + relativePath;
    }

    public static String colorFileName(String featureName) {
        return featureName + "_color.jpg";
    }

    public static String iniFileName(String featureName) {
        return featureName + ".ini";
    }

    public static String maskFileName(String featureName) {
        return featureName + "_mask.jpg";
    }

    /**
     * "Blush_mask.jpg", "Blush_color.jpg" and "Blush.ini" all give "Blush". Because indexOf finds
     * the first match, "a_mask_mask.jpg" gives "a". Any other name comes back unchanged.
     */
    public static String stripSuffix(String fileName) {
        if (TextUtils.isEmpty(fileName)) return fileName;
        if (fileName.endsWith(".jpg")) {
            String baseName = fileName.substring(0, fileName.indexOf(".jpg"));
            if (baseName.endsWith("_mask")) return baseName.substring(0, baseName.indexOf("_mask"));
            if (baseName.endsWith("_color")) return baseName.substring(0, baseName.indexOf("_color"));
            return baseName;
        }
        if (fileName.endsWith(".ini")) return fileName.substring(0, fileName.indexOf(".ini"));
        return fileName;
    }

    /**
     * An empty or null name counts as complete. For "Blush", Blush_color.jpg, Blush_mask.jpg and
     * Blush.ini must all exist.
     */
    public static boolean hasAllFiles(String fileName) {
        if (TextUtils.isEmpty(fileName)) return true;
        return new File(resolvePath(colorFileName(fileName))).exists()
                && new File(resolvePath(maskFileName(fileName))).exists()
                && new File(resolvePath(iniFileName(fileName))).exists();
    }
}
