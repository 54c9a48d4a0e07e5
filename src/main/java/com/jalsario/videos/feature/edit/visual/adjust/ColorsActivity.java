/*
 * A screen for editing a clip's tint, fade, shadow and highlight with one vertical seek bar. Four
 * toggle buttons act as a single choice: onClick unchecks all of them, checks one, and loads that
 * value into the bar. onProgressChanged writes the bar's value into clipInfo for whichever button
 * is checked. When status 1 arrives, the value label fades and the filter values are applied.
 * confirmEdit closes without saving when all four values equal those stored in the session layer.
 */
package com.jalsario.videos.feature.edit.visual.adjust;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.project.SessionState;
import app.video.clip.ClipPlayerActivity;

import session.EditSessionHolder;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import listener.SeekBarLayoutListener;

import com.jalsario.videos.widgets.TemplateButton;
import com.jalsario.videos.widgets.hintseekbar.SimpleVerticalSeekBarLayout;

@Deprecated
public class ColorsActivity extends ClipPlayerActivity
implements SeekBarLayoutListener {

    private SimpleVerticalSeekBarLayout seekBar;
    private TemplateButton tintButton,
	fadeButton,
	shadowButton,
	highlightButton;
    private TextView valueLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(LayoutIds.activity_colors);

	initClipData();
	initViews();
    }

    @Override
    protected void initViews() {
	super.initViews();
	// With an invalid clip, none of this screen's views or listeners are set up.
	if(isClipInvalid()){
	    return;
	}
	initSeekBar();
	initButtons();
    }

    private void initButtons() {
	((TextView)findViewById(ViewIds.tv_title)).setText(getText(StringIds.colors));
	tintButton = (TemplateButton) findViewById(ViewIds.btn_tint);
	fadeButton = (TemplateButton) findViewById(ViewIds.btn_fade);
	shadowButton = (TemplateButton) findViewById(ViewIds.btn_shadow);
	highlightButton = (TemplateButton) findViewById(ViewIds.btn_highlight);
	tintButton.setOnClickListener(this);
	fadeButton.setOnClickListener(this);
	shadowButton.setOnClickListener(this);
	highlightButton.setOnClickListener(this);
	// Clears every button before checking tint, so exactly one starts checked.
	resetButtons();
	tintButton.setChecked(true);
    }

    private void initSeekBar() {
	seekBar = (SimpleVerticalSeekBarLayout)findViewById(ViewIds.seek_bar);
	seekBar.setSeekBarLayoutListener(this);
	seekBar.setVisibility(View.VISIBLE);
	// Starts on tint, matching tintButton being checked in initButtons.
	seekBar.setProgress(clipInfo.getTint());

	valueLabel = (TextView)findViewById(ViewIds.tv_value);
    }

    private void resetButtons(){
	tintButton.setChecked(false);
	fadeButton.setChecked(false);
	shadowButton.setChecked(false);
	highlightButton.setChecked(false);
    }

    @Override
    public void onProgressChanged(int id, int progress, int min, int max) {
	valueLabel.clearAnimation();
	valueLabel.setVisibility(View.VISIBLE);
	valueLabel.setText(String.valueOf(progress));
	// The id argument is ignored, and the checked button picks the field; highlight takes the
	// value when none of the first three is checked.
	if(tintButton.isChecked()){
	    clipInfo.setTint(progress);
	} else if(fadeButton.isChecked()){
	    clipInfo.setFade(progress);
	} else if(shadowButton.isChecked()){
	    clipInfo.setShadow(progress);
	} else {
	    clipInfo.setHighlight(progress);
	}
    }

    @Override
    public void onStateChanged(int id, int status) {
	// Only status 1 fades the label and applies the filter values; every other status is ignored.
	switch(status){
	case 1:
	    fadeOutText(valueLabel);
	    applyFilterValues();
	    break;

	default:
	    break;
	}

    }

    @Override
    protected void confirmEdit() {
	// bs is the session's stored layer for this clip, while clipInfo holds the edits made here.
	SessionState bs = EditSessionHolder
		.getInstance().getSession().getLayers().get(clipIndex);
	// If any of the four values differs, the base confirmEdit runs; if all are equal, the screen
	// just closes.
	if(bs.getTint() == clipInfo.getTint()
		&& bs.getFade() == clipInfo.getFade()
		&& bs.getShadow() == clipInfo.getShadow()
		&& bs.getHighlight() == clipInfo.getHighlight()){
	    finish();
	    return;
	}
	super.confirmEdit();
    }

    @Override
    public void onClick(View v) {
	// The base class handles its own clicks first; ids other than the four buttons change nothing
	// here.
	super.onClick(v);
	int id = v.getId();
	if(id == ViewIds.btn_tint){
	    resetButtons();
	    tintButton.setChecked(true);
	    seekBar.setProgress(clipInfo.getTint());
	} else if(id == ViewIds.btn_fade){
	    resetButtons();
	    fadeButton.setChecked(true);
	    seekBar.setProgress(clipInfo.getFade());
	} else if(id == ViewIds.btn_shadow){
	    resetButtons();
	    shadowButton.setChecked(true);
	    seekBar.setProgress(clipInfo.getShadow());
	} else if(id == ViewIds.btn_highlight){
	    resetButtons();
	    highlightButton.setChecked(true);
	    seekBar.setProgress(clipInfo.getHighlight());
	}

    }
}
