/*
 * A compound button built on LinearLayout: it inflates an image-and-autofit-text layout and either
 * lets Android selection state drive the look or paints its own bitmaps in onDraw. The constructor
 * reads styled attributes and builds state-list drawables and colors. If both a normal and a
 * checked image are set, it switches to selector mode, where setChecked only toggles setSelected
 * and the children copy that state. In other modes, onDraw scales the background, fore and back
 * bitmaps to the view size once, then draws them, plus an overlay when checked. A red-point badge,
 * decoded in initResources and placed in onLayout, is drawn when newStyle is set.
 */
package com.jalsario.ai.photo.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.SelectorUtils;
import com.arcsoft.perfect365.common.widgets.autofittext.AutofitTextView;
import com.jalsario.ai.R;

import app.attrs.StyleableIds;

public class TemplateButton extends LinearLayout {

    /**
     * Type codes held in btnType. setChecked, drawFore, drawSelected and onDraw branch on them.
     */
    public static int TYPE_PLAIN = 0;

    public static int TYPE_CHECK_IMAGE = 1;

    public static int TYPE_CHECK_OVERLAY = 2;

    /**
     * Selector mode: the look comes from the view's selected state, which the inflated children
     * copy, and onDraw skips the custom bitmaps.
     */
    public static int TYPE_SELECTOR = 3;

    /**
     * Plain type, the default, makes setChecked do nothing, and drawFore always picks backBitmap.
     */
    int btnType = TYPE_PLAIN;

    private int backgroundColor;

    /**
     * Only setChecked writes this, and only for the selector, overlay and check-image types.
     */
    private boolean checked;

    /**
     * Drawn for TYPE_CHECK_OVERLAY, or for TYPE_CHECK_IMAGE while checked. backBitmap is drawn in
     * every other case.
     */
    Bitmap foreBitmap = null;

    Bitmap backBitmap = null;

    String templateName = "";

    /**
     * Set once all bitmaps have been rescaled to the view size. No code here clears it, so the
     * scaling runs at most once.
     */
    boolean scaled;

    /**
     * Built lazily from R.drawable.bg_selected at the view size of the first checked overlay draw,
     * then reused.
     */
    Bitmap selectedBitmap;

    private Context context;

    private AutofitTextView textView;

    /**
     * Non-null only while scaleBitmaps is waiting for a non-zero size. It is removed once the
     * scaling succeeds.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private ImageView imageView;

    /**
     * Holds dp until initResources converts it to pixels in place.
     */
    int padding = 4;

    /**
     * Decoded in initResources, so it is present when scaleBitmaps first runs. It is replaced by a
     * copy scaled to the view size.
     */
    Bitmap backgroundBitmap = null;

    /**
     * The image and text color resource ids below use -1 to mean "not set". hasImages and
     * hasTextColors test both ids of a pair.
     */
    private int normalImageRes;

    private int checkedImageRes;

    private int normalTextColorRes;

    private int checkedTextColorRes;

    private String textString;

    /**
     * When true, onDraw paints the red-point badge in the top-right corner.
     */
    boolean newStyle = false;

    Bitmap redPointBitmap = null;

    Rect redPointSrc = null;

    /**
     * Computed on the first layout only, from the width at that time.
     */
    Rect redPointDst = null;

    /**
     * Defaults are replaced by dimension resources in initResources.
     */
    int redPointWidth = 20;

    int redPointHeight = 20;

    Paint paint = null;

    public TemplateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;


        // A ViewGroup skips onDraw by default, so the custom bitmaps and the badge would never be
        // painted without this.
        setWillNotDraw(false);


        int[] templateButtonAttrs = StyleableIds.templateButtonAttrs;
        // The indices read below are positions in StyleableIds.templateButtonAttrs, so they must
        // match that array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, templateButtonAttrs);

        // Defaults to a drawable rather than -1, so selector mode effectively depends on whether
        // index 0 supplies a checked image.
        normalImageRes = a.getResourceId(4, R.drawable.backgroud_shape_green);
        checkedImageRes = a.getResourceId(0, -1);

        normalTextColorRes = a.getResourceId(5, -1);
        checkedTextColorRes = a.getResourceId(1, -1);
        textString = a.getString(3);

        // Inflated without a parent, so the root's layout_ attributes are dropped. addView then
        // gives it default LinearLayout params.
        @SuppressLint("InflateParams") View rootView = View.inflate(context, R.layout.layout_stylebutton, null);
        imageView = rootView.findViewById(R.id.stylebutton_image);
        // The image, the text and the root all duplicate parent state, so setSelected on this
        // button reaches the state-list drawable and color list.
        imageView.setDuplicateParentStateEnabled(true);
        textView = rootView.findViewById(R.id.stylebutton_text);
        textView.setDuplicateParentStateEnabled(true);
        // Runs before addView. It only sets drawables and colors on the already found children.
        applyStates();
        rootView.setDuplicateParentStateEnabled(true);
        addView(rootView);

