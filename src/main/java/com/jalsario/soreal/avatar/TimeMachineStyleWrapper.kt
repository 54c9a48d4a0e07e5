/*
 * Wraps a list of VideoBean records for parceling. The list size is written first and then each
 * video in order, and createFromParcel reads the size and rebuilds that many entries in the same
 * order.
 */
package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class TimeMachineStyleWrapper(
    val video:List<VideoBean>
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeInt(video.size)
        video.forEach {
            it.writeToParcel(p,flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<TimeMachineStyleWrapper> {
        override fun createFromParcel(parcel: Parcel): TimeMachineStyleWrapper {
            // An empty list writes 0 and reads back as an empty list.
            val size = parcel.readInt()
            val list = mutableListOf<VideoBean>()
            for (i in 0 until size){
                list.add(VideoBean.CREATOR.createFromParcel(parcel))
            }
            return TimeMachineStyleWrapper(
                list
            )
        }

        override fun newArray(size: Int): Array<TimeMachineStyleWrapper?> {
            return arrayOfNulls(size)
        }
    }
}
