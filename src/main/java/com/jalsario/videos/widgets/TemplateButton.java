/*
 * A LinearLayout button that inflates an image child and an auto-fitting text child, and takes
 * normal and checked images and text colours from styled attributes. With both images set it
 * becomes the selector type, which shows the checked state through setSelected and the state-list
 * drawable built in applyImage. For the other types, onDraw paints bitmaps itself: a background, a
 * foreground chosen by type and checked state, a blur overlay when checked in the background type,
 * and a badge at the top right when newStyle is set. The bitmaps are scaled to the view size once,
 * on the first draw after a size is known. Until then, a global layout listener keeps triggering
 * redraws.
 */
package com.jalsario.videos.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.SelectorUtils;
import com.arcsoft.perfect365.common.widgets.autofittext.AutofitTextView;

import resources.DrawableIds;
import resources.DrawableRes;
import resources.LayoutIds;
import resources.Styleable;
import resources.ViewIds;

public class TemplateButton extends LinearLayout {

    /**
     * Button kinds for btnType. TYPE_NONE draws only the background and the normal bitmap, and
     * setChecked ignores it.
     */
    public static int TYPE_NONE = 0;
    public static int TYPE_IMAGE = 1;
    public static int TYPE_BACKGROUND = 2;
    public static int TYPE_SELECTOR = 3;

    /**
     * Any type other than TYPE_SELECTOR makes onDraw paint the bitmap layers.
     */
    int btnType = TYPE_NONE;

    // Bitmap depends size of widget
    Bitmap foreBitmap = null;
    /**
     * loadResources fills this with the decoded default image, and scaleBitmaps replaces it with a
     * copy scaled to the view size.
     */
    Bitmap backgroundBitmap = null;
    Bitmap normalBitmap = null;
    /**
     * Created lazily in drawBlur, at the size the view has at that moment.
     */
    Bitmap blurBitmap;

    String templateName = "";

    /**
     * Given in dp here; loadResources overwrites it with the pixel value.
     */
    int cornerRadius = 4;

