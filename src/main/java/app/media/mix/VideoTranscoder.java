/*
 * Joins the trimmed video tracks of several session items into one AVC stream on a worker thread
 * and passes the encoded samples to a Muxer. run first prepares one extractor and trim window per
 * item and derives the encoder format. encodeWith then builds an encoder fed by an input surface,
 * plus one decoder per item. transcodeClips plays the clips in order: each decoder draws into the
 * renderer's surface, and the renderer draws onto the encoder surface with a rebuilt, gap-free
 * timestamp. Drained encoder output goes to the muxer along with progress reports. cancel sets a
 * flag that ends the loop early, and the muxer is still finished afterwards.
 */
package app.media.mix;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Size;

import com.SelneTix.tools.Logger;
import com.jalsario.videos.widgets.sticker.visual.StickerView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.project.SessionState;
import video2.VideoUtils;

/**
 * Runs the whole export on its own thread through run; start it once, after setStickerView if a
 * sticker layer is wanted.
 */
public class VideoTranscoder extends Thread {
    private static final int DEFAULT_FRAMERATE = 30;
    private static final int DEFAULT_I_FRAME_RATE = 1;
    /**
     * Track id passed to both muxer.addTrack and muxer.writeSampleData, so samples land on the
     * track registered when the encoder reports its output format.
     */
    private static final int MUXER_OUTPUT_VIDEO_TRACK = 2;

    private final Muxer.ExportListener progressListener;
    private final Muxer muxer;
    private final List<SessionState> items;
    /**
     * Sum of all trim windows in milliseconds; it is the denominator for progress percentages.
     */
    private final long totalDuration;

    /**
     * Filled by prepareExtractors in item order; the same extractor objects are shared with the
     * TrackSource entries in clips.
     */
    private List<MediaExtractor> extractors;
    /**
     * Always the item at index 0; the renderer is built with it and later switched per clip
     * through setClip.
     */
    private SessionState firstItem;
    /**
     * Stays null if the first item has no video track, because prepareExtractors only assigns it
     * inside the track loop.
     */
    private MediaFormat videoFormat;
    private final float maxDimension;
    private StickerView stickerView;
    private List<TrackSource> clips;
    /**
     * Written by cancel from another thread and polled on every pass of the transcode loop, hence
     * volatile.
     */
    private volatile boolean stopRequested = false;

    public VideoTranscoder(List<SessionState> items, float maxDimension, Muxer muxer, Muxer.ExportListener progressListener) {
        this.muxer = muxer;
        this.items = items;
        this.maxDimension = maxDimension;
        this.progressListener = progressListener;
        long totalDuration = 0;
        for (SessionState item : items) {
            // Sums each item's getTrimEnd() - getTrimStart() in milliseconds, the same window used
            // for clip.durationMs. Progress later scales it to microseconds.
            totalDuration += (item.getTrimEnd()-item.getTrimStart() );
        }
        this.totalDuration = totalDuration;
    }

