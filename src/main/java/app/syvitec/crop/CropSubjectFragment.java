/*
 * Shows a bitmap in a rotate-and-crop view and lets the user confirm or cancel a crop for the host
 * activity. After the first layout it records the view's crop rect, corners, scale, angle, flips
 * and matrix as a baseline, unless submitCrop already supplied one. On confirm it builds the same
 * values again and passes them to applyCrop only when they differ from the baseline; otherwise it
 * closes the crop. onCreateView must run before any click or pre-draw callback, because both use
 * the cast host activity.
 */
package app.syvitec.crop;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.base.BaseFragment;
import app.imageutil.ImageCrop;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.ai.visual.SyviTecBackgroundActivity;
import com.jalsario.ai.photo.feature.edit.visual.rotatecrop.CropUtils;
import com.jalsario.ai.photo.feature.edit.visual.rotatecrop.GestureCropImageView;
import com.jalsario.ai.photo.feature.edit.visual.rotatecrop.OverlayView;
import com.jalsario.ai.photo.feature.edit.visual.rotatecrop.RotateandCropView;

import magic.MagicImageUtils;
import crop.CropParams;

public class CropSubjectFragment extends BaseFragment implements View.OnClickListener {

    private GestureCropImageView cropImageView;
    private OverlayView overlayView;
    private final Bitmap bitmap;
    private SyviTecBackgroundActivity activity;

    /**
     * Baseline for change detection. It is filled once after layout or by submitCrop and is never
     * replaced on confirm.
     */
    private final CropParams cropState = new CropParams();

    public CropSubjectFragment(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Called once after the first usable layout; it switches the overlay away from the mode set in
     * setupCropView and stops it from keeping the crop box's ratio.
     */
    private void configureOverlay() {
        overlayView.setFreestyleCropMode(2);
        overlayView.setMaintainRatio(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateView(R.layout.fragment_magic_ai_crop_subject);
        // This cast throws ClassCastException unless the fragment is hosted by
        // SyviTecBackgroundActivity.
        activity = (SyviTecBackgroundActivity) hostActivity;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupCropView();
    }

    protected void setupCropView() {
        RotateandCropView rotateandCropView = findView(R.id.rc_crop_image);
        cropImageView = rotateandCropView.getCropImageView();
        overlayView = rotateandCropView.getOverlayView();

        overlayView.setFreestyleCropMode(0);
        overlayView.setCropGridRowCount(0);
        overlayView.setCropGridColumnCount(0);

        findView(R.id.tv_crop_cancel).setOnClickListener(this);
        findView(R.id.tv_crop_confirm).setOnClickListener(this);

        // Sizes are zero until the overlay is measured, so the baseline is taken in a pre-draw
        // callback rather than here.
        overlayView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Returning true keeps the listener and lets this frame draw, so the check
                        // repeats on the next pass until the overlay has a size.
                        if (overlayView.getWidth() <= 0
                                || overlayView.getHeight() <= 0
                                || activity.isFinishing()) {
                            //retry
                            return true;
                        }
                        overlayView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // A zero-width rect means there is no baseline yet; a crop passed to
                        // submitCrop before layout is kept instead of being overwritten.
                        if (cropState.getCropRect().width() == 0) {
                            CropParams cropParams = new CropParams(
                                    cropImageView.getCropRect(),
                                    CropUtils.toCropCorners(cropImageView.getImageCorners()),
                                    cropImageView.getCurrentScale(),
                                    cropImageView.getCurrentAngle(),
                                    cropImageView.getFlipHorizontal(),
                                    cropImageView.getFlipVertical(),
                                    cropImageView.getCurrentMatrix());
                            cropState.set(cropParams);
                        }
                        configureOverlay();
                        // Returning false cancels the current drawing pass after the overlay has
                        // been reconfigured.
                        return false;
                    }
                });

        cropImageView.setFlipState(false, false);
        cropImageView.setImageBitmap(bitmap);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_crop_cancel:
                activity.closeCrop();
                break;
            case R.id.tv_crop_confirm:
                // This local name shadows the field: this.cropState below is the baseline, and
                // this one holds the user's current crop.
                CropParams cropState = new CropParams(
                        cropImageView.getCropRect(),
                        CropUtils.toCropCorners(cropImageView.getImageCorners()),
                        cropImageView.getCurrentScale(),
                        cropImageView.getCurrentAngle(),
                        cropImageView.getFlipHorizontal(),
                        cropImageView.getFlipVertical(),
                        cropImageView.getCurrentMatrix());
                if (MagicImageUtils.isTransformChanged(this.cropState, cropState)) {
                    activity.applyCrop(cropState);
                } else {
                    activity.closeCrop();
                }
                break;
        }
    }

    /**
     * Replaces the baseline that confirm compares against, and also passes the same params to
     * ImageCrop.
     */
    public void submitCrop(CropParams cropState) {
        this.cropState.set(cropState);
        ImageCrop.setCropParams(cropState);
    }
}
