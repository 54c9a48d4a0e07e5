/*
 * Edits a clip's contrast, saturation and sharpness with three option buttons and two vertical
 * seek bars. Contrast uses the simple bar, while saturation and sharpness share the extended one.
 * Progress changes write directly into clipInfo for whichever button is checked, and the end of a
 * touch fades the value label and asks the activity to reapply filters. Confirming compares the
 * three values with the session's stored layer and closes without committing when none of them
 * changed.
 */
package videoedit;

import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.videos.widgets.TemplateButton;
import com.jalsario.videos.widgets.hintseekbar.SimpleVerticalSeekBarLayout;
import com.jalsario.videos.widgets.hintseekbar.VerticalSeekBarExLayout;

import app.video.clip.ClipEditController;

import app.project.SessionState;

import session.EditSessionHolder;

import resources.StringIds;
import resources.ViewIds;

import listener.SeekBarLayoutListener;

public class VisualEffectPanel extends ClipEditController implements SeekBarLayoutListener{
    private TextView valueText;
    private TemplateButton optionButton1;
    private TemplateButton optionButton2;
    private TemplateButton optionButton3;
    private SimpleVerticalSeekBarLayout seekBar;
    private VerticalSeekBarExLayout extraSeekBar;

    public VisualEffectPanel(VideosEditActivity context, ExoPlayer player) {
        super(context, player);
    }

    /**
     * Must run after setupSeekBar, because resetButtonStates hides both bars and this method then
     * shows the contrast bar as the default selection.
     */
    private void setupOptionButtons() {
        final TextView title = findView(ViewIds.tvTitle);
        title.setText(getStringRes(StringIds.visualEffectTitle));

        optionButton1 = findView(ViewIds.btnContrast);
        optionButton2 = findView(ViewIds.btnSaturation);
        optionButton3 = findView(ViewIds.btnSharpness);

        optionButton1.setOnClickListener(this);
        optionButton2.setOnClickListener(this);
        optionButton3.setOnClickListener(this);

        resetButtonStates();
        optionButton1.setChecked(true);
        seekBar.setVisibility(View.VISIBLE);
    }


    /**
     * The contrast bar is loaded with the clip's current contrast but stays hidden here until
     * setupOptionButtons reveals it.
     */
    private void setupSeekBar() {
        seekBar = findView(ViewIds.verticalSeekBar);

        seekBar.setSeekBarLayoutListener(this);
        seekBar.setProgress(clipInfo.getContrast());
        seekBar.setVisibility(View.GONE);

        extraSeekBar = findView(ViewIds.verticalSeekBarEx);
        extraSeekBar.setSeekBarLayoutListener(this);
        extraSeekBar.setVisibility(View.GONE);

        valueText=findView(ViewIds.tvValue);
    }

    /**
     * Also hides both bars, so each selection branch must show the bar it needs afterwards.
     */
    private void resetButtonStates() {
        optionButton1.setChecked(false);
        optionButton2.setChecked(false);
        optionButton3.setChecked(false);
        extraSeekBar.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
    }


    @Override
    public void onProgressChanged(int id, int progress, int fromUser, int fromTouch) {
        valueText.clearAnimation();
        valueText.setVisibility(View.VISIBLE);
        valueText.setText(String.valueOf(progress));

        if(optionButton1.isChecked()) {
            clipInfo.setContrast(progress);
        } else if(optionButton2.isChecked()) {
            clipInfo.setSaturation(progress);
        } else {
            //optionButton3
            clipInfo.setSharpness(progress);
        }
    }


    @Override
    public void showControls() {


        this.findView(ViewIds.layoutEffect).setVisibility(View.VISIBLE);
        this.findView(ViewIds.layoutPanelContainer).setVisibility(View.VISIBLE);

        setupSeekBar();

        setupOptionButtons();

        activity.applyClipFilters(clipInfo);
        activity.setEditMode(false);

        super.showControls();
    }

    @Override
    protected void confirmEdit() {
        final SessionState prev = EditSessionHolder.getInstance().getSession().getLayers().get(clipIndex);
        if(prev.getContrast()==clipInfo.getContrast()&&prev.getSaturation()==clipInfo.getSaturation()&&prev.getSharpness()==clipInfo.getSharpness()){
            close();
        } else {
            super.confirmEdit();
        }

    }

    public boolean isPanelShown() {
        return this.findView(ViewIds.layoutEffect).isShown();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        final int vId = v.getId();
        if(vId == ViewIds.btnContrast) {
            resetButtonStates();
            optionButton1.setChecked(true);
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setProgress(clipInfo.getContrast());
        } else if (vId == ViewIds.btnSaturation) {
            resetButtonStates();
            optionButton2.setChecked(true);
            extraSeekBar.setVisibility(View.VISIBLE);
            extraSeekBar.setProgress(clipInfo.getSaturation());
        } else if (vId == ViewIds.btnSharpness) {
            resetButtonStates();
            optionButton3.setChecked(true);
            extraSeekBar.setVisibility(View.VISIBLE);
            extraSeekBar.setProgress(clipInfo.getSharpness());
        }
    }

    @Override
    public void onStateChanged(int id, int fromTouch) {
        if(fromTouch==1) {
            fadeOutText(valueText);
            activity.applyClipToFilters(clipInfo);
        }

    }
}