    /**
     * Owns the encoder and its EGL input surface for the whole export. The surface must be made
     * current before the FrameSurface is created and before any frame is drawn. Decoders are
     * created here but configured lazily in transcodeClips. Extractors still held by clips are
     * released in the inner finally.
     */
    private void encodeWith(MediaFormat format) throws IOException {
        MediaCodec mEncoder = null;
        EncoderSurface encoderSurface = null;
        try {
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // Surface input means frames reach the encoder only by drawing with GL and swapping
            // buffers, matching the COLOR_FormatSurface key set on the format.
            encoderSurface = new EncoderSurface(mEncoder.createInputSurface());
            encoderSurface.makeCurrent();
            mEncoder.start();

            // Sized to the encoder's width and height so every clip is drawn at the output
            // resolution, whatever its own size.
            FrameSurface renderer = new FrameSurface(firstItem, new Size(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT)),stickerView);

            List<MediaCodec> decoders = new ArrayList<>();
            List<MediaFormat> formats = new ArrayList<>();
            try {

                // Each item must contain a video track, so that decoders, formats, extractors and
                // clips keep the same index i.
                for (int i = 0; i < items.size(); i++) {
                    MediaExtractor extractor = extractors.get(i);
                    // 每个分离器只取第一条视频轨道
                    for (int j = 0, c = extractor.getTrackCount(); j < c; j++) {
                        MediaFormat inputFormat = extractor.getTrackFormat(j);
                        String mime = inputFormat.getString(MediaFormat.KEY_MIME);
                        if (!mime.startsWith("video/")) {
                            continue;
                        }
                        decoders.add(MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME)));
                        formats.add(inputFormat);
                        // Selecting only this track makes readSampleData return video samples from
                        // this extractor and nothing else.
                        extractor.selectTrack(j);
                        break;
                    }
                }
                transcodeClips( clips,decoders, formats, renderer, encoderSurface, mEncoder);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                renderer.release();
                encoderSurface.release();
                encoderSurface = null;
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
                for (TrackSource source : clips) {
                    if (source.extractor != null) {
                        source.extractor.release();
                        source.extractor = null;
                    }
                }
                decoders.clear();
                formats.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
            if (encoderSurface != null) {
                encoderSurface.release();
            }
            if (mEncoder != null) {
                mEncoder.release();
            }
        }
    }



    /**
     * Decodes one clip at a time with a single active decoder, while the encoder runs across all
     * clips. Each pass of the outer loop feeds at most one input sample, takes at most one decoded
     * frame, and then drains every encoder output that is ready. The loop ends when the encoder
     * emits end of stream or a stop is requested. On both the normal path and the exception path
     * the muxer is finished.
     */
    private void transcodeClips(List<TrackSource> clips, List<MediaCodec> decoders, List<MediaFormat> formats, FrameSurface renderer, EncoderSurface encoderSurface, MediaCodec encoder) {
        int clipIndex = 0;
        MediaCodec decoder = null;
        try {
            long startTime = System.currentTimeMillis();
            int changeDecode = 0;
            boolean encodeEof = false;
            boolean decodeInputEof = false;
            boolean decodeOutputEof = false;
            // Only the first decoder is configured here; later ones are configured at clip
            // switches, each after the previous one is stopped and released.
            decoder = decoders.get(clipIndex);

            // Decoded frames go straight to the renderer's surface, so releaseOutputBuffer with
            // render set to true is what delivers a picture for drawing.
            decoder.configure(formats.get(clipIndex), renderer.getSurface(), null, 0);
            decoder.start();
            ByteBuffer[] decodeInputBuffers = decoder.getInputBuffers();

            TrackSource clip = clips.get(clipIndex);
            //seekto 跳转到指定的时间戳之前位置(截取的时候，要确保数据流前面有关键帧，否则截取结果会出现问题)
            clip.extractor.seekTo(clip.startMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer[] encodeOutputBuffers = encoder.getOutputBuffers();

            MediaCodec.BufferInfo encodeOutputInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo decodeOutputInfo = new MediaCodec.BufferInfo();

            // lastVideoTime is the source timestamp of the previous decoded frame in microseconds.
            // totalVideoTime is the output timeline that keeps growing across clips.
            long lastVideoTime = 0;
            long decodeInputTimeStamp;
            long totalVideoTime = 0;


            while (!stopRequested && !encodeEof) {
                if (!decodeInputEof) {
                    // A timeout of zero makes the call return at once, so the loop polls instead
                    // of blocking on either codec.
                    int inputBufferIndex = decoder.dequeueInputBuffer(0);
                    Logger.logInfo("videoo", "---解码器 是否可用  " + inputBufferIndex);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = decodeInputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        int size = clip.extractor.readSampleData(inputBuffer, 0);
                        // 计算解码器输入结束条件
                        long durationCur = clip.extractor.getSampleTime() - (clip.startMs * 1000L);
                        Logger.logInfo("videoo", "presentationTimeUs==durationCur=" + durationCur + ";getSampleTime=" + clip.extractor.getSampleTime() + ";cutDuration=" + clip.durationMs + ";cutPoint=" + clip.startMs);
                        // A sample is fed only if one was read and it lies no more than durationMs
                        // after startMs. For startMs 2000 and durationMs 3000, a sample at
                        // 5,040,000 µs gives 3,040,000, which is above 3,000,000, so end of stream
                        // is queued instead.
                        if (size >= 0 && durationCur <= clip.durationMs * 1000L) {
                            decodeInputTimeStamp = clip.extractor.getSampleTime();
                            Logger.logInfo("videoo", "presentationTimeUs==decodeInputTimeStamp=" + 0 + ";lastInputTime=" + decodeInputTimeStamp);

                            decoder.queueInputBuffer(inputBufferIndex, 0, size, decodeInputTimeStamp, 0);
                            clip.extractor.advance();
                        } else {
                            Logger.logInfo("videoo", "--send---发送end--flag");
                            decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            decodeInputEof = true;
                        }
                    }
                }

                if (!decodeOutputEof) {
                    int decodeOutputState = decoder.dequeueOutputBuffer(decodeOutputInfo, 0);
                    Logger.logInfo("videoo", "解码器出来的index=" + decodeOutputState);
                    if (decodeOutputState == MediaCodec.INFO_TRY_AGAIN_LATER
                            || decodeOutputState == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    } else if (decodeOutputState == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The new format is read and discarded, because the decoder renders to a
                        // surface and no buffer layout is needed.
                        decoder.getOutputFormat();
                    } else if (decodeOutputState >= 0) {
                        Logger.logInfo("videoo", "presentationTimeUs=" + decodeOutputInfo.presentationTimeUs + ";SampleTime=" + clip.extractor.getSampleTime() + ";cutPoint=" + clip.startMs * 1000L);

                        // Frames at or before the cut point come from the sync frame that the seek
                        // landed on; they are decoded but dropped. With startMs 1000, a frame at
                        // exactly 1,000,000 µs is not drawn, but one at 1,033,333 µs is.
                        boolean doRender = (decodeOutputInfo.size != 0 && decodeOutputInfo.presentationTimeUs > clip.startMs * 1000L);
                        decoder.releaseOutputBuffer(decodeOutputState, doRender);

                        if (doRender) {
                            Logger.logInfo("videoo", "decodeOutputInfo.size=" + decodeOutputInfo.size);
                            //当前帧和前一帧的时间戳之差
                            long pts = decodeOutputInfo.presentationTimeUs - lastVideoTime;
                            renderer.awaitFrame();
                            if (changeDecode == 1) {
                                // The source gap is useless here, because lastVideoTime still
                                // belongs to the previous clip or to its dropped lead-in frames.
                                totalVideoTime = totalVideoTime + 30000;  // 切换视频源后的第一帧固定增加 30 毫秒

                                Logger.logInfo("videoo", "---更换了一个视频源===+30000");
                                changeDecode = 0;
                            } else {
                                totalVideoTime = totalVideoTime + pts;
                            }

                            // The renderer gets milliseconds, while the output clock is kept in
                            // microseconds; 1,533,333 µs becomes 1533.
                            renderer.renderFrame(totalVideoTime / 1000);
                            Logger.logInfo("videooo", "---在编码画面帧的时候，重置时间戳===" + totalVideoTime + ";presentationTimeUs=" + decodeOutputInfo.presentationTimeUs + ";lastVideoTime=" + lastVideoTime);
                            // 以纳秒为单位设置编码帧的时间戳
                            encoderSurface.setPresentationTime(totalVideoTime * 1000);
                            // Swapping submits the drawn frame to the encoder, carrying the
                            // timestamp set just before it.
                            encoderSurface.swapBuffers();
                        } else {//说明，解码出来的视频是有问题的
                            Logger.logInfo("videoo", "---解码出来的视频有问题====false");
                        }
                        lastVideoTime = decodeOutputInfo.presentationTimeUs;

                        Logger.logInfo("videoo", "decodeOutputInfo.flags= " + decodeOutputInfo.flags + ";" + clipIndex + ";" + clips.size() + ";lastVideoTime=" + lastVideoTime);
                        // End of stream on the decoder output, rather than on the input, ensures
                        // every frame of the clip was drawn before switching.
                        if ((decodeOutputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            clipIndex++;

                            if (clipIndex < clips.size()) {
                                // The finished clip's extractor is released here and nulled, so
                                // the cleanup in encodeWith skips it.
                                clip.extractor.release();
                                clip.extractor = null;
                                clip = clips.get(clipIndex);
                                clip.extractor.seekTo(clip.startMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                decoder.stop();
                                decoder.release();

                                decoder = decoders.get(clipIndex);
                                new StringBuilder().append("configure start======").append(clipIndex);
                                // The next decoder reuses the same renderer surface, so the
                                // encoder keeps receiving frames without being reconfigured.
                                decoder.configure(formats.get(clipIndex), renderer.getSurface(), null, 0);
                                decoder.start();
                                new StringBuilder().append("configure after======").append(clipIndex);
                                // The input buffer array belongs to the decoder and must be
                                // fetched again for the new one.
                                decodeInputBuffers = decoder.getInputBuffers();


                                renderer.setClip(items.get(clipIndex));

                                Logger.logInfo("videoo","---更换分离器 and 解码器---==");
                                changeDecode = 1;
                                // decodeOutputEof stays false, so the new decoder's output is
                                // polled on the next pass.
                                decodeInputEof = false;
                            } else {

                                // With surface input the encoder must be told to finish through
                                // this call. It later emits a buffer flagged end of stream, which
                                // ends the outer loop.
                                encoder.signalEndOfInputStream();
                                Logger.logInfo("videoo", "---所有视频都解码完成了 告诉编码器 可以结束了---==");
                                decodeOutputEof = true;
                            }
                        }
                    }
                }

                // Drains the encoder until it has nothing ready or reports end of stream, so its
                // output never backs up behind the decoders.
                boolean encodeOutputEof = false;
                while (!encodeOutputEof) {
                    int encodeOutputState = encoder.dequeueOutputBuffer(encodeOutputInfo, 0);
                    if (encodeOutputState == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Logger.logInfo("videoo", "-002--encodeOutputState=" + encodeOutputState);
                        encodeOutputEof = true;
                    } else if (encodeOutputState == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        encodeOutputBuffers = encoder.getOutputBuffers();
                        Logger.logInfo("videoo", "-000--encodeOutputState=" + encodeOutputState);
                    } else if (encodeOutputState == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat mediaformat = encoder.getOutputFormat();
                        // The encoder reports its format before its first data buffer, so the
                        // track is added before any writeSampleData call.
                        muxer.addTrack(MUXER_OUTPUT_VIDEO_TRACK, mediaformat);
                        Logger.logInfo("videoo", "-011--添加MediaFormat");
                    } else if (encodeOutputState >= 0) {
                        encodeEof = (encodeOutputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        Logger.logInfo("videoo", "===222=presentationTime===" + encodeOutputState +";"+encodeOutputInfo.flags);
                        if(encodeEof){
                            encodeOutputEof = true;
                        }

                        // 时间戳为 0 且未结束的输出缓冲区直接跳过
                        if (encodeOutputInfo.presentationTimeUs != 0 || encodeEof) {
                            if ((encodeOutputInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                // Codec config data is not written as a sample; it is already
                                // carried in the format given to addTrack.
                                encodeOutputInfo.size = 0;
                            }
                            ByteBuffer encodeOutputBuffer = encodeOutputBuffers[encodeOutputState];
                            if (encodeOutputInfo.size != 0) {
                                encodeOutputBuffer.position(encodeOutputInfo.offset);
                                encodeOutputBuffer.limit(encodeOutputInfo.offset + encodeOutputInfo.size);

                                Logger.logInfo("videoo", "--写入混合器的数据----presentationTime===" + encodeOutputInfo.presentationTimeUs + "===size===" + encodeOutputInfo.size + "----flags==" + encodeOutputInfo.flags + ";mTotalDuration=" + totalDuration * 1000);
                                muxer.writeSampleData(MUXER_OUTPUT_VIDEO_TRACK, encodeOutputBuffer, encodeOutputInfo);

                                if (progressListener != null) {
                                    // The encoder timestamp is in microseconds and totalDuration
                                    // in milliseconds, hence the factor 1000. For a total of
                                    // 10,000 ms and a timestamp of 2,500,000 µs, the result is 25.
                                    // The division is done in float.
                                    int current = (int) (encodeOutputInfo.presentationTimeUs * 100.0f / (totalDuration*1000));
                                    progressListener.onProgress(current);
                                }
                            }
                        }
                        // Every dequeued buffer is returned, including skipped ones, or the
                        // encoder would run out of output buffers.
                        encoder.releaseOutputBuffer(encodeOutputState, false);
                    } else {
                        Logger.logInfo("videoo", "-111--encodeOutputState=" + encodeOutputState);
                    }
                }
            }
            // Decoders for earlier clips were already released at each switch, so only the current
            // one is left.
            decoder.stop();
            decoder.release();
            decoder = null;

            if (stopRequested) {
                // After a stop, the decoders of clips never reached were created but never
                // configured, and they are released here.
                if (clipIndex < decoders.size() - 1) {
                    for (int i = clipIndex + 1; i < decoders.size(); i++) {
                        decoders.get(i).release();
                    }
                }
            }
            // Runs after a stop as well, so the muxer is finished with whatever samples were
            // written.
            muxer.finish();
            long endTime = System.currentTimeMillis();
            Logger.logError("timee", "---视频编码完成---视频编码耗时-==" + (endTime - startTime));
        }catch (Exception e){
            e.printStackTrace();
            // The stop may throw if the decoder was never started or is in an error state, so it
            // is guarded; release still follows.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (IllegalStateException ignored) {
                }
                decoder.release();
                for (int i = clipIndex + 1; i < decoders.size(); i++) {
                    decoders.get(i).release();
                }
            }
            if(muxer!=null){
                muxer.finish();
            }
        }

    }

    /**
     * Picks the fitted size with the largest area among all items, using VideoUtils.computeFitSize
     * with maxDimension. On equal areas the earlier item wins, so a 1280x720 item ahead of a
     * 720x1280 item keeps 1280x720.
     */
    private Size computeOutputSize() {
        Size outputSize = VideoUtils.computeFitSize(items.get(0).getWidth(), items.get(0).getHeight(), maxDimension);

        int maxPixels = outputSize.getHeight() * outputSize.getWidth();

        int n = items.size();
        for (int i = 1; i < n; i++) {
            SessionState item = items.get(i);
            Size fit = VideoUtils.computeFitSize(item.getWidth(), item.getHeight(), maxDimension);

            int pixels = fit.getWidth() * fit.getHeight();
            if (pixels > maxPixels) {
                outputSize = fit;
                maxPixels = pixels;
            }
        }

        return outputSize;
    }

    /**
     * Must run before encodeWith, because it sets extractors, clips, firstItem and videoFormat.
     * Every item gets an extractor, but the encoder format is taken from the first video track of
     * item 0 only.
     */
    private void prepareExtractors() throws IOException {
        extractors = new ArrayList<>();
        clips = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            MediaExtractor extractor = new MediaExtractor();
            SessionState item = items.get(i);
            extractor.setDataSource(item.getPath());
            extractors.add(extractor);
            TrackSource clip = new TrackSource();
            clip.path = item.getPath();
            clip.extractor = extractor;
            clip.endMs = item.getOriginalDuration();
            clip.startMs = item.getTrimStart();
            // Window length in milliseconds, matching the sum kept in totalDuration.
            clip.durationMs = item.getTrimEnd() - item.getTrimStart();
            clips.add(clip);
        }

        MediaExtractor extractor = extractors.get(0);
        for (int j = 0, c = extractor.getTrackCount(); j < c; j++) {
            MediaFormat inputFormat = extractor.getTrackFormat(j);
            String mime = inputFormat.getString(MediaFormat.KEY_MIME);
            if (!mime.startsWith("video/")) {
                continue;
            }

            int frameRate = DEFAULT_FRAMERATE;
            firstItem = items.get(0);
            Size outputSize = computeOutputSize();

            if (outputSize.getWidth() % 2 != 0 || outputSize.getHeight() % 2 != 0) {
                // Rounds each side down to an even number, so 721x405 becomes 720x404, as AVC
                // encoders with 4:2:0 chroma expect.
                outputSize = new Size(outputSize.getWidth() / 2 * 2, outputSize.getHeight() / 2 * 2);
            }

            videoFormat = MediaFormat.createVideoFormat(
                    MediaFormat.MIMETYPE_VIDEO_AVC, outputSize.getWidth(), outputSize.getHeight()
            );

            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Scaled by 4 below, giving 3,686,400 bits per second for 1280x720.
            int bitRate = outputSize.getWidth() * outputSize.getHeight();

            // Frame rate and key-frame interval are copied from the first item when present;
            // otherwise 30 fps and one second are used.
            if (inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                frameRate = inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            }
            int IFrameRate = DEFAULT_I_FRAME_RATE;
            if (inputFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
                IFrameRate = inputFormat.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
            }
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate * 4);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFrameRate);
            break;
        }
    }

    /**
     * The view is read once, when encodeWith builds the renderer, so a value set after that point
     * is not used.
     */
    public void setStickerView(StickerView sticker) {
        stickerView = sticker;
    }

    /**
     * Only raises the flag. The thread stops at its next loop check, then releases the codecs and
     * finishes the muxer itself.
     */
    public void cancel() {
        stopRequested = true;
    }

    /**
     * Exceptions from either step are printed and swallowed, so the caller learns of the outcome
     * only through the listener or the muxer.
     */
    @Override
    public void run() {
        try {
            prepareExtractors();
            encodeWith(videoFormat);
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
