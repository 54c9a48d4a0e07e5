// Stand-in for RxFFmpeg (not served): runs each command line with the machine's ffmpeg program
// (found on PATH) instead of the bundled native library; progress comes from ffmpeg's "time="
// output, exit() stops the running command.
package io.microshow.rxffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    private Process process;
    private volatile boolean exited;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public interface IFFmpegListener {
        void onFinish();

        /** progress in percent of the longest input, progressTime in microseconds written. */
        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    /** Runs the command to its end on the calling thread; returns ffmpeg's exit code. */
    public int runCommand(String[] command, IFFmpegListener listener) {
        String[] args = Arrays.copyOf(command, command.length);
        args[0] = "ffmpeg";
        String lastLine = "";
        int code;
        try {
            Process p;
            synchronized (this) {
                exited = false;
                p = new ProcessBuilder(args).redirectErrorStream(true).start();
                process = p;
            }
            p.getOutputStream().close();
            long totalUs = 0;
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                for (String part : line.split("\r")) {
                    if (part.trim().isEmpty()) continue;
                    lastLine = part;
                    Matcher d = DURATION.matcher(part);
                    if (d.find()) totalUs = Math.max(totalUs, micros(d));
                    Matcher t = TIME.matcher(part);
                    if (t.find() && listener != null) {
                        long us = micros(t);
                        int percent = totalUs > 0 ? (int) Math.min(100, us * 100 / totalUs) : 0;
                        listener.onProgress(percent, us);
                    }
                }
            }
            code = p.waitFor();
        } catch (Exception e) {
            if (listener != null) listener.onError(String.valueOf(e.getMessage()));
            return -1;
        } finally {
            synchronized (this) {
                process = null;
            }
        }
        if (listener != null) {
            if (exited) {
                listener.onCancel();
            } else if (code != 0) {
                listener.onError(lastLine);
            } else {
                listener.onFinish();
            }
        }
        return code;
    }

    /** Stops the running command, if any. */
    public synchronized void exit() {
        if (process != null) {
            exited = true;
            process.destroy();
        }
    }

    private static long micros(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1_000_000L);
    }
}
