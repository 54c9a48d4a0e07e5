/*
 * Builds a horizontal, vertically centred row holding one SwitchCompat. The switch shows the row's
 * android:text as its own label, and a weight of 1 on zero width makes it fill the row.
 */
package com.jalsario.ai.photo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A settings row: its text (android:text) and a switch at the end.
 */
public class LineInfoView extends LinearLayout {
    private final SwitchCompat switchCompat;

    public LineInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        switchCompat = new SwitchCompat(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // Only android:text is read, and the array is recycled right after.
        switchCompat.setText(a.getText(0));
        a.recycle();
        addView(switchCompat, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public SwitchCompat getSwitchCompat() {
        return switchCompat;
    }
}
