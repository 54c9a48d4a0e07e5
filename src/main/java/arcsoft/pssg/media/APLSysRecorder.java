/*
 * Encodes rendered frames into an H.264 track of an MP4 file: prepareEncoder builds the encoder,
 * its input surface and the muxer, start begins encoding, and each drainEncoder call moves
 * finished samples from the encoder into the muxer. The muxer only starts once the encoder reports
 * its output format, so no sample is written before that. releaseEncoder tears everything down and
 * abortRecord also deletes the file; prepareEncoder itself begins with a release, so one instance
 * can record again.
 */
package arcsoft.pssg.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the GL output to an H.264 MP4 file through MediaCodec's input surface. The caller
 * renders into getEncodeSurface() and calls drainEncoder after each frame.
 */
public class APLSysRecorder {
    private static final long TIMEOUT_US = 10000;

    private MediaCodec m_encoder;
    private MediaMuxer m_muxer;
    private Surface m_inputSurface;
    private final MediaCodec.BufferInfo m_bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Set from the muxer at the first format change; -1 until then.
     */
    private int m_trackIndex = -1;
    private boolean m_muxerStarted;
    private volatile boolean m_recording;
    private boolean m_dataMirror;
    private long m_durationMs;
    /**
     * Wall-clock time of the first written sample; 0 means none yet, and volatile because
     * getStartTimeMs reads it without the lock.
     */
    private volatile long m_startTimeMs;
    private String m_videoPath;

    /**
     * Sets up the encoder and muxer; returns false, with everything released, when either fails.
     * Audio is not recorded.
     */
    public synchronized boolean prepareEncoder(String videoPath, int width, int height, long durationMs,
                                               int bitRate, boolean dataMirror, boolean withAudio) {
        releaseEncoder();
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            // Frame rate and key-frame interval are fixed at 30 fps and one second; only size and
            // bit rate come from the caller.
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            m_encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            m_encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface has to be created after configure and before the encoder is
            // started.
            m_inputSurface = m_encoder.createInputSurface();
            m_muxer = new MediaMuxer(videoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseEncoder();
            return false;
        }
        m_videoPath = videoPath;
        m_durationMs = durationMs;
        m_dataMirror = dataMirror;
        m_trackIndex = -1;
        m_muxerStarted = false;
        m_startTimeMs = 0;
        return true;
    }

    public synchronized void start() {
        if (m_encoder != null) {
            m_encoder.start();
            m_recording = true;
        }
    }

    /**
     * Writes what the encoder has produced to the file; with endOfStream the stream is closed and
     * recording ends. The start time is taken from the first written frame.
     */
    public synchronized void drainEncoder(boolean endOfStream) {
        if (m_encoder == null) {
            return;
        }
        if (endOfStream) {
            m_encoder.signalEndOfInputStream();
        }
        while (true) {
            int index = m_encoder.dequeueOutputBuffer(m_bufferInfo, TIMEOUT_US);
            // With nothing ready, a normal drain returns at once; at end of stream it keeps
            // polling until the end-of-stream buffer comes out.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A second format change ends this drain without touching the muxer that is
                // already running.
                if (m_muxerStarted) {
                    break;
                }
                m_trackIndex = m_muxer.addTrack(m_encoder.getOutputFormat());
                m_muxer.start();
                m_muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = m_encoder.getOutputBuffer(index);
                // Codec config data is already in the format given to addTrack, so a zero size
                // keeps it out of the samples while the buffer is still released below.
                if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    m_bufferInfo.size = 0;
                }
                if (m_bufferInfo.size != 0 && m_muxerStarted && data != null) {
                    data.position(m_bufferInfo.offset);
                    data.limit(m_bufferInfo.offset + m_bufferInfo.size);
                    m_muxer.writeSampleData(m_trackIndex, data, m_bufferInfo);
                    if (m_startTimeMs == 0) {
                        m_startTimeMs = System.currentTimeMillis();
                    }
                }
                // Every dequeued buffer goes back to the encoder, written or not, or the encoder
                // would run out of output buffers.
                m_encoder.releaseOutputBuffer(index, false);
                if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    m_recording = false;
                    break;
                }
            }
        }
    }

    /**
     * Stops recording and deletes the partly written file.
     */
    public synchronized void abortRecord() {
        m_recording = false;
        releaseEncoder();
        if (m_videoPath != null) {
            // The path from the last successful prepareEncoder; the file is deleted even when
            // nothing was written to it.
            new File(m_videoPath).delete();
        }
    }

    public synchronized void releaseEncoder() {
        m_recording = false;
        if (m_encoder != null) {
            try {
                m_encoder.stop();
            } catch (IllegalStateException ignored) {
            }
            m_encoder.release();
            m_encoder = null;
        }
        if (m_inputSurface != null) {
            m_inputSurface.release();
            m_inputSurface = null;
        }
        if (m_muxer != null) {
            try {
                // MediaMuxer.stop throws on a muxer that never started, so it is only called once
                // a track was added.
                if (m_muxerStarted) {
                    m_muxer.stop();
                }
            } catch (IllegalStateException ignored) {
            }
            m_muxer.release();
            m_muxer = null;
        }
        m_muxerStarted = false;
    }

    /**
     * Unsynchronized read of the volatile flag, which start sets and end of stream, release or
     * abort clear.
     */
    public boolean isRecording() {
        return m_recording;
    }

    public boolean isDataMirror() {
        return m_dataMirror;
    }

    public long getDurationMs() {
        return m_durationMs;
    }

    public long getStartTimeMs() {
        return m_startTimeMs;
    }

    public Surface getEncodeSurface() {
        return m_inputSurface;
    }
}
