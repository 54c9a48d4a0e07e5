package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import androidx.annotation.Keep;

/**
 * 修容类 睫毛部分！
 */

@Keep
public class EyelashDataBean {
    /**
     * Lashes is never assigned here, so getLashes can return null.
     */
    private EyelashBean Lashes;

    public EyelashDataBean () { };

    public EyelashBean getLashes() {
        return Lashes;
    }
}
