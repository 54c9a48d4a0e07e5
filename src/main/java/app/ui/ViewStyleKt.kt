/*
 * Extension helpers that add extra views to existing layouts and style text, windows and the
 * status bar. createPointCountView adds a count view to a ConstraintLayout. alignPointCountView
 * then posts adjustTitleMaxWidth, which narrows the title once the count view has been measured.
 * postBadgeLayout also waits for a layout pass. It moves a view into a new wrapper that carries a
 * badge and puts the wrapper back into the original parent. shiftViewsBelowStatusBar first resets
 * the status bar and then adds the status bar height to the views' top margins.
 */
package app.ui

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.res.DrawableRes
import app.res.ImageRes
import app.res.StringRes
import app.res.ViewIds
import app.ui3.StatusBarUtils
import app.ui3.drawable
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import com.jalsario.soreal.widgets.GarreTecCountShowView
import com.jalsario.soreal.widgets.TitleLayoutView
import kotlin.math.min

/**
 * Returns null and adds nothing when [view] is not a ConstraintLayout. Otherwise the new view sits
 * against the parent's end, is centered vertically on the pointCountAnchor view, and is passed
 * [owner] through observeLifecycle.
 */
private fun createPointCountView(view: View, owner: LifecycleOwner): GarreTecCountShowView? {
    var pointCountView: GarreTecCountShowView? = null
    if (view is ConstraintLayout) {
        pointCountView = GarreTecCountShowView(view.context).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).also {
                // This 15 dp right margin is read back as rightMargin in adjustTitleMaxWidth when
                // it reserves space for the title.
                it.setMargins(0, 0, DensityUtils.dpToPx(context, 15f), 0)
                it.topToTop = ViewIds.pointCountAnchor
                it.bottomToBottom = ViewIds.pointCountAnchor
                it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
            enablePointMode()
        }
        view.addView(pointCountView)
        pointCountView.observeLifecycle(owner)
    }
    return pointCountView
}

/**
 * Posting defers the width adjustment until after layout, because measuredWidth stays 0 until the
 * view has been measured.
 */
private fun alignPointCountView(view: View, pointCountView: GarreTecCountShowView?) {
    pointCountView?.post { adjustTitleMaxWidth(pointCountView, view) }
}

private fun adjustTitleMaxWidth(view: GarreTecCountShowView, rootView: View) {
    // The space to reserve is the measured width plus the right margin, for example 60 px wide
    // with a 45 px margin gives 105 px.
    val required = view.measuredWidth + ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
    val title = rootView.findViewById<TextView>(ViewIds.titleText).apply {
        (layoutParams as ConstraintLayout.LayoutParams)
        // The reserved width is doubled with shl 1 so it is taken from both sides, for example a
        // 1080 px screen with 105 reserved gives 870. That value is used only if it is smaller
        // than the current maxWidth.
        maxWidth = min(ScreenUtils.screenWidth() - (required shl 1), maxWidth)
    }
    title.requestLayout()
}

/**
 * Nothing is added when the receiver is not a ConstraintLayout, since createPointCountView then
 * returns null.
 */
fun View.showPointCount(lifecycle: LifecycleOwner) {
    val pointCountView = createPointCountView(this, lifecycle)
    if (pointCountView != null) {
        alignPointCountView(this, pointCountView)
    }
}

/**
 * Replaces the receiver in its ConstraintLayout parent with a wrapper holding the receiver and a
 * badge, then passes the wrapper to [callback]. It returns without calling [callback] when the
 * parent is not a ConstraintLayout. The work is posted so the receiver's measured size is known.
 */
