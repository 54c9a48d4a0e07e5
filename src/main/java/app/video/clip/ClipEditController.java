/*
 * Runs an in-place clip editing panel inside VideosEditActivity, using an ExoPlayer passed in
 * rather than creating one. init takes the layer at the given index from a Project built from the
 * session. It sets single-item repeat, registers this object as a player listener, and wires the
 * thumbnail strip, slider and buttons; showControls then reveals the panel. Slider drags pause and
 * seek the player, while a main-thread handler repeats seeks at READY and, during playback, moves
 * the slider thumb every 30 ms. Confirm and cancel both end in close, which calls release to undo
 * the player and view wiring and calls reset on the Project unless the edit was confirmed.
 */
package app.video.clip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.ScreenUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.videos.widgets.slidebar.ThumbnailSliderBar;

import java.lang.ref.WeakReference;

import app.project.Project;
import app.project.SessionState;
import app.videos.thumbnail.ThumbnailStripAdapter;
import config.LimitConfig;
import resources.DrawableRes;
import resources.ViewIds;
import session.EditSessionHolder;

/**
 * Takes input from three places at once: slider drags, clicks on the play, cancel and confirm
 * views, and player events. wasPlaying, seekPosition and pendingSeek are the state these paths and
 * the handler share.
 */
public class ClipEditController implements ThumbnailSliderBar.ProgressChangeListener, View.OnClickListener, Player.Listener {
	protected final VideosEditActivity activity;
	protected final ExoPlayer player;
	/**
	 * Layer at clipIndex in clipManager; its trim bounds set the slider span and it feeds the
	 * thumbnail strip.
	 */
	protected SessionState             clipInfo;
	protected ImageView                playButton;
	protected ControllerHandler        handler;
	/**
	 * Position the slider last asked for; pendingSeek makes the next READY check the player
	 * against it.
	 */
	protected long                     seekPosition = 0;
	protected boolean                  pendingSeek = false;
	protected ThumbnailStripAdapter    thumbnailAdapter;
	protected ThumbnailSliderBar       sliderBar;
	/**
	 * Integer pixel arithmetic; e.g. if getScreenWidth returns 1080 and dpToPx(68f) returns 204,
	 * sliderWidth is 876, and with thumbCount 10 thumbWidth is 87 after integer division.
	 */
	private static final int                 sliderWidth = ScreenUtils.getScreenWidth() - (int) DensityUtils.dpToPx(68f);
	private static final int                 thumbWidth = sliderWidth / LimitConfig.thumbCount;
	protected Project           clipManager;
	/**
	 * Set only by confirmEdit, just before close, so release keeps the edits instead of calling
	 * reset.
	 */
	protected boolean                  confirmed = false;
	protected int                      clipIndex = 0;
	/**
	 * Starts as the play state at init and is then overwritten by onIsPlayingChanged and
	 * togglePlayPause.
	 */
	protected boolean wasPlaying;

	public ClipEditController(VideosEditActivity activity, ExoPlayer player) {
		this.activity = activity;
		this.player = player;
	}

	/**
	 * Runs on each slider move. Pausing first makes the 4130 loop stop, so it does not pull the
	 * thumb back to the playback position during the drag.
	 */
	@Override
	public void onProgressChanged2(ThumbnailSliderBar seekBar, long progress) {
		// wasPlaying mirrors the play state through onIsPlayingChanged.
		if (wasPlaying) {
			player.pause();
		}
		seekPosition = progress;
		if (player.getPlaybackState() == Player.STATE_READY) {
			// Ready: seek right away
			player.seekTo(progress);
			pendingSeek = true;
		} else {
			// Not ready: remember the position and seek once ready
			pendingSeek = true;
		}
	}

	/**
	 * Views are looked up in the host activity's layout, so the panel's views must belong to that
	 * activity's content.
	 */
	protected <T extends View> T findView(int id) {
		return activity.findViewById(id);
	}

