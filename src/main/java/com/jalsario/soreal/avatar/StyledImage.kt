package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * One generated image of an order: thumbnail, full image, the token that asks for its HD copy and,
 * once made, the HD copy's address. success is false for an image that could not be made.
 */
@Keep
class StyledImage(
    val thumb: String,
    val bigImage: String,
    val token: String?,
    var hd: String?,
    val success: Boolean?,
    /** The background layer of a magic-background result, which the editor recombines. */
    val backgroundImage: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(thumb)
        p.writeString(bigImage)
        p.writeString(token)
        p.writeString(hd)
        p.writeValue(success)
        p.writeString(backgroundImage)
    }

    companion object CREATOR : Parcelable.Creator<StyledImage> {
        override fun createFromParcel(p: Parcel): StyledImage = StyledImage(
            p.readString() ?: "", p.readString() ?: "", p.readString(), p.readString(),
            p.readValue(Boolean::class.java.classLoader) as Boolean?, p.readString()
        )

        override fun newArray(size: Int): Array<StyledImage?> = arrayOfNulls(size)
    }
}
