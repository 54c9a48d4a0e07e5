/*
 * Holds an upscale type and its point cost, parcels both as ints in that order, and turns the type
 * into a ChoiceOption with matching drawable and string resources.
 */
package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import app.res.DrawableRes
import app.res.StringRes

import app.choice.ChoiceOption

@Keep
class UpScaleVideoPrice(val type: Int, val points: Int): Parcelable{
    /**
     * Only types 1 and 2 map to options, and any other type yields null. The option also receives
     * the points and this price object itself.
     */
    fun toResolutionParameter(): ChoiceOption? {
        return when(this.type){
            1 -> ChoiceOption(DrawableRes.upscaleType1, StringRes.upscaleType1, this.points, this)
            2 -> ChoiceOption(DrawableRes.upscaleType2, StringRes.upscaleType2, this.points, this)
            else -> null
        }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(points)
    }

    companion object CREATOR: Parcelable.Creator<UpScaleVideoPrice> {
        override fun createFromParcel(parcel: Parcel): UpScaleVideoPrice {
            return UpScaleVideoPrice(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<UpScaleVideoPrice?> {
            return arrayOfNulls(size)
        }
    }
}
