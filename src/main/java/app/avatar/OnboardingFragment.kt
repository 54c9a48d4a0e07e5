/*
 * Builds an intro screen for one AI feature and forwards the user to the next step for that
 * feature. The feature comes from the fragment arguments and selects the background, texts and
 * image shown; features without a branch keep the layout's defaults. After the first layout pass
 * the screen measures where the next button landed and either pushes it with extra margin or
 * tightens the content's top margins. Tapping next records analytics and opens either the photo
 * picker or the avatar samples screen, passing the feature code along. A scroll listener adds an
 * overlay background behind the back arrow while the content is scrolled.
 */
package app.avatar

import com.jalsario.soreal.trackAigcStep
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.analytics.AnalyticsTracker
import app.payment.clickGenerateEvent
import app.payment.keyForType
import app.pickphoto.PickPhotoFragment
import app.pickphoto.getPickPhotoAction
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.ui.ClickDebouncer
import app.ui.buildBoldSubtitle
import app.ui.createGradientToggleDrawable
import app.ui.createOverlayDrawable
import app.ui3.StatusBarUtils
import com.SelneTix.tools.DensityUtils
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.startFragmentWithBundle
import com.jalsario.soreal.trackEvent

class OnboardingFragment : BaseFragment(LayoutRes.fragmentOnboarding) {

