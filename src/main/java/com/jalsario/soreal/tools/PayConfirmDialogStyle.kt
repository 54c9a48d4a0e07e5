package com.jalsario.soreal.tools

import android.widget.CompoundButton
import app.res.ColorIds
import app.ui3.GradientConfig
import app.ui3.MmkvStore

/**
 * The looks and the "don't show again" box of the pay-confirm dialogs (AI style, double chin),
 * the same as showAiTemplatesReminder's.
 */
class RoundedBackgroundBuilder(private val isDarkMode: Boolean) : (GradientConfig) -> Unit {
    override fun invoke(config: GradientConfig) {
        config.cornerRadius = 20.0f
        config.cornerFlags = 15
        config.colors = intArrayOf(if (isDarkMode) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
    }
}

/** The confirm button. */
object StrokeBackgroundBuilder : (GradientConfig) -> Unit {
    override fun invoke(config: GradientConfig) {
        config.colorResIds = intArrayOf(ColorIds.e)
        config.cornerRadius = 5.0f
        config.cornerFlags = 15
    }
}

/** The cancel button. */
class ButtonBackgroundBuilder(private val isDarkMode: Boolean) : (GradientConfig) -> Unit {
    override fun invoke(config: GradientConfig) {
        config.colors = intArrayOf(if (isDarkMode) 0xFF1C1C1E.toInt() else 0xFFF2F2F2.toInt())
        config.cornerRadius = 5.0f
        config.cornerFlags = 15
    }
}

/** Saved as soon as the box is toggled, so a ticked box skips the dialog next time. */
object PayConfirmCheckListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        MmkvStore.putBoolean("configFile", "image2imagePayConfirm", isChecked)
    }
}
