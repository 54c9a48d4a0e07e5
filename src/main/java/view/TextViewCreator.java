/*
 * Builds a toast message view in code: a centered, wrap-content TextView with a translucent
 * rounded background, padding, elevation and a line cap. createView reads each property from a
 * protected hook, so a subclass can change one value by overriding a single method while the build
 * order stays fixed.
 */
package view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.toast.ToastLayout;

/**
 * A default ToastLayout that creates a TextView
 */
public class TextViewCreator implements ToastLayout<TextView> {
    @Override public TextView createView(Context context) {
        TextView messageView = new TextView(context);
        // Using the standard message id lets callers find this view with
        // findViewById(android.R.id.message).
        messageView.setId(android.R.id.message);
        messageView.setGravity(getGravity(context));
        messageView.setTextColor(getTextColor(context));
        // getTextSize has already converted 14sp to pixels, so passing PX avoids scaling twice.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context));
        int padding_left_right = getHorizontalPadding(context);
        int padding_top_bottom = getVerticalPadding(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Relative padding swaps start and end in right-to-left layouts; both sides use the
            // same value here.
            messageView.setPaddingRelative(padding_left_right, padding_top_bottom, padding_left_right, padding_top_bottom);
        } else {
            messageView.setPadding(padding_left_right, padding_top_bottom, padding_left_right, padding_top_bottom);
        }
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Drawable background = createBackground(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            messageView.setBackground(background);
        } else {
            messageView.setBackgroundDrawable(background);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setZ exists only from Lollipop, so older devices get no elevation.
            messageView.setZ(getElevation(context));
        }
        messageView.setMaxLines(getMaxLines(context));
        return messageView;
    }

    protected Drawable createBackground(Context context) {
        GradientDrawable gd = new GradientDrawable();
        // ARGB black with alpha 0x88, roughly 53% opaque.
        gd.setColor(0x88000000);
        gd.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
        return gd;
    }

    protected int getHorizontalPadding(Context context) {
        // 24dp scaled by display density and truncated to an int; for example, density 2.75 gives
        // 66px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
    }

    protected float getTextSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }

    protected float getElevation(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }

    protected int getVerticalPadding(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
    }

    protected int getMaxLines(Context context) {
        return 5;
    }

    protected int getTextColor(Context context) {
        // White with alpha 0xEE, nearly opaque.
        return 0xEEFFFFFF;
    }

    protected int getGravity(Context context) {
        return Gravity.CENTER;
    }
}
