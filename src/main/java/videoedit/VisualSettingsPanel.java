/*
 * Edits a clip's tint, fade, shadow and highlight with four option buttons sharing one vertical
 * seek bar. The checked button chooses which clipInfo field a progress change writes, and the end
 * of a touch fades the label and refreshes the preview. Confirming closes without committing when
 * all four values equal the stored session layer.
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

public class VisualSettingsPanel extends ClipEditController implements SeekBarLayoutListener{
    private TextView valueText;
    private TemplateButton optionButton1;
    private TemplateButton optionButton2;
    private TemplateButton optionButton3;
    private TemplateButton optionButton4;
    private SimpleVerticalSeekBarLayout seekBar;

    public VisualSettingsPanel(VideosEditActivity context, ExoPlayer player) {
        super(context, player);
    }

    /**
     * Here the buttons are set up before the bar, which works because resetButtonStates touches
     * only the buttons.
     */
    private void setupOptionButtons() {
        final TextView title = findView(ViewIds.tvTitle);
        title.setText(getStringRes(StringIds.visualSettingsTitle));

        optionButton1 = findView(ViewIds.btnTint);
        optionButton2 = findView(ViewIds.btnFade);
        optionButton3 = findView(ViewIds.btnShadow);
        optionButton4 = findView(ViewIds.btnHighlight);

        optionButton1.setOnClickListener(this);
        optionButton2.setOnClickListener(this);
        optionButton3.setOnClickListener(this);
        optionButton4.setOnClickListener(this);

        resetButtonStates();
        optionButton1.setChecked(true);
    }


    /**
     * Loads the bar with tint, the option checked by default, and fetches the value label that
     * onProgressChanged writes to.
     */
    private void setupSeekBar() {
        seekBar = findView(ViewIds.verticalSeekBar);

        seekBar.setSeekBarLayoutListener(this);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setProgress(clipInfo.getTint());
        valueText = findView(ViewIds.tvValue);
        seekBar.setVisibility(View.VISIBLE);
    }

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
            clipInfo.setTint(progress);
        } else if (optionButton2.isChecked()) {
            clipInfo.setFade(progress);
        } else if (optionButton3.isChecked()) {
            clipInfo.setShadow(progress);
        } else {
            // optionButton4
            clipInfo.setHighlight(progress);
        }
    }


    @Override
    public void showControls() {

        this.findView(ViewIds.layoutSettings).setVisibility(View.VISIBLE);
        this.findView(ViewIds.layoutPanelContainer).setVisibility(View.VISIBLE);
        setupOptionButtons();

        setupSeekBar();

        activity.applyClipFilters(clipInfo);
        activity.setEditMode(false);

        super.showControls();
    }

    @Override
    protected void confirmEdit() {
        final SessionState prev = EditSessionHolder.getInstance().getSession().getLayers().get(clipIndex);
        if(prev.getTint()==clipInfo.getTint()&&prev.getFade()==clipInfo.getFade()&&prev.getShadow()==clipInfo.getShadow()&&prev.getHighlight()==clipInfo.getHighlight()){
            close();
        } else {
            super.confirmEdit();
        }

    }

    public boolean isPanelShown() {
        return this.findView(ViewIds.layoutSettings).isShown();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        final int vId = v.getId();
        if(vId == ViewIds.btnTint) {
            resetButtonStates();
            optionButton1.setChecked(true);
            seekBar.setProgress(clipInfo.getTint());
        } else if (vId == ViewIds.btnFade) {
            resetButtonStates();
            optionButton2.setChecked(true);
            seekBar.setProgress(clipInfo.getFade());
        } else if (vId == ViewIds.btnShadow) {
            resetButtonStates();
            optionButton3.setChecked(true);
            seekBar.setProgress(clipInfo.getShadow());
        } else if (vId == ViewIds.btnHighlight) {
            resetButtonStates();
            optionButton4.setChecked(true);
            seekBar.setProgress(clipInfo.getHighlight());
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
