package app.model

/** What the background editor hands back: the style config, the mask and the result image. */
data class StyleInfo(val styleId: String?, val maskUrl: String?, val resultUrl: String?)
