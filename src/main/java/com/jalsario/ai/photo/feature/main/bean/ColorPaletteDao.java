/*
 * Data access for colorPalette rows: abstract insert, delete and lookups, plus queryAndInsert,
 * which writes a row only when its pair is not yet stored.
 */
package com.jalsario.ai.photo.feature.main.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public abstract class ColorPaletteDao {
    public abstract void insert(ColorPalette colorPalette);


    public abstract void delete(ColorPalette colorPalette);

    public abstract List<ColorPalette> queryByKey(String templateKey);

    public abstract ColorPalette queryByKey(String templateKey, int color);

    /**
     * Returns true after inserting. It returns false, and writes nothing, when queryByKey already
     * finds the same templateKey and color pair.
     */
    public final boolean queryAndInsert(ColorPalette colorPalette) {
        ColorPalette bean = queryByKey(colorPalette.templateKey, colorPalette.color);
        if (bean == null) {
            insert(colorPalette);
            return true;
        }
        return false;
    }
}