fun View.postBadgeLayout(isText: Boolean, callback: (root: ViewGroup) -> Unit) {
    val badgeHeight = DensityUtils.dpToPx(context, 20f)
    val root = parent as? ConstraintLayout ?: return
    // This 30 dp value is halved below, giving 15 dp of horizontal padding on each side of the
    // text badge.
    val textStartMargin = DensityUtils.dpToPx(context, 30f)
    post {
        val layout = ConstraintLayout(this.context).apply {
            id = ViewIds.badgeContainer
        }
        // The receiver keeps its measured pixel size and is pushed down by half the badge height.
        // For example, a 20 dp badge at density 3 is 60 px, which gives a 30 px offset.
        val layoutParams = ConstraintLayout.LayoutParams(this.measuredWidth, this.measuredHeight).also {
            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            it.setMargins(0, badgeHeight shr 1, 0, 0)
        }
        // The receiver must leave root before layout.addView, because a view can have only one
        // parent and addView throws otherwise.
        root.removeView(this)
        layout.addView(this, layoutParams)

        // isText chooses between a bold white text label drawn on the PillBackground shape and a
        // plain image icon.
        val badge = if (isText) {
            AppCompatTextView(context).apply {
                textSize = 12f
                setTypeface(null, Typeface.BOLD)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setText(StringRes.badgeLabel)
                setPadding(
                    textStartMargin shr 1,
                    0,
                    textStartMargin shr 1,
                    0
                )
                background = drawable(PillBackground)
            }
        } else {
            AppCompatImageView(context).apply {
                setImageResource(ImageRes.badgeIcon)
            }
        }

        // The badge straddles the top edge of this view
        layout.addView(badge, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, badgeHeight)
            .apply {
                // These constraints refer to the receiver by its id, so they rely on the receiver
                // having an id set.
                endToEnd = this@postBadgeLayout.id
                bottomToTop = this@postBadgeLayout.id
                topToTop = this@postBadgeLayout.id
                (DensityUtils.dpToPx(context, if (isText) 8f else 10f)).let {
                    // The right margin is 8 dp for the text badge and 10 dp for the icon.
                    setMargins(0, 0, it, 0)
                }
            })
        // The wrapper spans the parent's width and is as tall as the receiver plus half a badge,
        // for example 150 + 30 = 180 px. It is anchored to the bottom with a margin of one full
        // badge height.
        root.addView(layout, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, this.measuredHeight + (badgeHeight shr 1)).also {
            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            it.setMargins(0, 0, 0, badgeHeight)
        })
        // The wrapper is attached to root at 40% opacity before the callback runs, so the callback
        // can change it.
        layout.alpha = 0.4f
        callback(layout)
    }
}

/**
 * Shift the given [views] downward below the system status bar area.
 * Also resets status bar style via [resetStatusBar] with the provided [isDarkIcons].
 */
fun Window.shiftViewsBelowStatusBar(isDarkIcons: Boolean, vararg views: View?) {
    // The status bar is reset whether or not a cutout is reported; only the margin shift below
    // depends on the cutout.
    resetStatusBar(isDarkIcons)

    // The first non-null view is used only as the target of the insets listener when the status
    // bar height is not yet known.
    val anchor = views.firstOrNull { it != null }
    // Without a display cutout, as reported by StatusBarUtils, the views keep their margins.
    if (!StatusBarUtils.hasDisplayCutout(this)) return
    // Uses the application context when the window has none; the !! throws if both are null.
    val ctx = (this.context ?: AppInitializer.application)!!
    val statusBarHeight = StatusBarUtils.getStatusBarHeight(ctx)
    // When the height is known it is added to each view's top margin at once, and views without
    // MarginLayoutParams are skipped. Because margins are added to rather than set, a repeated
    // call shifts the views again.
    if (statusBarHeight > 0) {
        views.forEach { view ->
            (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.topMargin += statusBarHeight
            }
        }
        return
    }
    // With a height of 0 and no non-null view, there is nothing to attach a listener to.
    if (anchor == null) return

    // Height unknown yet: wait for the first insets dispatch, then stop listening
    ViewCompat.setOnApplyWindowInsetsListener(anchor) { _, insets ->
        ViewCompat.setOnApplyWindowInsetsListener(anchor, null)
        // Only the top status-bar inset is added, and the insets are returned as received so
        // dispatch continues.
        val topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        views.forEach { view ->
            (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.topMargin += topInset
            }
        }
        insets
    }
}

/**
 * The listener goes on the title layout itself, not on the icons. Two icons are added at its right
 * edge: titleEndIcon against the parent and titleSecondaryIcon to its left, each with a 10 dp
 * right margin.
 */
fun TitleLayoutView.setupTitleButtons(listener: View.OnClickListener) {
    this.setOnClickListener(listener)
    val ivBack = AppCompatImageView(this.context).apply {
        setImageResource(DrawableRes.titleEndIcon)
        this.id = ViewIds.titleEndIcon
    }
    this.addViewWithParameters(ivBack) {
        rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        setMargins(0, 0, DensityUtils.dpToPx(context, 10f), 0)
    }
    val ivFlip = AppCompatImageView(this.context).apply {
        val context = this.context
        if (context.isNightMode()) {
            setImageResource(DrawableRes.titleSecondaryIcon)
        } else {
            setImageDrawable(createTintedDrawable(DrawableRes.titleSecondaryIcon, Color.BLACK)) // tint for non-night mode
        }
        this.id = ViewIds.titleSecondaryIcon
    }
    this.addViewWithParameters(ivFlip) {
        // This constraint refers to ViewIds.titleEndIcon, so it relies on ivBack having been added
        // with that id above.
        rightToLeft = ViewIds.titleEndIcon
        setMargins(0, 0, DensityUtils.dpToPx(context, 10f), 0)
    }
}

/**
 * Adds only the titleEndIcon image in the same position as setupTitleButtons, with no listener and
 * no second icon.
 */
fun TitleLayoutView.addTitleIcon() {
    val ivBack = AppCompatImageView(this.context).apply {
        setImageResource(DrawableRes.titleEndIcon)
        this.id = ViewIds.titleEndIcon
    }
    this.addViewWithParameters(ivBack) {
        rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        setMargins(0, 0, DensityUtils.dpToPx(context, 10f), 0)
    }
}


