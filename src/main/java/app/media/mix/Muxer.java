package app.media.mix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Size;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.Logger;
import com.jalsario.videos.widgets.sticker.visual.StickerItem;
import com.jalsario.videos.widgets.sticker.visual.StickerView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.project.SessionState;
import filter.FilterDownloader;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import video2.VideoUtils;

/**
 * Writes the edited timeline to one mp4: each clip's trimmed range, turned by its rotation, fitted
 * into the canvas ratio and through its look, with its sound at its volume (silence for clips
 * without sound or muted), one after another, under the sticker layer. The work is one ffmpeg run on a worker
 * thread, or with fastEncode the device's codecs (VideoTranscoder writes the video track,
 * AudioMixThread the sound, both into this muxer); the listener gets the progress and, at the end,
 * whether the export was discarded.
 */
public class Muxer {
    public interface ExportListener {
        void onFinished(boolean discarded);

        void onProgress(int percent);
    }

    private List<SessionState> clips;
    private float ratio;
    private String outputPath;
    private StickerView stickerView;
    private ExportListener listener;
    private volatile boolean cancelled;
    private boolean fastEncode;

    /** The codec path: tracks 1 (sound) and 2 (video) of a MediaMuxer. */
    private MediaMuxer mediaMuxer;
    private VideoTranscoder videoThread;
    private AudioMixThread audioThread;
    private boolean audioKnown;
    private MediaFormat audioFormat;
    private MediaFormat videoFormat;
    private int audioTrack = -1;
    private int videoTrack = -1;
    private boolean muxerStarted;
    private boolean audioDone;
    private boolean videoDone;
    private final List<Object[]> pending = new ArrayList<>();
    /** The clips' lookup tables as lut3d files, for the ffmpeg run. */
    private final List<File> looks = new ArrayList<>();

    public void setup(List<SessionState> clips, float ratio, String outputPath, boolean fastEncode) {
        this.clips = new ArrayList<>(clips);
        this.ratio = ratio;
        this.outputPath = outputPath;
        this.fastEncode = fastEncode;
    }


    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    public void start() {
        cancelled = false;
        if (fastEncode) {
            startCodecs();
        } else {
            new Thread(this::export, "Muxer").start();
        }
    }

    /** Stops a running export; the listener then gets onFinished(true). */
    public void cancel() {
        cancelled = true;
        if (videoThread != null) videoThread.cancel();
        if (audioThread != null) audioThread.cancel();
        RxFFmpegInvoke.getInstance().exit();
    }

    private void startCodecs() {
        try {
            new File(outputPath).getParentFile().mkdirs();
            mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            Logger.logError("Muxer", "export failed: " + e.getMessage());
            if (listener != null) listener.onFinished(true);
            return;
        }
        // The transcoder fits each clip into the canvas ratio (its maxDimension argument).
        videoThread = new VideoTranscoder(clips, ratio, this, listener);
        videoThread.setStickerView(stickerView);
        audioThread = new AudioMixThread(clips, this);
        audioThread.start();
        videoThread.start();
    }

    /** The sound's format (track 1); null when no clip has sound. */
    public synchronized void setTrackFormat(int track, MediaFormat format) {
        audioFormat = format;
        audioKnown = true;
        startMuxer();
    }

    /** The encoded video's format (track 2). */
    public synchronized void addTrack(int track, MediaFormat format) {
        videoFormat = format;
        startMuxer();
    }

