/*
 * A screen for editing a clip's hue, opacity, warmth and blur with one vertical seek bar. Four
 * toggle buttons act as a single choice: onClick unchecks all of them, checks one, and loads that
 * value into the bar. onProgressChanged writes the bar's value into clipInfo for whichever button
 * is checked. Status 1 fades the value label and applies the filter values. confirmEdit closes
 * without saving when all four values equal those stored in the session layer.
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
public class LightsActivity extends ClipPlayerActivity
implements SeekBarLayoutListener {

    private SimpleVerticalSeekBarLayout seekBar;
    private TemplateButton hueButton,
	opacityButton,
	warmthButton,
	blurButton;
    private TextView valueLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(LayoutIds.activity_lights);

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
	((TextView)findViewById(ViewIds.tv_title)).setText(getText(StringIds.lights));
	hueButton = (TemplateButton) findViewById(ViewIds.btn_hue);
	opacityButton = (TemplateButton) findViewById(ViewIds.btn_opacity);
	// The branches below check blur before warmth.
	warmthButton = (TemplateButton) findViewById(ViewIds.btn_warmth);
	blurButton = (TemplateButton) findViewById(ViewIds.btn_blur);
	hueButton.setOnClickListener(this);
	opacityButton.setOnClickListener(this);
	warmthButton.setOnClickListener(this);
	blurButton.setOnClickListener(this);
	// Clears every button before checking hue, so exactly one starts checked.
	resetButtons();
	hueButton.setChecked(true);
    }

    private void initSeekBar() {
	seekBar = (SimpleVerticalSeekBarLayout)findViewById(ViewIds.seek_bar);
	seekBar.setSeekBarLayoutListener(this);
	seekBar.setVisibility(View.VISIBLE);
	// Starts on hue, matching hueButton being checked in initButtons.
	seekBar.setProgress(clipInfo.getHue());

	valueLabel = (TextView)findViewById(ViewIds.tv_value);
    }

    private void resetButtons(){
	hueButton.setChecked(false);
	opacityButton.setChecked(false);
	warmthButton.setChecked(false);
	blurButton.setChecked(false);
    }

    @Override
    public void onProgressChanged(int id, int progress, int min, int max) {
	valueLabel.clearAnimation();
	valueLabel.setVisibility(View.VISIBLE);
	valueLabel.setText(String.valueOf(progress));
	// The id argument is ignored, and the checked button picks the field; warmth takes the value
	// when hue, opacity and blur are all unchecked.
	if(hueButton.isChecked()){
	    clipInfo.setHue(progress);
	} else if(opacityButton.isChecked()){
	    clipInfo.setOpacity(progress);
	} else if(blurButton.isChecked()){
	    clipInfo.setBlur(progress);
	} else {
	    clipInfo.setWarmth(progress);
	}
    }

    @Override
    public void onStateChanged(int id, int status) {
	// Only status 1 fades the label and applies the filter values; other statuses are ignored.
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
	// Any of the four values differing runs the base confirmEdit; all equal just closes the
	// screen.
	if(bs.getHue() == clipInfo.getHue()
		&& bs.getOpacity() == clipInfo.getOpacity()
		&& bs.getBlur() == clipInfo.getBlur()
		&& bs.getWarmth() == clipInfo.getWarmth()){
	    finish();
	    return;
	}
	super.confirmEdit();
    }

    @Override
    public void onClick(View v) {
	// The base class handles its clicks first; ids other than the four buttons change nothing
	// here.
	super.onClick(v);
	int id = v.getId();
	if(id == ViewIds.btn_hue){
	    resetButtons();
	    hueButton.setChecked(true);
	    seekBar.setProgress(clipInfo.getHue());
	} else if(id == ViewIds.btn_opacity){
	    resetButtons();
	    opacityButton.setChecked(true);
	    seekBar.setProgress(clipInfo.getOpacity());
	} else if(id == ViewIds.btn_blur){
	    resetButtons();
	    blurButton.setChecked(true);
	    seekBar.setProgress(clipInfo.getBlur());
	} else if(id == ViewIds.btn_warmth){
	    resetButtons();
	    warmthButton.setChecked(true);
	    seekBar.setProgress(clipInfo.getWarmth());
	}

    }
}
