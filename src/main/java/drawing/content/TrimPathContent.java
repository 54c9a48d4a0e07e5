/*
 * Holds three animated values (start, end and offset) that describe a path trim, and relays any
 * change in them to registered listeners, such as path contents that apply the trim. It draws
 * nothing itself and ignores its sibling contents. Its mode decides whether a path content picks
 * it up.
 */
package drawing.content;

import java.util.ArrayList;
import java.util.List;

import animation.ValueAnimation;
import layer.DrawableLayer;
import model.TrimPathModel;

public class TrimPathContent implements Content, ValueAnimation.Listener {

    private final String name;
    private final boolean hidden;
    private final TrimPathModel.Type mode;
    private final ValueAnimation<?, Float> start;
    private final ValueAnimation<?, Float> end;
    private final ValueAnimation<?, Float> offset;

    /**
     * Listeners are called in the order they were added; a listener added twice is called twice
     * per change.
     */
    private final List<ValueAnimation.Listener> listeners = new ArrayList<>();

    public TrimPathContent(DrawableLayer layer, TrimPathModel trimPath) {
        name = trimPath.getName();
        hidden = trimPath.isHidden();
        mode = trimPath.getType();

        start = trimPath.getStart().createAnimation();
        end = trimPath.getEnd().createAnimation();
        offset = trimPath.getOffset().createAnimation();

        // Each animation is handed to the layer and observed by this object, so a change in any
        // one of the three fires onValueChanged.
        layer.addAnimation(start);
        layer.addAnimation(end);
        layer.addAnimation(offset);

        start.addUpdateListener(this);
        end.addUpdateListener(this);
        offset.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    /**
     * A trim depends on no other content, so the sibling lists are not needed.
     */
    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Do nothing
    }

    void addListener(ValueAnimation.Listener listener) {
        listeners.add(listener);
    }

    public ValueAnimation<?, Float> getEnd() {
        return end;
    }

    public ValueAnimation<?, Float> getOffset() {
        return offset;
    }

    public ValueAnimation<?, Float> getStart() {
        return start;
    }

    TrimPathModel.Type getMode() {
        return mode;
    }

    public boolean isHidden() {
        return hidden;
    }
}
