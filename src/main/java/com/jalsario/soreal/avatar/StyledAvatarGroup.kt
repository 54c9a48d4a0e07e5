/*
 * Packs a styled avatar group into a Parcel and rebuilds it: a flag and then the style, a count
 * and then each image, a flag and then the like count, and finally the mask string.
 * createFromParcel must read fields in exactly this order, because a Parcel holds no field names.
 */
package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class StyledAvatarGroup(
    val style: AvatarStyle?,
    val images: List<StyledImage>,
    var like: Int?,
    val maskImage: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        // Writes 1 before a style that is present and 0 when it is null; the reader treats any
        // nonzero flag as present.
        style?.let {
            p.writeInt(1)
            it.writeToParcel(p, flags)
        }?: p.writeInt(0)
        p.writeInt(images.size)
        images.forEach {
            it.writeToParcel(p, flags)
        }
        like?.let {
            p.writeInt(1)
            p.writeInt(it)
        }?: p.writeInt(0)
        p.writeString(maskImage)
    }

    companion object CREATOR : Parcelable.Creator<StyledAvatarGroup> {
        override fun createFromParcel(parcel: Parcel): StyledAvatarGroup {
            var style: AvatarStyle? = null
            when (parcel.readInt()) {
                0 -> {
                }
                else -> style = AvatarStyle.CREATOR.createFromParcel(parcel)
            }
            // The count drives how many StyledImage records are read, so an empty list writes 0
            // and reads none.
            val size = parcel.readInt()
            val list: MutableList<StyledImage> = mutableListOf()
            for (i in 0 until size) {
                list.add(StyledImage.CREATOR.createFromParcel(parcel))
            }
            var like: Int? = null
            when (parcel.readInt()) {
                0 -> {
                }
                else -> like = parcel.readInt()
            }
            // A null maskImage written by writeString comes back as null here.
            val maskImage = parcel.readString()
            return StyledAvatarGroup(
                style,
                list,
                like,
                maskImage
            )
        }

        override fun newArray(size: Int): Array<StyledAvatarGroup?> {
            return arrayOfNulls(size)
        }
    }
}