    private Context context;
    /**
     * For these four ids, -1 marks an unset resource, but normalImageRes defaults to the default
     * image instead.
     */
    private int normalImageRes;
    private int checkedImageRes;
    private int normalTextColorRes;
    private int checkedTextColorRes;
    /**
     * When true, onDraw adds the badge.
     */
    boolean newStyle = false;
    Bitmap badgeBitmap = null;
    Rect badgeSrcRect = null;
    Rect badgeDstRect = null;
    /**
     * Overwritten by dimension resources in loadResources.
     */
    int badgeWidth = 20;
    int badgeHeight = 20;
    Paint paint = null;
    private ImageView imageView;
    private AutofitTextView textView;
    private String textString;
    private boolean checked;
    private int backgroundColor;
    /**
     * Set once scaleBitmaps has scaled to a real size. It is never reset, so the first scale is
     * kept after later size changes.
     */
    boolean sizeApplied;
    /**
     * Non-null only while waiting for a size; it is removed once scaling is done.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public TemplateButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // A LinearLayout skips onDraw by default, and this turns drawing back on.
        setWillNotDraw(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.TemplateButtonAttrs);
        normalImageRes = typedArray.getResourceId(Styleable.normalImage, DrawableRes.defaultImage);
        // Without a checked image, hasImageRes is false, so neither the selector type nor the
        // state-list image is used.
        checkedImageRes = typedArray.getResourceId(Styleable.checkedImage, -1);
        normalTextColorRes = typedArray.getResourceId(Styleable.normalTextColor, -1);
        checkedTextColorRes = typedArray.getResourceId(Styleable.checkedTextColor, -1);
        textString = typedArray.getString(Styleable.textString);

        // Inflated without a parent, then added as the single child.
        View view = inflate(context, LayoutIds.templateButtonLayout, null);
        imageView = (ImageView) view.findViewById(ViewIds.templateImage);
        imageView.setDuplicateParentStateEnabled(true);
        textView = (AutofitTextView) view.findViewById(ViewIds.templateText);
        textView.setDuplicateParentStateEnabled(true);
        // Must run after imageView and textView have been found.
        applyStyles();
        view.setDuplicateParentStateEnabled(true);
        addView(view);

        // When both images are present the button switches to the selector type, and
        // setNormalState then shows the text and clears the selection.
        if (normalImageRes != -1 && checkedImageRes != -1) {
            setBtnType(TYPE_SELECTOR);
            setNormalState(normalImageRes);
        }
        typedArray.recycle();

        // Loads the badge size, the badge bitmap and the default background bitmap.
        loadResources();
    }

    private void drawBackground(Canvas canvas) {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        }
    }

    private void drawForeground(Canvas canvas) {
        Bitmap bitmap;
        // TYPE_BACKGROUND always paints foreBitmap, TYPE_IMAGE paints it only while checked, and
        // every other case paints the normal bitmap. Null or recycled bitmaps are skipped.
        if (TYPE_BACKGROUND == btnType) {
            bitmap = foreBitmap;
        } else if (TYPE_IMAGE == btnType && checked) {
            bitmap = foreBitmap;
        } else {
            bitmap = normalBitmap;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    private void drawBlur(Canvas canvas) {
        if (this.checked && btnType == TYPE_BACKGROUND) {
            // Rasterized once at the current width and height and then reused, so a later size
            // change keeps this first size.
            if (blurBitmap == null) {
                Drawable drawable = getResources().getDrawable(
                        DrawableRes.blurBackground);
                blurBitmap = BitmapUtils.drawableToBitmap(drawable,
                        getWidth(), getHeight());
            }

            // Painted last of the three layers, over the background and the foreground.
            canvas.drawBitmap(blurBitmap, 0, 0, null);
        }

    }

    private void scaleBitmaps() {
        // The work below runs at most once per view.
        if (sizeApplied) {
            return;
        }

        if (getWidth() > 0 && getHeight() > 0) {

            // backgroundBitmap comes from loadResources, which the constructor calls.
            Bitmap background = Bitmap.createScaledBitmap(backgroundBitmap,
                    getWidth(), getHeight(), true);
            // The identity check keeps a bitmap that scaling returned unchanged from being
            // recycled while it is still in use.
            if (background != null && background != backgroundBitmap) {
                recycleBitmap(backgroundBitmap);
                backgroundBitmap = background;
            }

            if (foreBitmap != null) {
                Bitmap tempBitmap = Bitmap.createScaledBitmap(foreBitmap, getWidth(),
                        getHeight(), true);
                if (tempBitmap != null && tempBitmap != foreBitmap) {
                    recycleBitmap(foreBitmap);
                    foreBitmap = tempBitmap;
                }
            }

            if (normalBitmap != null) {
                Bitmap tempBitmap = Bitmap.createScaledBitmap(normalBitmap,
                        getWidth(), getHeight(), true);
                if (tempBitmap != null && tempBitmap != normalBitmap) {
                    recycleBitmap(normalBitmap);
                    normalBitmap = tempBitmap;
                }
            }

            // The size is known now, so the waiting listener is no longer needed.
            if (layoutListener != null) {
                getViewTreeObserver().removeOnGlobalLayoutListener(
                        layoutListener);
                layoutListener = null;
            }
            sizeApplied = true;

        } else if (layoutListener == null) {
            // size not known yet, redraw once layout gives one
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    invalidateIfReady();
                }
            };
            // Registered only once because of the null check above. Each layout pass then calls
            // invalidateIfReady.
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void loadResources() {

        // Badge width and height come from two dimension resources and set the size of
        // badgeDstRect in onLayout.
        badgeWidth = context.getResources().getDimensionPixelOffset(
                DrawableIds.footerDrawableId);
        badgeHeight = context.getResources().getDimensionPixelOffset(
                DrawableIds.sideMenuDrawableId);
        cornerRadius = DensityUtils.dpToPx(context, cornerRadius);

        // An already loaded, unrecycled background is kept.
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            backgroundBitmap = BitmapFactory.decodeResource(
                    context.getResources(), DrawableRes.defaultImage);
        }

        if (badgeBitmap == null || badgeBitmap.isRecycled()) {
            badgeBitmap = BitmapFactory.decodeResource(context.getResources(),
                    DrawableRes.badgeIcon);
        }

        // The source rectangle covers the whole badge bitmap, which is scaled into badgeDstRect
        // when drawn.
        badgeSrcRect = new Rect(0, 0, badgeBitmap.getWidth(),
                badgeBitmap.getHeight());

        paint = new Paint();
        paint.setAntiAlias(true);

    }

    private boolean hasTextColors() {
        return normalTextColorRes != -1 && checkedTextColorRes != -1;
    }

    private boolean hasImageRes() {
        return normalImageRes != -1 && checkedImageRes != -1;
    }

    private void invalidateIfReady() {
        // Redraws only while scaling is still pending and a size exists. The redraw reaches
        // scaleBitmaps, which then finishes the work.
        if (!sizeApplied && getWidth() > 0 && getHeight() > 0) {

            invalidate();
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Null bitmaps and already recycled bitmaps are left alone.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void applyTextColor() {
        if (hasTextColors()) {
            textView.setTextColor(SelectorUtils.createColorStateList(context,
                    normalTextColorRes, checkedTextColorRes,
                    checkedTextColorRes));
        }
    }

    private void applyImage() {
        if (hasImageRes()) {
            imageView.setImageDrawable(SelectorUtils.createStateListDrawable(
                    context, normalImageRes, checkedImageRes, checkedImageRes));
        }
    }

    private void applyStyles() {
        applyImage();
        applyTextColor();
    }

    public boolean isChecked() {
        return checked;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBtnType() {
        return btnType;
    }

    public Bitmap getForeBitmap() {
        return foreBitmap;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTextString() {
        return textString;
    }

    public AutofitTextView getTextView() {
        return textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scaling runs before painting, so the first frame drawn with a known size already uses
        // the scaled bitmaps.
        scaleBitmaps();

        // The selector type relies on its child views and skips the bitmap layers, but it can
        // still get the badge.
        if (btnType != TYPE_SELECTOR) {
            drawBackground(canvas);
            drawForeground(canvas);
            drawBlur(canvas);
        }

        if (newStyle) {
            // badgeDstRect is set in onLayout, which runs before the first draw.
            canvas.drawBitmap(badgeBitmap, badgeSrcRect, badgeDstRect, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        // Made once, on the first layout. For a width of 200 and a badgeWidth of 30 it spans x 170
        // to 200 and y 0 to badgeHeight, and later resizes do not move it.
        if (badgeDstRect == null) {
            badgeDstRect = new Rect(getWidth() - badgeWidth, 0, w, badgeHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measures the image child again with this view's own specs after the normal pass.
        measureChild(imageView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundColor(int color) {

        // Stored so that getBackgroundColor can return it.
        this.backgroundColor = color;
        super.setBackgroundColor(color);
    }

    public void setBtnType(int type) {
        this.btnType = type;
    }

    public void setChecked(boolean checked) {
        // The selector type acts only on a real change, switching the selected state through
        // setCheckedState or setNormalState.
        if (TYPE_SELECTOR == btnType) {
            if (this.checked != checked) {
                this.checked = checked;
                if (checked) {
                    setCheckedState(checkedImageRes);
                } else {
                    setNormalState(normalImageRes);
                }
            }
        } else if (TYPE_BACKGROUND == btnType) {
            // Bitmap types just store the flag and redraw; TYPE_NONE ignores the call.
            this.checked = checked;
            invalidate();
        } else if (TYPE_IMAGE == btnType) {
            this.checked = checked;
            invalidate();
        }

    }

    public void setCheckedState(int imageResouce) {
        // The selector type shows the checked state by selecting this layout. Other types set the
        // image and, if one is given, the checked text colour.
        if (getBtnType() == TYPE_SELECTOR) {
            setSelected(true);
        } else {
            imageView.setImageResource(imageResouce);
            if (checkedTextColorRes != -1) {
                textView.setTextColor(getResources().getColor(
                        checkedTextColorRes));
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            // Disabling dims the image and the text to 40 percent, while the layout itself keeps
            // its alpha.
            textView.setAlpha(0.4f);
            imageView.setAlpha(0.4f);
        } else {
            textView.setAlpha(1.0f);
            imageView.setAlpha(1.0f);
        }
        super.setEnabled(enabled);
    }

    public void setNewStyle(boolean newStyle) {
        this.newStyle = newStyle;
        invalidate();
    }

    public void setNormalState(int imageResouce) {
        // The stored text is applied first, whatever the type.
        if (textString != null) {
            textView.setText(textString);
        }
        if (getBtnType() == TYPE_SELECTOR) {
            setSelected(false);
        } else {
            // guard invalid resource
            if (-1 != imageResouce) {
                imageView.setImageResource(imageResouce);
            }

            // -1 means there is no normal text colour, so the current colour stays.
            if (normalTextColorRes != -1) {
                textView.setTextColor(getResources().getColor(
                        normalTextColorRes));
            }
        }
    }

    public void setScaleType(ImageView.ScaleType type) {
        if (imageView != null) {
            imageView.setScaleType(type);
        }
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Only stores the text, which appears on the next setNormalState call; setTextStringAtOnce
     * shows it immediately.
     */
    public void setTextString(String textString) {
        this.textString = textString;
    }

    public void setTextStringAtOnce(String textString) {
        this.textString = textString;

        if (textString != null) {
            textView.setText(textString);
        }
    }

    public void setTextView(AutofitTextView textView) {
        // Replaces the reference only; the given view is not added to this layout.
        this.textView = textView;
    }

    public void setTextViewVisible(int visibility) {
        textView.setVisibility(visibility);
    }
}
