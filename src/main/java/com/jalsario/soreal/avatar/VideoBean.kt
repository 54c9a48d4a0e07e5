/*
 * Pairs a video URL with its thumbnail, parcels both strings url first, and converts to a
 * VideoPlayBean tagged with an order id.
 */
package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class VideoBean(
    var url: String,
    val thumb:String
):Parcelable{
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(thumb)
    }

    companion object CREATOR : Parcelable.Creator<VideoBean> {
        override fun createFromParcel(parcel: Parcel): VideoBean {
            return VideoBean(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<VideoBean?> {
            return arrayOfNulls(size)
        }
    }

    fun toVideoPlayBean(orderId:Long):VideoPlayBean{
        // Argument order differs from this class, so thumb becomes the cover and url becomes the
        // video.
        return VideoPlayBean(thumb,url,orderId)
    }
}
