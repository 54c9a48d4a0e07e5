/*
 * Links the edit screen's timeline to an ExoPlayer and to the project held by EditSessionHolder.
 * The timeline is made of a frame strip, a zoomable ruler, a trim selection area and start and end
 * time labels. The clips list is rebuilt from the current project's layers and is read index for
 * index against them. A timeline time is the sum of the trimmed layer lengths before a clip plus a
 * position inside that clip, and durationBefore and clipIndexAtTime convert between the two.
 * Dragging the ruler or letting a scroll settle seeks the player, and dragging a selection edge
 * trims the selected clip. Undo, redo, cut and mute change the session, then reload clips and
 * reapply seek and button state, so setPlayer must be called before those paths run.
 */
package com.jalsario.videos.feature.edit.visual.main;

import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.gesture.RecyclerGestureHandler;
import app.gesture.SelectionCallback;
import app.gesture.SelectionTracker;
import app.project.Project;
import app.project.SessionState;
import session.EditSessionHolder;
import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.ScreenUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.jalsario.videos.feature.edit.visual.adjust.ColorsActivity;
import com.jalsario.videos.feature.edit.visual.adjust.DetailsActivity;
import com.jalsario.videos.feature.edit.visual.adjust.LightsActivity;
import com.jalsario.videos.feature.edit.visual.crop.CropActivity;
import com.jalsario.videos.feature.edit.visual.filter.FilterActivity;
import com.jalsario.videos.feature.edit.visual.fullscreen.FullScreenActivity;
import com.jalsario.videos.feature.edit.visual.volume.VolumeActivity;
import com.jalsario.videos.widgets.TemplateButton;
import com.jalsario.videos.widgets.timeline.widget.RulerView;
import com.jalsario.videos.widgets.timeline.widget.SelectAreaView;
import com.jalsario.videos.widgets.timeline.widget.TimelineValue;
import com.jalsario.videos.widgets.timeline.widget.VideoFrameRecyclerView;
import com.jalsario.videos.widgets.timeline.widget.ZoomFrameLayout;

import java.util.ArrayList;
import java.util.List;

import resources.DrawableRes;
import resources.StringIds;
import resources.ViewIds;
import video.clip.VideoClip;
import video2.VideoUtils;

public class TimelineController implements View.OnClickListener {

	/**
	 * Set to true each time this class issues or requests a seek. It is cleared only through
	 * setSeeking.
	 */
	private boolean seeking = false;
	/**
	 * Timeline time in ms, counted from the start of the first clip, of the latest seek. It is
	 * recorded even when the player was not ready and no seek was sent.
	 */
	private long seekTime = 0;
	private final VideosEditActivity activity;
	private VideoFrameRecyclerView frameRecycler;
	private ZoomFrameLayout zoomLayout;
	private RulerView ruler;
	private SelectAreaView selectArea;
	/**
	 * One clip per project layer, in layer order. refreshClipVisibility and getSelectedIndex use
	 * the same index for layers and clips.
	 */
	private ArrayList<VideoClip> clips;
	/**
	 * The clip being trimmed. When it is null the selection area is hidden and getSelectedIndex
	 * falls back to the frame strip's current video.
	 */
	private VideoClip selectedClip;
	private TextView startTimeText;
	private TextView endTimeText;
	private ImageView muteIcon;
	private ImageView playButton;
	private ImageView cutButton;
	private ImageView undoButton;
	private ImageView redoButton;
	private TemplateButton trimButton;
	/**
	 * Shared time model holding the cursor time, total duration and scale. The zoom layout is
	 * given this same object in bindTimeline.
	 */
	private TimelineValue timeValue;
	private TemplateButton volumeButton;
	private TemplateButton removeButton;
	private ExoPlayer player;
	/**
	 * Built once in createSelectAreaListener and attached to selectArea each time a clip is
	 * selected.
	 */
	private SelectionTracker selectAreaListener;

	public TimelineController(VideosEditActivity activity) {
		// init runs at once, so the activity's views must already be inflated. player is still
		// null at this point.
		this.activity = activity;
		init();
	}

	/**
	 * Hands the clips to the frame strip and timeValue to the zoom layout before refreshing.
	 * updateTimeRange runs last and sets the real total duration.
	 */
	private void bindTimeline() {
		zoomLayout.setScaleEnable(true);
		frameRecycler.setVideoData(clips);
		zoomLayout.setTimeLineValue(timeValue);
		zoomLayout.refreshScale();
		zoomLayout.refreshChildren();
		frameRecycler.rebuildFrames();
		updateTimeRange();
	}

