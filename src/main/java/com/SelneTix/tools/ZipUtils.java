/*
 * Extracts a zip archive at a path into a directory. unzip opens the file and passes the stream to
 * unzipStream with replacing turned on. unzipStream walks the entries, creates directories and
 * writes each file in 1 KB chunks. An entry is skipped when isInsideDir finds its canonical path
 * outside the target. Any IO error returns false, and files already written stay on disk.
 */
package com.SelneTix.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    private static String TAG = "z";

    public static boolean unzip(String zipPath, String targetDir) {
        FileInputStream zipFile = null;
        boolean success = false;
        try {
            zipFile = new FileInputStream(zipPath);
            // isReplace is true, so files already in targetDir are overwritten.
            success = unzipStream(zipFile, targetDir, true);

        } catch (Exception e) {
            // This also catches FileNotFoundException when zipPath can't be opened.
            success = false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return success;
    }


    private static boolean unzipStream(InputStream streamZip, String targetDir, boolean isReplace) {
        ZipInputStream zipInput = null;
        boolean success = true;
        try {
            zipInput = new ZipInputStream(streamZip);
            ZipEntry entry;
            while ((entry = zipInput.getNextEntry()) != null) {
                String eName = entry.getName();
                if (entry.isDirectory()) {
                    // Directory entry names end in '/', so "a/b/" becomes "a/b" before the path is
                    // built.
                    eName = eName.substring(0, eName.length() - 1);
                    File dir = new File(targetDir + File.separator + eName);
                    // isInsideDir can throw IOException. That exception ends the whole loop
                    // through the outer catch, not just this entry.
                    if (!isInsideDir(dir, targetDir)) {
                        continue;
                    }
                    dir.mkdirs();
                    continue;
                }
                File file = new File(targetDir + File.separator + eName);
                if (!isInsideDir(file, targetDir)) {
                    continue;
                }
                // Parent directories are created only for a file that doesn't exist yet. An
                // existing file is skipped only when isReplace is false.
                if (file.getParentFile() != null) {
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    } else {
                        if (!isReplace) {
                            continue;
                        }
                    }
                }
                try {
                    // createNewFile returns false for an existing file, which is fine here. An
                    // IOException, though, stops the extraction of all remaining entries.
                    file.createNewFile();
                } catch (IOException e) {
                    Logger.logError(TAG, "createNewFile failed : " + e.getMessage());
                    success = false;
                    break;
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    int nextLen = 0;
                    // read returns -1 at the end of the current entry, not the end of the archive,
                    // so each file gets exactly its own bytes.
                    while ((nextLen = zipInput.read(buffer)) != -1) {
                        out.write(buffer, 0, nextLen);
                        out.flush();
                    }
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            Logger.logError(TAG, e.getMessage());
            success = false;
        }
        // This runs after both a normal finish and a caught IOException. A failed close also turns
        // the result to false.
        if (zipInput != null) {
            try {
                zipInput.close();
            } catch (IOException e) {
                Logger.logError(TAG, e.getMessage());
                success = false;
            }
        }

        return success;
    }

    // Entries whose resolved path leaves the target directory are skipped
    private static boolean isInsideDir(File file, String targetDir) throws IOException {
        // The trailing separator keeps a target such as "/data/out" from accepting
        // "/data/outside/x". It also means a path equal to the target root is rejected.
        String root = new File(targetDir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(root);
    }
}
