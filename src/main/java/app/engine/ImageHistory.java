package app.engine;

import java.util.ArrayList;
import java.util.List;

import params.BlurParams;

/**
 * Keeps a list of {@link BlurParams} snapshots with undo / redo navigation.
 * Undo and redo move an index back and forth through the list; pushing a new
 * state drops and releases any states after the current one.
 */
public class ImageHistory {
    /**
     * The index points at the current entry. pushEmpty adds a base entry without moving the index.
     */
    private final List<BlurParams> items = new ArrayList<>();
    private int index = 0;

    private static ImageHistory instance;

    private ImageHistory() {

    }

    public static ImageHistory getInstance() {
        if (instance == null) {
            instance = new ImageHistory();
        }
        return instance;
    }

    /**
     * Entries after the current index are removed and released before appending, so redo is no
     * longer possible after a push.
     */
    public void push(BlurParams item) {
        if (index != items.size() - 1) {
            for (int i = items.size() - 1; i > index; i--) {
                BlurParams params = items.get(i);
                items.remove(params);
                params.release();
            }
        }
        items.add(item);
        index++;
    }

    /**
     * When the index is out of range, returns a fresh BlurParams that is not stored in the
     * history.
     */
    public BlurParams current() {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        } else {
            return new BlurParams();
        }
    }


    public void pushEmpty() {
        items.add(new BlurParams());
    }

    public boolean canRedo() {
        return this.index < this.items.size() - 1;
    }

    /**
     * True once there is more than the base entry.
     */
    public boolean hasHistory() {
        return this.items.size() > 1;
    }

    public boolean canUndo() {
        return this.index > 0;
    }

    public void redo() {
        if (this.index >= this.items.size() - 1) {
            return;
        }
        this.index = this.index + 1;
    }

    /**
     * Releases every stored entry and resets the index to 0.
     */
    public void clear() {
        for (BlurParams item : items) {
            item.release();
        }
        items.clear();
        this.index = 0;
    }

    public void undo() {
        if (this.index <= 0) {
            return;
        }
        this.index = this.index - 1;
    }

}
