/*
 * Sets up the main screen: it styles the entry buttons and colorize tile, shows a fixed preview
 * image, and sends debounced taps to goByCategory with a matching AiFeature. A coroutine also
 * downloads that image to the workspace directory and adds a fragment built from its local path.
 * Later imageLiveData emissions replace the shown image, and any configuration change recreates
 * the activity so this setup runs again.
 */
package com.jalsario.soreal

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.events.notifyClick
import app.res.LayoutRes
import app.res.ViewIds
import app.ui.BaseActivity
import app.ui.ClickDebouncer
import app.ui.createGradientToggleDrawable
import app.ui.createOverlayDrawable
import app.ui.downloadImageWithGlide
import app.ui.getWorkspaceDir
import app.ui.isNightMode
import app.ui.setStatusBarStyle
import app.ui.shiftViewsBelowStatusBar
import com.SelneTix.tools.Logger
import com.bumptech.glide.Glide
import com.jalsario.soreal.avatar.viewmodels.AiStyleViewModel
import com.jalsario.soreal.widgets.GarreTecCountShowView
import kotlinx.coroutines.launch

class MainActivity : BaseActivity(), View.OnClickListener {
    private lateinit var imageView: ImageView
    private val viewModel by lazy { ViewModelProvider(this)[AiStyleViewModel::class.java] }

    private val imageUrl = "https://wx1.sinaimg.cn/mw2000/814d855bgy1hl87el7sbfj20u01907ao.jpg"

    override fun onClick(v: View?) {
        if (!ClickDebouncer.allowClick(v)) return

        notifyClick(4)

        // Only these three view ids lead anywhere; any other id, or a null view, does nothing.
        when (v?.id) {
            ViewIds.buttonFree -> goByCategory(this, AiFeature.Text2image)
            ViewIds.buttonVideoAi -> goByCategory(this, AiFeature.UpscaleVideo)
            ViewIds.colorizeEntry -> goByCategory(this, AiFeature.Colorize)
            else -> null
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recreating rebuilds the parts whose look depends on night mode, such as the colorize
        // overlay and the status bar icons.
        recreate()
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activityMain)
        val colorizeView = findViewById<View>(ViewIds.colorizeEntry)
        colorizeView.background = createOverlayDrawable(isNightMode())
        val pointCountView = findViewById<GarreTecCountShowView>(ViewIds.pointCountView)
        pointCountView.observeLifecycle(this)

        // Pushes the point counter below the status bar, since the status bar is made transparent
        // further down.
        window.shiftViewsBelowStatusBar(false, pointCountView)

        colorizeView.setOnClickListener(this)

        imageView = findViewById(ViewIds.mainImage)
        val meImageView = findViewById<ImageView>(ViewIds.meImage)


        Glide.with(this)
            .load(imageUrl)
            .dontAnimate()
            .into(imageView)

        val buttonFree = findViewById<TextView>(ViewIds.buttonFree)
        buttonFree.background = createGradientToggleDrawable()
        buttonFree.setOnClickListener(this)

        val buttonVideoAi = findViewById<TextView>(ViewIds.buttonVideoAi)
        buttonVideoAi.background = createGradientToggleDrawable()
        buttonVideoAi.setOnClickListener(this)


        val isNight = isNightMode()
        // Dark status bar icons are requested only in day mode, which keeps them readable over a
        // light background.
        window.setStatusBarStyle(Color.TRANSPARENT, !isNight)

        // Download the preview image and show it in a fragment
        lifecycleScope.launch {
            val imageFile = downloadImageWithGlide(this@MainActivity, imageUrl, getWorkspaceDir())
            val imagePath = imageFile?.absolutePath
            // If the download yields no file, no fragment is added and the Glide preview stays the
            // only image.
            if (imagePath == null) return@launch

            val fragment = createAiImageFragment(imagePath)
            // Allowing state loss lets the transaction go through even if the download finishes
            // after the activity has saved its state.
            supportFragmentManager.beginTransaction()
                .add(ViewIds.fragmentContainer, fragment)
                .commitAllowingStateLoss()
        }

        // ViewModelProvider hands back the same AiStyleViewModel instance for this activity as the
        // lazy viewModel field.
        val aiStyleVm = ViewModelProvider(this)[com.jalsario.soreal.avatar.viewmodels.AiStyleViewModel::class.java]
        aiStyleVm.imageLiveData.observe(this) {
            Glide.with(this)
            .load(it.first)
            .dontAnimate()
            .into(imageView)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.logInfo("tag", "onNewIntent")
    }
}
