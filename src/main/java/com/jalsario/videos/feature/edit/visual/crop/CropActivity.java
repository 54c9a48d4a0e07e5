/*
 * Lets the user pick one of seven fixed aspect ratios for the edit session's project, resizing the
 * player preview to each pick, and writes the result to the session only on confirm. onCreate runs
 * readIntentExtras, which builds cropModel from the session project and points clipList at its
 * layers, and then setupViews, which wires cancel, confirm and the ratio buttons unless there are
 * no clips. Each ratio tap clears all seven buttons, checks one and calls setAspectRatio.
 * applyCropAndExit compares cropModel's ratio with the session's, and finish resets cropModel
 * unless resultChanged was set.
 */
package com.jalsario.videos.feature.edit.visual.crop;

import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.video.clip.PlayerActivity;

import com.jalsario.videos.widgets.TemplateButton;

import session.EditSessionHolder;

import app.project.Project;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import video2.VideoUtils;

@Deprecated
public class CropActivity extends PlayerActivity {

    private Project cropModel;
    private TemplateButton squareButton;
    private TemplateButton fiveByFourButton;
    private TemplateButton portraitButton;
    private TemplateButton threeByFourButton;
    private TemplateButton fourByThreeButton;
    private TemplateButton widescreenButton;
    private TemplateButton fourByFiveButton;

    /**
     * The ratio is stored on cropModel through setAspectRatio, the same value initRatioButtons reads
     * back with getAspectRatio and applyCropAndExit compares.
     */
    private void setAspectRatio(float value) {
        cropModel.setAspectRatio(value);
        resizePreview(value);
    }

    /**
     * Asks VideoUtils.computeFitSize for a size of the given ratio inside the player view's
     * parent, then applies it as the player view's width and height. The parent must be a
     * RelativeLayout or the cast throws, and before its first layout its width and height are
     * still 0.
     */
    private void resizePreview(float ratio) {
        RelativeLayout parent = (RelativeLayout) playerView.getParent();
        Size renderSize = VideoUtils.computeFitSize(parent.getWidth(), parent.getHeight(), ratio);

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        params.width = renderSize.getWidth();
        params.height = renderSize.getHeight();
        playerView.setLayoutParams(params);
    }

    /**
     * Finds the seven buttons, makes this activity their click listener, then checks the one whose
     * ratio equals the session project's ratio, falling back to the nearest ratio.
     */
    private void initRatioButtons() {
        squareButton = findViewById(ViewIds.ratio1to1);
        fiveByFourButton = findViewById(ViewIds.ratio5to4);
        portraitButton = findViewById(ViewIds.ratio9to16);
        threeByFourButton = findViewById(ViewIds.ratio3to4);
        fourByThreeButton = findViewById(ViewIds.ratio4to3);
        widescreenButton = findViewById(ViewIds.ratio16to9);
        fourByFiveButton = findViewById(ViewIds.ratio4to5);

        squareButton.setOnClickListener(this);
        fiveByFourButton.setOnClickListener(this);
        portraitButton.setOnClickListener(this);
        threeByFourButton.setOnClickListener(this);
        fourByThreeButton.setOnClickListener(this);
        widescreenButton.setOnClickListener(this);
        fourByFiveButton.setOnClickListener(this);

        clearRatioSelection();

        // ratioList and buttons are parallel arrays: ratioList[i] is the ratio of buttons[i], so
        // index 0 is 1.77777778f for widescreenButton. The values must equal the literals used in
        // onClick, because the match below uses float ==, and both arrays must change together.
        float[] ratioList = {1.77777778f, 1.25f, 1.33333334f, 1f, 0.5625f, 0.75f, 0.8f};
        TemplateButton[] buttons = {widescreenButton,
                fiveByFourButton,
                fourByThreeButton,
                squareButton,
                portraitButton,
                threeByFourButton,
                fourByFiveButton};

        boolean hasSelected = false;
        float ratio = EditSessionHolder.getInstance().getProject().getAspectRatio();
        for (int i = 0; i < ratioList.length; i++) {
            // Exact float equality, so a stored ratio that differs from a listed value in any bit
            // finds no match here and falls through to the nearest search.
            if (ratioList[i] == ratio) {
                buttons[i].setChecked(true);
                hasSelected = true;
                break;
            }
        }

        // No exact match: select and apply the closest available ratio.
        if (!hasSelected) {
            // Starting diff at 100 and using a strict > keeps the first of equal gaps. Example: a
            // stored 1.3 gives gaps 0.478, 0.05, 0.033, 0.3, 0.738, 0.55, 0.5, so index 2
            // (fourByThreeButton, 1.33333334f) wins. If no gap is below 100, index stays 0.
            float diff = 100;
            int index = 0;
            for (int i = 0; i < ratioList.length; i++) {
                float currentDiff = Math.abs(ratioList[i] - ratio);
                if (diff > currentDiff) {
                    diff = currentDiff;
                    index = i;
                }
            }

            buttons[index].setChecked(true);
            // Writes the snapped ratio back so cropModel and the preview agree with the checked
            // button. From onCreate the parent is not laid out yet, and its first layout sizes the
            // preview at the stored ratio, so the preview is sized again once that layout is done.
            float snapped = ratioList[index];
            setAspectRatio(snapped);
            playerView.post(() -> resizePreview(snapped));
        }
    }

