package com.jalsario.videos.feature.trim.visual;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.slider.RangeSlider;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import resources.FFmpegManager;

/**
 * Trims the video picked for upscaling ("extra_file_name"): the range slider sets the part to keep,
 * the part is copied out without re-encoding, and the host (showTrimDialog) is handed the kept
 * file with its width, height, duration and frame rate to price and submit the order.
 */
public class TrimActivity extends AppCompatActivity {
	private String path;
	private ExoPlayer player;
	private RangeSlider slider;
	private int width;
	private int height;
	private long durationMs;
	private int fps = 30;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("extra_file_name");
		if (path == null || !new File(path).isFile()) {
			finish();
			return;
		}
		readMetadata();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		PlayerView playerView = new PlayerView(this);
		root.addView(playerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		slider = new RangeSlider(this);
		float seconds = Math.max(1f, durationMs / 1000f);
		slider.setValueFrom(0f);
		slider.setValueTo(seconds);
		slider.setValues(Arrays.asList(0f, seconds));
		root.addView(slider);
		Button next = new Button(this);
		next.setText(android.R.string.ok);
		next.setOnClickListener(v -> confirm());
		root.addView(next);
		setContentView(root);
		player = new ExoPlayer.Builder(this).build();
		player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
		player.prepare();
		playerView.setPlayer(player);
	}

	private void readMetadata() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			durationMs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			long frames = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
			if (frames > 0 && durationMs > 0) {
				fps = (int) Math.ceil(frames * 1000.0 / durationMs);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}

	private static int parse(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Keeps the chosen part and hands it on; the whole video is handed on as it is. The host runs
	 * the order on this screen (its dialog and lifecycle), so the screen stays open under it. The
	 * part is copied off the main thread and handed on back on it, unless the screen has closed.
	 */
	private void confirm() {
		List<Float> values = slider.getValues();
		long startMs = (long) (values.get(0) * 1000);
		long endMs = Math.min(durationMs, (long) (values.get(1) * 1000));
		new Thread(() -> {
			String kept = path;
			long keptMs = durationMs;
			if (startMs > 0 || endMs < durationMs) {
				File out = new File(getCacheDir(), "trim_" + System.currentTimeMillis() + ".mp4");
				if (trim(path, out.getAbsolutePath(), startMs * 1000, endMs * 1000)) {
					kept = out.getAbsolutePath();
					keptMs = endMs - startMs;
				}
			}
			String keptPath = kept;
			int keptLength = (int) keptMs;
			runOnUiThread(() -> {
				if (!isFinishing() && !isDestroyed()) {
					FFmpegManager.getInstance().showTrimDialog(this, keptPath, width, height, keptLength, fps);
				}
			});
		}).start();
	}

	/** Copies the samples between startUs and endUs of every track into a new MP4. */
	static boolean trim(String source, String target, long startUs, long endUs) {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		try {
			extractor.setDataSource(source);
			muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int trackCount = extractor.getTrackCount();
			int[] tracks = new int[trackCount];
			int bufferSize = 1 << 20;
			for (int i = 0; i < trackCount; i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				extractor.selectTrack(i);
				tracks[i] = muxer.addTrack(format);
				if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
					bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
				}
			}
			muxer.start();
			extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// The seek lands on the key frame at or before startUs, so times count from the first
			// sample read: the samples before startUs keep their own times instead of all being 0.
			long firstUs = -1;
			while (true) {
				info.size = extractor.readSampleData(buffer, 0);
				long time = extractor.getSampleTime();
				if (info.size < 0 || time > endUs) break;
				if (firstUs < 0) {
					firstUs = time;
				}
				info.offset = 0;
				info.presentationTimeUs = Math.max(0, time - firstUs);
				info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
				muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
				extractor.advance();
			}
			muxer.stop();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			extractor.release();
			if (muxer != null) {
				try {
					muxer.release();
				} catch (Exception ignored) {
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}
}
