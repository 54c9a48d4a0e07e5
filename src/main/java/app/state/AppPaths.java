package app.state;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders, each ending with a separator (callers append file names directly). init
 * sets them from the app's files and cache folders (external when there is one) and the shared
 * pictures folder. Each editor tool hands its result back from its own folder, so EditActivity
 * can tell them apart by prefix: AI styles tempDir, generative fill TEMP_DIR, AI background
 * workDir, double chin CACHE_DIR.
 */
public final class AppPaths {

    /** Under the files folder. */
    public static String workDir;
    public static String TEMP_DIR;
    public static String imageDir;
    public static String galbeRioDir;
    public static String timeMachineDir;

    /** Under the cache folder. */
    public static String tempDir;
    public static String CACHE_DIR;
    public static String EXPORT_TEMP_DIR;
    public static String IMPORT_TEMP_DIR;
    public static String THUMBNAIL_DIR;
    public static String DOWNLOAD_TEMP_DIR;
    /** Where the makeup engine reads hair templates from (its cache folder's template/hair). */
    public static String hairDataDir;

    /** Tool results, by the folder each tool writes to (see above). */
    public static String aiStylesPath;
    public static String generativeFillPath;
    public static String aiBackgroundPath;
    public static String doubleChinPath;

    /** Downloads: <files>/.<package>/.download/... */
    public static String DOWNLOAD_DIR;
    public static String downloadDir;
    public static String templateDir;
    public static String FILTER_DIR;
    public static String EFFECT_DIR;
    public static String effectConfigFile;
    public static String BACKGROUND_DIR;
    public static String BACKGROUND_JSON_PATH;
    public static String looksPath;
    public static String bannerDir;
    public static String bannerCacheFile;
    public static String popupDir;
    public static String popupConfigFile;
    public static String splashDir;
    public static String splashCachePath;
    /** Relative to the video temp folder (FFmpegManager.getTempDirPath()). */
    public static final String stickersJson = "/.download/stickers/stickers.json";

    /** Saved pictures, shown in the gallery. */
    public static String saveDir;
    public static String SAVE_DIR;
    public static String outputDir;
    public static String imagePath;

    private AppPaths() {
    }

    private static String dir(File parent, String name) {
        return new File(parent, name).getAbsolutePath() + File.separator;
    }

    public static void init(Context context) {
        File files = context.getExternalFilesDir(null);
        if (files == null) {
            files = context.getFilesDir();
        }
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        String pkg = "." + context.getPackageName();

        workDir = dir(files, "work");
        TEMP_DIR = dir(files, "temp");
        imageDir = dir(files, "image");
        galbeRioDir = dir(files, "galberio");
        timeMachineDir = dir(files, "timemachine");

        tempDir = dir(cache, "temp");
        CACHE_DIR = dir(cache, "cache");
        EXPORT_TEMP_DIR = dir(cache, "export");
        IMPORT_TEMP_DIR = dir(cache, "import");
        THUMBNAIL_DIR = dir(cache, "thumbnail");
        DOWNLOAD_TEMP_DIR = dir(cache, "download");
        hairDataDir = dir(cache, pkg + "/template/hair");

        aiStylesPath = tempDir;
        generativeFillPath = TEMP_DIR;
        aiBackgroundPath = workDir;
        doubleChinPath = CACHE_DIR;

        File download = new File(files, pkg + "/.download");
        DOWNLOAD_DIR = dir(download, "images");
        downloadDir = dir(download, "styles");
        templateDir = dir(download, "template");
        FILTER_DIR = dir(download, "filters");
        EFFECT_DIR = dir(download, "effects");
        effectConfigFile = EFFECT_DIR + "locale.json";
        BACKGROUND_DIR = dir(download, "backgrounds");
        BACKGROUND_JSON_PATH = BACKGROUND_DIR + "backgrounds.json";
        looksPath = downloadDir + "looks.json";
        bannerDir = dir(download, "banner");
        bannerCacheFile = bannerDir + "banner.json";
        popupDir = dir(download, "popup");
        popupConfigFile = popupDir + "popup.json";
        splashDir = dir(download, "splash");
        splashCachePath = splashDir + "splash.json";

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        saveDir = dir(pictures, String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        SAVE_DIR = saveDir;
        outputDir = saveDir;
        imagePath = saveDir;
    }
}
