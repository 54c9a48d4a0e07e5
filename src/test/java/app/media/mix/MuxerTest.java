/*
 * Exports edited timelines with Muxer and checks the files it writes with the host's ffmpeg tools.
 * run starts a host process with stderr merged into stdout and fails the test on a non-zero exit.
 * clip uses it to make H.264 test clips, with an optional sine tone, and duration reads back their
 * length with ffprobe. Each test registers its listener before start and waits on a latch that
 * onFinished releases.
 */
package app.media.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.project.SessionState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MuxerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) out.append(line).append('\n');
        }
        // The collected output is the assertion message, so a failed ffmpeg or ffprobe run shows
        // its log.
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString().trim();
    }

    private File clip(String name, double seconds, boolean sound) throws Exception {
        File f = new File(tmp.getRoot(), name);
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=30:duration=" + seconds));
        // The tone is added as a second input, so only clips made with sound have an audio stream.
        if (sound) cmd.addAll(List.of("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
        cmd.addAll(List.of("-c:v", "libx264", "-pix_fmt", "yuv420p", f.getAbsolutePath()));
        run(cmd.toArray(new String[0]));
        return f;
    }

    private static double duration(File f) throws Exception {
        // ffprobe prints only the container duration as a bare number, which parses straight to
        // seconds.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getAbsolutePath()));
    }

    /** Exports two clips, the first trimmed to 0.5-1.5 s and turned, into the canvas ratio. */
    @Test
    public void exportWritesTheEditedTimeline() throws Exception {
        // Durations and trims are in milliseconds: 2000 for the 2-second clip, trimmed to
        // 500–1500, which is 1 s.
        SessionState a = new SessionState("1", clip("a.mp4", 2, true).getAbsolutePath(), 2000, 320, 240, 0);
        a.setTrimStart(500);
        a.setTrimEnd(1500);
        a.setHasAudio(true);
        a.setRotation(270);
        SessionState b = new SessionState("2", clip("b.mp4", 1, false).getAbsolutePath(), 1000, 320, 240, 0);
        File out = new File(tmp.getRoot(), "out/edit.mp4");
        Muxer muxer = new Muxer();
        // A canvas ratio of 1 gives the square 240x240 checked below. The timeline is 1 s of
        // trimmed a plus 1 s of b, so 2.0 s.
        muxer.setup(List.of(a, b), 1f, out.getAbsolutePath(), false);
        CountDownLatch done = new CountDownLatch(1);
        // Starts true so that only an onFinished(false) passes.
        boolean[] discarded = {true};
        List<Integer> progress = new ArrayList<>();
        muxer.setListener(new Muxer.ExportListener() {
            @Override
            public void onFinished(boolean d) {
                discarded[0] = d;
                done.countDown();
            }

            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }
        });
        muxer.start();
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertFalse(discarded[0]);
        assertEquals(2.0, duration(out), 0.1);
        assertEquals("240,240", run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height", "-of", "csv=p=0", out.getAbsolutePath()));
        // The last progress report must be 100, so progress ends complete before the finish.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    /** Cancelling a running export reports it discarded. */
    @Test
    public void cancelDiscardsTheExport() throws Exception {
        // A 20-second clip keeps the export running long enough for the first progress report to
        // arrive before it ends.
        SessionState a = new SessionState("1", clip("long.mp4", 20, false).getAbsolutePath(), 20000, 320, 240, 0);
        Muxer muxer = new Muxer();
        muxer.setup(List.of(a), 4f / 3, new File(tmp.getRoot(), "cancelled.mp4").getAbsolutePath(), false);
        CountDownLatch done = new CountDownLatch(1);
        // Starts false so that only an onFinished(true) passes.
        boolean[] discarded = {false};
        muxer.setListener(new Muxer.ExportListener() {
            @Override
            public void onFinished(boolean d) {
                discarded[0] = d;
                done.countDown();
            }

            @Override
            public void onProgress(int percent) {
                // Cancelling at the first non-zero report stops the export while it is running.
                if (percent > 0) muxer.cancel();
            }
        });
        muxer.start();
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertTrue(discarded[0]);
    }
}
