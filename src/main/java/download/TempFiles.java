package download;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The status file beside a download: for each of up to three threads, the next byte to fetch and
 * the last byte of its range (two longs, 48 bytes in all), so a stopped download can resume.
 */
public class TempFiles {
    static File statusFile(String dir, String fileName) {
        return new File(dir, fileName + ".status");
    }

    public static RandomAccessFile openStatusFile(String dir, String fileName) throws IOException {
        new File(dir).mkdirs();
        RandomAccessFile file = new RandomAccessFile(statusFile(dir, fileName), "rw");
        if (file.length() < 48) {
            file.setLength(48);
        }
        return file;
    }

    public static boolean deleteStatusFile(String dir, String fileName) {
        return statusFile(dir, fileName).delete();
    }
}