	private <T extends View> T findView(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Matches by identity, not equals. A clip that is not in the list gives 0, the same result as
	 * the first clip.
	 */
	private int indexOfClip(VideoClip videoClip) {
		for (int i = 0; i < clips.size(); i++) {
			if (videoClip == clips.get(i)) {
				return i;
			}
		}
		return 0;
	}

	private String stringOf(int resId) {
		return activity.getString(resId);
	}

	/**
	 * Sums durations from the VideoClip objects, whereas durationBefore sums from the project
	 * layers.
	 */
	private long totalDuration() {
		long total = 0;
		for (int i = 0; i < clips.size(); i++) {
			total += clips.get(i).getClipDurationMs();
		}
		return total;
	}

	/**
	 * setupViews creates clips and timeValue. The button binders only touch views and the session
	 * holder, so they can run first.
	 */
	private void init() {
		bindEditButtons();
		bindTransportButtons();
		setupViews();
	}

	private void bindTransportButtons() {
		cutButton = findView(ViewIds.cutButton);
		cutButton.setOnClickListener(this);
		undoButton = findView(ViewIds.undoButton);
		undoButton.setOnClickListener(this);
		redoButton = findView(ViewIds.redoButton);
		redoButton.setOnClickListener(this);
		updateTransportButtons();
	}

	private void createSelectAreaListener() {
		selectAreaListener = new SelectionTracker(activity) {

			// scale is never changed, so drag deltas are applied directly as milliseconds. For
			// example, a dl of 250 moves the start by 250 ms.
			float scale = 1;
			long snapshotStart = 0;
			long snapshotEnd = 0;

			@Override
			public boolean onChange(long dl, long dr, boolean autoSeekLeft) {
				// Movements within the slop, which is the selection handle's pending time, are
				// treated as handled but change nothing.
				if (isWithinSlop(dl, dr)) {
					return true;
				}
				if (selectedClip == null) {
					return false;
				}
				boolean isChange = true;
				if (dl != 0) {
					// drag left to change width
					long lastStart = selectedClip.getStartAtMs();
					// The new start is clamped to the range from 0 to end minus the minimum
					// duration. Example: with end 5000, minimum 1000 and start 0, a dl of 4500
					// gives 4500, which is clamped to 4000.
					long start = selectedClip.getStartAtMs() + (long) (scale * dl);
					if (start < 0) {
						start = 0;
					}
					//compare two marker
					if (start > (selectedClip.getEndAtMs() - timeValue.getMinDuration())) {
						start = selectedClip.getEndAtMs() - timeValue.getMinDuration();
					}

					selectedClip.setStartAtMs(start);
					// The area keeps its start time, and only its end moves to match the clip's
					// new duration.
					selectArea.setEndTime(selectArea.getStartTime() + selectedClip.getClipDurationMs());
					long trimOffset = selectedClip.getStartAtMs() - lastStart;
					if (autoSeekLeft) {
						// Moves the cursor back by the trimmed amount, floored at 0. Trimming 300
						// ms off the front with the cursor at 2000 gives 1700.
						timeValue.setTime((long) (timeValue.getTime() - trimOffset / scale));
						if (timeValue.getTime() < 0) {
							timeValue.setTime(0);
						}
					}
					if (trimOffset == 0) {
						isChange = false;
					}
					refreshTimeline();
				} else if (dr != 0) {
					//drag right to change area end
					long lastEnd = selectedClip.getEndAtMs();
					// The end is set unclamped first and then clamped. The lower bound is start
					// plus the minimum, and the upper bound is the original duration, which is
					// applied second. Example: original 6000 and end 5800 with a dr of 500 gives
					// 6300, clamped to 6000.
					long end = selectedClip.getEndAtMs() + (long) (scale * dr);
					selectedClip.setEndAtMs(end);
					selectArea.setEndTime(selectArea.getStartTime() + selectedClip.getClipDurationMs());

					if (end < selectedClip.getStartAtMs() + timeValue.getMinDuration()) {
						end = selectedClip.getStartAtMs() + timeValue.getMinDuration();
					}
					if (end > selectedClip.getOriginalDurationMs()) {
						end = selectedClip.getOriginalDurationMs();
					}
					selectedClip.setEndAtMs(end);
					selectArea.setEndTime(selectArea.getStartTime() + selectedClip.getClipDurationMs());

					long rightOffset = selectedClip.getEndAtMs() - lastEnd;
					// For a right-edge drag without auto seek, the cursor moves forward by the
					// amount the end moved.
					if (!autoSeekLeft) {
						timeValue.setTime((long) (timeValue.getTime() + rightOffset / scale));
						if (timeValue.getTime() < 0) {
							timeValue.setTime(0);
						}
					}
					if (rightOffset == 0) {
						isChange = false;
					}
					refreshTimeline();
				} else {
					isChange = false;
				}

				// true only when an edge actually moved.
				return isChange;
			}

			@Override
			public void onChangeEnd() {
				if (selectedClip != null) {
					// Compares against the snapshot taken in onChangeStart. A drag that ends where
					// it began reports nothing, and a net change goes to the activity with the
					// clip's index and new bounds.
					if (snapshotStart != selectedClip.getStartAtMs() || snapshotEnd != selectedClip.getEndAtMs()) {
						activity.trimClip(clips.indexOf(selectedClip), selectedClip.getStartAtMs(), selectedClip.getEndAtMs());
					}
				}
			}

			@Override
			public long getSlop() {
				return selectArea.getEventHandle().getPendingTime();
			}

			@Override
			public void onChangeStart() {
				// With no selection, the snapshot is taken from the clip at getSelectedIndex.
				startTracking();
				if (selectedClip != null) {
					snapshotStart = selectedClip.getStartAtMs();
					snapshotEnd = selectedClip.getEndAtMs();
				} else {
					VideoClip videoClip = clips.get(getSelectedIndex());
					snapshotStart = videoClip.getStartAtMs();
					snapshotEnd = videoClip.getEndAtMs();
				}
			}
		};
	}

	// 主设置
	private void setupViews() {
		timeValue = new TimelineValue();
		// clips must exist before reloadClips, which starts by clearing it.
		clips = new ArrayList<>();

		reloadClips();
		selectArea = findView(ViewIds.selectArea);
		ruler = findView(ViewIds.ruler);
		playButton = findView(ViewIds.playButton);
		playButton.setOnClickListener(this);
		startTimeText = findView(ViewIds.startTimeText);
		endTimeText = findView(ViewIds.endTimeText);

		// Both listeners are set up before bindTimeline starts refreshing the views they belong
		// to.
		setupZoomListener();
		setupFrameRecycler();

		createSelectAreaListener();
		bindTimeline();
	}

	private void setupZoomListener() {
		zoomLayout = findView(ViewIds.zoomLayout);
		zoomLayout.setTimeChangeListener(new SelectionCallback() {
			@Override
			public void onPositionChanged(long newTime) {
				// Playback is paused while the user scrubs.
				if (activity.isPlaying()) {
					player.pause();
				}
				int currentIndex = player.getCurrentMediaItemIndex();
				// Maps the timeline time to a clip index and an offset inside that clip. With
				// layers of 3000 and 2000 ms, a newTime of 4200 gives index 1 and seek 1200.
				int nextClipIndex = clipIndexAtTime(newTime);
				long seek = newTime - durationBefore(nextClipIndex);
				// The player is only sought when it is ready. Otherwise seekTime is stored, and
				// seeking is still set to true below.
				if (player.getPlaybackState() == Player.STATE_READY) {
					seekTime = newTime;
					// The same window uses seekTo(position), and a different window uses
					// seekTo(index, position).
					if (currentIndex == nextClipIndex) {
						player.seekTo(seek);
					} else {
						player.seekTo(nextClipIndex, seek);
					}
				} else {
					seekTime = newTime;
				}
				seeking = true;
				// refresh indicator
				startTimeText.setText(VideoUtils.formatDurationWithTenths(newTime));
				activity.updateStickerOverlay(newTime);
			}

			@Override
			public void onReset() {
			}

			@Override
			public void onSeek(long leftLimit) {
			}
		});
	}

	private void setupFrameRecycler() {
		frameRecycler = findView(ViewIds.frameRecycler);
		frameRecycler.addOnItemTouchListener(new RecyclerGestureHandler(frameRecycler) {

			// Scrolls by the tap's x minus the left padding.
			private void scrollToEvent(MotionEvent motionEvent) {
				frameRecycler.smoothScrollBy((int) (motionEvent.getX() - frameRecycler.getPaddingLeft()), 0);
			}

			@Override
			public boolean onLongPress2(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onSingleTap(MotionEvent e) {
				VideoClip videoClip = frameRecycler.getVideoAtX(e.getX());
				// Tapping the already selected clip deselects it.
				if (videoClip == selectedClip) {
					selectClip(null);
				} else {
					int clickedIndex = indexOfClip(videoClip);
					// Scrolls only when the tapped clip is not the one under the cursor. The
					// scroll is posted, so it runs after selectClip and the current frame.
					if (clickedIndex != clipIndexAtTime(timeValue.getTime())) {
						frameRecycler.post(() -> {
							// to the start offset of clicked clip
							scrollToEvent(e);
						});
					}
					selectClip(videoClip);
				}
				return false;
			}

		});
		frameRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// Once scrolling settles, the player is seeked again if its window differs
					// from the selected index. The seek uses the timeline time measured from the
					// start of the selected clip's window.
					int nextIndex = getSelectedIndex();
					if (player.getCurrentMediaItemIndex() != nextIndex) { // player not match selected
						long seek = timeValue.getTime() - durationBefore(nextIndex);
						seekTime = timeValue.getTime();
						seeking = true;
						player.seekTo(nextIndex, seek);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// While scrolling, the play button follows the first frame and the button states
				// follow the clip under the cursor.
				alignPlayButton();
				updateButtonStates();
			}
		});
		// Half a screen of padding on each side lets both ends of the strip scroll to the middle
		// of the screen.
		frameRecycler.setPadding(ScreenUtils.getScreenWidth() / 2, 0, ScreenUtils.getScreenWidth() / 2, 0);
	}

