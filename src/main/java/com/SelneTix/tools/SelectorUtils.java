/*
 * Builds selectors that switch on the selected and pressed states, with a fallback for every other
 * state. The drawable and color versions use the same state order. A state list uses the first
 * entry whose states match, so selected wins over pressed, and the empty set last acts as the
 * default.
 */
package com.SelneTix.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorUtils {
    public static StateListDrawable createStateListDrawable(Context context, int defDrawImg, int selectedDrawImg, int pressedDrawImg) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Passing -1 for any drawable id leaves that state with no drawable.
        Drawable defImg = defDrawImg == -1 ? null : context.getResources().getDrawable(defDrawImg);
        Drawable selectImg = selectedDrawImg == -1 ? null : context.getResources().getDrawable(selectedDrawImg);
        Drawable pressImg = pressedDrawImg == -1 ? null : context.getResources().getDrawable(pressedDrawImg);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectImg);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressImg);
        // The empty state set matches every state, so it must come last. If it came earlier, it
        // would shadow the entries after it.
        stateListDrawable.addState(new int[]{}, defImg);
        return stateListDrawable;
    }

    public static ColorStateList createColorStateList(Context context, int defColor, int selectedColor, int pressedColor) {
        int[] colors = {
                context.getResources().getColor(selectedColor),
                context.getResources().getColor(pressedColor),
                context.getResources().getColor(defColor)
        };
        // Each row here pairs with the color at the same index: selected, pressed, then default.
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{android.R.attr.state_pressed};
        states[2] = new int[]{};
        return new ColorStateList(states, colors);
    }
}
