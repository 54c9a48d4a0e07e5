package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class ImageExtra(val width: Int, val height: Int): Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(p0: Parcel, p1: Int) {
        p0.writeInt(width)
        p0.writeInt(height)
    }

    companion object CREATOR: Parcelable.Creator<ImageExtra> {
        override fun createFromParcel(p0: Parcel): ImageExtra {
            // Kotlin evaluates arguments left to right, so the first read is width and the second
            // height, as written.
            return ImageExtra(p0.readInt(), p0.readInt())
        }

        override fun newArray(p0: Int): Array<ImageExtra?> {
            return arrayOfNulls(p0)
        }
    }
}
