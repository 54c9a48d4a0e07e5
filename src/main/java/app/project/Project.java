/*
 * Editing project made of an ordered list of SessionState layers, a list of effects, and output
 * settings. The copy constructor builds new SessionState and Effect objects through copyFrom
 * rather than sharing them, and reset empties both lists while releasing each effect.
 */
package app.project;

import java.util.ArrayList;
import java.util.List;

import app.effect.Effect;

public class Project {

    private boolean dirty;
    /** Export with the device's codecs instead of ffmpeg; nothing in the editor turns it on yet. */
    private boolean fastEncode;
    private float aspectRatio;
    private int quality;
    private long createdTime;

    /**
     * The getters return these live lists, so callers add and remove entries directly.
     */
    private final List<SessionState> layers = new ArrayList<>();
    private final List<Effect> effects = new ArrayList<>();

    public Project() {
    }

    public List<SessionState> getLayers() {
        return layers;
    }

    public int getQuality() {
        return quality;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public boolean isFastEncode() {
        return fastEncode;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Only the lists are cleared; dirty, quality, aspect ratio and creation time keep their
     * values. Each effect's release() runs while the list still holds it, before the clear.
     */
    public void reset() {

        this.layers.clear();
        if (!effects.isEmpty()) {

            for (int i = 0; i < effects.size(); i++) {
                effects.get(i).release();
            }

            this.effects.clear();
        }
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Layers and effects are copied one by one, in order, into new objects, so editing the copy's
     * entries leaves item's untouched; item must be non-null.
     */
    public Project(Project item) {

        this.dirty = item.dirty;
        this.aspectRatio = item.aspectRatio;
        this.quality = item.quality;
        this.createdTime = item.createdTime;

        if (!item.layers.isEmpty()) {

            for (int i = 0; i < item.layers.size(); i++) {

                SessionState state = new SessionState();
                state.copyFrom(item.layers.get(i));
                this.layers.add(state);
            }
        }

        if (!item.effects.isEmpty()) {

            for (int i = 0; i < item.effects.size(); i++) {

                Effect effect = new Effect();
                effect.copyFrom(item.effects.get(i));
                this.effects.add(effect);
            }
        }
    }
}
