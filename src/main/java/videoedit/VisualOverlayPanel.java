/*
 * Edits a clip's hue, opacity, warmth and blur with four option buttons that share one vertical
 * seek bar. Selecting a button loads that field's current value into the bar. Progress changes
 * write the value into clipInfo for the checked button, and the end of a touch fades the value
 * label and asks the activity to reapply filters. Confirming closes without committing when all
 * four values match the session's stored layer for this clip.
 */
package videoedit;

import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.videos.widgets.TemplateButton;
import com.jalsario.videos.widgets.hintseekbar.SimpleVerticalSeekBarLayout;

import app.video.clip.ClipEditController;

import app.project.SessionState;

import session.EditSessionHolder;

import resources.StringIds;
import resources.ViewIds;

import listener.SeekBarLayoutListener;

public class VisualOverlayPanel extends ClipEditController implements SeekBarLayoutListener{
    private TextView valueText;
    private TemplateButton optionButton1;
    private TemplateButton optionButton2;
    private TemplateButton optionButton3;
    private TemplateButton optionButton4;
    private SimpleVerticalSeekBarLayout seekBar;

    public VisualOverlayPanel(VideosEditActivity context, ExoPlayer player) {
        super(context, player);
    }

    private void setupOptionButtons() {
        final TextView title = findView(ViewIds.tvTitle);
        title.setText(getStringRes(StringIds.visualOverlayTitle));

        optionButton1 = findView(ViewIds.btnHue);
        optionButton2 = findView(ViewIds.btnOpacity);
        optionButton3 = findView(ViewIds.btnWarmth);
        optionButton4 = findView(ViewIds.btnBlur);

        optionButton1.setOnClickListener(this);
        optionButton2.setOnClickListener(this);
        optionButton3.setOnClickListener(this);
        optionButton4.setOnClickListener(this);

        resetButtonStates();
        optionButton1.setChecked(true);
    }

    /**
     * The bar starts on hue, which matches the hue button that setupOptionButtons checks by
     * default.
     */
    private void setupSeekBar() {
        seekBar = findView(ViewIds.verticalSeekBar);

        seekBar.setSeekBarLayoutListener(this);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setProgress(clipInfo.getHue());
        seekBar.setVisibility(View.VISIBLE);
        valueText=findView(ViewIds.tvValue);
    }

    /**
     * Only unchecks the buttons; the single bar stays visible whichever option is selected.
     */
    private void resetButtonStates() {
        optionButton1.setChecked(false);
        optionButton2.setChecked(false);
        optionButton3.setChecked(false);
        optionButton4.setChecked(false);
    }


    @Override
    public void onProgressChanged(int id, int progress, int fromUser, int fromTouch) {
        valueText.clearAnimation();
        valueText.setVisibility(View.VISIBLE);
        valueText.setText(String.valueOf(progress));
        if(optionButton1.isChecked()) {
            clipInfo.setHue(progress);
        } else if (optionButton2.isChecked()) {
            clipInfo.setOpacity(progress);
        } else if (optionButton4.isChecked()) {
            clipInfo.setBlur(progress);
        } else {
            // optionButton3
            clipInfo.setWarmth(progress);
        }
    }


    @Override
    public void showControls() {

        this.findView(ViewIds.layoutOverlay).setVisibility(View.VISIBLE);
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
        if(prev.getHue()==clipInfo.getHue()&&prev.getOpacity()==clipInfo.getOpacity()&&prev.getBlur()==clipInfo.getBlur()&&prev.getWarmth()==clipInfo.getWarmth()){
            close();//not changed
        } else {
            super.confirmEdit();
        }
    }

    public boolean isPanelShown() {
        return this.findView(ViewIds.layoutOverlay).isShown();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        final int vId = v.getId();
        if(vId == ViewIds.btnHue) {
            resetButtonStates();
            optionButton1.setChecked(true);
            seekBar.setProgress(clipInfo.getHue());
        } else if (vId == ViewIds.btnOpacity) {
            resetButtonStates();
            optionButton2.setChecked(true);
            seekBar.setProgress(clipInfo.getOpacity());
        } else if (vId == ViewIds.btnBlur) {
            resetButtonStates();
            optionButton4.setChecked(true);
            seekBar.setProgress(clipInfo.getBlur());
        } else if (vId == ViewIds.btnWarmth) {
            resetButtonStates();
            optionButton3.setChecked(true);
            seekBar.setProgress(clipInfo.getWarmth());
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
