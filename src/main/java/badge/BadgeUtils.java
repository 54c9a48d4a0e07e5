package badge;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Places a BadgeView: x pixels in from its target's end edge and y pixels down from its top
 * (negative values move it outside the target). Callers know this by several names.
 */
public final class BadgeUtils {

    private BadgeUtils() {
    }

    public static void setOffset(Context context, BadgeView badge, int x, int y) {
        ViewGroup.LayoutParams params = badge.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            lp.setMarginEnd(x);
            lp.topMargin = y;
            badge.setLayoutParams(lp);
        }
    }

    public static void setPosition(Context context, BadgeView badge, int x, int y) {
        setOffset(context, badge, x, y);
    }

    public static void apply(Context context, BadgeView badge, int x, int y) {
        setOffset(context, badge, x, y);
    }

    public static void attachBadge(Context context, BadgeView badge, int x, int y) {
        setOffset(context, badge, x, y);
    }

    public static void applyOffset(Context context, BadgeView badge, int x, int y) {
        setOffset(context, badge, x, y);
    }

    /** Shows or hides the badge, and sets its selected state. */
    public static void setBadgeState(BadgeView badge, boolean visible, boolean selected) {
        if (visible) {
            badge.show();
        } else {
            badge.hide();
        }
        badge.setSelected(selected);
    }
}
