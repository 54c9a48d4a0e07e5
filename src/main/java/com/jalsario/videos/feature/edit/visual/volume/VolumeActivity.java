package com.jalsario.videos.feature.edit.visual.volume;

import android.os.Bundle;
import android.widget.TextView;

import app.video.clip.ClipPlayerActivity;
import com.jalsario.videos.widgets.hintseekbar.HintSeekBar;
import app.project.SessionState;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;
import session.EditSessionHolder;

/**
 * Activity for changing and previewing clip volume.
 */
@Deprecated
public class VolumeActivity extends ClipPlayerActivity implements HintSeekBar.OnProgressChangeListener{

    private HintSeekBar seekBar;

    private void setupTitle() {
        TextView title = (TextView) findViewById(ViewIds.title);
        title.setText(getText(StringIds.volumeTitle));
    }

    private void setupSeekBar() {
        seekBar = (HintSeekBar) findViewById(ViewIds.seekBar);
        // A muted clip always starts at zero, whatever its stored volume. Otherwise the
        // stored value is treated as a percent: 50 gives player volume 0.5.
        if (!clipInfo.isMuted()) {
            seekBar.setProgress(clipInfo.getVolume());
            player.setVolume((1F * clipInfo.getVolume()/100));
        } else {
            seekBar.setProgress(0);
            player.setVolume(0);
        }
        seekBar.setOnProgressChangeListener(this);
    }

    @Override
    public String formatProgress(HintSeekBar seekBar, int progress) {
        // Runs on every progress change, so the clip value and the player volume follow the slider
        // live.
        clipInfo.setVolume(progress);
        player.setVolume((1F * progress / 100));
        return null;
    }

    @Override
    public void onTrackingStarted(HintSeekBar seekBar, int progress) {}

    @Override
    public void onTrackingStopped(HintSeekBar seekBar, int progress) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityVolume);
        // Must come before initViews, because setupSeekBar reads clipInfo.
        initClipData();

        initViews();
    }

    @Override
    protected void confirmEdit() {
        SessionState originClip = EditSessionHolder
                .getInstance().getProject().getLayers().get(clipIndex);
        // An unchanged value finishes without calling the base confirm, so nothing is committed.
        if (clipInfo.getVolume() == originClip.getVolume()) {
            finish();
            return;
        }
        // Keeps the muted flag in step with the value. Any positive value clears it and unmutes
        // the clip, and zero sets it.
        if(clipInfo.getVolume() > 0 && clipInfo.isMuted()){
            clipManager.setDirty(false);
            clipInfo.setMuted(false);
        }else if(clipInfo.getVolume() == 0 && !clipInfo.isMuted()){
            clipInfo.setMuted(true);
        }

        super.confirmEdit();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Stops before title and seek bar setup when the clip is invalid.
        if (isClipInvalid()) {
            return;
        }
        setupTitle();
        setupSeekBar();
    }
}