	/**
	 * release must run first, because it reads confirmed and detaches the listeners before
	 * setEditMode(true) is called on the activity.
	 */
	public void close() {
		release();
		activity.setEditMode(true);
	}


	protected String getStringRes(int resId) {
		return activity.getString(resId);
	}


	/**
	 * Runs on the main looper and holds the controller weakly, so queued delayed messages do not
	 * keep a dropped controller alive; once the reference is cleared, every message is a no-op.
	 */
	static class ControllerHandler extends Handler {
		private final WeakReference<ClipEditController> activityRef;

		public ControllerHandler(ClipEditController activity) {
			super(Looper.getMainLooper());
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ClipEditController controller = activityRef.get();
			if (controller == null) {
				return;
			}
			switch (msg.what) {
				case 4130: // keep the slider in step with playback
					// Reschedules itself every 30 ms while playing; the first tick that finds the
					// player stopped removes any queued copy and ends the loop.
					if (controller.player.isPlaying()) {
						sendEmptyMessageDelayed(4130, 30);
						controller.sliderBar.setSeekThumbPos((int) controller.player.getCurrentPosition());
					} else {
						removeMessages(4130);
					}
					break;

				case 4128: // repeat the pending seek once ready
					// Acts only if the player is still READY when the message runs; otherwise the
					// repeat seek is dropped.
					if (controller.player.getPlaybackState() == Player.STATE_READY) {
						controller.player.seekTo(controller.seekPosition);
					}
					break;
			}
		}
	}

	/**
	 * Fades the view from opaque to clear over 500 ms on an accelerating curve, then hides it and
	 * empties its text so a later show starts blank.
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


	/**
	 * Must run before showControls, release or close, which all use the handler, slider and play
	 * button set up here.
	 */
	public void init(int pos) {
		clipIndex = pos;
		clipManager=new Project(EditSessionHolder.getInstance().getProject());
		clipInfo = clipManager.getLayers().get(clipIndex);
		player.setRepeatMode(Player.REPEAT_MODE_ONE);
		player.addListener(this);
		handler = new ControllerHandler(this);
		// The slider starts at the player's current position, which the pre-draw listener in
		// initSlider applies once the slider has a width.
		seekPosition = player.getCurrentPosition();
		initSlider();

		// Read after the listener is added; from here on onIsPlayingChanged keeps it equal to the
		// player's real state.
		wasPlaying = player.isPlaying();

		findView(resources.ViewIds.btnCancel).setOnClickListener(this);
		findView(resources.ViewIds.btnConfirm).setOnClickListener(this);
		// Cleared on each init, so a confirm from an earlier session cannot stop reset on a later
		// cancel.
		confirmed = false;
	}

