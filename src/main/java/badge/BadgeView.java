package badge;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalsario.ai.R;

/**
 * A badge pinned over a target view. The target is moved into a FrameLayout that takes its place
 * (and its layout parameters) in the parent; the badge sits in that frame at the top end corner,
 * hidden until show(). BadgeUtils moves it from that corner.
 */
public class BadgeView extends ImageView {

    public BadgeView(Context context, View target) {
        super(context);
        setImageResource(R.drawable.ic_badge);
        setVisibility(GONE);
        ViewGroup parent = target.getParent() instanceof ViewGroup ? (ViewGroup) target.getParent() : null;
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        parent.addView(frame, index, params);
        frame.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Back to the hidden state a bound list row starts from. */
    public void reset() {
        hide();
    }
}
