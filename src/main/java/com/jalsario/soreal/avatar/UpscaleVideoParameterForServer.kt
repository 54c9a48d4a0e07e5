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

    /**
     * The write order must match the read order in createFromParcel: a long, three ints, then two
     * strings.
     */
    override fun writeToParcel(p0: Parcel, p1: Int) {
        p0.writeLong(videoTime)
        p0.writeInt(fps)
        p0.writeInt(height)
        p0.writeInt(width)
        p0.writeString(size)
        p0.writeString(extension)
    }

    companion object CREATOR: Parcelable.Creator<UpscaleVideoParameterForServer> {
        override fun createFromParcel(p0: Parcel): UpscaleVideoParameterForServer {
            // The !! reads expect both strings to have been written non-null; a null read throws
            // NullPointerException.
            return UpscaleVideoParameterForServer(
                p0.readLong(),
                p0.readInt(),
                p0.readInt(),
                p0.readInt(),
                p0.readString()!!,
                p0.readString()!!,
            )
        }

        override fun newArray(p0: Int): Array<UpscaleVideoParameterForServer?> {
            return arrayOfNulls(p0)
        }
    }
}
