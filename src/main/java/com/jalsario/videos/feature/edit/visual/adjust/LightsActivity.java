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

/**
 * One vertical seek bar edits hue, opacity, warmth and blur. The checked option button decides
 * which value the bar writes.
 */
@Deprecated
public class LightsActivity extends ClipPlayerActivity
implements SeekBarLayoutListener {

    private SimpleVerticalSeekBarLayout seekBar;
    private TemplateButton optionButton1,
	optionButton2,
	optionButton3,
	optionButton4;
    private TextView valueLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(LayoutIds.activity_lights);

	// initViews reads clipInfo, so the clip data must be loaded first.
	initClipData();
	initViews();
    }

    @Override
    protected void initViews() {
	super.initViews();
	// With an invalid clip the seek bar, the buttons and the label stay unbound.
	if(isClipInvalid()){
	    return;
	}
	initSeekBar();
	initButtons();
    }

    private void initButtons() {
	((TextView)findViewById(ViewIds.tv_title)).setText(getText(StringIds.lights));
	optionButton1 = (TemplateButton) findViewById(ViewIds.btn_hue);
	optionButton2 = (TemplateButton) findViewById(ViewIds.btn_opacity);
	// optionButton3 is warmth and optionButton4 is blur. The branches below check them in
	// blur-then-warmth order.
	optionButton3 = (TemplateButton) findViewById(ViewIds.btn_warmth);
	optionButton4 = (TemplateButton) findViewById(ViewIds.btn_blur);
	optionButton1.setOnClickListener(this);
	optionButton2.setOnClickListener(this);
	optionButton3.setOnClickListener(this);
	optionButton4.setOnClickListener(this);
	resetButtons();
	optionButton1.setChecked(true);
    }

    private void initSeekBar() {
	seekBar = (SimpleVerticalSeekBarLayout)findViewById(ViewIds.seek_bar);
	seekBar.setSeekBarLayoutListener(this);
	seekBar.setVisibility(View.VISIBLE);
	// Starts on hue, matching optionButton1 being checked in initButtons.
	seekBar.setProgress(clipInfo.getHue());

	valueLabel = (TextView)findViewById(ViewIds.tv_value);
    }

    private void resetButtons(){
	optionButton1.setChecked(false);
	optionButton2.setChecked(false);
	optionButton3.setChecked(false);
	optionButton4.setChecked(false);
    }

    @Override
    public void onProgressChanged(int id, int progress, int min, int max) {
	// Stops a running fade-out so the value stays visible while dragging.
	valueLabel.clearAnimation();
	valueLabel.setVisibility(View.VISIBLE);
	valueLabel.setText(String.valueOf(progress));
	if(optionButton1.isChecked()){
	    clipInfo.setHue(progress);
	} else if(optionButton2.isChecked()){
	    clipInfo.setOpacity(progress);
	} else if(optionButton4.isChecked()){
	    clipInfo.setBlur(progress);
	} else {
	    clipInfo.setWarmth(progress);
	}
    }

    @Override
    public void onStateChanged(int id, int status) {
	switch(status){
	// Only status 1 fades the label and applies the filter; every other status is ignored.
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
	// Unchanged values close the screen without going through confirmEdit of the base class.
	SessionState bs = (SessionState) EditSessionHolder
		.getInstance().getSession().getLayers().get(clipIndex);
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
	// The base class handles its own clicks first.
	super.onClick(v);
	int id = v.getId();
	if(id == ViewIds.btn_hue){
	    resetButtons();
	    optionButton1.setChecked(true);
	    seekBar.setProgress(clipInfo.getHue());
	} else if(id == ViewIds.btn_opacity){
	    resetButtons();
	    optionButton2.setChecked(true);
	    seekBar.setProgress(clipInfo.getOpacity());
	} else if(id == ViewIds.btn_blur){
	    resetButtons();
	    optionButton4.setChecked(true);
	    seekBar.setProgress(clipInfo.getBlur());
	} else if(id == ViewIds.btn_warmth){
	    resetButtons();
	    optionButton3.setChecked(true);
	    seekBar.setProgress(clipInfo.getWarmth());
	}

    }
}
