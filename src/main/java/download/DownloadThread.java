/*
 * Downloads one byte range into the shared temporary file. The range comes from the thread's
 * 16-byte record in the status file, and bytes are written through memory-mapped regions at their
 * absolute offsets. As data arrives, the record's start is moved forward so a later run can
 * resume. Start, progress, cancellation, completion and failure are reported to the owning
 * TaskEventListener under the segment index.
 */
package download;

import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import java.net.HttpURLConnection;

import transfer.DownloadError;
import c2.SpeedMonitor;
import app.download.TaskEventListener;

public class DownloadThread extends PriorityTask implements Runnable {
    private int index;
    private String url;
    private String saveDir;
    private String fileName;
    private TaskEventListener listener;
    /**
     * Checked once per received chunk, so a cancel takes effect at the next read.
     */
    private boolean cancelled;

    public DownloadThread(int index, String url, String dir, String name, SpeedMonitor stats, TaskEventListener listener) {
        super(stats);
        this.index = index;
        this.url = url;
        this.saveDir = dir;
        this.fileName = name;
        this.listener = listener;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        boolean hasListener = listener != null;
        // Invalid parameters are reported before any file or connection is opened.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(saveDir) || TextUtils.isEmpty(fileName)) {
            if (hasListener) {
                listener.onTaskError(index, new DownloadError(4, "thread params is invalid!!"));
            }
            return;
        }
        HttpURLConnection connection = null;
        InputStream input = null;
        MappedByteBuffer statusBuffer = null;
        FileChannel localChannel = null, statusChannel = null;
        RandomAccessFile localFile = null, statusFile = null;
        boolean failed = false;
        try {

            // read/create status-file
            URL _url = new URL(url);

            statusFile = TempFiles.openStatusFile(saveDir, fileName);
            statusChannel = statusFile.getChannel();
            statusBuffer = statusChannel.map(FileChannel.MapMode.READ_WRITE, 0, 48);
            long start, end;
            // Each record holds start at its offset and end at offset + 8; index 2 reads bytes 16
            // to 31.
            int statusOffset = (index - 1) * 16;
            start = statusBuffer.getLong(statusOffset);
            end = statusBuffer.getLong(statusOffset + 8);
            if (index <= 0 || start > end || start <= -1) {
                if (hasListener) listener.onTaskError(index, new DownloadError(4,
                        "thread info error!!!，index = " + index + ", start = " + start + ",end = " + end));
                return;
            } else if (start == end) {
                if (hasListener) listener.onSpeedUpdate(index, end, end);
                return;
            } else {
                if (hasListener) listener.onTaskCancel(index);
            }

            //create connection
            connection = (HttpURLConnection) _url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);

            // HTTP byte ranges are inclusive, so bytes=0-4194303 asks for 4,194,304 bytes.
            connection.addRequestProperty("Range", "bytes=" + start + "-" + end);

            input = connection.getInputStream();

            localFile = new RandomAccessFile(new File(saveDir, FileUtils.getTempName(fileName)), "rw");
            localChannel = localFile.getChannel();

            byte[] buf = new byte[2048];
            long offset = start;
            int num;

            while ((num = input.read(buf)) != -1) {
                // a chunk read after cancellation is dropped
                if (cancelled) {
                    // offset is where writing stopped; the status record may trail it by up to 50
                    // KiB, so a resume fetches those bytes again.
                    if (hasListener) listener.onTaskProgress(index, offset, end);
                    return;
                }
                // Each chunk gets its own mapping at its absolute file offset, so segments write
                // into disjoint parts of the pre-sized file.
                MappedByteBuffer mapped = localChannel.map(FileChannel.MapMode.READ_WRITE, offset, num);
                offset += num;
                // Checkpoints only after more than 51,200 bytes since the last one. With start 0
                // and full 2048-byte reads, the first checkpoint falls at offset 53,248, and the
                // listener hears of it only while offset < end.
                if (offset - start > 50 * 1024) {
                    Log2.d("multiDL-thread", "thread " + index + ",进度, start = " + offset + ",old = " + start);
                    if (hasListener && offset < end) listener.onSpeedUpdate(index, offset, end);
                    start = offset;
                    statusBuffer.putLong(statusOffset, start);
                }
                mapped.put(buf, 0, num);
            }

            // complete
            statusBuffer.putLong(statusOffset, offset);
            if (hasListener) {
                listener.onSpeedUpdate(index, end, end);
            }
        } catch (Exception ex) {
            // Any exception in setup, connection or transfer is reported once, in finally, as
            // error 4.
            failed = true;
        } finally {
            try {
                if (connection != null) connection.disconnect();
                FileUtils.closeQuietly(localFile);
                FileUtils.closeQuietly(input);
                FileUtils.closeQuietly(localChannel);
                FileUtils.closeQuietly(statusFile);
                FileUtils.closeQuietly(statusChannel);
            } catch (Exception ex) {
                failed = true;
            }
            // The early returns above leave failed false, so they add no report here.
            if (failed && hasListener) {
                listener.onTaskError(index, new DownloadError(4));
            }
        }
    }
}
