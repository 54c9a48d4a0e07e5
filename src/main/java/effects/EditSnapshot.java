package effects;

import java.util.ArrayList;
import java.util.List;

import app.effect.Effect;

/** One step of the sticker panel's undo history: the stickers and which one was selected. */
public class EditSnapshot {
    private final List<Effect> effects;
    private final int selectedIndex;

    public EditSnapshot(List<Effect> effects, int selectedIndex) {
        this.effects = new ArrayList<>(effects);
        this.selectedIndex = selectedIndex;
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
