package download;

import java.io.Closeable;
import java.io.File;

/** The partial file of a download (name + ".tmp") and its rename once complete. */
public class FileUtils {
    public static String getTempName(String fileName) {
        return fileName + ".tmp";
    }

    /** Whether a partial file of an earlier run is there. */
    public static boolean exists(String dir, String fileName) {
        return new File(dir, getTempName(fileName)).exists();
    }

    public static boolean renameTempFile(String dir, String fileName) {
        File target = new File(dir, fileName);
        target.delete();
        return new File(dir, getTempName(fileName)).renameTo(target);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