	protected void initSlider() {
		final RecyclerView recyclerView = findView(ViewIds.thumbnailList);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
		thumbnailAdapter = new ThumbnailStripAdapter(activity, thumbWidth, LimitConfig.thumbCount, clipInfo);

		recyclerView.setAdapter(thumbnailAdapter);
		sliderBar = findView(ViewIds.sliderBar);
		sliderBar.setProgressChangeListener(this);
		// The trim bounds give the slider span; e.g. trimStart 2000 and trimEnd 7000 give 5000
		// ticks and a selected range of 0 to 5000.
		long duration = clipInfo.getTrimEnd() - clipInfo.getTrimStart();
		sliderBar.setTickCount(duration);
		sliderBar.setSelectedRange(0, duration);

		playButton = findView(resources.ViewIds.ivPlayPause);
		playButton.setOnClickListener(this);

		// Places the thumb only after the slider has been measured. Removing the listener makes it
		// fire once, and returning false skips that frame so the next one draws with the thumb in
		// place.
		sliderBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (sliderBar.getWidth() > 0 && !activity.isFinishing()) {
					sliderBar.getViewTreeObserver().removeOnPreDrawListener(this);
					sliderBar.setSeekThumbPos((int) seekPosition);
					sliderBar.invalidate();

					return false;
				}
				return true;
			}
		});
	}

	public void showControls() {
		activity.findViewById(ViewIds.clipEditPanel).setVisibility(View.VISIBLE);
		activity.findViewById(ViewIds.clipEditBar).setVisibility(View.VISIBLE);
		// Restarts slider updates only if playing at init. Later changes come through onIsPlayingChanged.
		if (wasPlaying) {
			handler.sendEmptyMessageDelayed(4130, 30);
			showPauseButton();
		}
	}

	/**
	 * Flips the flag and drives the player from it; the onIsPlayingChanged callback then sets the
	 * flag to the real state and swaps the icon.
	 */
	protected void togglePlayPause() {
		wasPlaying = !wasPlaying;
		if (wasPlaying) {
			player.play();
		} else {
			player.pause();
		}
	}

	protected void showPlayButton() {
		playButton.setImageResource(DrawableRes.icPlay);
	}

	/**
	 * Pausing first freezes the position read below. setQuality receives the clip index and
	 * setCreatedTime the current position before the Project goes back into the session holder.
	 * confirmed is set before close so release skips reset.
	 */
	protected void confirmEdit() {
		if (player.isPlaying()) {
			player.pause();
		}
		clipManager.setQuality(clipIndex);
		clipManager.setCreatedTime(player.getCurrentPosition());

		EditSessionHolder.getInstance().setProject(clipManager);

		confirmed = true;
		close();
	}

	protected void showPauseButton() {
		playButton.setImageResource(DrawableRes.icPause);
	}

	/**
	 * Once init has registered the listener, this is the one place that starts or stops the 4130
	 * slider loop and swaps the play and pause icons.
	 */
	@Override
	public void onIsPlayingChanged(boolean isPlaying) {
		Player.Listener.super.onIsPlayingChanged(isPlaying);
		wasPlaying = isPlaying;
		if (isPlaying) {
			handler.sendEmptyMessageDelayed(4130, 30);
			showPauseButton();
		} else {
			handler.removeMessages(4130);
			showPlayButton();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == resources.ViewIds.ivPlayPause) {
			togglePlayPause();
		} else if (id == resources.ViewIds.btnCancel) {
			close();
		}
		else if (id == resources.ViewIds.btnConfirm) {
			confirmEdit();
		}
	}

	@Override
	public void onPlaybackStateChanged(int playbackState) {
		Player.Listener.super.onPlaybackStateChanged(playbackState);
		// Checks once per drag. At the first READY after pendingSeek was set, if the player is not
		// at seekPosition, it posts a single 4128, dropping any queued copy first. pendingSeek is
		// cleared at that READY whether or not a repeat was posted.
		if (pendingSeek) {
			if (playbackState == Player.STATE_READY) {
				if (seekPosition != player.getCurrentPosition()) {
					handler.removeMessages(4128);
					handler.sendEmptyMessage(4128);
				}
				pendingSeek = false;
			}
		}
	}


	public void release() {
		// reset runs only when confirmEdit has not set confirmed.
		if(!confirmed){
			clipManager.reset();
		}
		findView(resources.ViewIds.btnCancel).setOnClickListener(null);
		findView(resources.ViewIds.btnConfirm).setOnClickListener(null);

		// Switches the shared player back to REPEAT_MODE_ALL from the REPEAT_MODE_ONE set in init.
		player.setRepeatMode(Player.REPEAT_MODE_ALL);

		// The pause runs while the handler and this listener are still attached; both are cleared
		// further down.
		if(wasPlaying){
			player.pause();
		}

		if (handler != null) {
			handler.removeMessages(4130);
			handler.removeMessages(4128);
		}

		playButton.setOnClickListener(null);
		sliderBar.setProgressChangeListener(null);
		thumbnailAdapter = null;
		handler = null;
		// After this, no player callback reaches the controller, whose handler is now null.
		player.removeListener(this);
	}
}
