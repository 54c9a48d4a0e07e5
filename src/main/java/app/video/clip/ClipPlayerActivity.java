/*
 * Runs clip editing as its own screen with its own ExoPlayer, a GL filter chain on an EPlayerView
 * and a thumbnail slider. initClipData reads the clip index, play flag and start position from the
 * launching Intent and takes the layer from a Project built from the session. initViews then plays
 * the trimmed clip, fits the view to the project's aspect ratio and wires the slider and buttons.
 * A main-thread PlayerHandler moves the slider thumb during playback and repeats seeks once the
 * player is READY. finish returns the index and position, with RESULT_OK only after confirmEdit,
 * then releases the player and filters.
 */
package app.video.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.ScreenUtils;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.jalsario.videos.feature.gpuv.EPlayerView;
import com.jalsario.videos.widgets.slidebar.ThumbnailSliderBar;

import com.google.android.exoplayer2.video.VideoSize;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import filters.FilterParams;
import app.project.Project;
import app.project.SessionState;
import app.videos.thumbnail.ThumbnailStripAdapter;
import app.base.BaseActivity;
import config.LimitConfig;
import filter.FilterDownloader;
import filters.GpuFilter;
import filters.ContrastFilter;
import filters.FilterGroup;
import filters.NoOpFilter;
import filters.SaturationFilter;
import filters.VignetteFilter;
import resources.DrawableRes;
import resources.FFmpegManager;
import resources.ViewIds;
import session.EditSessionHolder;
import video2.VideoUtils;

/**
 * The slider, lifecycle callbacks, filters and player listener share seekPosition, pendingSeek and
 * playWhenReady. initClipData must run before initViews, and initViews before the first onResume,
 * because onResume rebuilds filters on playerView from clipInfo.
 */
