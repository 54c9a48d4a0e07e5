/*
 * Builds the audio track of the muxer from a list of clips, on its own thread. run first calls
 * prepareTracks, which takes the track format from the clips' first audio tracks and sets it on
 * muxer track 1. It then opens one TrackSource per clip, pointing at an ffmpeg volume-adjusted
 * copy when a clip's volume is not 100. mixSamples then reads the clips in order, rewriting sample
 * times onto one continuous timeline and writing silence for clips without audio, and ends with
 * onTrackEnd or onTrackError on the muxer. cancel sets a flag that the mixing loop and the ffmpeg
 * progress callback both check.
 */
package app.media.mix;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.project.SessionState;
import resources.FFmpegManager;

/**
 * Writes every audio sample to muxer track 1. This covers clips with audio from their own audio and
 * fills the span of clips without audio with silence.
 */
public class AudioMixThread extends Thread {
    /**
     * Receives the track 1 format, every sample, and the final onTrackEnd or onTrackError call.
     */
    private final Muxer sink;
    private final List<SessionState> clips;
    /**
     * The TrackSource that mixSamples reads from; it is replaced when the loop moves to the next
     * clip with audio.
     */
    private TrackSource currentTrack;
    private MediaFormat audioFormat = null;
    private final List<TrackSource> tracks = new ArrayList<>();

    final int startIndex = 0;
    /**
     * Written by cancel from another thread and read by the mixing loop and the ffmpeg progress
     * callback, hence volatile.
     */
    private volatile boolean cancelled = false;

    public AudioMixThread(List<SessionState> clips, Muxer sink) {
        super();
        this.sink = sink;
        this.clips = clips;
    }

    /**
     * Throws IOException if the file of a clip with audio cannot be opened, which aborts the whole run
     * before any sample is written.
     */
    private void prepareTracks() throws IOException {
        for (int i = 0; i < clips.size(); i += 1) {

            final SessionState clip = clips.get(i);
            if (!clip.hasAudio()) continue;
            // This extractor only reads track formats and is released at the end of each pass;
            // reading uses the extractors opened in the second loop.
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(clip.getPath());
            } catch (IOException e) {
                extractor.release();
                throw e;
            }

            int numTracks = extractor.getTrackCount();

            for (int j = 0; j < numTracks; j += 1) {
                MediaFormat format = extractor.getTrackFormat(j);

                String mime = format.getString(MediaFormat.KEY_MIME);

                // Only the first audio track of each clip counts. Each clip with audio overwrites
                // audioFormat, so the last clip with an audio track decides the muxer format.
                if (mime.startsWith("audio/")) {
                    audioFormat = format;
                    break;
                }
            }

            extractor.release();
        }
        // With no clip with an audio track, the format passed here is null.
        sink.setTrackFormat(1, audioFormat);


