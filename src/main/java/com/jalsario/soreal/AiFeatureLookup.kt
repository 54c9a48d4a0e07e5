/*
 * Turns an integer code back into its AiFeature by comparing it against each object's code.
 */
package com.jalsario.soreal

object AiFeatureLookup {
/**
 * Returns null for any id outside the codes defined on AiFeature, such as fromId(9) or fromId(-1).
 */
fun fromId(id: Int): AiFeature? {
    return when (id) {
        AiFeature.Avatar.code -> AiFeature.Avatar
        AiFeature.AiFashion.code -> AiFeature.AiFashion
        AiFeature.Text2image.code -> AiFeature.Text2image
        AiFeature.InstantAiBackground.code -> AiFeature.InstantAiBackground
        AiFeature.UpscaleVideo.code -> AiFeature.UpscaleVideo
        AiFeature.UpscaleImage2.code -> AiFeature.UpscaleImage2
        AiFeature.Colorize.code -> AiFeature.Colorize
        AiFeature.TimeMachine2.code -> AiFeature.TimeMachine2
        AiFeature.Hairstyle.code -> AiFeature.Hairstyle
        else -> null
    }
}
}
