/*
 * Gson-mapped shape of a banner payload: a config version string plus a list of banner entries.
 * Each entry carries its file URL, a start and end value, a link, text fields and several integer
 * settings. Nothing here parses or validates; values arrive exactly as Gson reads them.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BannerResponse(
    @SerializedName("configVersion")
    val configVersion: String,
    @SerializedName("result")
    val result: List<BannerBean>
) {
    /**
     * With no no-arg constructor, Gson fills fields reflectively, so a missing key can leave a
     * non-null String property holding null.
     */
    @Keep
    data class BannerBean(
        @SerializedName("id")
        val id: Int,
        @SerializedName("fileUrl")
        val fileUrl: String,
        @SerializedName("dateStart")
        val dateStart: Long,
        @SerializedName("dateEnd")
        val dateEnd: Long,
        @SerializedName("link")
        val link: String,
        @SerializedName("trackingName")
        val trackingName: String,
        @SerializedName("clientVer")
        val clientVer: String,
        @SerializedName("sponsor")
        val sponsor: String,
        @SerializedName("priority")
        val priority: Int,
        @SerializedName("localImpression")
        val localImpression: Int,
        @SerializedName("localClick")
        val localClick: Int,
        @SerializedName("conditions")
        val conditions: Int,
        @SerializedName("userRange")
        val userRange: Int,
        @SerializedName("fileType")
        val fileType: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("desc")
        val desc: String,
        @SerializedName("buttonText")
        val buttonText: String,
        @SerializedName("aipointsCondition")
        val aipointsCondition: Int,
    )
}
