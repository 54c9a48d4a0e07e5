/*
 * Inflates a layout holding a gesture crop image view and an overlay, gives both the same styled
 * attributes, and links them in both directions. The image view reports crop-bound ratios to the
 * overlay. The overlay asks the image view for image bounds and sends back rotation, scale and the
 * crop rect. The activity reaches both through the getters.
 */
package com.jalsario.ai.photo.feature.edit.visual.rotatecrop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalsario.ai.R;

import app.attrs.StyleableIds;

public class RotateandCropView extends FrameLayout {

    private GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public RotateandCropView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public RotateandCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_rotateandcrop_view, this, true);

        cropImageView = findViewById(R.id.image_view_crop);
        overlayView = findViewById(R.id.view_overlay);

        // Both children read the same TypedArray, which is recycled only after both are done with
        // it.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ROTATE_CROP_ATTRS);
        overlayView.applyAttributes(a);
        cropImageView.applyAttributes(a);
        a.recycle();

        setupListeners();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * A new ratio from the image view becomes both the overlay's target and its original ratio.
     */
    private void updateAspectRatio(float ratio){
        overlayView.setTargetAspectRatio(ratio);
        overlayView.setOriginalRatio(ratio);
    }

    private void setupListeners(){
        cropImageView.setCropBoundsChangeListener(this::updateAspectRatio);
        overlayView.setOverlayViewChangeListener(new OverlayView.OverlayChangeListener() {
            @Override
            public RectF getImageBounds() {
                return cropImageView.getImageRect();
            }

            @Override
            public void onOverlayChanged(RectF crop, float angle, float scaleX, float scaleY) {
                cropImageView.postRotate(angle, crop.centerX(), crop.centerY());
                cropImageView.postScale(scaleX, scaleY);
                cropImageView.setCropRect(crop);
            }
        });
    }

    public GestureCropImageView getCropImageView(){
        return cropImageView;
    }

    public OverlayView getOverlayView(){
        return overlayView;
    }

}
