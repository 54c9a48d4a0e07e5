/*
 * Gives activities shared setup: onCreate learns whether the window has a display cutout, drops
 * the fullscreen flag if it has one, then resets the font scale. onSaveInstanceState stores the
 * cutout answer under "isNotch" so that onCreate can reuse it after recreation.
 */
package app.ui

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import app.res.ViewIds
import app.ui3.StatusBarUtils

open class BaseActivity : AppCompatActivity() {
    private fun resetFontScale() {
        val currentConfig = resources.configuration
        if (1.0f == currentConfig.fontScale) {
            return
        }

        // Scaled density is set equal to density, so sp units size text as dp would, matching a
        // font scale of 1.0.
        val dm = resources.displayMetrics
        currentConfig.fontScale = 1.0f
        dm.scaledDensity = dm.density * 1.0f
    }

    fun createContainer(): FragmentContainerView {
        return FragmentContainerView(this).apply {
            id = ViewIds.containerId
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isNotch = savedInstanceState?.getBoolean("isNotch") ?: StatusBarUtils.hasDisplayCutout(window)
        // Only a value read from restored state is pushed into the StatusBarUtils cache; a fresh
        // start asks the window directly.
        if (savedInstanceState != null) {
            StatusBarUtils.setCutoutCached(isNotch)
        }
        if (isNotch) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        resetFontScale()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val isNotch = StatusBarUtils.hasDisplayCutout(window)
        outState.putBoolean("isNotch", isNotch)
    }
}
