/*
 * A text-to-image order passed between screens as a Parcelable. writeToParcel and CREATOR must
 * handle the fields in the same order.
 */
package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * A text-to-image order: the prompt, the style it was drawn in and, once done, its images.
 */
@Keep
class Text2Image(
    val orderId: Long,
    val orderSn: String,
    val prompt: String?,
    val style: AvatarStyle,
    var images: ArrayList<StyledImage>?,
    val coverUrl: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeLong(orderId)
        p.writeString(orderSn)
        p.writeString(prompt)
        // The style is written inline rather than with writeParcelable, so createFromParcel must
        // read it back with AvatarStyle.createFromParcel at this same position.
        style.writeToParcel(p, flags)
        // A null images list survives the trip: writeTypedList marks it, and createTypedArrayList
        // returns null for it.
        p.writeTypedList(images)
        p.writeString(coverUrl)
    }

    companion object CREATOR : Parcelable.Creator<Text2Image> {
        override fun createFromParcel(p: Parcel): Text2Image = Text2Image(
            p.readLong(), p.readString() ?: "", p.readString(), AvatarStyle.createFromParcel(p),
            p.createTypedArrayList(StyledImage), p.readString()
        )

        override fun newArray(size: Int): Array<Text2Image?> = arrayOfNulls(size)
    }
}