        // Every clip gets a TrackSource, with audio or not. This keeps tracks.get(i) aligned with
        // clips.get(i), which mixSamples relies on.
        for (int i = 0; i < clips.size(); i += 1) {
            MediaExtractor extractor = new MediaExtractor();
            final SessionState clip = clips.get(i);
            String audioPath = clip.getPath();

            // Clips without audio still get an extractor on their original file, so the indexes
            // stay aligned.
            if (!clip.hasAudio() || clip.getVolume() == 100) {
                // volume unchanged: read the original file
            } else {
                audioPath = FFmpegManager.getInstance().getDownloadDir() + "/.download/volume/";
                File f = new File(audioPath);
                if (!f.exists()) {
                    f.mkdirs();
                }

                // For clip index 2 the path ends in volume/2.aac; the -y flag lets ffmpeg
                // overwrite a file already at that path.
                audioPath += i + ".aac";


                // The volume factor is volume / 100, so 50 gives volume=0.5. The output file is
                // named by clip index.
                String[] commands = new String[]{"ffmpeg", "-y", "-i", clip.getPath(), "-vn", "-af",  "volume=" + (clip.getVolume() * 1.0f / 100), audioPath};
                try {
                    RxFFmpegInvoke.getInstance().runCommand(commands, new RxFFmpegInvoke.IFFmpegListener() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                            // Each progress report checks the cancel flag and asks ffmpeg to exit,
                            // so cancel can stop a long conversion.
                            if (cancelled) {
                                RxFFmpegInvoke.getInstance().exit();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(String message) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If no converted file exists at this point, the clip falls back to its original
                // file at unchanged volume.
                if (!new File(audioPath).exists()) {
                    audioPath = clip.getPath();
                }
            }

            try {
                extractor.setDataSource(audioPath);
            } catch (IOException e) {
                extractor.release();
                throw e;
            }

            TrackSource ts = new TrackSource();
            ts.extractor = extractor;
            ts.path = audioPath;
            // Read window: starts at trimStart and spans trimEnd minus trimStart. endMs holds
            // originalDuration and is only used in the seek test.
            ts.startMs = clip.getTrimStart();
            ts.durationMs = clip.getTrimEnd() - clip.getTrimStart();
            ts.endMs = clip.getOriginalDuration();

            tracks.add(ts);
        }
    }

    /**
     * Writes the zero buffer as samples stepping 23219 µs from presentationTime while below
     * endTime, so the last sample may start up to one step before endTime. From 0 to 100000 it
     * writes samples at 0, 23219, 46438, 69657 and 92876.
     */
    private void writeSilence(ByteBuffer buffer, byte[] silence, long presentationTime, long endTime) {
        while (presentationTime < endTime) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.offset = 0;
            info.size = silence.length;
            info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            info.presentationTimeUs = presentationTime;
            // clear resets the position so each put starts at index 0 of the shared buffer.
            buffer.clear();
            buffer.put(silence);
            sink.writeSampleData(1, buffer, info);
            presentationTime += 23219L;
        }
    }

    /**
     * Selects the first audio track in each TrackSource, then walks the clips from the first one
     * with audio, copying samples to track 1 with rewritten times and filling clips without audio
     * with silence. Any exception is reported to the muxer as onTrackError.
     */
    private void mixSamples() {
        int idx = -1;
        try {
            for (int i = 0; i < clips.size(); i++) {
                if (clips.get(i).hasAudio()) {
                    idx = i;
                    break;
                }
            }
            for (int i = 0; i < tracks.size(); i += 1) {
                TrackSource track = tracks.get(i);
                MediaExtractor extractor = track.extractor;

                int numTracks = extractor.getTrackCount();

                for (int j = 0; j < numTracks; j += 1) {
                    MediaFormat format = extractor.getTrackFormat(j);

                    String mime = format.getString(MediaFormat.KEY_MIME);

                    if (mime.startsWith("audio/")) {
                        extractor.selectTrack(j);
                        break;
                    }
                }
            }

            // idx is the first clip with audio. If none has audio, idx stays -1 and this throws,
            // ending in onTrackError.
            currentTrack = tracks.get(idx);
            // A cancel that came during preparation releases every extractor before anything is
            // written.
            if (cancelled) {

                for (int i = 0; i < tracks.size(); i++) {
                    TrackSource track = tracks.get(i);
                    MediaExtractor extractor = track.extractor;
                    extractor.release();
                }
                sink.onTrackEnd();
                return;
            }
            ByteBuffer buffer = ByteBuffer.allocate(51200);
            // firstClip and seekedStart each mark that the next written sample should be stamped
            // at started.
            boolean firstClip = idx == 0;

            // Java zero-fills the array, so each silent sample is 512 zero bytes.
            byte[] silence = new byte[512];
            long started = 0;
            // Clips before idx are all without audio, so their spans become leading silence. Spans of
            // 3000 ms and 2000 ms give started = 5,000,000 µs.
            if (idx > 0) {
                started = 0;
                for (int i = 0; i < idx; ++i) {
                    final SessionState clip = clips.get(i);
                    started += 1000L * (clip.getTrimEnd() - clip.getTrimStart());
                }
                writeSilence(buffer, silence, 0, started);

            }
            // outputTime is the output timestamp of the last written sample, in µs;
            // lastPresentationTime is that sample's source time.
            long outputTime = started;
            long lastPresentationTime = 0;
            boolean switchedTrack = false;
            boolean seekedStart = false;
            // Seeks only when the trim window is non-empty and ends within the original duration.
            // With startMs 1000, durationMs 2000 and endMs 5000 it seeks to the sync sample at or
            // before 1,000,000 µs.
            if (currentTrack.durationMs > 0 && currentTrack.startMs + currentTrack.durationMs <= currentTrack.endMs) {
                currentTrack.extractor.seekTo(currentTrack.startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                seekedStart = true;
            }
            while (!cancelled) {
                int size = currentTrack.extractor.readSampleData(buffer, 0);
                long presentationTime = currentTrack.extractor.getSampleTime();

                // A clip ends at end of stream or once a sample reaches the window end. With
                // startMs 1000 and durationMs 2000, a sample at 3,000,000 µs gives 3000 <= 3000
                // and ends the clip.
                if (size < 0 || (currentTrack.durationMs > 0 && currentTrack.startMs + currentTrack.durationMs <= presentationTime / 1000)) {
                    idx += 1;
                    if (idx >= tracks.size()) break;
                    // switch to the next clip; clips without audio are filled with silence
                    if (!clips.get(idx).hasAudio()) {
                        // After the silence, currentTrack is still the old finished track, so the
                        // next read hits this branch again and moves on to the following clip.
                        long dt = 1000L * (clips.get(idx).getTrimEnd() - clips.get(idx).getTrimStart());
                        writeSilence(buffer, silence, outputTime, outputTime + dt);
                        outputTime += dt;
                    } else {
                        // The finished extractor is released here, so the release after the loop
                        // only covers the last current track.
                        currentTrack.extractor.release();
                        currentTrack = tracks.get(idx);
                        if (currentTrack.durationMs > 0 && currentTrack.startMs + currentTrack.durationMs <= currentTrack.endMs) {
                            currentTrack.extractor.seekTo(currentTrack.startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        }
                        switchedTrack = true;
                        continue;
                    }
                } else {
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    info.offset = 0;
                    info.size = size;
                    info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;

                    if (switchedTrack) { // leave a 30 ms gap after a track switch
                        info.presentationTimeUs = outputTime + 30000L;
                        switchedTrack = false;
                    } else if (seekedStart) {
                        info.presentationTimeUs = started;
                        seekedStart = false;
                    } else if (firstClip) {
                        info.presentationTimeUs = started;
                        firstClip = false;
                    } else {
                        // Adds the source gap since the previous sample to the output time. With
                        // outputTime 500000, sample time 1,023,219 and lastPresentationTime
                        // 1,000,000, the sample is stamped 523219.
                        info.presentationTimeUs = outputTime + (currentTrack.extractor.getSampleTime() - lastPresentationTime);
                    }

                    outputTime = info.presentationTimeUs;
                    // After a switch, lastPresentationTime is taken from the new track here, so
                    // the deltas that follow use the new clip's own times.
                    lastPresentationTime = currentTrack.extractor.getSampleTime();

                    sink.writeSampleData(1, buffer, info);
                    currentTrack.extractor.advance();
                }
            }

            currentTrack.extractor.release();

            if (cancelled) {
                // On cancel, extractors of clips after idx were never reached and are released
                // here.
                for (int i = idx + 1; i < tracks.size(); ++i) {
                    tracks.get(i).extractor.release();
                }
            }
            sink.onTrackEnd();
        } catch (Exception e) {
            e.printStackTrace();
            if (sink != null) {
                sink.onTrackError();
            }
        }
    }

    /**
     * Only sets the flag; the thread stops at its next check rather than at once.
     */
    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        try {
            prepareTracks();
            mixSamples();
        } catch (IOException e) {
            e.printStackTrace();
            if (sink != null) {
                sink.onTrackError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            for (TrackSource track : tracks) {
                track.extractor.release();
            }
            tracks.clear();
        }
    }
}
