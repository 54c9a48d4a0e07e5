package view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

/**
 * The toast look used when night mode is off: a light rounded background with dark text, the
 * counterpart of TextViewCreator's dark one.
 */
public class DarkModeOffEvent extends TextViewCreator {
    @Override
    protected Drawable createBackground(Context context) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xFFEAEAEA);
        gd.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
        return gd;
    }

    @Override
    protected int getTextColor(Context context) {
        return 0xDD000000;
    }
}
