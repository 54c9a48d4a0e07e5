/*
 * Shows a fixed-width intro dialog for one AI feature, which is read from the fragment arguments,
 * and dismisses itself at once when none is present. onViewCreated styles the views, ties the
 * checkbox to a stored flag, and picks the title, subtitle and media for each feature. loadImage
 * and loadVideo decode a bitmap on the IO dispatcher and then insert a view behind the existing
 * children of the root ConstraintLayout, scaled to the dialog width. Confirm runs the optional
 * close callback before dismissing, while the close button only dismisses.
 */
package app.avatar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.pickphoto.getPickPhotoAction
import app.res.R
import app.ui.createCheckboxStateDrawable
import app.ui.createGradientToggleDrawable
import app.ui.createThemedRoundedDrawable
import app.ui.isFragmentInNightMode
import app.ui.AssetPaths
import app.ui.createCheckboxStateDrawable
import app.ui.createThemedRoundedDrawable
import app.ui.setAutoSizeTextRange
import app.ui.setRoundedCorners
import app.ui.setTextSizeAndMaxLines
import app.ui2.VideoPlayerView
import app.ui3.MmkvStore
import com.SelneTix.tools.DensityUtils
import com.bumptech.glide.Glide
import com.jalsario.soreal.AiFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AigcIntroDialogFragment() : DialogFragment(), View.OnClickListener {
    /**
     * Lazy because converting 331dp to pixels needs a context, so the value is first computed in
     * onStart or in the loaders, never at construction.
     */
    private val dialogWidth by lazy {
        DensityUtils.dpToPx(context, 331f)
    }
    private val isNightMode by lazy {
        isFragmentInNightMode()
    }
    /**
     * Stays null until onViewCreated reads the arguments; the checkbox listener builds its storage
     * key from this value's code.
     */
    private var aigcType: AiFeature? = null

    init {
        // Set in init so the style is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog)
    }

    /**
     * Invoked only from the confirm button, never from the close button or any other dismissal.
     */
    private var onCloseAction: (() -> Unit)? = null

    fun setOnCloseListener(action: () -> Unit) {
        onCloseAction = action
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.aigc_intro, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window only exists once the dialog is started, so the width is fixed here and the
        // height wraps the content; taps outside the dialog do not cancel it.
        dialog?.let { dlg ->
            dlg.setCanceledOnTouchOutside(false)
            dlg.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Get AiFeature from arguments via extension function
        aigcType = arguments?.getPickPhotoAction()
        // Without a feature there is nothing to show, so the dialog is dismissed before any views
        // are wired.
        if (aigcType == null) {
            dismiss()
            return
        }

        // Apply themed background
        view.background = createThemedRoundedDrawable(requireContext(), 20f)

        // Initialize UI
        val titleView = view.findViewById<TextView>(R.id.title_v).apply {
            setAutoSizeTextRange(28, 3)
        }
        val subtitleView = view.findViewById<TextView>(R.id.subtitle_v).apply {
            setTextSizeAndMaxLines(14f, 4)
        }

        view.findViewById<CheckBox>(R.id.checkbox).apply {
            buttonDrawable = createCheckboxStateDrawable(requireContext(), isNightMode)
            // Stores the inverse of the check state under "showCreateAIGCIntro" followed by the
            // feature code: checking the box writes false, and unchecking writes true again.
            setOnCheckedChangeListener { _, isChecked ->
                MmkvStore.putBoolean("aiOrderInfo", "showCreateAIGCIntro${aigcType?.code}", !isChecked)
            }
        }

        view.findViewById<TextView>(R.id.confirm_v).apply {
            background = createGradientToggleDrawable()
            setOnClickListener(this@AigcIntroDialogFragment)
        }

        view.findViewById<View>(R.id.close_v).setOnClickListener(this)

        // Load assets and set text based on aigcType
        when (aigcType) {
            // Each branch loads media and sets the texts for one feature; any feature not listed
            // keeps the layout's default texts and adds no media.
            AiFeature.Avatar -> {
                loadImage(view,AssetPaths.imagePath("intro/intro_avatar.webp"), resId = -1)
                subtitleView.setText(R.string.avatar_subtitle)
                titleView.setText(R.string.avatar_title)
            }
            AiFeature.AiFashion -> {
                loadImage(view,AssetPaths.imagePath("intro/intro_ai_fashion.webp"), resId = -1)
                titleView.setText(R.string.ai_fashion_title)
                subtitleView.setText(R.string.ai_fashion_subtitle)
            }
            AiFeature.Text2image -> {
                loadImage(view,AssetPaths.imagePath("intro/intro_text2image.webp"), resId = -1)
                titleView.setText(R.string.text2image_title)
                subtitleView.setText(R.string.text2image_subtitle)
            }
            AiFeature.InstantAiBackground -> {
                loadImage(view,AssetPaths.imagePath("intro/intro_magic_ai_background.webp"), resId = -1)
                titleView.setText(R.string.instant_background_title)
                subtitleView.setText(R.string.instant_background_subtitle)
            }
            AiFeature.UpscaleImage2 -> {
                loadImage(view,AssetPaths.imagePath("intro/intro_upscale_photo.webp"), resId = -1)
                titleView.setText(R.string.upscale_image_title)
                subtitleView.setText(resources.getText(R.string.upscale_image_subtitle))
            }
            AiFeature.Colorize -> {
                // Colorize and Hairstyle have no asset path, so the drawable resource is loaded
                // instead.
                loadImage(view,null, resId = R.drawable.placeholder)
                titleView.setText(R.string.colorize_title)
                subtitleView.setText(resources.getText(R.string.shared_subtitle))
            }
            AiFeature.UpscaleVideo -> {
                // Video features pass asset-relative paths; loadVideo resolves only the cover
                // through AssetPaths for decoding.
                loadVideo(view, "video_upscale/video_cover.jpg", "video_upscale/video.mp4")
                titleView.setText(R.string.upscale_video_title)
                subtitleView.setText(R.string.upscale_video_subtitle)
            }
            AiFeature.TimeMachine2 -> {
                loadVideo(view,"timeMachine/cover.jpg", "timeMachine/video.mp4")
                titleView.setText(R.string.time_machine_title)
                subtitleView.setText(R.string.time_machine_subtitle)
            }
            AiFeature.Hairstyle -> {
                loadImage(view,null, resId = R.drawable.placeholder)
                titleView.setText(R.string.hairstyle_title)
                subtitleView.setText(resources.getText(R.string.shared_subtitle))
            }
            else -> {}
        }
    }

    /**
     * Both buttons dismiss, but only confirm runs onCloseAction first; other views fall through to
     * a no-op.
     */
    override fun onClick(v: View?) = when (v?.id) {
        R.id.confirm_v -> {
            onCloseAction?.invoke()
            dismiss()
        }
        R.id.close_v -> dismiss()
        else -> {}
    }

    /**
     * A path takes precedence over resId; with neither, the request builder is submitted with no
     * model set.
     */
    private fun loadImage(view: View,path: String? = null, resId: Int = -1) {
        val context = view.context
        lifecycleScope.launch {
            // Read on the main thread before switching dispatchers, so the lazy width is resolved
            // with a live context.
            val targetWidth = dialogWidth
            // submit().get() blocks until decoding finishes, hence the IO dispatcher;
            // lifecycleScope cancels the coroutine when the fragment's lifecycle is destroyed.
            withContext(Dispatchers.IO) {
                Glide.with(this@AigcIntroDialogFragment).asBitmap().let {
                    if (path != null) {
                        it.load(path)
                    } else if (resId != -1) {
                        it.load(resId)
                    } else {
                        it
                    }
                }.submit().get()
            }?.let { bitmap ->
                AppCompatImageView(context).run {
                    setRoundedCorners(20f)
                    // Keeps the bitmap's aspect ratio with integer division: with a width of 993px
                    // and a 600x400 bitmap, the height is 993*400/600 = 662.
                    val calculatedHeight = targetWidth * bitmap.height / bitmap.width
                    ConstraintLayout.LayoutParams(
                        targetWidth,
                        calculatedHeight
                    ).apply {
                        // Pinned to the parent's top and start, then added at index 0 so it sits
                        // behind the title, buttons and other views; the root view must be a
                        // ConstraintLayout or the cast throws.
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    }.let { layoutParams ->
                        (view as ConstraintLayout).addView(this, 0, layoutParams)
                    }
                    setImageBitmap(bitmap)
                }
            }
        }
    }

    private fun loadVideo(view: View,cover: String, video: String) {
        val context = view.context
        lifecycleScope.launch {
            val targetWidth = dialogWidth
            // The cover is decoded only to learn its dimensions for sizing; the player itself
            // receives the raw cover and video paths.
            val coverBitmap = withContext(Dispatchers.IO) {
                Glide.with(this@AigcIntroDialogFragment).asBitmap().load(AssetPaths.imagePath(cover)).submit().get()
            }
            coverBitmap?.let {
                VideoPlayerView(context).run {
                    this@run.clipChildren = true
                    // Same aspect-ratio scaling as loadImage, so the player box matches the
                    // cover's shape at the dialog width.
                    val calculatedHeight = targetWidth * it.height / it.width
                    ConstraintLayout.LayoutParams(
                        dialogWidth,
                        calculatedHeight
                    ).apply {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    }.let { layoutParams ->
                        (view as ConstraintLayout).addView(this, 0, layoutParams)
                    }
                    setRoundedCorners(20f)
                    // Media is assigned only after the player is attached to the layout and its
                    // corners are rounded.
                    setMedia(cover, video)
                }
            }
        }
    }
}
