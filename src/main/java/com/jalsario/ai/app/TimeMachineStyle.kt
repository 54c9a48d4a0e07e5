/*
 * Parcelable style description that an Android Parcel carries between components. writeToParcel
 * and CREATOR must keep the same field order. The boolean free travels as an int, written as 1 for
 * true, and any nonzero value reads back as true.
 */
package com.jalsario.ai.app

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class TimeMachineStyle(
        val id: Long,
        val title: String?,
        val styleCode: String?,
        val thumbUrl: String?,
        val free: Boolean,
        var tags: List<String>?,
        val age: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(styleCode)
        parcel.writeString(thumbUrl)
        parcel.writeInt(if (free) 1 else 0)
        // writeStringList records a null list as null, and createStringArrayList reads it back as
        // null, so tags keep their nullability.
        parcel.writeStringList(tags)
        parcel.writeInt(age)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TimeMachineStyle> {
            // Values are read back in write order: id, title, styleCode, thumbUrl, free, tags,
            // age.
            override fun createFromParcel(parcel: Parcel): TimeMachineStyle {
                return TimeMachineStyle(
                        parcel.readLong(), parcel.readString(), parcel.readString(),
                        parcel.readString(), parcel.readInt() != 0,
                        parcel.createStringArrayList(), parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<TimeMachineStyle?> {
                return arrayOfNulls(size)
            }
        }
    }

}
