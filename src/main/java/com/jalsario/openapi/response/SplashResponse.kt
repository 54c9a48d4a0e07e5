/*
 * Describes a splash response as Gson reads it: a configuration version string and a list of
 * entries. Each entry gives two file URLs, a start and end time, a link, title, description and
 * button text, and integer settings such as priority and file type.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SplashResponse(
    @SerializedName("configVersion")
    val configVersion: String,
    @SerializedName("result")
    val result: List<SplashBean>,
) {

    @Keep
    data class SplashBean(
        @SerializedName("id")
        val id: Int,
        @SerializedName("fileUrl")
        val fileUrl: String,
        @SerializedName("bigFileUrl")
        val bigFileUrl: String,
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