        // setNormalState here also puts textString into the text view and clears the selected
        // state.
        if (normalImageRes != -1 && checkedImageRes != -1) {
            setBtnType(TYPE_SELECTOR);
            setNormalState(normalImageRes);
        }
        a.recycle();
        // Called after recycle, since it no longer needs the TypedArray.
        initResources();
    }

    private void drawBackground(Canvas canvas) {
        // Drawn at the origin unscaled. It fills the view only after scaleBitmaps has resized it.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        }
    }

    private void drawFore(Canvas canvas) {
        Bitmap bitmap;
        // Example: overlay always shows foreBitmap; check-image shows foreBitmap when checked and
        // backBitmap otherwise; plain or selector shows backBitmap.
        if (btnType == TYPE_CHECK_OVERLAY) {
            bitmap = foreBitmap;
        } else if (btnType == TYPE_CHECK_IMAGE && checked) {
            bitmap = foreBitmap;
        } else {
            bitmap = backBitmap;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    private void drawSelected(Canvas canvas) {
        // The overlay is painted after the fore bitmap, so it sits on top.
        if (checked && btnType == TYPE_CHECK_OVERLAY) {
            if (selectedBitmap == null) {
                selectedBitmap = BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.bg_selected), getWidth(), getHeight());
            }
            canvas.drawBitmap(selectedBitmap, 0, 0, null);
        }
    }

    private void scaleBitmaps() {
        // Runs on every onDraw, so this early exit keeps later frames from rescaling.
        if (scaled) return;
        if (getWidth() > 0 && getHeight() > 0) {
            // createScaledBitmap may return the same instance when the size already matches. The
            // identity check below keeps that bitmap from being recycled while still in use.
            Bitmap tempBitmap = Bitmap.createScaledBitmap(backgroundBitmap, getWidth(), getHeight(), true);
            if (tempBitmap != null && tempBitmap != backgroundBitmap) {
                recycleBitmap(backgroundBitmap);
                backgroundBitmap = tempBitmap;
            }
            if (foreBitmap != null) {
                tempBitmap = Bitmap.createScaledBitmap(foreBitmap, getWidth(), getHeight(), true);
                if (tempBitmap != null && tempBitmap != foreBitmap) {
                    recycleBitmap(foreBitmap);
                    foreBitmap = tempBitmap;
                }
            }

            if (backBitmap != null) {
                tempBitmap = Bitmap.createScaledBitmap(backBitmap, getWidth(), getHeight(), true);
                if (tempBitmap != null && tempBitmap != backBitmap) {
                    recycleBitmap(backBitmap);
                    backBitmap = tempBitmap;
                }
            }

            // Removing the listener here stops invalidateIfReady from firing on every later
            // layout.
            if (layoutListener != null) {
                getViewTreeObserver().removeOnGlobalLayoutListener(
                        layoutListener);
                layoutListener = null;
            }
            scaled = true;
        } else if (layoutListener == null) {
            // Retry once the view has been laid out with a real size
            layoutListener = this::invalidateIfReady;
            // Registered only once while waiting. invalidateIfReady then forces a redraw that
            // retries the scaling.
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }


    private void initResources() {

        // Width and height of the badge in pixels, used by onLayout for its destination rect.
        redPointWidth = context.getResources().getDimensionPixelOffset(R.dimen.style_icon_item_width);
        redPointHeight = context.getResources().getDimensionPixelOffset(R.dimen.style_icon_item_height);

        // Converts the default 4 dp. Example: at density 2.0 padding becomes 8 px.
        padding = DensityUtils.dpToPx(context, padding);

        // Decodes only when missing or recycled, so an existing bitmap is kept.
        if ((null == backgroundBitmap) || backgroundBitmap.isRecycled()) {
            backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.backgroud_shape_green);
        }

        if (null == redPointBitmap || redPointBitmap.isRecycled()) {
            redPointBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_redpoint);
        }

        // Uses the whole badge bitmap as the source, and onLayout fits it into redPointDst.
        redPointSrc = new Rect(0, 0, redPointBitmap.getWidth(), redPointBitmap.getHeight());

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private boolean hasTextColors() {
        return normalTextColorRes != -1 && checkedTextColorRes != -1;
    }

    private boolean hasImages() {
        return normalImageRes != -1 && checkedImageRes != -1;
    }

    /**
     * Global layout callback: it invalidates only once a real size exists and scaling is still
     * pending. onDraw then does the scaling.
     */
    private void invalidateIfReady() {
        if (!scaled) {
            if (getWidth() > 0 && getHeight() > 0) {
                invalidate();
            }
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so callers need no checks.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void applyTextColor() {
        if (hasTextColors()) {
            // Same resource for the two non-normal slots of the color state list, so the checked
            // color shows for both.
            textView.setTextColor(SelectorUtils.createColorStateList(context, normalTextColorRes, checkedTextColorRes, checkedTextColorRes));
        }
    }

    private void applyImage() {
        if (hasImages()) {
            imageView.setImageDrawable(SelectorUtils.createStateListDrawable(context, normalImageRes, checkedImageRes, checkedImageRes));
        }
    }

    private void applyStates() {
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
        // In ViewGroup drawing, children are drawn after onDraw, so everything painted here sits
        // behind the inflated image and text.
        super.onDraw(canvas);
        scaleBitmaps();
        // Scaling runs even in selector mode, although only the badge is drawn then.
        if (btnType != TYPE_SELECTOR) {
            drawBackground(canvas);
            drawFore(canvas);
            drawSelected(canvas);
        }

        if (newStyle) {
            canvas.drawBitmap(redPointBitmap, redPointSrc, redPointDst, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The badge rect is fixed at first layout. Example: width 200 and badge 30×30 give (170,
        // 0, 200, 30).
        super.onLayout(changed, l, t, r, b);
        int width = r - l;

        if (redPointDst == null) {
            redPointDst = new Rect(getWidth() - redPointWidth, 0, width, redPointHeight);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measures the image view again with this view's own specs after the normal LinearLayout
        // pass.
        measureChild(imageView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Stores the color so getBackgroundColor can report it, since View has no such getter.
        this.backgroundColor = backgroundColor;
        super.setBackgroundColor(backgroundColor);
    }

    public void setBtnType(int btnType) {
        this.btnType = btnType;
    }

    public void setChecked(boolean checked) {
        // Selector mode changes state only on a real change and delegates to setCheckedState or
        // setNormalState, which just toggle setSelected.
        if (TYPE_SELECTOR == btnType) {
            if (this.checked == checked) {
                return;
            } else {
                this.checked = checked;
                if (this.checked) {
                    setCheckedState(checkedImageRes);
                } else {
                    setNormalState(normalImageRes);
                }
            }
        } else if (TYPE_CHECK_OVERLAY == btnType) {
            // Overlay and check-image modes only store the flag. The redraw applies it through
            // drawFore and drawSelected.
            this.checked = checked;
            invalidate();
        } else if (TYPE_CHECK_IMAGE == btnType) {
            this.checked = checked;
            invalidate();
        }


    }

    public void setCheckedState(int checkedImageResId) {
        if (getBtnType() == TYPE_SELECTOR) {
            // In selector mode the argument is ignored, and the selected state drives the
            // state-list drawable and color.
            setSelected(true);
        } else {
            // The other modes set the image directly, and the text color only if a checked color
            // resource exists.
            imageView.setImageResource(checkedImageResId);
            if (checkedTextColorRes != -1)
                textView.setTextColor(getResources().getColor(checkedTextColorRes));
        }
    }

    public void setNewStyle(boolean newStyle) {
        this.newStyle = newStyle;

        // Redraw so the badge appears or disappears at once.
        invalidate();
    }

    public void setNormalState(int normalImageResId) {
        // Puts the stored text back each time the normal state is applied.
        if (textString != null)
            textView.setText(textString);
        if (getBtnType() == TYPE_SELECTOR) {
            setSelected(false);
        } else {
            // -1 leaves the current image unchanged.
            if (-1 != normalImageResId)
                imageView.setImageResource(normalImageResId);
            if (normalTextColorRes != -1)
                textView.setTextColor(getResources().getColor(normalTextColorRes));
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (imageView != null)
            imageView.setScaleType(scaleType);
    }

    public void setTemplateName(String string) {
        this.templateName = string;
    }

    public void setTextString(String textString) {
        // Only stores the text. It shows the next time setNormalState runs, while
        // setTextStringAtOnce shows it immediately.
        this.textString = textString;
    }

    public void setTextStringAtOnce(String string) {
        this.textString = string;
        if (string != null)
            textView.setText(string);
    }

    public void setTextView(AutofitTextView textView) {
        // Only replaces the reference used by later calls. The given view is not added to the
        // layout.
        this.textView = textView;
    }

    public void setTextViewVisible(int visible) {
        textView.setVisibility(visible);
    }

}
