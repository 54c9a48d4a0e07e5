package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * 内容版本响应数据
 * 服务器返回的是23个字段，每个字段对应一个内容类型的版本号
 */
@Keep
data class ContentVersionResponse(
    @c_2("Animations") val Animations: String,
    @c_2("Frames") val Frames: String,
    @c_2("Stickers") val Stickers: String,
    @c_2("ContentHomeBanner") val ContentHomeBanner: String,
    @c_2("ContentPopularTools") val ContentPopularTools: String,
    @c_2("ContentSplash") val ContentSplash: String,
    @c_2("ContentBackgrounds") val ContentBackgrounds: String,
    @c_2("ContentBackdrops") val ContentBackdrops: String,
    @c_2("ContentPaintBrush") val ContentPaintBrush: String,
    @c_2("ContentShapeMask") val ContentShapeMask: String,
    @c_2("ContentFilters") val ContentFilters: String,
    @c_2("ContentTextTexture") val ContentTextTexture: String,
    @c_2("ContentLights") val ContentLights: String,
    @c_2("ContentAnimatedStickers") val ContentAnimatedStickers: String,
    @c_2("ContentFont") val ContentFont: String,
    @c_2("ContentLayoutImage") val ContentLayoutImage: String,
    @c_2("ContentLayoutTexture") val ContentLayoutTexture: String,
    @c_2("ContentTextStyle") val ContentTextStyle: String,
    @c_2("Effect") val Effect: String,
    @c_2("Overlay") val Overlay: String,
    @c_2("ContentLooks") val ContentLooks: String,
    @c_2("ContentPopup") val ContentPopup: String,
    @c_2("ContentMelriVanLocale") val ContentMelriVanLocale: String
)
