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
    override fun writeToParcel(p0: Parcel, p1: Int) {
        p0.writeString(cover)
        p0.writeString(video)
        p0.writeLong(orderId)
    }

    companion object CREATOR: Parcelable.Creator<VideoPlayBean> {
        override fun createFromParcel(p0: Parcel): VideoPlayBean {
            // Reads cover, video, then orderId, the write order; a null string throws
            // NullPointerException through !!.
            return VideoPlayBean(p0.readString()!!, p0.readString()!!, p0.readLong())
        }

        override fun newArray(p0: Int): Array<VideoPlayBean?> {
            return arrayOfNulls(p0)
        }
    }
}
