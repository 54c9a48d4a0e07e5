package app.loading;

import android.content.Context;
import android.widget.Scroller;

/**
 * A {@link Scroller} subclass that overrides the scroll duration to a
 * constant value.
 */
public class DurationScroller extends Scroller {

    private final int duration;

    public DurationScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    /**
     * Both overloads ignore any caller-supplied duration and always use the one fixed in the
     * constructor.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