@Deprecated
public class ClipPlayerActivity extends BaseActivity
		implements ThumbnailSliderBar.ProgressChangeListener {

	protected EPlayerView      playerView;
	/**
	 * savedPosition and savedWindow are saved in onPause and sought back to in onResume, only
	 * while wasPaused is set.
	 */
	protected long             savedPosition;
	protected int              savedWindow;
	protected ExoPlayer              player;
	/**
	 * Starts from the Intent's play flag, is flipped by togglePlayPause, and is then set to the
	 * player's real state by onIsPlayingChanged.
	 */
	protected boolean          playWhenReady = false;
	protected SessionState     clipInfo;
	protected ViewGroup        controlsContainer;
	protected ImageView        playButton;
	protected PlayerHandler    handler;
	protected long             seekPosition = 0;
	protected boolean          pendingSeek = false;
	protected ThumbnailStripAdapter  thumbnailAdapter;
	protected ThumbnailSliderBar     sliderBar;
	/**
	 * e.g. if getScreenWidth returns 1080 and dpToPx(70f) returns 210, sliderWidth is 870, and
	 * with thumbCount 10 thumbWidth is 87 after integer division.
	 */
	private static final int         sliderWidth = ScreenUtils.getScreenWidth() - (int) DensityUtils.dpToPx(70f);
	private static final int         thumbWidth = sliderWidth / LimitConfig.thumbCount;
	/**
	 * Set only by confirmEdit, before finish, so the result is RESULT_OK and release skips reset.
	 */
	protected boolean        applied = false;
	protected int            clipIndex = 0;
	protected Project        clipManager;
	protected FilterParams        colorFilter;
	protected ContrastFilter blurFilter;
	protected SaturationFilter   fadeFilter;
	protected VignetteFilter     vignetteFilter;
	protected GpuFilter          overlayFilter;
	/**
	 * Set in onPause so that onResume restores the saved position; cleared again at the end of
	 * onResume.
	 */
	protected boolean        wasPaused = false;
	protected FilterGroup glFilter;

	/**
	 * Runs on each slider move. Pausing stops the 4102 loop, so the thumb is not pulled back to
	 * the playback position during the drag.
	 */
	@Override
	public void onProgressChanged2(ThumbnailSliderBar seekBar, long progress) {
		// playWhenReady is not cleared here. onIsPlayingChanged sets it whenever the play state changes.
		if (playWhenReady) {
			player.pause();
		}
		if (player.getPlaybackState() == Player.STATE_READY) {
			// Ready: seek right away
			seekPosition = progress;
			player.seekTo(progress);
			// Makes onPlaybackStateChanged check the position at the next READY and post 4103 if it differs from
			// seekPosition.
			pendingSeek = true;
		} else {
			// Not ready: only remember the position
			seekPosition = progress;
		}
	}

	/**
	 * Posted from initThumbnailSlider so the thumb is placed again after the slider has been laid
	 * out.
	 */
	private void updateSliderPosition() {
		sliderBar.setSeekThumbPos((int) seekPosition);
		sliderBar.invalidate();
	}

	@Override
	public void finish() {

		Intent data = new Intent();
		data.putExtra("extra_clip_index", clipIndex);
		// player is null if initPlayer threw or initClipData finished early, so the position falls
		// back to 0.
		data.putExtra("extra_clip_position", player != null ? player.getCurrentPosition() : 0L);
		// applied is read before release, and only confirmEdit sets it, so every other path
		// through finish yields RESULT_CANCELED.
		setResult(applied ? RESULT_OK : RESULT_CANCELED, data);
		release();
		super.finish();
		// Passing 0 for both animations turns off the exit transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Pushes clipInfo's current values into the filters built by setupFilters, with the same
	 * scaling, without rebuilding the group; the null checks skip filters not yet built.
	 */
	protected void applyFilterValues() {
		if (colorFilter != null) {
			colorFilter.setTint(clipInfo.getTint());
			colorFilter.setFade(clipInfo.getFade());
			colorFilter.setSaturation(clipInfo.getSaturation());
			colorFilter.setShadow(clipInfo.getShadow());
			colorFilter.setHighlight(clipInfo.getHighlight());
			colorFilter.setHue(clipInfo.getHue());
			colorFilter.setOpacity(clipInfo.getOpacity());
		}
		if (blurFilter != null) {
			blurFilter.setBlur(clipInfo.getBlur());
			blurFilter.setWarmth(clipInfo.getWarmth());
		}
		if (fadeFilter != null) {
			fadeFilter.setContrast(clipInfo.getContrast() / 100f);
		}
		if (vignetteFilter != null) {
			// e.g. sharpness 50 gives 0.75 - 0.15 = 0.6 as the vignette start.
			float radius = 0.75f - (clipInfo.getSharpness() * 0.3f / 100f);
			vignetteFilter.setVignetteStart(radius);
		}
		// -1 means no overlay. overlayFilter exists here only if setupFilters ran with the same
		// filter id test.
		if (clipInfo.getFilterId() != -1) {
			overlayFilter.setIntensity(clipInfo.getFilterIntensity() / 100f);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == resources.ViewIds.ivPlayPause) {
			togglePlayPause();
		} else if (v.getId() == resources.ViewIds.btnCancel) {
			finish();
		} else if (v.getId() == resources.ViewIds.btnConfirm) {
			confirmEdit();
		} else if (v.getId() == ViewIds.overlayButton) {
			FFmpegManager.getInstance().requestPermission(this, 34);
		}
	}

	/**
	 * Main-looper handler holding the activity weakly; messages that arrive after the activity is
	 * gone or finishing are dropped.
	 */
	static class PlayerHandler extends Handler {
		private final WeakReference<ClipPlayerActivity> activityRef;

		public PlayerHandler(ClipPlayerActivity activity) {
			super(Looper.getMainLooper());
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ClipPlayerActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
				// Reschedules itself every 30 ms only while playing. onIsPlayingChanged starts it and removes it.
				case 4102: // keep the slider in step with playback
					if (activity.player.isPlaying()) {
						sendEmptyMessageDelayed(4102, 30);
						activity.sliderBar.setSeekThumbPos((int) activity.player.getCurrentPosition());
					} else {
						removeMessages(4102);
					}
					break;

				// Posted from onPlaybackStateChanged when the position at READY differs from seekPosition. It acts
				// only if the state is still READY.
				case 4103: // repeat the pending seek once ready
					if (activity.player.getPlaybackState() == Player.STATE_READY) {
						activity.player.seekTo(activity.seekPosition);
					}
					break;


				case 4121: // seek slightly off and back to the saved position
					// e.g. seekPosition 5000 with duration 20000 seeks to 5030 and then back to
					// 5000; with duration 5050 the gap of 50 is under 100, so it seeks to 4970 and
					// then to 5000.
					long position=activity.seekPosition+30;
					if (activity.player.getDuration() - activity.seekPosition < 100) {
						// near the end: step back instead of forward
						position=activity.seekPosition-30;
					}
					activity.player.seekTo(position);
					activity.player.seekTo(activity.seekPosition);
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the GL view first, then the player if it was playing.
		playerView.onPause();
		if (playWhenReady) {
			player.pause();
		}

		// Save position so we can restore in onResume

		if (!isFinishing()) {
			// e.g. duration 10000 and position 9950: the gap of 50 is under 100, so 9850 is saved
			// and sought to.
			savedPosition = player.getCurrentPosition();
			savedWindow = player.getCurrentMediaItemIndex();
			// Seek back from the very end of the clip
			if (player.getDuration() - savedPosition < 100) {
				savedPosition = savedPosition - 100;
				player.seekTo(savedWindow, savedPosition);
			}
		}
		// Tells onResume to seek back to savedWindow and savedPosition.
		wasPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		playerView.onResume();
		updateVolume();
		// Filters are rebuilt from clipInfo on every resume; setupFilters releases the previous
		// overlay before replacing it.
		setupFilters();
		if (playWhenReady) {
			player.play();
		}
		// Only after an onPause; the first resume keeps the position that initPlayer sought to.
		if (wasPaused) {
			player.seekTo(savedWindow, savedPosition);
		}
		wasPaused = false;
	}

	/**
	 * setQuality receives the clip index and setCreatedTime the paused position, then the Project
	 * is stored in the session holder. applied is set before finish so the result is RESULT_OK and
	 * release skips reset.
	 */
	protected void confirmEdit() {
		if (player.isPlaying()) {
			player.pause();
		}
		clipManager.setQuality(clipIndex);
		clipManager.setCreatedTime(player.getCurrentPosition());

		EditSessionHolder.getInstance().setProject(clipManager);
		applied = true;
		finish();
	}

	/**
	 * Fades the view out over 500 ms on an accelerating curve, then hides it and clears its text.
	 */
	protected void fadeOutText(final TextView textView) {
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(500);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				textView.setVisibility(View.GONE);
				textView.setText("");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		textView.startAnimation(fadeOut);
	}

	protected void updateVolume() {
		if (!clipInfo.isMuted()) {
			// The value is the volume percent over 100, e.g. 80 gives 0.8. Muted clips always
			// pass 0.
			player.setVolume((1.0f * clipInfo.getVolume()) / 100f);
		} else {
			player.setVolume(0f);
		}
	}

	protected void initClipData() {
		// Without extras, the clip index is 0, playback is off and the position is 0.
		clipIndex = getIntent().getIntExtra("extra_clip_index",0);
		clipManager=new Project(EditSessionHolder.getInstance().getProject());
		clipInfo = clipManager.getLayers().get(clipIndex);
		playWhenReady = getIntent().getBooleanExtra("extra_clip_play_pause", false);
		seekPosition = getIntent().getLongExtra("extra_clip_position", 0);
		// An invalid clip finishes before the handler is created, so handler stays null and
		// initViews returns at its own check.
		if(isClipInvalid()){
			finish();
			return;
		}
		handler = new PlayerHandler(this);
	}

	/**
	 * Each step is guarded because initClipData or initPlayer can stop early; the GL side of
	 * playerView is released before the player itself.
	 */
	protected void release() {

		if (playerView != null) {
			playerView.onPause();
			playerView.releaseGl();
		}

		if (player != null) {
			player.stop();
			player.release();
		}

		if (glFilter != null) {
			glFilter.release();
		}
		// reset runs only when confirmEdit has not set applied.
		if (!applied) {
			clipManager.reset();
		}
	}


	/**
	 * The order matters: initPlayer creates the player and playerView that sizePlayerView and the
	 * slider rely on. controlsContainer is assigned after sizePlayerView, which reads it only
	 * later in its pre-draw callback.
	 */
	protected void initViews() {
		if(isClipInvalid()){
			return;
		}

		findViewById(resources.ViewIds.btnCancel).setOnClickListener(this);
		findViewById(resources.ViewIds.btnConfirm).setOnClickListener(this);
		initPlayer();
		sizePlayerView();
		initThumbnailSlider();

		controlsContainer = findViewById(resources.ViewIds.overlayContainer);
		findViewById(ViewIds.overlayButton).setOnClickListener(this);
	}

	/**
	 * A missing layer or an empty path makes the clip invalid.
	 */
	protected boolean isClipInvalid(){
		return clipInfo == null || TextUtils.isEmpty(clipInfo.getPath());
	}

	/**
	 * Builds the chain in a fixed order: FilterParams colour values, ContrastFilter blur and
	 * warmth, SaturationFilter contrast, the vignette, then the lookup overlay when a filter id is
	 * set. Contrast and intensity are divided by 100, e.g. 80 becomes 0.8.
	 */
	protected void setupFilters() {
		List<NoOpFilter> filters = new ArrayList<>();

		colorFilter = new FilterParams();
		colorFilter.setTint(clipInfo.getTint());
		colorFilter.setFade(clipInfo.getFade());
		colorFilter.setSaturation(clipInfo.getSaturation());
		colorFilter.setShadow(clipInfo.getShadow());
		colorFilter.setHighlight(clipInfo.getHighlight());
		colorFilter.setHue(clipInfo.getHue());
		colorFilter.setOpacity(clipInfo.getOpacity());
		filters.add(colorFilter);

		blurFilter = new ContrastFilter();
		blurFilter.setBlur(clipInfo.getBlur());
		blurFilter.setWarmth(clipInfo.getWarmth());
		filters.add(blurFilter);

		fadeFilter = new SaturationFilter();
		fadeFilter.setContrast(clipInfo.getContrast() / 100f);
		filters.add(fadeFilter);



		vignetteFilter = new VignetteFilter();
		float radius = 0.75f - (clipInfo.getSharpness() * 0.3f / 100);
		vignetteFilter.setVignetteStart(radius);
		// The vignette always ends at 0.75 and sharpness only moves its start; e.g. sharpness 100
		// gives 0.45.
		vignetteFilter.setVignetteEnd(0.75f);
		filters.add(vignetteFilter);


		// Releases the previous overlay before a new one replaces it, since this runs on every
		// onResume.
		if (overlayFilter != null) {
			overlayFilter.release();
		}
		if (clipInfo.getFilterId() != -1) {
			// Decodes the lookup image at the path FilterDownloader gives for the clip's filter
			// id.
			Bitmap bMap = BitmapUtils.decodeFile(FilterDownloader.getLookupPathById(clipInfo.getFilterId()));
			overlayFilter = new GpuFilter(bMap);
			overlayFilter.setIntensity(clipInfo.getFilterIntensity() / 100f);
			filters.add(overlayFilter);
		}

		if (!filters.isEmpty()) {
			glFilter = new FilterGroup(filters);
			playerView.setGlFilter(glFilter);
		} else {
			playerView.setGlFilter(new NoOpFilter());
		}
	}

	protected void initPlayer() {
		// Any exception is printed and swallowed, which can leave player null; finish and release
		// check for that.
		try {
			player = new ExoPlayer.Builder(this).build();
			playerView = findViewById(resources.ViewIds.playerView);
			playerView.setSimpleExoPlayer(player);
			List<SessionState> list=new ArrayList<>();
			list.add(clipInfo);
			playerView.setClipInfoList(list);

			com.google.android.exoplayer2.upstream.DefaultDataSource.Factory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSource.Factory(context);
			ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(clipInfo.getPath()));

			// Crop to trimmed length
			ClippingMediaSource clipSource = new ClippingMediaSource(videoSource, clipInfo.getTrimStart() * 1000L,
					clipInfo.getTrimEnd() * 1000L);

			// ClippingMediaSource takes microseconds, so the trim bounds are multiplied by 1000,
			// e.g. 2000 becomes 2000000, and player positions then count from 0 at trimStart,
			// matching the slider's 0 to duration range.
			player.setMediaSource(clipSource);
			player.prepare();
			player.setPlayWhenReady(playWhenReady);
			// REPEAT_MODE_ONE loops the single clip.
			player.setRepeatMode(Player.REPEAT_MODE_ONE);
			player.seekTo(seekPosition);
			// Set after seekTo so the first READY in onPlaybackStateChanged compares the position against seekPosition.
			pendingSeek = true;
			updateVolume();
			player.addListener(new Player.Listener() {

				@Override
				public void onVideoSizeChanged(VideoSize size) {
					Player.Listener.super.onVideoSizeChanged(size);
					playerView.updateClipRotation(0);
				}

				@Override
				public void onIsPlayingChanged(boolean isPlaying) {
					Player.Listener.super.onIsPlayingChanged(isPlaying);
					// Keeps playWhenReady equal to the real play state, which onPause, onResume,
					// sizePlayerView and slider drags all read.
					playWhenReady = isPlaying;
					if (isPlaying) {
						handler.sendEmptyMessageDelayed(4102, 30);
						showPauseButton();
					} else {
						handler.removeMessages(4102);
						showPlayButton();
					}
				}

				@Override
				public void onPlaybackStateChanged(int playbackState) {
					Player.Listener.super.onPlaybackStateChanged(playbackState);
					// Acts at the first READY after pendingSeek was set; a single 4103 is posted,
					// replacing any queued one, only if the player is not at seekPosition.
					if (pendingSeek) {
						if (playbackState == Player.STATE_READY) {
							if (seekPosition != player.getCurrentPosition()) {
								handler.removeMessages(4103);
								handler.sendEmptyMessage(4103);
							}
							pendingSeek = false;
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	protected void sizePlayerView() {
		final RelativeLayout container = findViewById(resources.ViewIds.playerContainer);
		container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			//this method is called when all view size finished
			@Override
			public boolean onPreDraw() {
				// Waits until the container has been measured, then runs once.
				if (container.getWidth() > 0) {
					container.getViewTreeObserver().removeOnPreDrawListener(this);
					float ratio =  EditSessionHolder.getInstance().getProject().getAspectRatio();
					// The player view takes the size that VideoUtils.computeFitSize returns for
					// the container's bounds and the session project's aspect ratio.
					Size size = VideoUtils.computeFitSize(container.getWidth(), container.getHeight(),ratio);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
					params.width = size.getWidth();
					params.height = size.getHeight();
					playerView.setLayoutParams(params);

					// Outside debug mode, the controls overlay is pinned to the player view's
					// top-left corner and shown.
					if (!FFmpegManager.getInstance().isDebugMode()) {
						RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) controlsContainer.getLayoutParams();
						params2.addRule(RelativeLayout.ALIGN_TOP, resources.ViewIds.playerView);
						params2.addRule(RelativeLayout.ALIGN_LEFT, resources.ViewIds.playerView);
						controlsContainer.setLayoutParams(params2);
						controlsContainer.setVisibility(View.VISIBLE);
					}

					playerView.onResume();

					if (!playWhenReady) {
						// Seek slightly off and back to the saved position
						handler.sendEmptyMessageDelayed(4121, 50);
					}
					// Returning false skips this frame so the resized layout draws on the next
					// pass.
					return false;
				}
				return true;
			}
		});
	}

	protected void initThumbnailSlider() {
		final RecyclerView recyclerView = findViewById(resources.ViewIds.thumbnailList);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
		thumbnailAdapter = new ThumbnailStripAdapter(context, thumbWidth, LimitConfig.thumbCount, clipInfo);
		recyclerView.setAdapter(thumbnailAdapter);


		sliderBar = findViewById(resources.ViewIds.sliderBar);
		sliderBar.setProgressChangeListener(this);
		// e.g. trimStart 2000 and trimEnd 7000 give 5000 ticks and a selected range of 0 to 5000.
		long duration = clipInfo.getTrimEnd() - clipInfo.getTrimStart();
		sliderBar.setTickCount(duration);
		sliderBar.setSelectedRange(0, duration);
		// The thumb is set now and set again through post once the slider has been laid out.
		sliderBar.setSeekThumbPos((int) seekPosition);

		playButton = findViewById(resources.ViewIds.ivPlayPause);
		playButton.setOnClickListener(this);
		sliderBar.post(this::updateSliderPosition);
	}

	protected void showPauseButton() {
		playButton.setImageResource(DrawableRes.icPause);
	}

	protected void showPlayButton() {
		playButton.setImageResource(DrawableRes.icPlay);
	}

	/**
	 * Flips the flag and drives the player from it; onIsPlayingChanged then sets the flag to the
	 * real state and swaps the icon.
	 */
	protected void togglePlayPause() {
		playWhenReady = !playWhenReady;
		if (playWhenReady) {
			player.play();
		} else {
			player.pause();
		}
	}
}
