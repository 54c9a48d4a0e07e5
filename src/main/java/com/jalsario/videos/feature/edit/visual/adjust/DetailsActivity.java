/*
 * A screen for editing a clip's contrast, saturation and sharpness. Contrast uses a simple
 * vertical seek bar, and saturation and sharpness share an extended one. Three toggle buttons act
 * as a single choice: resetButtons unchecks them and hides both bars, then the clicked branch
 * checks its button, shows its bar and loads the clip's value. onProgressChanged writes into
 * clipInfo for whichever button is checked. Status 1 fades the value label and applies the
 * filters. confirmEdit closes without saving when all three values match the session layer.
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
import com.jalsario.videos.widgets.hintseekbar.VerticalSeekBarExLayout;

@Deprecated
public class DetailsActivity extends ClipPlayerActivity
implements SeekBarLayoutListener {

    /**
     * Used only for contrast.
     */
    private SimpleVerticalSeekBarLayout seekBar;
    /**
     * Shared by saturation and sharpness; its progress is loaded only when one of them is clicked.
     */
    private VerticalSeekBarExLayout seekBarEx;
    private TemplateButton contrastButton,
    saturationButton,
    sharpnessButton;
    private TextView valueLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(LayoutIds.activity_details);

	initClipData();
	initViews();
    }

    @Override
    protected void initViews() {
	super.initViews();
	if(isClipInvalid()){
	    // With an invalid clip, no views or listeners of this screen are set up.
	    return;
	}
	initSeekBars();
	initButtons();
    }

    private void initButtons() {
	((TextView)findViewById(ViewIds.tv_title)).setText(getText(StringIds.details));
	contrastButton = (TemplateButton) findViewById(ViewIds.btn_contrast);
	saturationButton = (TemplateButton) findViewById(ViewIds.btn_saturation);
	sharpnessButton = (TemplateButton) findViewById(ViewIds.btn_sharpness);
	contrastButton.setOnClickListener(this);
	saturationButton.setOnClickListener(this);
	sharpnessButton.setOnClickListener(this);
	resetButtons();
	contrastButton.setChecked(true);
	// Shown again here because resetButtons, just above, hid it.
	seekBar.setVisibility(View.VISIBLE);
    }

    private void initSeekBars() {
	seekBar = (SimpleVerticalSeekBarLayout)findViewById(ViewIds.seek_bar);
	seekBar.setSeekBarLayoutListener(this);
	seekBar.setProgress(clipInfo.getContrast());
	// Stays hidden until initButtons, which runs after this and shows it.
	seekBar.setVisibility(View.GONE);

	seekBarEx = (VerticalSeekBarExLayout)findViewById(ViewIds.seek_bar_ex);
	seekBarEx.setSeekBarLayoutListener(this);
	seekBarEx.setVisibility(View.GONE);

	valueLabel = (TextView)findViewById(ViewIds.tv_value);
    }

    private void resetButtons(){
	contrastButton.setChecked(false);
	saturationButton.setChecked(false);
	sharpnessButton.setChecked(false);
	// Besides unchecking, hides both bars, so each branch of onClick shows only its own bar.
	seekBarEx.setVisibility(View.GONE);
	seekBar.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(int id, int progress, int min, int max) {
	valueLabel.clearAnimation();
	valueLabel.setVisibility(View.VISIBLE);
	valueLabel.setText(String.valueOf(progress));
	// The id argument is ignored; sharpness takes the value when neither contrast nor saturation
	// is checked.
	if(contrastButton.isChecked()){
	    clipInfo.setContrast(progress);
	} else if(saturationButton.isChecked()){
	    clipInfo.setSaturation(progress);
	} else {
	    clipInfo.setSharpness(progress);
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
	// bs is the stored layer for this clip in the session, while clipInfo holds the edits.
	SessionState bs = EditSessionHolder
		.getInstance().getSession().getLayers().get(clipIndex);
	// Any of the three values differing runs the base confirmEdit; all equal just closes the
	// screen.
	if(bs.getContrast() == clipInfo.getContrast()
		&& bs.getSaturation() == clipInfo.getSaturation()
		&& bs.getSharpness() == clipInfo.getSharpness()){
	    finish();
	    return;
	}
	super.confirmEdit();
    }

    @Override
    public void onClick(View v) {
	// The base class handles its clicks first; unknown ids change nothing here.
	super.onClick(v);
	int id = v.getId();
	if(id == ViewIds.btn_contrast){
	    resetButtons();
	    contrastButton.setChecked(true);
	    seekBar.setVisibility(View.VISIBLE);
	    seekBar.setProgress(clipInfo.getContrast());
	} else if(id == ViewIds.btn_saturation){
	    resetButtons();
	    saturationButton.setChecked(true);
	    // Example: clicking saturation hides both bars, checks saturation, then shows seekBarEx
	    // holding the clip's saturation.
	    seekBarEx.setVisibility(View.VISIBLE);
	    seekBarEx.setProgress(clipInfo.getSaturation());
	} else if(id == ViewIds.btn_sharpness){
	    resetButtons();
	    sharpnessButton.setChecked(true);
	    seekBarEx.setVisibility(View.VISIBLE);
	    seekBarEx.setProgress(clipInfo.getSharpness());
	}

    }
}
