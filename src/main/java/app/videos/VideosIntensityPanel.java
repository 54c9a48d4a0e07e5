package app.videos;

import android.view.View;
import android.widget.TextView;

import app.project.SessionState;
import session.EditSessionHolder;
import app.video.clip.ClipEditController;
import com.google.android.exoplayer2.ExoPlayer;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.videos.widgets.hintseekbar.HintSeekBar;
import resources.StringIds;
import resources.ViewIds;

/**
 * Edits a clip's volume through a seek bar and previews it live on the player.
 */
public class VideosIntensityPanel extends ClipEditController implements HintSeekBar.OnProgressChangeListener {
    private HintSeekBar seekBar;
    public VideosIntensityPanel(VideosEditActivity videosEditActivity, ExoPlayer exoPlayer) {
        super(videosEditActivity, exoPlayer);
    }

    private void bindTitle() {
        ((TextView) findView(ViewIds.titleText)).setText(getStringRes(StringIds.vignetteTitle));
    }

    private void initSeekBar() {
        seekBar = findView(ViewIds.intensitySeekBar);
        // A muted clip starts at 0 with no intensity. Otherwise it starts at the stored
        // volume, where 40 means 0.4.
        if (!clipInfo.isMuted()) {
            seekBar.setProgress(clipInfo.getVolume());
            player.setVolume(clipInfo.getVolume() * 1.0F / 100.F);
        } else {
            seekBar.setProgress(0);
            player.setVolume(0);
        }
        seekBar.setOnProgressChangeListener(this);
    }

    @Override
    public void showControls() {
        bindTitle();
        initSeekBar();
        findView(ViewIds.bottomPanel).setVisibility(View.VISIBLE);
        findView(ViewIds.hintView).setVisibility(View.VISIBLE);
        activity.setEditMode(false);
        super.showControls();
    }

    @Override
    protected void confirmEdit() {
        // Compares against the saved state of the clip at clipIndex.
        SessionState sessionState = EditSessionHolder.getInstance().getProject().getLayers().get(clipIndex);
        // Nothing changed compared to the saved state: just close
        if (sessionState.isMuted() && seekBar.getProgress() == 0) {
            close();
            return;
        }
        // An unchanged nonzero volume on an unmuted clip closes without committing.
        if (clipInfo.getVolume() == sessionState.getVolume() && clipInfo.getVolume() > 0 && !sessionState.isMuted()) {
            close();
            return;
        }
        // A nonzero volume clears muting on both the manager and clipInfo. A zero volume on
        // an unmuted saved clip marks clipInfo as muted.
        if (clipInfo.getVolume() > 0 && sessionState.isMuted()) {
            clipManager.setDirty(false);
            clipInfo.setMuted(false);
        } else if (clipInfo.getVolume() == 0 && !sessionState.isMuted()) {
            clipInfo.setMuted(true);
        }
        super.confirmEdit();
    }

    public boolean isHintVisible() {
        if (findView(ViewIds.hintView).isShown())
            return true;
        return false;
    }

    @Override
    public void onTrackingStarted(HintSeekBar hintSeekBar, int progress) {

    }

    /**
     * Called on every progress change, so it also stores the value and updates the preview. It
     * returns null, so no hint text is given.
     */
    @Override
    public String formatProgress(HintSeekBar hintSeekBar, int progress) {
        clipInfo.setVolume(progress);
        player.setVolume(progress * 1.0F / 100.F);
        return null;
    }

    @Override
    public void onTrackingStopped(HintSeekBar hintSeekBar, int progress) {

    }
}
