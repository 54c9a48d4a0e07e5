/*
 * One row of the colorPalette table; color and templateKey together form its primary key.
 */
package com.jalsario.ai.photo.feature.main.bean;

import androidx.annotation.Keep;

@Keep
public class ColorPalette {
    public int color;
    public String templateKey;
}
