/*
 * Lets the user pick one of seven canvas aspect ratios for a working copy of the session's
 * project, updating the preview and sticker matrices at once. onResumeUi wires the buttons and
 * checks the one matching the session ratio; each ratio click rewrites the copy and the preview.
 * Confirming with a changed ratio stores the copy back into the session holder and sets applied;
 * release, when nothing was applied, returns the preview to the session ratio and resets the copy.
 */
package videos.edit.template;

import android.util.Size;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.videos.widgets.TemplateButton;
import com.jalsario.videos.widgets.sticker.visual.StickerView;

import java.util.List;

import app.effect.Effect;
import app.project.Project;
import session.EditSessionHolder;
import app.video.clip.EditPlayerController;
import resources.StringIds;
import resources.ViewIds;

/**
 * Panel for choosing the canvas aspect ratio.
 */
public class TemplateEditPanel extends EditPlayerController {
    /**
     * Working copy made in init; ratio changes go here and reach the session only in saveAndClose.
     */
    private Project project;
    private final StickerView stickerView;
    /**
     * Set true only after saveAndClose stores the copy; release reads it, and onResumeUi clears
     * it.
     */
    private boolean applied = false;
    private TemplateButton squareButton;   //1:1
    private TemplateButton fiveFourButton;   //5:4
    private TemplateButton nineSixteenButton;   //9:16
    private TemplateButton threeFourButton;   //3:4
    private TemplateButton fourThreeButton;   //4：3
    private TemplateButton sixteenNineButton;   //16：9
    private TemplateButton fourFiveButton;   //4：5

    public TemplateEditPanel(VideosEditActivity activity,
                             ExoPlayer player,
                             StickerView stickerView) {
        super(activity, player);
        this.stickerView = stickerView;
    }

    /**
     * The ratio is stored through setAspectRatio. The old canvas size is read before setCanvasRatio so
     * onCanvasResized gets both the old and the new size.
     */
    private void applyRatio(float ratio) {
        project.setAspectRatio(ratio);
        Size xRate = activity.getPreviewSize();
        Size newRate = activity.getPreviewSizeForRatio(ratio);
        activity.applyAspectRatio(ratio);
        // Sticker matrices are remapped from the old preview width and height to the new ones.
        activity.updateStickerMatrices( xRate.getWidth(), xRate.getHeight(),
                newRate.getWidth(), newRate.getHeight());
    }

    private void setupRatioButtons() {
        squareButton = (TemplateButton) findViewAt(ViewIds.ratioSquare);
        fiveFourButton = (TemplateButton) findViewAt(ViewIds.ratioFiveFour);
        nineSixteenButton = (TemplateButton) findViewAt(ViewIds.ratioNineSixteen);
        threeFourButton = (TemplateButton) findViewAt(ViewIds.ratioThreeFour);
        fourThreeButton = (TemplateButton) findViewAt(ViewIds.ratioFourThree);
        sixteenNineButton = (TemplateButton) findViewAt(ViewIds.ratioSixteenNine);
        fourFiveButton = (TemplateButton) findViewAt(ViewIds.ratioFourFive);

        squareButton.setOnClickListener(this);
        fiveFourButton.setOnClickListener(this);
        nineSixteenButton.setOnClickListener(this);
        threeFourButton.setOnClickListener(this);
        fourThreeButton.setOnClickListener(this);
        sixteenNineButton.setOnClickListener(this);
        fourFiveButton.setOnClickListener(this);

        clearRatioChecks();

        // Parallel arrays: ratios[i] belongs to buttons[i], so both must keep the same order.
        float[] ratios = {1.7777778f, 5f / 4f, 4f / 3f, 1f,9f / 16f, 3f/4f, 4f / 5f};
        TemplateButton[] buttons = {
                sixteenNineButton,
                fiveFourButton, fourThreeButton,
                squareButton,
                nineSixteenButton,
                threeFourButton, fourFiveButton};
        float ratio = EditSessionHolder.getInstance().getProject().getAspectRatio();

        boolean found = false;
        int index = 0;
        for (int i = 0; i < ratios.length; i++) {
            // Exact equality works for ratios set by onClick, which writes the same float
            // expressions, such as 4f / 3f.
            if (ratios[i] == ratio) {
                buttons[i].setChecked(true);
                found = true;
                index = i;
                break;
            }
        }
        if (!found) {
            // no exact match: pick the closest ratio and apply it
            float compare = 100;
            for (int i = 0; i < ratios.length; i++) {
                float v = Math.abs(ratios[i] - ratio);
                if (compare > v) {
                    compare = v;
                    index = i;
                }
            }
            buttons[index].setChecked(true);
            // This rewrites the working copy and preview but leaves applied false, so release
            // without confirm reverts it.
            applyRatio(ratios[index]);
        }
    }

