/*
 * Lets the user pick a color from an image. The image path and a default color arrive as intent
 * extras, and the image is decoded near screen size as the ColorPickerView palette. User picks
 * update selectedColor and a thumbnail preview drawn by TemplateModel.applyColorMask; ColorHandler
 * throttles those previews so a burst of picks within 300 ms yields one redraw. Confirming returns
 * the launching intent with a "selectColor" extra and RESULT_OK, the two clear controls restore
 * the default color, and the back control finishes without calling setResult.
 */
package com.jalsario.ai.photo.feature.main.colorboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.ScreenUtils;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.MaskImageView;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.flag.FlagMode;
import com.skydoves.colorpickerview.flag.FlagView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import app.base.BaseActivity;
import app.config.TemplateModel;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.loading.TintedImageView;
import app.state.ImageFormat;

import java.lang.ref.WeakReference;

public class ImageColorPickerActivity extends BaseActivity {

    /**
     * Set to defaultColor in initView, so confirming without picking or clearing returns the
     * default color.
     */
    private int selectedColor = -1;
    private Bitmap bitmap;
    private MaskImageView thumbView;
    private ImageColorPickerActivity.ColorHandler handler;

    private int defaultColor;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_iv:
                finish();
                break;
            // The result reuses the intent that started this activity, so it also carries the
            // original imagePath and defaultColor extras alongside selectColor.
            case R.id.title_right_tv:
                Logger.logDebug(getClass().getSimpleName(), " color " + selectedColor);
                Intent intent = getIntent();
                intent.putExtra("selectColor", selectedColor);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.txtColorPickerClear:
            case R.id.imageColorPickerClear:
                // Clearing resets the stored color and redraws the preview at once, without going
                // through the handler's delay.
                selectedColor = defaultColor;
                TemplateModel.applyColorMask(this, thumbView,"", selectedColor);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        setContentView(R.layout.fragment_image_color_picker);
        // The handler is created before initView registers the color listener that posts messages
        // to it.
        initHandler();
        initView();
    }

    @Override
    protected void onDestroy() {
        // The decoded bitmap goes to ImageUtils.recycleBitmap before super.onDestroy; it is still
        // null here if decoding failed.
        ImageUtils.recycleBitmap(bitmap);
        super.onDestroy();
    }

    protected void initHandler() {
        handler = new ColorHandler(this);
    }

    protected void initView() {

        ColorPickerView colorPickerView = findViewById(R.id.colorPickerView);

        findViewById(R.id.title_right_tv).setOnClickListener(this);
        findViewById(R.id.title_left_iv).setOnClickListener(this);
        findViewById(R.id.txtColorPickerClear).setOnClickListener(this);
        findViewById(R.id.imageColorPickerClear).setOnClickListener(this);
        thumbView = findViewById(R.id.imageColorPickerThumb);
        thumbView.setBitmapPadding(DensityUtils.dp2px(context, 1));
        String imagePath = getIntent().getStringExtra("imagePath");
        // When the extra is absent, the default color falls back to ImageFormat.DEFAULT_COLOR.
        defaultColor = getIntent().getIntExtra("defaultColor", ImageFormat.DEFAULT_COLOR);
        selectedColor = defaultColor;

        colorPickerView.setLifecycleOwner(this);
        // The cast selects ColorEnvelopeListener, so each callback carries a ColorEnvelope and the
        // fromUser flag.
        colorPickerView.setColorListener((ColorEnvelopeListener) (envelope, fromUser) -> onColorSelected(envelope, fromUser));
        FlagView flagView = new TintedImageView(this, R.layout.layout_flag);
        flagView.setFlagMode(FlagMode.FADE);
        colorPickerView.setFlagView(flagView);

        // A decode exception is only logged. With a null bitmap, setPaletteDrawable is skipped,
        // and the picker and preview still show the default color.
        try {
            bitmap = BitmapUtil.decodeOrientedScaled(
                    imagePath, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()
            );
        } catch (Exception e) {
            Logger.logError("ImageColorPickerActivity", "initView e1=" + e.getMessage());
        }

        if (bitmap != null) {
            colorPickerView.setPaletteDrawable(new BitmapDrawable(getResources(), bitmap));
        }
        colorPickerView.setPureColor(defaultColor);
        TemplateModel.applyColorMask(this, thumbView,"", defaultColor);
    }

    private void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
        // Only user picks change selectedColor; callbacks with fromUser false are ignored.
        if (!fromUser) {
            return;
        }
        this.selectedColor = envelope.getColor();
        // Each pick queues a message for 300 ms later without removing earlier ones, and
        // handleMessage then clears the rest. Example: picks at 0, 100 and 250 ms queue messages
        // for 300, 400 and 550 ms. The 300 ms message redraws with the color picked at 250 ms and
        // removes the other two.
        handler.sendEmptyMessageDelayed(1, 300);
    }

    static class ColorHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the activity alive; messages are
         * dropped once it is collected or finishing.
         */
        private final WeakReference<ImageColorPickerActivity> activityRef;

        public ColorHandler(ImageColorPickerActivity mActivity) {
            // Bound to the main looper, so applyColorMask updates thumbView on the UI thread.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ImageColorPickerActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == 1) {
                removeMessages(1);
                TemplateModel.applyColorMask(activity, activity.thumbView,"", activity.selectedColor);
            }

        }
    }
}
