package com.jalsario.soreal.beans;

import android.os.Parcel;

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

    public AvatarPack() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The model's fields follow the base fields, and the Parcel constructor reads them back in
        // this same order; a null number stands for no model.
        super.writeToParcel(dest, flags);
        dest.writeString(this.model == null ? null : this.model.getNo());
        dest.writeLong(this.model == null ? 0L : this.model.getExpiryTime());
    }

    protected AvatarPack(Parcel in) {
        super(in);
        String no = in.readString();
        long expiryTime = in.readLong();
        this.model = no == null ? null : new AvatarModel(no, expiryTime);
    }

    public static final Creator<AvatarPack> CREATOR = new Creator<AvatarPack>() {
        @Override
        public AvatarPack createFromParcel(Parcel source) {
            return new AvatarPack(source);
        }

        @Override
        public AvatarPack[] newArray(int size) {
            return new AvatarPack[size];
        }
    };
}