	/**
	 * The buttons kept in fields are the ones updateButtonStates enables or disables. Every listed
	 * view sends its clicks to onClick.
	 */
	private void bindEditButtons() {
		volumeButton = findView(ViewIds.volumeButton);
		trimButton = findView(ViewIds.trimButton);
		removeButton = findView(ViewIds.removeButton);

		findView(ViewIds.viewIdW0).setOnClickListener(this);
		findView(ViewIds.trimButton).setOnClickListener(this);
		findView(ViewIds.removeButton).setOnClickListener(this);
		findView(ViewIds.volumeButton).setOnClickListener(this);
		findView(ViewIds.viewIdN0).setOnClickListener(this);
		findView(ViewIds.viewIdX0).setOnClickListener(this);
		findView(ViewIds.viewIdT0).setOnClickListener(this);
		findView(ViewIds.viewIdL0).setOnClickListener(this);
		findView(ViewIds.viewIdP0).setOnClickListener(this);
		findView(ViewIds.viewIdV0).setOnClickListener(this);
		findView(ViewIds.viewIdSmallC1).setOnClickListener(this);
		findView(ViewIds.viewIdQ0).setOnClickListener(this);
		muteIcon = findView(ViewIds.muteIcon);
		muteIcon.setOnClickListener(this);
		findView(ViewIds.viewIdK).setOnClickListener(this);
	}

