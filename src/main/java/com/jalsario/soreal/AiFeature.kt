/*
 * Gives each AI feature a fixed integer code from 0 to 8, and AiFeatureLookup maps those codes
 * back to these objects.
 */
package com.jalsario.soreal

sealed class AiFeature(val code: Int) {
    data object Avatar : AiFeature(0)
    data object AiFashion: AiFeature(1)
    data object Text2image: AiFeature(2)
    data object InstantAiBackground: AiFeature(3)
    data object UpscaleVideo: AiFeature(4)
    data object UpscaleImage2: AiFeature(5)
    data object Colorize : AiFeature(6)
    data object TimeMachine2 : AiFeature(7)
    data object Hairstyle: AiFeature(8)
}
