package app.ui3

import android.graphics.drawable.GradientDrawable

/** The same as createGradientDrawable: a GradientDrawable from the settings the block makes. */
fun drawable(block: GradientConfig.() -> Unit): GradientDrawable = createGradientDrawable(block)
