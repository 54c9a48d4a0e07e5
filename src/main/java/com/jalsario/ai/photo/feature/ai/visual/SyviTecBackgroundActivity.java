package com.jalsario.ai.photo.feature.ai.visual;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.GsonUtil;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.ai.bean.SyviTecConfigBean;
import com.jalsario.ai.photo.feature.ai.bean.SyviTecEditState;

import app.base.BaseActivity;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.state.AppPaths;
import app.syvitec.crop.CropSubjectFragment;
import crop.CropParams;

/**
 * The magic AI background editor: the subject of an AI background result (the result cut out by
 * its mask) on the background, with the subject's crop. It hands back its edit state as config,
 * the mask and the composed picture.
 */
public class SyviTecBackgroundActivity extends BaseActivity {
    private SyviTecEditState state;
    private Bitmap result;
    private Bitmap background;
    private Bitmap subject;
    private Bitmap composed;
    private String maskPath;
    private ImageView preview;
    private CropSubjectFragment cropFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_ai_background);
        Intent intent = getIntent();
        maskPath = intent.getStringExtra("extra_magic_ai_mask");
        result = BitmapUtils.loadBitmap(intent.getStringExtra("extra_magic_ai_result"));
        background = BitmapUtils.loadBitmap(intent.getStringExtra("extra_magic_ai_background"));
        Bitmap mask = BitmapUtils.loadBitmap(maskPath);
        if (result == null || background == null || mask == null) {
            finish();
            return;
        }
        subject = cutOut(result, mask);
        ImageUtils.recycleBitmap(mask);
        // A config handed back by an earlier edit restores that edit.
        String config = intent.getStringExtra("extra_magic_ai_config");
        SyviTecConfigBean bean = null;
        try {
            bean = TextUtils.isEmpty(config) ? null : GsonUtil.getGson().fromJson(config, SyviTecConfigBean.class);
        } catch (RuntimeException e) {
            bean = null;
        }
        state = bean == null ? new SyviTecEditState() : new SyviTecEditState(bean);

        preview = findViewById(R.id.iv_magic_result);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_magic_crop).setOnClickListener(this);
        render();
        if (intent.getBooleanExtra("extra_magic_ai_edit_subject", false)) {
            openCrop();
        }
    }

    /** The result where the mask is set: an alpha mask by its alpha, an opaque one by its brightness. */
    private static Bitmap cutOut(Bitmap source, Bitmap mask) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(source, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (!mask.hasAlpha()) {
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    0.299f, 0.587f, 0.114f, 0, 0})));
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, new RectF(0, 0, out.getWidth(), out.getHeight()), paint);
        return out;
    }

    /** The background at the result's size with the subject on it, moved and cropped as the state says. */
    private void render() {
        Bitmap out = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(background, null, new RectF(0, 0, out.getWidth(), out.getHeight()), paint);
        canvas.save();
        canvas.concat(state.getSubjectMatrix());
        canvas.clipRect(cropInSubject());
        canvas.drawBitmap(subject, 0, 0, paint);
        canvas.restore();
        preview.setImageBitmap(out);
        ImageUtils.recycleBitmap(composed);
        composed = out;
    }

    /**
     * The crop rectangle in subject pixels: the crop view's crop rectangle taken relative to the
     * image's rectangle in that view; the whole subject while nothing is cropped.
     */
    private RectF cropInSubject() {
        CropParams crop = state.getCropState();
        RectF image = crop.getImageCorners();
        RectF rect = crop.getCropRect();
        if (rect.width() <= 0 || image.width() <= 0 || image.height() <= 0) {
            return new RectF(0, 0, subject.getWidth(), subject.getHeight());
        }
        float sx = subject.getWidth() / image.width();
        float sy = subject.getHeight() / image.height();
        return new RectF((rect.left - image.left) * sx, (rect.top - image.top) * sy,
                (rect.right - image.left) * sx, (rect.bottom - image.top) * sy);
    }

    private void openCrop() {
        cropFragment = new CropSubjectFragment(subject);
        if (state.getCropState().getCropRect().width() > 0) {
            cropFragment.submitCrop(state.getCropState());
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flyt_magic_crop_container, cropFragment, "cropSubject")
                .commit();
    }

    /** The crop screen's cancel, or a confirm that changed nothing. */
    public void closeCrop() {
        if (cropFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
            cropFragment = null;
        }
    }

    /** The crop screen's confirm with a changed crop: it becomes the subject's crop. */
    public void applyCrop(CropParams cropParams) {
        state.getCropState().set(cropParams);
        closeCrop();
        render();
    }

    private void confirm() {
        String name = ImageUtils.currentTimestamp() + "_magic.jpg";
        BitmapUtil.saveAsJpeg(composed, AppPaths.workDir, name);
        Intent data = new Intent();
        data.putExtra("extra_magic_ai_config", GsonUtil.getGson().toJson(new SyviTecConfigBean(state)));
        data.putExtra("extra_magic_ai_mask", maskPath);
        data.putExtra("extra_magic_ai_result", AppPaths.workDir + name);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aciv_cancel:
                finish();
                break;
            case R.id.aciv_confirm:
                confirm();
                break;
            case R.id.tv_magic_crop:
                openCrop();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageUtils.recycleBitmap(result);
        ImageUtils.recycleBitmap(background);
        ImageUtils.recycleBitmap(subject);
        ImageUtils.recycleBitmap(composed);
    }
}
