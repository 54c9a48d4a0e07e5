/*
 * Parcelable style description that an Android Parcel carries between components. writeToParcel
 * and CREATOR must stay in step: the fields are written and read in one fixed order. The boolean
 * free travels as an int, written as 1 for true and 0 for false, and any nonzero value reads back
 * as true.
 */
package com.jalsario.ai.app

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class GalbeRioStyle(
        var id: Long,
        val title: String?,
        val styleCode: String?,
        val code: String?,
        val uploadToken: String?,
        val thumbUrl: String?,
        val free: Boolean,
        val points: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(styleCode)
        parcel.writeString(code)
        parcel.writeString(uploadToken)
        parcel.writeString(thumbUrl)
        parcel.writeInt(if (free) 1 else 0)
        parcel.writeInt(points)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GalbeRioStyle> {
            // Arguments are read in the order they were written: id, title, styleCode, code,
            // uploadToken, thumbUrl, free, points. Adding a field means changing both sides
            // together.
            override fun createFromParcel(parcel: Parcel) = GalbeRioStyle(
                    parcel.readLong(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readInt() != 0, parcel.readInt()
            )

            override fun newArray(size: Int): Array<GalbeRioStyle?> {
                return arrayOfNulls(size)
            }
        }
    }

}
