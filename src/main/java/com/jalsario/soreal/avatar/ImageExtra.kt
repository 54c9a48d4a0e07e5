/*
 * Carries an image's width and height through a Parcel as two ints, and the creator reads them
 * back in the order they were written.
 */
package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class ImageExtra(val width: Int, val height: Int): Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    companion object CREATOR: Parcelable.Creator<ImageExtra> {
        override fun createFromParcel(parcel: Parcel): ImageExtra {
            // Kotlin evaluates arguments left to right, so the first readInt fills width, as
            // writeToParcel expects.
            return ImageExtra(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<ImageExtra?> {
            return arrayOfNulls(size)
        }
    }
}
