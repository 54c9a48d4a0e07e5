/*
 * Holds a cover string, a video string and an order id, and passes them through a Parcel as two
 * strings followed by a long, read back in the same order.
 */
package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class VideoPlayBean(
    var cover: String,
    var video: String,
    var orderId: Long): Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cover)
        parcel.writeString(video)
        parcel.writeLong(orderId)
    }

    companion object CREATOR: Parcelable.Creator<VideoPlayBean> {
        override fun createFromParcel(parcel: Parcel): VideoPlayBean {
            // The !! reads rely on writeToParcel only ever writing the two non-null String
            // properties.
            return VideoPlayBean(parcel.readString()!!, parcel.readString()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<VideoPlayBean?> {
            return arrayOfNulls(size)
        }
    }
}
