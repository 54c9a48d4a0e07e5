package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * One style that an avatar, fashion, background or text-to-image order can be made in. Tags name
 * the genders the style suits.
 */
@Keep
class AvatarStyle(
    val id: Long,
    val styleCode: String,
    val title: String,
    val thumbUrl: String,
    val tags: List<String>?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeLong(id)
        p.writeString(styleCode)
        p.writeString(title)
        p.writeString(thumbUrl)
        p.writeStringList(tags)
    }

    companion object CREATOR : Parcelable.Creator<AvatarStyle> {
        override fun createFromParcel(p: Parcel): AvatarStyle =
            AvatarStyle(p.readLong(), p.readString() ?: "", p.readString() ?: "", p.readString() ?: "", p.createStringArrayList())

        override fun newArray(size: Int): Array<AvatarStyle?> = arrayOfNulls(size)
    }
}
