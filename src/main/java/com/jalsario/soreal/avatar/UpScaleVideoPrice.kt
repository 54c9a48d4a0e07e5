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
     * Only types 1 and 2 map to a resolution option; any other type returns null. Example: type 2
     * with 50 points gives the upscaleType2 resources and 50 points.
     */
    fun toResolutionParameter(): ChoiceOption? {
        return when(this.type){
            1 -> ChoiceOption(DrawableRes.upscaleType1, StringRes.upscaleType1, this.points, this)
            2 -> ChoiceOption(DrawableRes.upscaleType2, StringRes.upscaleType2, this.points, this)
            else -> null
        }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(p0: Parcel, p1: Int) {
        p0.writeInt(type)
        p0.writeInt(points)
    }

    companion object CREATOR: Parcelable.Creator<UpScaleVideoPrice> {
        override fun createFromParcel(p0: Parcel): UpScaleVideoPrice {
            return UpScaleVideoPrice(p0.readInt(), p0.readInt())
        }

        override fun newArray(p0: Int): Array<UpScaleVideoPrice?> {
            return arrayOfNulls(p0)
        }
    }
}
