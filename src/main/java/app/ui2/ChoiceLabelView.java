/*
 * Custom RelativeLayout hosting one centred CheckedTextView that shows up to two lines of text and
 * a checked state. The constructor sets a generated id and a default size of 15, then builds the
 * label. Later calls forward text, checked state, colour and size to the label. A colour given
 * before the label exists is kept in textColor for initLabel to apply.
 */
package app.ui2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import app.res.ColorIds;

public class ChoiceLabelView extends RelativeLayout {

    private final int labelId;
    ColorStateList textColor;
    int textSize;
    private CheckedTextView label;

    public ChoiceLabelView(Context context) {
        super(context);
        labelId = View.generateViewId();
        // Must be set before initLabel, which reads it; TextView.setTextSize(float) treats 15 as
        // scaled pixels.
        textSize = 15;
        initLabel();
    }

    // Methods
    // Private
    private void initLabel() {
        label = new CheckedTextView(getContext());
        label.setId(labelId);
        label.setMaxLines(2);
        label.setTextSize(textSize);
        // Nothing assigns textColor before the constructor reaches this point, so the colour from
        // ColorIds.colorTextPrimary is applied.
        if (textColor != null) {
            label.setTextColor(textColor);
        } else {
            label.setTextColor(ContextCompat.getColor(getContext(), ColorIds.colorTextPrimary));
        }
        // The label wraps its width and fills the parent's height, and is centred both ways.
        LayoutParams params = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT
        );
        params.addRule(CENTER_IN_PARENT);
        label.setGravity(Gravity.CENTER);
        label.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        label.setLayoutParams(params);
        addView(label);
    }

    // Public
    public void applyTextSize(float size, int style) {
        // Only BOLD changes the typeface; any other style keeps the current one.
        if (style == Typeface.BOLD) {
            label.setTypeface(Typeface.defaultFromStyle(style));
        }
        // A size of zero or less leaves the autosize setting untouched; otherwise the cast
        // truncates, so 24.9f becomes an upper bound of 24.
        if (label == null || size <= 0) {
            return;
        }
        label.setMaxLines(2);
        // auto-size between 1 and the given size, step 1, in pixels
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            label, 1, (int) size, 1, TypedValue.COMPLEX_UNIT_PX
        );
    }

    public Paint getPaint () {
        return label.getPaint();
    }
    public String getText() {
        return label.getText().toString();
    }

    public void setChecked(boolean checked) {
        if (label == null) return;
        label.setChecked(checked);
    }
    public void setText(String text) {
        if (label == null) return;
        label.setText(text);
    }
    /**
     * Before the label exists, the colour is stored for initLabel; afterwards it is applied
     * directly.
     */
    public void setTextColor(ColorStateList color) {
        if (label != null) {
            label.setTextColor(color);
        } else {
            textColor = color;
        }
    }
}
