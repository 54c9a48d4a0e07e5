/*
 * Describes a video by its duration, frame rate, height, width, a size string and a file
 * extension, and passes it through a Parcel. writeToParcel emits a long, three ints and two
 * strings in declaration order, and createFromParcel reads them back in that same order, height
 * before width.
 */
package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class UpscaleVideoParameterForServer(
    val videoTime: Long,
    val fps: Int,
    val height: Int,
    val width: Int,
    val size: String,
    val extension: String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(videoTime)
        parcel.writeInt(fps)
        parcel.writeInt(height)
        parcel.writeInt(width)
        parcel.writeString(size)
        parcel.writeString(extension)
    }

    companion object CREATOR: Parcelable.Creator<UpscaleVideoParameterForServer> {
        /**
         * The !! reads hold because writeToParcel only writes the two non-null String properties.
         */
        override fun createFromParcel(parcel: Parcel): UpscaleVideoParameterForServer {
            return UpscaleVideoParameterForServer(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<UpscaleVideoParameterForServer?> {
            return arrayOfNulls(size)
        }
    }
}