    /**
     * Read by the layout branches, by onClick for analytics and routing, and passed on as the
     * feature code in the next screen's bundle.
     */
    private lateinit var source: AiFeature

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before the superclass setup runs; InstantAiBackground is used when the
        // arguments carry no action.
        source = arguments?.getPickPhotoAction() ?: AiFeature.InstantAiBackground
        super.onViewCreated(view, savedInstanceState)
        val next = view.findViewById<TextView>(ViewIds.onboardingNext)
        next.background = createGradientToggleDrawable()
        next.setOnClickListener(this)
        val mainTitle = view.findViewById<TextView>(ViewIds.onboardingTitle)
        val subtitle = view.findViewById<TextView>(ViewIds.onboardingSubtitle)
        val mainImage = view.findViewById<ImageView>(ViewIds.onboardingImage)
        (mainImage.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            DensityUtils.dpToPx(mainImage.context, 27f)
        when (source) {
            AiFeature.Colorize -> {
                view.setBackgroundResource(DrawableRes.onboardingBgColorize)
                next.setText(StringRes.onboardingStart)
                mainTitle.setText(StringRes.onboardingTitleColorize)
                subtitle.text = resources.buildBoldSubtitle(StringRes.onboardingSubtitleColorize)
                mainImage.setImageResource(DrawableRes.onboardingImageColorize)
            }

            AiFeature.UpscaleImage2 -> {
                view.setBackgroundResource(DrawableRes.onboardingBgDefault)
                next.setText(StringRes.onboardingStart)
                mainTitle.setText(StringRes.upscaleTitle)
                subtitle.text = resources.buildBoldSubtitle(StringRes.upscaleSubtitle)
                mainImage.setImageResource(DrawableRes.onboardingImageUpscale)
            }

            AiFeature.Hairstyle -> {
                next.text = getString(StringRes.tryFeatureFormat, getString(StringRes.hairstyleFeatureName))
                view.setBackgroundResource(DrawableRes.onboardingBgHairstyle)
                // Hairstyle reuses the Colorize title, subtitle and image; only its button text
                // and background differ.
                mainTitle.setText(StringRes.onboardingTitleColorize)
                subtitle.text = resources.buildBoldSubtitle(StringRes.onboardingSubtitleColorize)
                mainImage.setImageResource(DrawableRes.onboardingImageColorize)
            }

            AiFeature.InstantAiBackground -> {
                view.setBackgroundResource(DrawableRes.onboardingBgDefault)
                next.text = getString(StringRes.tryFeatureFormat, getString(StringRes.aiBackgroundFeatureName))
                mainTitle.setText(StringRes.aiBackgroundFeatureName)
                subtitle.setText(StringRes.aiBackgroundSubtitle)
                mainImage.setImageResource(DrawableRes.onboardingImageBackground)
            }

            else -> {}
        }

        val topBar = view.findViewById<View>(ViewIds.onboardingTopBar)
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first so the adjustment runs on the first layout
                // pass only and does not feed back into later passes.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val location = intArrayOf(0, 0)
                next.getLocationOnScreen(location)
                // Spare room above the next button: move it down, else tighten the content margins.
                val diff = location[1] - StatusBarUtils.getStatusBarHeight(view.context) - topBar.measuredHeight -
                        DensityUtils.dpToPx(view.context, 55f)
                if (diff > 0) {
                    val params = next.layoutParams as FrameLayout.LayoutParams
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin + diff)
                    next.layoutParams = params
                } else applyTopMargins(view, ViewIds.onboardingTitle, ViewIds.onboardingSubtitle, ViewIds.onboardingImage)
            }
        })
    }

    /**
     * The first id gets a 34 dp top margin and every later id 5 dp; views whose layout params are
     * not margin params are skipped, and other margins are kept.
     */
    private fun applyTopMargins(view: View, vararg ids: Int) {
        val topMarginSmall = DensityUtils.dpToPx(view.context, 5f)
        val topMarginLarge = DensityUtils.dpToPx(view.context, 34f)
        ids.forEachIndexed { i, id ->
            val params = view.findViewById<View>(id).layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                params.setMargins(
                    params.leftMargin,
                    if (i == 0) topMarginLarge else topMarginSmall,
                    params.rightMargin,
                    params.bottomMargin
                )
                // requestLayout is needed because the margins were changed in place on the
                // existing params object.
                view.findViewById<View>(id).requestLayout()
            }
        }
    }

    override fun onClick(v: View?) {
        // Taps rejected by the debouncer are ignored before any tracking or navigation.
        if (!ClickDebouncer.allowClick(v)) return
        when (v?.id) {
            ViewIds.backArrow -> finishActivity()
            ViewIds.onboardingNext -> {
                trackEvent(clickGenerateEvent(keyForType(source)))
                trackAigcStep(source.code, "step", "intro")
                // UpscaleImage2, Colorize and InstantAiBackground open the photo picker directly;
                // every other feature, Hairstyle included, goes to the avatar samples screen.
                val dest = when (source) {
                    AiFeature.UpscaleImage2, AiFeature.Colorize, AiFeature.InstantAiBackground -> PickPhotoFragment::class.java
                    else -> AvatarSamplesFragment::class.java
                }
                startFragmentWithBundle(v.context, dest, Bundle().apply {
                    // The next screen receives the feature as its integer code under the
                    // pickPhotoAction key.
                    putInt("pickPhotoAction", source.code)
                })
            }
        }
    }

    override fun applyStatusBar(view: View) {
        val backArrow: View = view.findViewById(ViewIds.backArrow)
        // The back arrow's click listener is attached here, so applyStatusBar must run for the
        // back button to work.
        backArrow.setOnClickListener(this)

        val rootView: View = view.findViewById(ViewIds.scrollContainer)
        updateStatusBarForAll(rootView, backArrow)

        // A single drawable is created once and reused on every scroll event.
        val bg = createOverlayDrawable(isLightStatusBar())

        rootView.setOnScrollChangeListener { v, _, scrollY, _, _ ->
            updateScrollBackground(backArrow, bg, v, scrollY)
        }
    }

    companion object {
        private fun updateScrollBackground(
            backArrow: View,
            sharedB: GradientDrawable,
            view: View,
            scrollY: Int
        ) {
            // At the top of the scroll (scrollY 0) the back arrow has no background; at any other
            // offset it shows the shared overlay.
            backArrow.background = if (scrollY == 0) null else sharedB
        }
    }
}
