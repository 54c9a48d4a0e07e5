/*
 * Maps five AiFeature values to their FeatureAbstractTools order types. Every other feature yields
 * null, so callers must handle the unmapped case.
 */
package app.ui

import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.beans.StructuredOrder

/**
 * 功能意图到订单界面类型的映射。
 * 未映射的功能直接返回 null。
 */
fun toOrderType(intent: AiFeature): FeatureAbstractTools<out StructuredOrder>? = when (intent) {
    AiFeature.UpscaleVideo -> FeatureAbstractTools.UpscaleVideo
    AiFeature.UpscaleImage2 -> FeatureAbstractTools.UpscaleImage
    AiFeature.Colorize     -> FeatureAbstractTools.PhotoColorize
    AiFeature.TimeMachine2 -> FeatureAbstractTools.TimeMachine
    AiFeature.Hairstyle    -> FeatureAbstractTools.Hairstyle
    else                   -> null
}