    /**
     * Unchecks every ratio button so that, after a tap, only the button checked next stays
     * selected.
     */
    private void clearRatioSelection() {
        squareButton.setChecked(false);
        fiveByFourButton.setChecked(false);
        portraitButton.setChecked(false);
        threeByFourButton.setChecked(false);
        fourByThreeButton.setChecked(false);
        widescreenButton.setChecked(false);
        fourByFiveButton.setChecked(false);
    }

    /**
     * Pauses playback first. If the ratio is unchanged it finishes with resultChanged untouched,
     * so finish resets cropModel. Otherwise it passes the player's current media item index to
     * setQuality and its current position to setCreatedTime, makes cropModel the session project
     * and sets resultChanged before finish, which makes finish skip the reset.
     */
    protected void applyCropAndExit() {
        if (player.isPlaying()) {
            player.pause();
        }

        if (cropModel.getAspectRatio() == EditSessionHolder.getInstance().getProject().getAspectRatio()) {
            finish();
        } else {
            cropModel.setQuality(player.getCurrentMediaItemIndex());
            cropModel.setCreatedTime(player.getCurrentPosition());
            EditSessionHolder.getInstance().setProject(cropModel);
            resultChanged = true;
            finish();
        }
    }

    /**
     * Resets cropModel on every exit that did not commit a result, including cancel and an
     * unchanged confirm.
     */
    @Override
    public void finish() {
        if (!resultChanged) {
            cropModel.reset();
        }

        super.finish();
    }

    /**
     * The parent's click handling runs first. Ids not listed here are left to it.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        if (id == ViewIds.cancel) {
            finish();
        } else if (id == ViewIds.confirm) {
            applyCropAndExit();
        } else if (id == ViewIds.ratio1to1) {
            clearRatioSelection();
            squareButton.setChecked(true);
            setAspectRatio(1f);
        } else if (id == ViewIds.ratio16to9) {
            clearRatioSelection();
            widescreenButton.setChecked(true);
            setAspectRatio(1.77777778f);
        } else if (id == ViewIds.ratio9to16) {
            clearRatioSelection();
            portraitButton.setChecked(true);
            setAspectRatio(0.5625f);
        } else if (id == ViewIds.ratio5to4) {
            clearRatioSelection();
            fiveByFourButton.setChecked(true);
            setAspectRatio(1.25f);
        } else if (id == ViewIds.ratio4to5) {
            clearRatioSelection();
            fourByFiveButton.setChecked(true);
            setAspectRatio(0.8f);
        } else if (id == ViewIds.ratio4to3) {
            clearRatioSelection();
            fourByThreeButton.setChecked(true);
            setAspectRatio(1.33333334f);
        } else if (id == ViewIds.ratio3to4) {
            clearRatioSelection();
            threeByFourButton.setChecked(true);
            setAspectRatio(0.75f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityCrop);

        readIntentExtras();
        setupViews();
    }

    /**
     * cropModel and clipList are set before the parent version is called, so it runs with clipList
     * already pointing at cropModel's layers.
     */
    @Override
    protected void readIntentExtras() {
        cropModel = new Project(EditSessionHolder.getInstance().getProject());
        clipList = cropModel.getLayers();
        super.readIntentExtras();
    }

    /**
     * With no clips it returns before any listener is set, so cancel, confirm and the ratio
     * buttons stay unwired and initRatioButtons never runs.
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        if (clipList.isEmpty()) {
            return;
        }

        findViewById(ViewIds.cancel).setOnClickListener(this);
        findViewById(ViewIds.confirm).setOnClickListener(this);
        TextView titleView = findViewById(ViewIds.title);
        titleView.setText(getText(StringIds.cropTitle));

        initRatioButtons();
    }
}