/**
 * Sets the size, then turns on uniform auto-sizing from 1 px up to [size] converted from dp to px,
 * in 1 px steps. For example, size 16 at density 3 gives a 48 px maximum.
 */
fun TextView.setTextSizeAndMaxLines(size: Float, lines: Int = 1) {
    textSize = size
    maxLines = lines
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, DensityUtils.dpToPx(context, size), 1, TypedValue.COMPLEX_UNIT_PX)
}

/**
 * Auto-sizes from 1 sp up to [max] sp in 1 sp steps; the current text size itself is left
 * unchanged.
 */
fun TextView.setAutoSizeTextRange(max: Int, lines: Int = 1) {
    maxLines = lines
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, max, 1, TypedValue.COMPLEX_UNIT_SP)
}

/**
 * Enable background blur for the given [Window].
 *
 * On Android 12 (API 31) and above, adds [WindowManager.LayoutParams.FLAG_BLUR_BEHIND]
 * along with the dim flag and applies a blur radius of 30 pixels.
 */
fun Window?.enableWindowBlur() {
    // A null window is ignored, and below API 31 nothing changes.
    if (this == null) return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        addFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND or
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )
        // The changed attributes are assigned back to the window, because editing the returned
        // params alone does not apply the blur radius.
        val lp = attributes
        lp.blurBehindRadius = 30
        attributes = lp
    }
}

/**
 * Returns true when the context's configuration is in night (dark) mode.
 */
fun Context.isNightMode(): Boolean {
    // Only the night bits of uiMode are compared, so an undefined or not-night mode gives false.
    val mask = Configuration.UI_MODE_NIGHT_MASK
    val value = resources.configuration.uiMode and mask
    return value == Configuration.UI_MODE_NIGHT_YES
}

/**
 * This reads the fragment's resources, which requires the fragment to be attached to a context.
 */
fun Fragment.isFragmentInNightMode(): Boolean {
    val nightModeFlags = this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
}

/**
 * Joins title and subtitle with a newline and bolds only the subtitle, starting just after the
 * newline. For example, "Ab" and "Cde" give "Ab\nCde" with the span covering 3 to 6.
 */
fun Resources.buildBoldSubtitle(titleRes: Int, subtitleRes: Int = StringRes.defaultSubtitle): SpannableString {
    val primaryText = getString(titleRes)
    val secondaryText = getString(subtitleRes)
    val combinedText = "$primaryText\n$secondaryText"
    return SpannableString(combinedText).apply {
        setSpan(
            StyleSpan(Typeface.BOLD),
            primaryText.length + 1,
            primaryText.length + secondaryText.length + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
    }
}

/**
 * Set rounded corners for a view.
 * This method sets the outline provider for the view to clip it to an outline with the specified radius.
 *
 * @param radius the radius for the rounded corners in dp
 */
fun View.setRoundedCorners(radius: Float) {
    // The outline uses the measured size at the moment it is requested, and the radius is
    // converted from dp on each request.
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            view?.run {
                outline?.setRoundRect(
                    0, 0, measuredWidth, measuredHeight,
                    DensityUtils.dpToPxFloat(radius)
                )
            }
        }
    }
    // clipToOutline is what makes drawing follow the rounded outline, not just shadows.
    clipToOutline = true
}

/**
 * Set status bar style.
 * This method sets the status bar color and sets the status bar content to be dark or light.
 *
 * @param color the color of the status bar
 * @param isDarkContent whether the status bar content should be dark or light
 */
fun Window.setStatusBarStyle(color: Int, isDarkContent: Boolean) {
    // Windows without a display cutout, as reported by StatusBarUtils, are left unchanged.
    if (!StatusBarUtils.hasDisplayCutout(this)) return
    statusBarColor = color
    // On API 30 and up, the mask limits the change to the light-status-bar flag so other
    // appearance bits stay. Older versions toggle the same flag in systemUiVisibility.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        decorView.windowInsetsController?.setSystemBarsAppearance(
            if (isDarkContent) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        )
    } else {
        // OR and AND-NOT change only the light-status-bar bit and keep the other visibility flags.
        decorView.systemUiVisibility = if (isDarkContent) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}

/**
 * Reset status bar style to default.
 * This method makes the status bar transparent, lays the content out behind it
 * and makes the status bar content dark when [isDarkContent] is set.
 */
fun Window?.resetStatusBar(isDarkContent: Boolean) {
    if (this == null) return
    // Unlike setStatusBarStyle there is no cutout check here. systemUiVisibility is replaced
    // rather than merged, which clears any other flags set earlier.
    statusBarColor = Color.TRANSPARENT
    decorView.systemUiVisibility = if (isDarkContent) {
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    } else {
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