	private boolean canUndo() {
		return EditSessionHolder.getInstance().canUndo();
	}

	private boolean canRedo() {
		return EditSessionHolder.getInstance().canRedo();
	}

	/**
	 * incoming is the project from before the undo, redo or cut, and current is the project after
	 * it. A mismatch makes applyTimelineChange call prepareTimeline.
	 */
	private boolean isSameTimeline(Project incoming) {
		Project current = EditSessionHolder.getInstance().getCurrent();
		List<SessionState> incomingLayers = incoming.getLayers();
		List<SessionState> currentLayers = current.getLayers();
		// Layers are compared by position on path, trim start and trim end only. Any other
		// difference still counts as the same timeline.
		if (incomingLayers.size() != currentLayers.size()) {
			return false;
		}
		for (int i = 0; i < incomingLayers.size(); i++) {
			SessionState sa = incomingLayers.get(i);
			SessionState sb = currentLayers.get(i);
			if (!sa.getPath().equals(sb.getPath())) {
				return false;
			}
			if (sa.getTrimStart() != sb.getTrimStart()) {
				return false;
			}
			if (sa.getTrimEnd() != sb.getTrimEnd()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gives both labels the width of the widest pattern at 12sp plus 1dp, so they keep a fixed
	 * width. A duration string longer than 7 characters switches to the pattern with hours.
	 * Nothing happens while endTimeText has no width yet.
	 */
	private void updateTimeWidth(String duration) {
		if (endTimeText.getWidth() > 0) {
			String max = "00:00.0";
			if (duration.length() > "00:00.0".length()) {
				max = "00:00:00.0";
			}
			TextPaint textPaint = new TextPaint();
			textPaint.setTextSize(DensityUtils.sp2px(activity, 12));
			textPaint.setAntiAlias(true);
			int width = (int) (Layout.getDesiredWidth(max, textPaint) + DensityUtils.dp2px(1f));

			LinearLayout.LayoutParams startParams = (LinearLayout.LayoutParams) startTimeText.getLayoutParams();
			startParams.width = width;
			startTimeText.setLayoutParams(startParams);
			LinearLayout.LayoutParams endParams = (LinearLayout.LayoutParams) endTimeText.getLayoutParams();
			endParams.width = width;
			endTimeText.setLayoutParams(endParams);
		}
	}

	private void applyEditResult(Project undoTo, Project undoFrom) {
		// The restored project stores a clip index in quality and a position in createdTime.
		// Example: index 1 at 1200 with a first layer of 3000 gives 4200.
		long next = durationBefore(undoTo.getQuality()) + undoTo.getCreatedTime();
		setSeekTime(next);
		setSeeking(true);
		seekToTime(next);
		updateTransportButtons();
		refreshClipVisibility();
		updateButtonStates();
		// The preview is resized only when the aspect ratio changed between the two projects.
		if (undoFrom.getAspectRatio() != undoTo.getAspectRatio()) {
			activity.updatePreviewSize();
		}
		alignPlayButton();
		activity.refreshClipRotation();
		activity.applyFilters();
	}

	private void performUndo() {
		if (!canUndo()) {
			return;
		}
		// The current project is captured before undo so the timeline can be compared afterwards.
		Project incoming = EditSessionHolder.getInstance().getCurrent();
		EditSessionHolder.getInstance().undo();
		applyTimelineChange(incoming);
	}

	private void performRedo() {
		if (!canRedo()) {
			return;
		}
		Project incoming = EditSessionHolder.getInstance().getCurrent();
		EditSessionHolder.getInstance().redo();
		applyTimelineChange(incoming);
	}

	private void updateTimeLabelAsync(String duration) {
		endTimeText.post(() -> updateTimeWidth(duration));
	}

	/**
	 * Passing null hides the area and restores the strip border.
	 */
	private void selectClip(VideoClip videoClip) {
		selectedClip = videoClip;
		if (selectedClip != null) {
			// Sums the durations of the clips before the selected one to get the area's start.
			// Inner boundaries get half a duration space of offset, and the first and last edges
			// get none.
			long durationOffset = 0;
			for (int i = 0; i < clips.size(); i++) {
				VideoClip clip = clips.get(i);
				if (clip == videoClip) {
					int halfDurationSpace = frameRecycler.getHalfDurationSpace();
					selectArea.setOffsetStart(i > 0 ? halfDurationSpace : 0);
					selectArea.setOffsetEnd(i < clips.size() - 1 ? halfDurationSpace : 0);
					break;
				}
				durationOffset += clip.getClipDurationMs();
			}
			selectArea.setStartTime(durationOffset);
			selectArea.setOnChangeListener(this.selectAreaListener);
			selectArea.setEndTime(selectArea.getStartTime() + selectedClip.getClipDurationMs());
			frameRecycler.setHasBorder(false);
			selectArea.setVisibility(View.VISIBLE);
		} else {
			frameRecycler.setHasBorder(true);
			selectArea.setVisibility(View.GONE);
		}
	}

	/**
	 * Mute is a toggle for the whole project. It builds a new Project from the current one and
	 * pushes it, so it can be undone.
	 */
	private void toggleMute() {
		if (player.isPlaying()) {
			player.pause();
		}

		Project incoming = new Project(EditSessionHolder.getInstance().getCurrent());

		List<SessionState> sessionStateList = incoming.getLayers();
		// The project's dirty flag holds the global mute state, and this flips it.
		boolean mute = !incoming.isDirty();
		incoming.setDirty(mute);

		for (VideoClip clip : clips) {
			clip.setMute(mute);
		}
		for (SessionState sessionState : sessionStateList) {
			sessionState.setMuted(mute);
			// When unmuting, layers with audio and a volume of 0 are raised to 100, so
			// refreshClipVisibility no longer mutes them for that reason.
			if (!mute && sessionState.hasAudio() && sessionState.getVolume() == 0) {
				sessionState.setVolume(100);
			}
		}
		frameRecycler.invalidate();

		// Stores the selected index and the player position in quality and createdTime.
		// applyTimelineChange and applyEditResult read them back to seek.
		incoming.setQuality(getSelectedIndex());
		incoming.setCreatedTime(player.getCurrentPosition());
		EditSessionHolder.getInstance().push(incoming);

		updateTransportButtons();
		refreshClipVisibility();
	}

	private void performCut() {
		// The guard is canRedo, the same condition that enables the cut button.
		if (!canRedo()) {
			return;
		}
		Project incoming = EditSessionHolder.getInstance().getCurrent();
		EditSessionHolder.getInstance().cut();
		applyTimelineChange(incoming);
	}

	private void alignPlayButton() {
		// Example with dp2px giving 120 and 60 px on a 1080 px screen: threshold is 360 and
		// position is 480. A first frame at 500 puts the button at x 20. Otherwise the button is
		// parked at -120.
		int button_width = (int) DensityUtils.dp2px(40);
		int start_offset = (int) DensityUtils.dp2px(20);
		int threshold = ScreenUtils.getScreenWidth() / 2 - start_offset - button_width;
		int position = ScreenUtils.getScreenWidth() / 2 - start_offset;

		int left = frameRecycler.getFirstLeft();
		if (left > threshold) {
			playButton.setX(left - position);
		} else {
			if (playButton.getX() > -button_width) {
				playButton.setX(-button_width);
			}
		}
	}

	private void updateTimeRange() {
		// A previous duration of 0 means this is the first setup, so the scale is reset rather
		// than updated. The cursor is clamped to the new total.
		boolean firstVideo = timeValue.getDuration() == 0;
		timeValue.setDuration(totalDuration());
		if (timeValue.getTime() > timeValue.getDuration()) {
			timeValue.setTime(timeValue.getDuration());
			// refresh indicator
			startTimeText.setText(VideoUtils.formatDurationWithTenths(timeValue.getTime()));
		}
		String endTime = VideoUtils.formatDurationWithTenths(timeValue.getDuration());
		endTimeText.setText(endTime);

		if (firstVideo) {
			timeValue.resetScale(false);
		} else {
			timeValue.updateScale();
		}
		zoomLayout.refreshScale();
		zoomLayout.refreshChildren();
		updateTimeLabelAsync(endTime);
	}

	private void applyTimelineChange(Project incoming) {
		// undoTo is the project after the change. Its stored index and position seek the player.
		// applyEditResult is posted so it runs after the rebuilt frames are laid out.
		Project undoTo = EditSessionHolder.getInstance().getCurrent();
		if (!isSameTimeline(incoming)) {
			activity.prepareTimeline();
		}
		activity.onStickersChanged(incoming, undoTo, true);
		player.seekTo(undoTo.getQuality(), undoTo.getCreatedTime());
		reloadClips();
		refreshTimeline();
		frameRecycler.post(() -> {
			applyEditResult(undoTo, incoming);
		});
	}

	/**
	 * Changes only the local list. The selection is cleared because indexes after the removed clip
	 * shift down.
	 */
	public void removeClip(int index) {
		clips.remove(index);
		selectClip(null);
		refreshTimeline();
	}

	/**
	 * Copies the current project's layer at index into a new clip at index + 1. Unlike
	 * reloadClips, the mute state is taken from the layer.
	 */
	public void insertClipFromTemplate(int index) {
		selectClip(null);

		SessionState sessionState = EditSessionHolder.getInstance().getCurrent().getLayers().get(index);
		VideoClip newClip = new VideoClip(index + 1 + "_" + sessionState.getMediaId(), sessionState.getPath(),
				sessionState.getOriginalDuration(), sessionState.getTrimStart(), sessionState.getTrimEnd(), sessionState.isMuted()
		);
		clips.add(index + 1, newClip);
		refreshTimeline();
	}

	public long getCursorTime() {
		// The frame strip's cursor time wins when it is not null. Otherwise the model's time is
		// returned.
		Long cursorTime = frameRecycler.getCurrentCursorTime();
		return cursorTime == null ? timeValue.getTime() : cursorTime;
	}

	/**
	 * Each layer adds its trimmed length, trim end minus trim start, summed as an int. A time
	 * exactly on a boundary maps to the earlier clip, and a time past the end falls back to index
	 * 0: with layers of 3000 and 2000 ms, 3000 gives 0, 3001 gives 1 and 6000 gives 0.
	 */
	public int clipIndexAtTime(long timeMs) {
		// return valid clip index
		List<SessionState> projectLayers = EditSessionHolder.getInstance().getCurrent().getLayers();
		int duration = 0;
		int index = 0;
		for (int i = 0; i < projectLayers.size(); i++) {
			SessionState sessionState = projectLayers.get(i);
			duration += (int) (sessionState.getTrimEnd() - sessionState.getTrimStart());
			if (timeMs <= duration) {
				index = i;
				break;
			}
		}
		return index;
	}

	public long getPlayerTime() {
		// Example: window 1 at position 500, after a first layer of 3000, gives 3500.
		int durationBeforeVideo = durationBefore(player.getCurrentMediaItemIndex());
		return durationBeforeVideo + player.getCurrentPosition();
	}

	public long getCurrentTime() {
		// current timeline time, notice different with player time.
		return timeValue.getTime();
	}

	/**
	 * indexOf gives -1 if the selected clip is no longer in clips.
	 */
	public int getSelectedIndex() {
		if (selectedClip != null && clips != null) {
			return clips.indexOf(selectedClip);
		}
		return frameRecycler.getCurrentVideoIndex();
	}

	/**
	 * Index 0 gives 0, and an index at or past the layer count gives the total. Each term is cast
	 * to int before it is added.
	 */
	public int durationBefore(long index) {
		// return time range that after trimming
		List<SessionState> projectLayers = EditSessionHolder.getInstance().getCurrent().getLayers();
		int duration = 0;
		for (int i = 0; i < projectLayers.size() && i < index; i++) {
			SessionState sessionState = projectLayers.get(i);
			duration += (int) (sessionState.getTrimEnd() - sessionState.getTrimStart());
		}
		return duration;
	}

	public long getSeekTime() {
		return seekTime;
	}

	public boolean isSeeking() {
		return seeking;
	}

	/**
	 * Nothing changes when the index is out of range or there are no layers. Remove stays enabled
	 * only while more than one layer exists.
	 */
	public void updateButtonStates() {
		List<SessionState> sessionList = EditSessionHolder.getInstance().getCurrent().getLayers();
		int current = getSelectedIndex();
		if (!sessionList.isEmpty() && sessionList.size() > current && current >= 0) {
			SessionState sessionState = sessionList.get(current);
			// a clip needs at least one second to be trimmed
			trimButton.setEnabled(sessionState.getTrimEnd() - sessionState.getTrimStart() >= 1000L);
			volumeButton.setEnabled(sessionState.hasAudio());

			removeButton.setEnabled(sessionList.size() > 1);
		}
	}

	public void refreshClipVisibility() {
		List<SessionState> projectLayers = EditSessionHolder.getInstance().getCurrent().getLayers();
		boolean allMute = true;
		for (int i = 0; i < projectLayers.size(); i++) {
			// Clips and layers are assumed to share order and length. A clip is muted when its
			// volume is 0, it is set muted, or it has no audio. The play button icon shows
			// whether all clips are muted.
			if (projectLayers.get(i).getVolume() == 0 || projectLayers.get(i).isMuted() || !projectLayers.get(i).hasAudio()) {
				clips.get(i).setMute(true);
			} else {
				clips.get(i).setMute(false);
				allMute = false;
			}
		}
		frameRecycler.invalidate();
		playButton.setImageResource(allMute ? DrawableRes.allMutedIcon : DrawableRes.notAllMutedIcon);
		// Then sets the player's volume from the activity's current clip.
		applyClipVolume();
	}

	public void setSeeking(boolean seeking) {
		this.seeking = seeking;
	}

	public void setPlayer(ExoPlayer player) {
		this.player = player;
	}

	public void setSeekTime(long seekTime) {
		this.seekTime = seekTime;
	}

	public void replaceClip(int index, SessionState old, SessionState selected) {
		selectClip(null);
		// The clip at index is set to end at old's trim end, then the replacement is inserted
		// after it.
		clips.get(index).setEndAtMs(old.getTrimEnd());
		// The new clip's id prefix is index + 1, and its mute state comes from selected.
		VideoClip newClip = new VideoClip(index + 1 + "_" + selected.getMediaId(), selected.getPath(),
				selected.getOriginalDuration(), selected.getTrimStart(), selected.getTrimEnd(), selected.isMuted()
		);
		clips.add(index + 1, newClip);
		refreshTimeline();
	}

	/**
	 * While a clip is selected, getSelectedIndex returns this same indexOf. So the selection is
	 * kept only when the activity's current clip index also matches.
	 */
	public void clearSelectionIfMoved() {
		if (selectedClip != null) {
			int selected = clips.indexOf(selectedClip);
			if (selected == getSelectedIndex() && selected == activity.getCurrentClipIndex()) {
				return;
			}
			selectClip(null);
		}
	}

	public void onDetach() {
	}

	/**
	 * Each edit button logs a category, an action and a label string, then delegates to the
	 * activity. Cut, undo, redo, play, mute and viewIdK log nothing. playButton runs toggleMute,
	 * and muteIcon runs activity.togglePlayPause.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.viewIdW0) {
			AnalyticsTracker.getInstance().logEvent(stringOf(StringIds.analyticsCategory), stringOf(StringIds.analyticsAction), stringOf(StringIds.N));
			activity.splitCurrentClip();
		} else if (id == ViewIds.trimButton) {
			AnalyticsTracker.getInstance().logEvent(stringOf(StringIds.analyticsCategory), stringOf(StringIds.analyticsAction), stringOf(StringIds.labelTrim));
			// Shows the selection area on the clip at the current index.
			selectClip(clips.get(getSelectedIndex()));
		} else if (id == ViewIds.removeButton) {
			AnalyticsTracker.getInstance().logEvent(stringOf(StringIds.analyticsCategory), stringOf(StringIds.analyticsAction), stringOf(StringIds.labelRemove));
			activity.removeCurrentClip();
		} else if (id == ViewIds.volumeButton) {
			AnalyticsTracker.getInstance().logEvent(stringOf(StringIds.analyticsCategory), stringOf(StringIds.analyticsAction), stringOf(StringIds.labelVolume));
			activity.openClipActivity(VolumeActivity.class, 18);
		} else if (id == ViewIds.viewIdN0) {
			AnalyticsTracker.getInstance().logEvent(stringOf(StringIds.analyticsCategory), stringOf(StringIds.analyticsAction), stringOf(StringIds.H));
			activity.rotateCurrentClip();
		} else if (id == ViewIds.viewIdX0) {
			AnalyticsTracker.getInstance().logEvent(stringOf(StringIds.analyticsCategory), stringOf(StringIds.analyticsAction), stringOf(StringIds.O));
			activity.duplicateCurrentClip();
		} else if (id == ViewIds.viewIdT0) {
			AnalyticsTracker.getInstance().logEvent(stringOf(StringIds.analyticsCategory), stringOf(StringIds.analyticsAction), stringOf(StringIds.L));
			activity.openPicker();
		} else if (id == ViewIds.viewIdL0) {
			AnalyticsTracker.getInstance().logEvent(stringOf(StringIds.analyticsCategory), stringOf(StringIds.analyticsAction), stringOf(StringIds.G));
			activity.openClipActivity(CropActivity.class, 20);
		} else if (id == ViewIds.viewIdP0) {
			AnalyticsTracker.getInstance().logEvent(stringOf(StringIds.analyticsCategory), stringOf(StringIds.analyticsAction), stringOf(StringIds.J));
			activity.openClipActivity(FilterActivity.class, 9);
		} else if (id == ViewIds.viewIdV0) {
			AnalyticsTracker.getInstance().logEvent(stringOf(StringIds.analyticsCategory), stringOf(StringIds.analyticsAction), stringOf(StringIds.M));
			activity.openClipActivity(ColorsActivity.class, 9);
		} else if (id == ViewIds.viewIdSmallC1) {
			AnalyticsTracker.getInstance().logEvent(stringOf(StringIds.analyticsCategory), stringOf(StringIds.analyticsAction), stringOf(StringIds.Q));
			activity.openClipActivity(LightsActivity.class, 9);
		} else if (id == ViewIds.viewIdQ0) {
			AnalyticsTracker.getInstance().logEvent(stringOf(StringIds.analyticsCategory), stringOf(StringIds.analyticsAction), stringOf(StringIds.K));
			activity.openClipActivity(DetailsActivity.class, 9);
		} else if (id == ViewIds.cutButton) {
			performCut();
		} else if (id == ViewIds.undoButton) {
			performUndo();
		} else if (id == ViewIds.redoButton) {
			performRedo();
		} else if (id == ViewIds.playButton) {
			toggleMute();
		} else if (v.getId() == ViewIds.muteIcon) {
			activity.togglePlayPause();
		} else if (v.getId() == ViewIds.viewIdK) {
			activity.openClipActivity(FullScreenActivity.class, 0);
		}

	}

	public void updateTransportButtons() {
		// Cut is enabled on the same condition as redo.
		cutButton.setEnabled(canRedo());
		undoButton.setEnabled(canUndo());
		redoButton.setEnabled(canRedo());
	}

	public void reloadClips() {
		// Rebuilds every clip from the layers with ids of index_mediaId. Mute is passed as false,
		// and refreshClipVisibility later sets it from the layers.
		clips.clear();

		List<SessionState> chosenLayers = EditSessionHolder.getInstance().getCurrent().getLayers();
		for (int i = 0; i < chosenLayers.size(); i++) {
			SessionState sessionState = chosenLayers.get(i);
			VideoClip newClip = new VideoClip(i + "_" + sessionState.getMediaId(), sessionState.getPath(),
					sessionState.getOriginalDuration(), sessionState.getTrimStart(),
					sessionState.getTrimEnd(), false);
			clips.add(newClip);
		}
	}

	public void showMutedIcon() {
		muteIcon.setImageResource(DrawableRes.mutedIcon);
	}

	public void showUnmutedIcon() {
		muteIcon.setImageResource(DrawableRes.unmutedIcon);
	}

	public void applyClipVolume() {
		// Reads the layer at the activity's current clip index, not at getSelectedIndex.
		SessionState sessionState = EditSessionHolder.getInstance().getCurrent().getLayers().get(activity.getCurrentClipIndex());
		// This uses the same mute rule as refreshClipVisibility. Otherwise the volume is a
		// percentage, so 40 gives a volume of 0.4.
		if (sessionState.isMuted() || sessionState.getVolume() == 0 || !sessionState.hasAudio()) {
			player.setVolume(0f);
		} else {
			player.setVolume(sessionState.getVolume() / 100f);
		}
	}

	public void seekToTime(long next) {
		// Moves only the timeline and its views. The player is not sought here.
		timeValue.setTime(next);
		zoomLayout.syncScroll();
		startTimeText.setText(VideoUtils.formatDurationWithTenths(next));
		alignPlayButton();
		updateButtonStates();
	}

	/**
	 * The batch is inserted into clips at position afterIndex, shifting that clip and later ones
	 * right. Every new id shares the prefix afterIndex + 1.
	 */
	public void insertClips(int afterIndex, List<SessionState> added) {
		selectClip(null);

		ArrayList<VideoClip> addedClips = new ArrayList<>();

		for (SessionState sessionState : added) {
			VideoClip newClip = new VideoClip(
					afterIndex + 1 + "_" + sessionState.getMediaId(), sessionState.getPath(),
					sessionState.getOriginalDuration(), sessionState.getTrimStart(), sessionState.getTrimEnd(), sessionState.isMuted()
			);
			addedClips.add(newClip);
		}

		clips.addAll(afterIndex, addedClips);
		refreshTimeline();
	}

	public void refreshTimeline() {
		// The range is recomputed first so frames, ruler and area redraw against the new duration
		// and scale.
		updateTimeRange();
		frameRecycler.rebuildFrames();
		ruler.invalidate();
		selectArea.invalidate();
	}
}
