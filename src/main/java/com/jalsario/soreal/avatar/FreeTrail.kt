package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * The free-trial settings from settings/getFreeTrail: txt2img is the time, in milliseconds, until
 * which text to image may be tried for free.
 */
@Keep
class FreeTrail(val txt2img: Long) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeLong(txt2img)
    }

    companion object CREATOR : Parcelable.Creator<FreeTrail> {
        override fun createFromParcel(p: Parcel): FreeTrail = FreeTrail(p.readLong())

        override fun newArray(size: Int): Array<FreeTrail?> = arrayOfNulls(size)
    }
}
