/*
 * Paints a tile-like image view on top of RoundedImageView. Depending on the mode it draws a
 * fore-colored rounded rectangle or circle, a stretched bitmap, or an asset bitmap clipped to
 * rounded corners, then an optional index number and, when checked, a two-ring border. onDraw
 * layers these in that order, so later layers cover earlier ones. configure and setForeColorEx
 * choose the mode and push an opaque color into fillPaint. setImageDrawable switches the view to
 * showing only the superclass drawable until configure is called again.
 */
package com.jalsario.ai.photo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.SelneTix.tools.DensityUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.ai.R;

import java.io.IOException;
import java.io.InputStream;

import app.state.ImageFormat;

import app.attrs.StyleableIds;

public class MaskImageView extends RoundedImageView {

    public float borderWidth = 1.2f;
    public int bitmapPadding = 0;
    protected Context context;
    protected boolean checked = false;
    protected int foreColor = -1;
    /**
     * Values for buttonType. Its default of 0 matches none of them, so until a type is set only
     * the index text and checked border are custom-drawn.
     */
    public static int TYPE_IMAGE = 2;   //显示图片模式
    public static int TYPE_CIRCLE = 3;  //显示圆形模式
    public static int TYPE_BUTTON_BITMAP = 4;
    /**
     * drawBackgroundShape and drawBitmapContent both return early while foreColor equals this
     * value.
     */
    public static int NO_COLOR = ImageFormat.NONE;
    /**
     * These two colors are static, so each new instance's constructor overwrites the values seen
     * by all instances.
     */
    public static int appMainColor = 0xFF8772F3;
    public static int bottomToolColor = 0xFF000000;
    /**
     * Set by setImageDrawable and cleared by configure. While true, onDraw stops after the
     * superclass drawing.
     */
    private boolean imageDrawableSet = false;
    /**
     * Pixel size for the index text, 36 unless the constructor's attribute read replaces it.
     */
    private int textSize = 0x24;
    private int colorIndex = 0;
    private Paint textPaint;//文字画笔
    private Paint innerBorderPaint;
    private Paint outerBorderPaint;
    private Bitmap bitmap = null;
    private Paint strokePaint;
    private int buttonType = 0x00000000; //显示模式
    private Paint fillPaint;
    /**
     * Corner radius in pixels for this class's own shapes and border, separate from the
     * RoundedImageView corner radius set in the constructor.
     */
    private float radiusLength = 10f;
    private Bitmap buttonBitmap;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        TypedArray t = context.obtainStyledAttributes(attrs, StyleableIds.maskImageViewAttrs);
        // Reads the dimension at index 2 of the styleable array, already converted to pixels,
        // falling back to 36 px.
        textSize = (int) t.getDimension(0x00000002, 0x24);
        t.recycle();