    /**
     * Unchecks all seven buttons so a click can then check exactly one.
     */
    private void clearRatioChecks() {
        squareButton.setChecked(false);
        fiveFourButton.setChecked(false);
        nineSixteenButton.setChecked(false);
        threeFourButton.setChecked(false);
        fourThreeButton.setChecked(false);
        sixteenNineButton.setChecked(false);
        fourFiveButton.setChecked(false);
    }

    @Override
    public void init(int panelMode) {
        // Copy of the session project; clipList is pointed at the copy's layers before super.init
        // runs.
        project = new Project(EditSessionHolder.getInstance().getProject());
        clipList = project.getLayers();
        super.init(panelMode);
    }

    @Override
    public void onResumeUi() {
        findViewAt(ViewIds.cancelButton).setOnClickListener(this);
        findViewAt(ViewIds.confirmButton).setOnClickListener(this);
        ((TextView)findViewAt(ViewIds.titleView)).setText(getStringRes(StringIds.title));
        findViewAt(ViewIds.editPanel).setVisibility(View.VISIBLE);
        findViewAt(ViewIds.topBar).setVisibility(View.VISIBLE);
        findViewAt(ViewIds.bottomBar).setVisibility(View.VISIBLE);
        setupRatioButtons();
        activity.setEditMode(false);
        // applied is reset each time the panel is shown, so an earlier confirm does not skip the
        // revert in release.
        applied = false;
        super.onResumeUi();
    }

    /**
     * Commits the working copy: pauses playback, and if the ratio equals the session's it just
     * closes without storing anything.
     */
    protected void saveAndClose() {
        if (player.isPlaying()) {
            player.pause();
        }
        if (project.getAspectRatio() == EditSessionHolder.getInstance().getProject().getAspectRatio()) {
            finishEditing();
            return;
        }
        // With stickers present, the copy's effects are replaced by the activity's current sticker
        // effects.
        if (stickerView.getStickerCount() > 0) {
            project.getEffects().clear();
            List<Effect> effects = activity.getStickerEffects();
            project.getEffects().addAll(effects);
        }
        // The player's current item index and position are recorded on the copy before it replaces
        // the session project.
        project.setQuality(player.getCurrentMediaItemIndex());
        project.setCreatedTime(player.getCurrentPosition());
        EditSessionHolder.getInstance().setProject(project);
        applied = true;
        finishEditing();
    }

    /**
     * isShown is true only when the edit panel and all of its ancestors are visible.
     */
    public boolean isStickerPanelShown() {
        return findViewAt(ViewIds.editPanel).isShown();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each ratio button clears every check, checks itself and applies its preset at once;
        // nothing reaches the session until confirm.
        int id = v.getId();
        if (id == ViewIds.cancelButton) {
            finishEditing();
        } else if (id == ViewIds.confirmButton) {
            saveAndClose();
        } else if (id == ViewIds.ratioSquare) {
            clearRatioChecks();
            squareButton.setChecked(true);
            applyRatio(1f);
        } else if (id == ViewIds.ratioSixteenNine) {
            clearRatioChecks();
            sixteenNineButton.setChecked(true);
            applyRatio(16f / 9f);
        } else if (id == ViewIds.ratioNineSixteen) {
            clearRatioChecks();
            nineSixteenButton.setChecked(true);
            applyRatio(9f / 16f);
        } else if (id == ViewIds.ratioFiveFour) {
            clearRatioChecks();
            fiveFourButton.setChecked(true);
            applyRatio(5f / 4f);
        } else if (id == ViewIds.ratioFourFive) {
            clearRatioChecks();
            fourFiveButton.setChecked(true);
            applyRatio(4f / 5f);
        } else if (id == ViewIds.ratioFourThree) {
            clearRatioChecks();
            fourThreeButton.setChecked(true);
            applyRatio(4f / 3f);
        } else if (id == ViewIds.ratioThreeFour) {
            clearRatioChecks();
            threeFourButton.setChecked(true);
            applyRatio(3f / 4f);
        }
    }

    @Override
    public void release() {
        findViewAt(ViewIds.cancelButton).setOnClickListener(null);
        findViewAt(ViewIds.confirmButton).setOnClickListener(null);
        // With no confirm, the canvas goes back to the session's ratio, and the working copy is
        // reset.
        if (!applied) {
            // With stickers, the full applyRatio runs so their matrices are mapped back to the
            // session-ratio preview; otherwise only the activity's ratio changes.
            if (stickerView.getStickerCount()>0) {
                applyRatio(EditSessionHolder.getInstance().getProject().getAspectRatio());
            } else {
                activity.applyAspectRatio(EditSessionHolder.getInstance().getProject().getAspectRatio());
            }
            // reset runs after applyRatio, which also wrote the session ratio into the copy.
            project.reset();
        }
        super.release();
    }
}
