/*
 * Holds the settings for opening a web view, with chainable setters that return the same instance,
 * and carries them across a Parcel. The Parcel constructor and writeToParcel must handle the five
 * fields in the same order, with booleans as single bytes.
 */
package com.arcsoft.perfect.beans

import android.os.Parcel
import android.os.Parcelable

/**
 * 调起webView的必要参数
 */
data class WebParameters(

    var showProgressBar: Boolean = true,

    var titleDefault: String = "",

    var url: String = "",

    // 默认自动进行加载webView
    var autoLoad : Boolean = true,

    // 隐藏标题栏
    var isHideTitle:Boolean = false
) : Parcelable {

    /**
     * Starts from the defaults, then overwrites each field in write order; a null string read back
     * becomes empty.
     */
    constructor(parcel: Parcel) : this() {
        showProgressBar = parcel.readByte() != 0.toByte()
        titleDefault = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
        autoLoad = parcel.readByte() != 0.toByte()
        isHideTitle = parcel.readByte() != 0.toByte()
    }

    fun autoLoad(autoLoad: Boolean): WebParameters {
        this.autoLoad = autoLoad
        return this@WebParameters
    }

    fun titleDefault(title: String): WebParameters {
        this.titleDefault = title
        return this@WebParameters
    }

    fun url(url: String): WebParameters {
        this.url = url
        return this@WebParameters
    }

    /**
     * A true flag is written as byte 1 and false as 0; reading treats any nonzero byte as true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (showProgressBar) 1 else 0)
        parcel.writeString(titleDefault)
        parcel.writeString(url)
        parcel.writeByte(if (autoLoad) 1 else 0)
        parcel.writeByte(if (isHideTitle) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WebParameters> {
        override fun createFromParcel(parcel: Parcel): WebParameters {
            return WebParameters(parcel)
        }

        override fun newArray(size: Int): Array<WebParameters?> {
            return arrayOfNulls(size)
        }
    }
}