        // Replaces the field's initial 0 with 3dp, the inset used by the content and border
        // rectangles.
        bitmapPadding = DensityUtils.dpToPx(this.context, 3f);
        appMainColor = ContextCompat.getColor(getContext(), R.color.app_main_color);
        bottomToolColor = ContextCompat.getColor(getContext(), R.color.bottom_tool_color);
        // Rounds the superclass drawable at 5dp; the custom shapes use radiusLength instead.
        setCornerRadius((int) DensityUtils.dpToPxFloat(5f));
        initPaints();
    }

    private void drawShape(Canvas canvas, RectF rectF) {
        // Rounded rectangles also get the divider-colored outline once configure has created
        // strokePaint; circles never get it.
        if (buttonType != TYPE_CIRCLE) {
            canvas.drawRoundRect(rectF, radiusLength, radiusLength, fillPaint);
            if (strokePaint != null) {

                canvas.drawRoundRect(rectF, radiusLength, radiusLength, strokePaint);
            }
        } else {
            // Radius is half the width, so on a non-square view the circle fits the width and can
            // extend past the top and bottom.
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 2f, fillPaint);
        }
    }

    private void drawBorder(Canvas canvas) {
        // Both rings use borderWidth, 1.2dp by default, as their stroke width.
        int paddingPx = DensityUtils.dpToPx(context, borderWidth);
        // The outer ring follows the padded rectangle in the main color, and the inner ring sits a
        // further 1.2dp in, in the tool color. At density 2 with the 3dp padding, the outer
        // rectangle starts 6 px in and the inner one 2 to 3 px further.
        if (checked) {
            outerBorderPaint.setAntiAlias(true);
            outerBorderPaint.setFilterBitmap(true);
            outerBorderPaint.setColor(appMainColor);
            outerBorderPaint.setStrokeWidth(paddingPx);
            RectF rectFBorder = new RectF(bitmapPadding, bitmapPadding, getWidth() - bitmapPadding, getHeight() - bitmapPadding);
            canvas.drawRoundRect(rectFBorder, radiusLength, radiusLength, outerBorderPaint);

            innerBorderPaint.setAntiAlias(true);
            innerBorderPaint.setFilterBitmap(true);
            innerBorderPaint.setColor(bottomToolColor);
            int innerPadding = bitmapPadding + DensityUtils.dpToPx(context, 1.2f);
            rectFBorder.set(innerPadding, innerPadding, getWidth() - innerPadding, getHeight() - innerPadding);
            innerBorderPaint.setStrokeWidth(paddingPx);
            canvas.drawRoundRect(rectFBorder, radiusLength, radiusLength, innerBorderPaint);
        }
    }

    private void drawBackgroundShape(Canvas canvas) {
        if (foreColor == NO_COLOR)
            return;
        RectF rectF = new RectF(bitmapPadding, bitmapPadding, getWidth() - bitmapPadding, getHeight() - bitmapPadding);
        if (checked) {
            // When checked, the fill shrinks by an extra 1.5dp so it stays inside the two border
            // rings.
            int selectedSpace = bitmapPadding + DensityUtils.dpToPx(context, 1.5f);
            rectF.set(selectedSpace, selectedSpace, getWidth() - selectedSpace, getHeight() - selectedSpace);
        }
        if ((buttonType == TYPE_IMAGE || buttonType == TYPE_CIRCLE) && foreColor != NO_COLOR) {
            drawShape(canvas, rectF);
        }
    }

    private void drawBitmapContent(Canvas canvas) {
        if (foreColor == NO_COLOR)
            return;
        // Drawn only in TYPE_IMAGE mode and only when foreColor is not NO_COLOR, so a bitmap alone
        // does not make it appear.
        if (bitmap == null)
            return;
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);

        Rect rectFontBitmap = new Rect(bitmapPadding, bitmapPadding, getWidth() - bitmapPadding, getHeight() - bitmapPadding);

        if (buttonType == TYPE_IMAGE) {
            // A null source rect takes the whole bitmap, stretched to the padded view bounds
            // without keeping its aspect ratio.
            canvas.drawBitmap(bitmap, null, rectFontBitmap, mPaint);
        }
    }

    private void drawColorIndex(Canvas canvas, String colorIndexStr) {
        if (TextUtils.isEmpty(colorIndexStr))
            return;
        // Created lazily on first use with the textSize read in the constructor.
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
        }

        float totalTextWidth = textPaint.measureText(colorIndexStr);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float x = (getWidth() - totalTextWidth) / 2f;
        // Centers the glyph box vertically: with height 100, ascent -30 and descent 8, y = (100 +
        // 30 - 8) / 2 = 61. x starts at half the leftover width to center the whole string.
        float y = (getHeight() + (Math.abs(fontMetrics.ascent) - fontMetrics.descent)) / 2f;
        for (int i = 0, len = colorIndexStr.length(); i < len; i++) {
            String letter = String.valueOf(colorIndexStr.charAt(i));

            float letterWidth = textPaint.measureText(letter);

            // Eight copies offset by one pixel in each direction in translucent black form an
            // outline, then the white letter is drawn on top. x advances by each letter's own
            // width.
            textPaint.setColor(0x40000000);
            canvas.drawText(letter, x - 1f, y, textPaint);
            canvas.drawText(letter, x + 1f, y, textPaint);
            canvas.drawText(letter, x, y - 1f, textPaint);
            canvas.drawText(letter, x, y + 1f, textPaint);
            canvas.drawText(letter, x + 1f, y + 1f, textPaint);
            canvas.drawText(letter, x - 1f, y - 1f, textPaint);
            canvas.drawText(letter, x + 1f, y - 1f, textPaint);
            canvas.drawText(letter, x - 1f, y + 1f, textPaint);

            textPaint.setColor(0xffffffff);
            canvas.drawText(letter, x, y, textPaint);

            x += letterWidth;
        }
    }

    private void initPaints() {
        // The null checks let this run more than once without replacing existing paints.
        if (innerBorderPaint == null) {
            innerBorderPaint = new Paint();
            innerBorderPaint.setAntiAlias(true);
            innerBorderPaint.setStyle(Paint.Style.STROKE);
        }

        if (outerBorderPaint == null) {
            outerBorderPaint = new Paint();
            outerBorderPaint.setAntiAlias(true);
            outerBorderPaint.setStyle(Paint.Style.STROKE);
        }
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            // Red lasts only until configure or setForeColorEx sets the real color.
            fillPaint.setColor(0xFFFF0000);
            fillPaint.setStrokeWidth(1f);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        }
    }

    /**
     * Drops the alpha byte and returns only RGB, so 0xFF8772F3 gives 0x8772F3.
     */
    public int getForeColor() {
        return foreColor & 0x00FFFFFF;
    }

    protected void drawButtonBitmap(Canvas canvas, int paddingPixel) {
        if (buttonType != TYPE_BUTTON_BITMAP || buttonBitmap == null) {
            return;
        }

        // Draws into an offscreen layer so the SRC_IN blend below only sees the mask drawn here,
        // not what is already on the view.
        int saveCount = canvas.saveLayer(null,
                null, Canvas.ALL_SAVE_FLAG);
        Rect rect = new Rect(0, 0, buttonBitmap.getWidth(),
                buttonBitmap.getHeight());
        Rect rectf = new Rect(paddingPixel, paddingPixel, getWidth() - paddingPixel, getHeight() - paddingPixel);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF000000);
        // The black rounded rectangle is the mask. With SRC_IN the bitmap keeps only the pixels
        // over it, which gives it rounded corners.
        canvas.drawRoundRect(new RectF(rectf), radiusLength, radiusLength, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(buttonBitmap, rect, rectf, paint);

        // Composites the layer back onto the view's canvas.
        canvas.restoreToCount(saveCount);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once a drawable is set, only the superclass drawing is shown.
        if (imageDrawableSet) {
            return;
        }
        drawBackgroundShape(canvas);   // 背景
        drawButtonBitmap(canvas, bitmapPadding);
        drawBitmapContent(canvas);     // 前景图片
        // Only positive indexes are drawn.
        if (colorIndex > 0) {
            drawColorIndex(canvas, String.valueOf(colorIndex));    //索引文字
        }
        drawBorder(canvas);  // border
    }

    public void configure(int buttonType, Bitmap bitmap, int foreColor) {
        this.buttonType = buttonType;
        this.bitmap = bitmap;

        // Without a bitmap, a 2px divider-colored outline is prepared for rounded shapes. A later
        // call with a bitmap leaves an existing strokePaint in place.
        if (bitmap == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(ContextCompat.getColor(context, R.color.group_divide_line));
            strokePaint.setStrokeWidth(2f);
            strokePaint.setStyle(Paint.Style.STROKE);
        }

        // ORs in full alpha, so 0x123456 becomes 0xFF123456 whatever alpha the caller passed.
        this.foreColor = (0xff000000 | foreColor);
        fillPaint.setColor(this.foreColor);

        // Turns custom drawing back on after setImageDrawable.
        imageDrawableSet = false;
        invalidate();
    }

    /**
     * Not invalidated here; the new padding shows on the next redraw.
     */
    public void setBitmapPadding(int paddingPixel) {
        bitmapPadding = paddingPixel;
    }

    /**
     * Switches to asset bitmap mode and recycles any earlier bitmap before loading. The view is
     * not invalidated here.
     */
    public void setButtonBitmap(String bitmapName) {
        this.buttonType = TYPE_BUTTON_BITMAP;
        if (this.buttonBitmap != null) {
            this.buttonBitmap.recycle();
            this.buttonBitmap = null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decodes the named asset at full size as ARGB_8888. On IOException buttonBitmap stays
        // null and drawButtonBitmap draws nothing.
        try (InputStream is = context.getAssets().open(bitmapName)) {
            this.buttonBitmap = BitmapFactory.decodeStream(is, new Rect(-1, -1, -1, -1), options);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /**
     * Stored only; the number appears on the next redraw.
     */
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * Stores the value as given, without forcing alpha or updating fillPaint. It therefore changes
     * only the NO_COLOR checks and getForeColor, while the fill keeps its earlier color.
     */
    public void setForeColor(int newForeColor) {
        this.foreColor = newForeColor;
        invalidate();
    }

    /**
     * Same color handling as configure, but it also forces TYPE_IMAGE and leaves bitmap,
     * strokePaint and imageDrawableSet as they are.
     */
    public void setForeColorEx(int newForeColor) {
        this.buttonType = TYPE_IMAGE;
        this.foreColor = (0xff000000 | newForeColor);
        fillPaint.setColor(this.foreColor);
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // foreColor is set to 0 so getForeColor reports no color while the drawable is shown.
        imageDrawableSet = true;
        foreColor = 0x00000000;
        super.setImageDrawable(drawable);
    }

    public void setRadiusLength(float radius) {
        this.radiusLength = radius;
    }

}
