package com.jalsario.soreal.beans;

import androidx.annotation.Keep;

import com.jalsario.soreal.avatar.AvatarModel;

@Keep
public class AvatarPack extends AvatarLikePack {
    public AvatarModel model;

    /**
     * This is an overload, so the model is copied only when the argument's static type is
     * AvatarPack.
     */
    public void copyFrom(AvatarPack o) {
        super.copyFrom(o);
        this.model = o.model;
    }
}
