/*
 * An order whose result is a list of styled avatar groups, with a count and extra data. Gson fills
 * it and also accepts the alternate key names. getThumbs collects up to three thumbnails once the
 * order is done and caches them. The Parcel constructor must read fields in the exact order
 * writeToParcel writes them.
 */
package com.jalsario.soreal.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.jalsario.soreal.avatar.ImageExtra;
import com.jalsario.soreal.avatar.StyledAvatarGroup;
import com.jalsario.soreal.avatar.StyledImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class AvatarLikePack extends StructuredOrder {
    /**
     * Gson maps either "imagesCount" or "avatarCount" to this field.
     */
    @SerializedName(alternate = {"avatarCount"}, value = "imagesCount")
    public int imagesCount;
    @SerializedName(alternate = {"avatars"}, value = "imagesResult")
    public List<StyledAvatarGroup> imagesResult;
    public ImageExtra extra;

    /**
     * Adds imagesResult on top of the base status and finish time. The list is shared, not copied,
     * and imagesCount and extra are left as they were.
     */
    public void copyFrom(AvatarLikePack o) {
        super.copyFrom(o);
        this.imagesResult = o.imagesResult;
    }

    /**
     * Cache for getThumbs. It is not written to the Parcel, so it is rebuilt lazily after
     * unparcelling.
     */
    private List<String> _orderThumbs;

    /**
     * Returns an empty list while the order is not done or has no results. Once built, the cached
     * list is returned even if imagesResult changes later.
     */
    public List<String> getThumbs() {
        if (!isOrderDone() || imagesResult == null) {
            return Collections.emptyList();
        }
        if (_orderThumbs == null) {
            //约定：优先取前3个
            List<String> thumbs = new ArrayList<>(3);
            int i = 0;
            outer:
            for (StyledAvatarGroup images : imagesResult) {
                for (StyledImage image : images.getImages()) {
                    thumbs.add(image.getThumb());
                    // The labelled break stops both loops at the third thumbnail. For example,
                    // groups of 2 and 5 images yield both from the first group and one from the
                    // second.
                    if (++i >= 3) break outer;
                }
            }
            _orderThumbs = thumbs;
        }
        return _orderThumbs;
    }

    /**
     * True as soon as any group has a non-empty mask image, and false for a null or empty list.
     */
    public boolean isSyviTecBackground() {
        if (this.imagesResult == null) {
            return false;
        }
        Iterator<StyledAvatarGroup> it = this.imagesResult.iterator();
        while (it.hasNext()) {
            if (!TextUtils.isEmpty(it.next().getMaskImage())) {
                return true;
            }
        }
        return false;
    }

    public AvatarLikePack() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then the count, the list and the extra, in the order the Parcel
        // constructor reads them back.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.imagesCount);
        dest.writeTypedList(this.imagesResult);
        dest.writeParcelable(this.extra, flags);
    }

    protected AvatarLikePack(Parcel in) {
        super(in);
        this.imagesCount = in.readInt();
        // A null list written by writeTypedList reads back as null here.
        this.imagesResult = in.createTypedArrayList(StyledAvatarGroup.CREATOR);
        this.extra = in.readParcelable(ImageExtra.class.getClassLoader());
    }

    public static final Creator<AvatarLikePack> CREATOR = new Creator<AvatarLikePack>() {
        @Override
        public AvatarLikePack createFromParcel(Parcel source) {
            return new AvatarLikePack(source);
        }

        @Override
        public AvatarLikePack[] newArray(int size) {
            return new AvatarLikePack[size];
        }
    };
}