    private void startMuxer() {
        if (muxerStarted || !audioKnown || videoFormat == null) return;
        videoTrack = mediaMuxer.addTrack(videoFormat);
        if (audioFormat != null) audioTrack = mediaMuxer.addTrack(audioFormat);
        mediaMuxer.start();
        muxerStarted = true;
        for (Object[] sample : pending) {
            write((Integer) sample[0], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
        }
        pending.clear();
    }

    /** Samples that come before both formats are known wait in a copy. */
    public synchronized void writeSampleData(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (muxerStarted) {
            write(track, buffer, info);
            return;
        }
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        ByteBuffer source = buffer.duplicate();
        source.position(info.offset);
        source.limit(info.offset + info.size);
        copy.put(source).flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        pending.add(new Object[]{track, copy, copyInfo});
    }

    private void write(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        int index = track == 1 ? audioTrack : videoTrack;
        if (index >= 0) mediaMuxer.writeSampleData(index, buffer, info);
    }

    /** The sound is written. */
    public synchronized void onTrackEnd() {
        audioDone = true;
        audioKnown = true;
        startMuxer();
        finishMuxer();
    }

    /** The sound failed: the video is kept without it. */
    public synchronized void onTrackError() {
        onTrackEnd();
    }

    /** The video is written. */
    public synchronized void finish() {
        videoDone = true;
        finishMuxer();
    }

    private void finishMuxer() {
        if (!audioDone || !videoDone || mediaMuxer == null) return;
        boolean ok = muxerStarted && !cancelled;
        try {
            if (muxerStarted) mediaMuxer.stop();
        } catch (Exception e) {
            ok = false;
        }
        mediaMuxer.release();
        mediaMuxer = null;
        if (listener != null) listener.onFinished(!ok);
    }

    private void export() {
        File overlay = null;
        boolean ok = false;
        try {
            new File(outputPath).getParentFile().mkdirs();
            overlay = drawStickers();
            final long totalUs = totalDurationMs() * 1000L;
            int code = RxFFmpegInvoke.getInstance().runCommand(buildCommand(overlay), new RxFFmpegInvoke.IFFmpegListener() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    if (listener != null && totalUs > 0) {
                        listener.onProgress((int) Math.min(99, progressTime * 100 / totalUs));
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(String message) {
                    Logger.logError("Muxer", "export failed: " + message);
                }
            });
            ok = code == 0 && !cancelled;
        } catch (Exception e) {
            Logger.logError("Muxer", "export failed: " + e.getMessage());
        } finally {
            if (overlay != null) overlay.delete();
            for (File look : looks) look.delete();
        }
        if (listener != null) {
            if (ok) listener.onProgress(100);
            listener.onFinished(!ok);
        }
    }

    private long totalDurationMs() {
        long total = 0;
        for (SessionState clip : clips) {
            total += clip.getTrimEnd() - clip.getTrimStart();
        }
        return total;
    }

    /** The canvas: the largest of the clips fitted into the ratio, in even pixels. */
    private Size outputSize() {
        Size best = null;
        for (SessionState clip : clips) {
            Size fit = VideoUtils.computeFitSize(clip.getWidth(), clip.getHeight(), ratio);
            if (best == null || fit.getWidth() * fit.getHeight() > best.getWidth() * best.getHeight()) {
                best = fit;
            }
        }
        return new Size(best.getWidth() / 2 * 2, best.getHeight() / 2 * 2);
    }

    /** The sticker layer as a picture the size of the view, or null without stickers. */
    private File drawStickers() throws Exception {
        if (stickerView == null || stickerView.getStickerCount() == 0
                || stickerView.getWidth() <= 0 || stickerView.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The stickers as they show, not the view: its draw asks the player (main thread only)
        // for the time.
        for (StickerItem sticker : stickerView.getStickers()) sticker.draw(canvas);
        File file = new File(outputPath + ".stickers.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bitmap.recycle();
        return file;
    }

    String[] buildCommand(File overlay) throws IOException {
        Size size = outputSize();
        int w = size.getWidth();
        int h = size.getHeight();
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        StringBuilder graph = new StringBuilder();
        StringBuilder concat = new StringBuilder();
        for (int i = 0; i < clips.size(); i++) {
            SessionState clip = clips.get(i);
            double start = clip.getTrimStart() / 1000.0;
            double length = (clip.getTrimEnd() - clip.getTrimStart()) / 1000.0;
            cmd.add("-ss");
            cmd.add(seconds(start));
            cmd.add("-t");
            cmd.add(seconds(length));
            cmd.add("-i");
            cmd.add(clip.getPath());
            graph.append(String.format(Locale.US,
                    "[%d:v]%sscale=%d:%d:force_original_aspect_ratio=decrease,pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,%sfps=30,format=yuv420p,trim=duration=%s,setpts=PTS-STARTPTS[v%d];",
                    i, rotation(clip.getRotation()), w, h, w, h, look(clip, i), seconds(length), i));
            // Clips without sound (no audio track) and muted ones get silence; the volume
            // is volume / 100.
            if (clip.hasAudio() && !clip.isMuted()) {
                graph.append(String.format(Locale.US,
                        "[%d:a]volume=%s,aresample=44100,aformat=channel_layouts=stereo,atrim=duration=%s,asetpts=PTS-STARTPTS[a%d];",
                        i, seconds(clip.getVolume() / 100.0), seconds(length), i));
            } else {
                graph.append(String.format(Locale.US,
                        "anullsrc=r=44100:cl=stereo,atrim=duration=%s[a%d];", seconds(length), i));
            }
            concat.append(String.format(Locale.US, "[v%d][a%d]", i, i));
        }
        graph.append(concat).append("concat=n=").append(clips.size()).append(":v=1:a=1[cv][a]");
        if (overlay != null) {
            cmd.add("-i");
            cmd.add(overlay.getAbsolutePath());
            graph.append(String.format(Locale.US, ";[%d:v]scale=%d:%d[ov];[cv][ov]overlay=0:0[v]", clips.size(), w, h));
        } else {
            graph.append(";[cv]null[v]");
        }
        cmd.add("-filter_complex");
        cmd.add(graph.toString());
        for (String a : new String[]{"-map", "[v]", "-map", "[a]", "-c:v", "libx264", "-preset", "veryfast",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-movflags", "+faststart", outputPath}) {
            cmd.add(a);
        }
        return cmd.toArray(new String[0]);
    }

    /**
     * The clip's look as the preview's chain applies it over the canvas: its tone settings
     * (FilterParams, ContrastFilter, SaturationFilter) as one 64-step lut3d table, the vignette that
     * its sharpness sets (VignetteFilter), then its filter (GpuFilter): the lookup table (8x8 tiles
     * of 64 red x 64 green, one blue step each) mixed with the picture by the intensity
     * (filterIntensity / 100), a second table; each left out at neutral values or without a filter.
     */
    private String look(SessionState clip, int index) throws IOException {
        String look = clip.getTint() == 0 && clip.getFade() == 0 && clip.getSaturation() == 0 && clip.getShadow() == 0
                && clip.getHighlight() == 0 && clip.getHue() == 0 && clip.getOpacity() == 0 && clip.getBlur() == 0
                && clip.getWarmth() == 0 && clip.getContrast() == 0 ? "" : cube(index + "t", (r, g, b) -> tone(clip, r / 63f, g / 63f, b / 63f));
        if (clip.getSharpness() != 0) {
            // Full picture up to the start (distance from the centre, in the canvas's 0..1 sides), black from 0.751.
            float start = 0.75f - clip.getSharpness() * 0.3f / 100f;
            look += String.format(Locale.US, "geq=r='%1$s':g='%1$s':b='%1$s',", String.format(Locale.US,
                    "p(X,Y)*(1-st(0,clip((hypot((X+0.5)/W-0.5,(Y+0.5)/H-0.5)-%s)/%s,0,1))*ld(0)*(3-2*ld(0)))", start, 0.751f - start));
        }
        if (clip.getFilterId() == -1) return look;
        Bitmap table = BitmapUtils.decode(FilterDownloader.getLookupPathById(clip.getFilterId()));
        int[] px = new int[512 * 512];
        table.getPixels(px, 0, 512, 0, 0, 512, 512);
        table.recycle();
        float t = clip.getFilterIntensity() / 100f;
        return look + cube(String.valueOf(index), (r, g, b) -> {
            int p = px[(b / 8 * 64 + g) * 512 + b % 8 * 64 + r];
            return new float[]{mix(r, p >> 16, t), mix(g, p >> 8, t), mix(b, p, t)};
        });
    }

    private interface Colour {
        float[] at(int r, int g, int b);
    }

    /** A 64-step lut3d table of what each colour step turns into, as a filter of the clip's chain. */
    private String cube(String name, Colour colour) throws IOException {
        File file = new File(outputPath + ".look" + name + ".cube");
        looks.add(file);
        try (Writer out = new BufferedWriter(new FileWriter(file))) {
            out.write("LUT_3D_SIZE 64\n");
            for (int b = 0; b < 64; b++) {
                for (int g = 0; g < 64; g++) {
                    for (int r = 0; r < 64; r++) {
                        float[] c = colour.at(r, g, b);
                        out.write(c[0] + " " + c[1] + " " + c[2] + "\n");
                    }
                }
            }
        }
        return "lut3d=file='" + file.getAbsolutePath() + "':interp=trilinear,";
    }

    /** One colour through FilterParams, ContrastFilter and SaturationFilter, as their shaders do it. */
    private static float[] tone(SessionState clip, float r, float g, float b) {
        float tint = clip.getTint() * 0.001f;
        float[] c = {r + tint, g - tint, b + tint};
        float l = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
        float lift = clip.getShadow() * 0.003f * (1 - smoothstep(0, 0.5f, l)) + clip.getHighlight() * 0.003f * smoothstep(0.5f, 1, l);
        for (int i = 0; i < 3; i++) c[i] = l + (c[i] + lift - l) * (1 + clip.getSaturation() * 0.01f);
        // The hue turns the colour about the grey axis.
        double a = clip.getHue() * 0.0314159;
        float cos = (float) Math.cos(a), sin = (float) (Math.sin(a) * 0.57735), grey = (c[0] + c[1] + c[2]) / 3 * (1 - cos);
        float opacity = Math.max(0, clip.getOpacity()) * 0.005f, fade = clip.getFade() * 0.002f;
        float[] out = new float[3];
        for (int i = 0; i < 3; i++) {
            float v = c[i] * cos + (c[(i + 2) % 3] - c[(i + 1) % 3]) * sin + grey;
            v = clamp((v + (0.5f - v) * opacity) * (1 - fade) + fade);
            // Warmth adds to red and takes from blue.
            v = clamp((v - 0.5f) * (1 - clip.getBlur() * 0.005f) + 0.5f + (1 - i) * clip.getWarmth() * 0.001f);
            out[i] = clamp((v - 0.5f) * (1 + clip.getContrast() / 100f) + 0.5f);
        }
        return out;
    }

    private static float smoothstep(float from, float to, float x) {
        float t = clamp((x - from) / (to - from));
        return t * t * (3 - 2 * t);
    }

    private static float clamp(float v) {
        return Math.min(1f, Math.max(0f, v));
    }

    private static float mix(int step, int value, float t) {
        return step / 63f * (1 - t) + (value & 255) / 255f * t;
    }

    /** The clip's own turn (its rotation value, degrees counter-clockwise, as the preview shows it). */
    private static String rotation(int degrees) {
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                return "transpose=2,";
            case 180:
                return "hflip,vflip,";
            case 270:
                return "transpose=1,";
            default:
                return "";
        }
    }

    private static String seconds(double value) {
        return String.format(Locale.US, "%.3f", value);
    }
}
