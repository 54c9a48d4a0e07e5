package z1;

import java.io.File;

import b2.TaskInfo;
import download.FileUtils;

/** Decides whether a download may resume from the partial file left by an earlier run. */
public class LimitPolicy {
    private static LimitPolicy instance;

    public static synchronized LimitPolicy getInstance(LimitHolder holder) {
        if (instance == null) {
            instance = new LimitPolicy();
        }
        return instance;
    }

    /** A partial file whose length is not the server's size belongs to another version: start over. */
    public boolean needsReset(TaskInfo info) {
        File partial = new File(info.getSaveDir(), FileUtils.getTempName(info.getFileName()));
        return !partial.exists() || partial.length() != info.getFileSize();
    }
}
