/*
 * Finds the current process name. It first reads /proc/<pid>/cmdline. If that gives nothing, it
 * looks for the matching pid among ActivityManager's running processes. It returns null when
 * neither source yields a name.
 */
package com.SelneTix.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class ProcessUtils {
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        BufferedReader reader = null;
        String processName = null;
        try {
            // For pid 1234 this opens /proc/1234/cmdline. The arguments there are NUL-separated,
            // and trim strips leading and trailing NULs because they count as whitespace below
            // U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            String cmdLine = reader.readLine();
            if (!TextUtils.isEmpty(cmdLine)) {
                processName = cmdLine.trim();
            } else {
                processName = cmdLine;
            }
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This also covers an empty first line. The loop stops at the first entry whose pid
        // matches.
        if (TextUtils.isEmpty(processName)) {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
                if (processInfoList != null) {
                    for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                        if (info.pid == pid) {
                            processName = info.processName;
                            break;
                        }
                    }
                }
            }
        }
        return processName;
    }
}
