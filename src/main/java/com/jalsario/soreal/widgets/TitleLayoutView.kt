/*
 * Builds a 44dp-high title bar entirely in code from styled attributes. It always has a left icon,
 * and adds a close icon, left text, right text, right image, a centered title and a bottom divider
 * as the attributes ask. Children are added through addViewWithParameters, which centers them
 * vertically and sends their clicks to the one listener stored by setOnClickListener. Colors and
 * icons switch to white in night mode. After layout, a posted step narrows the left text so it
 * stays clear of the title.
 */
package com.jalsario.soreal.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import app.res.ColorIds
import app.res.DrawableRes
import app.res.StyleableIds
import app.res.ViewIds
import app.ui.createTintedDrawable
import app.ui.isNightMode

class TitleLayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var clickListener: View.OnClickListener? = null
    /**
     * Read once, during construction; the colors and tints chosen there don't follow a later
     * change of mode.
     */
    private val isDarkMode: Boolean by lazy { context.isNightMode() }
    /**
     * Pixel spacing unit; the margins and paddings below use one or three of it.
     */
    private val padding = DensityUtils.dpToPx(context, 5f)

    lateinit var leftImageView: AppCompatImageView
    /**
     * These optional children stay null unless their attribute is set: left text, close icon
     * (showLeftClose), right text, and right image (non-zero resource).
     */
    var leftTextView: AppCompatTextView? = null
    var leftCloseImageView: AppCompatImageView? = null
    var rightTextView: AppCompatTextView? = null
    var rightImageView: AppCompatImageView? = null
    lateinit var centerTextview: AppCompatTextView

    init {
        layoutParams = DensityUtils.dpToPx(context, 44f).let { LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, it) }
        // Absent attributes default to: left icon shown, close icon, divider and bold title off,
        // texts null, right image 0.
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.titleLayoutView)
        val showLeftImage = typedArray.getBoolean(StyleableIds.titleLayoutViewShowLeftImage, true)
        val showLeftClose = typedArray.getBoolean(StyleableIds.titleLayoutViewShowLeftClose, false)
        val leftText = typedArray.getString(StyleableIds.titleLayoutViewLeftText)
        val centerText = typedArray.getString(StyleableIds.titleLayoutViewCenterText)
        val rightText = typedArray.getString(StyleableIds.titleLayoutViewRightText)
        val rightImageRes = typedArray.getResourceId(StyleableIds.titleLayoutViewRightImage, 0)
        val showDivider = typedArray.getBoolean(StyleableIds.titleLayoutViewShowDivider, false)
        val boldCenterText = typedArray.getBoolean(StyleableIds.titleLayoutViewCenterBold, false)
        typedArray.recycle()
        // a title bar that its layout names keeps that id: its screen looks it up by it
        if (id == View.NO_ID) id = ViewIds.titleLayout
        leftImageView = AppCompatImageView(context).apply {
            id = ViewIds.titleLeftImage
            setPadding(padding, 0, padding, 0)
            if (isDarkMode) {
                setImageDrawable(createTintedDrawable(DrawableRes.titleLeftIcon, Color.WHITE))
            } else {
                setImageResource(DrawableRes.titleLeftIcon)
            }
        }
        addViewWithParameters(leftImageView) {
            startToStart = LayoutParams.PARENT_ID
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the close icon constrained to its
        // end doesn't move when the icon is hidden.
        leftImageView.visibility = if (showLeftImage) View.VISIBLE else View.INVISIBLE
        if (showLeftClose) {
            leftCloseImageView = AppCompatImageView(context).apply {
                id = ViewIds.titleLeftClose
                if (isDarkMode) {
                    setImageDrawable(createTintedDrawable(DrawableRes.titleCloseIcon, Color.WHITE))
                } else {
                    setImageResource(DrawableRes.titleCloseIcon)
                }
            }
            addViewWithParameters(leftCloseImageView!!) {
                startToEnd = ViewIds.titleLeftImage
            }
        }
        if (leftText != null) {
            leftTextView = AppCompatTextView(context).apply {
                id = ViewIds.titleLeftText
                maxLines = 1
                text = leftText
            }
            addViewWithParameters(leftTextView!!) {
                startToStart = LayoutParams.PARENT_ID
                setMargins(padding * 3, 0, 0, 0)
            }
            leftTextView?.textSize = 14f
            leftTextView?.setTextColor(if (isDarkMode) Color.WHITE else Color.BLACK)
            leftTextView?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }

        if (rightText != null) {
            rightTextView = AppCompatTextView(context).apply {
                id = ViewIds.titleRightText
                maxLines = 1
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    this,
                    5,
                    14,
                    1,
                    TypedValue.COMPLEX_UNIT_SP
                )
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                setTextColor(if (isDarkMode) Color.WHITE else Color.BLACK)
            }
            // MATCH_CONSTRAINT fills the space from the title's end to the parent's end, and
            // 5–14sp auto-sizing shrinks long text to fit it. The title is added later; its id is
            // resolved at layout time.
            addViewWithParameters(rightTextView!!, LayoutParams.MATCH_CONSTRAINT) {
                endToEnd = LayoutParams.PARENT_ID
                startToEnd = ViewIds.titleCenterText
                setMargins(padding, 0, padding * 3, 0)
            }
            rightTextView?.text = rightText
        }
        if (rightImageRes != 0) {
            rightImageView = AppCompatImageView(context).apply {
                id = ViewIds.titleRightImage
                setPadding(padding * 3, 0, padding * 3, 0)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setImageResource(rightImageRes)
            }
            addViewWithParameters(rightImageView!!) {
                endToEnd = LayoutParams.PARENT_ID
            }
        }
        centerTextview = AppCompatTextView(context).apply {
            id = ViewIds.titleCenterText
            gravity = Gravity.CENTER
            maxLines = 1
            if (boldCenterText) {
                setTypeface(null, Typeface.BOLD)
            }
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
            setTextColor(if (isDarkMode) Color.WHITE else 0xff2e2e2e.toInt())
        }
        addViewWithParameters(centerTextview, LayoutParams.WRAP_CONTENT) {
            // Caps the title at the screen width less 80dp per side: a 1080px screen at density 3
            // gives 1080 − 2×240 = 600px. It is set on the view, not on the params.
            centerTextview.maxWidth = ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(context, 80f) * 2
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
        }
        // The title shrinks in 1sp steps from 18sp to 8sp when its text doesn't fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            centerTextview,
            8,
            18,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
        centerTextview.text = centerText
        if (showDivider) {
            // A 0.5dp full-width line pinned to the bottom; it is added with addView directly, so
            // it gets no click forwarding and no vertical centering.
            View(context).apply {
                setBackgroundColor(ContextCompat.getColor(context, ColorIds.divider))
                val lp = DensityUtils.dpToPx(context, 0.5f).let { LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, it) }
                lp.startToStart = LayoutParams.PARENT_ID
                lp.bottomToBottom = LayoutParams.PARENT_ID
                lp.endToEnd = LayoutParams.PARENT_ID
                layoutParams = lp
            }.let {
                addView(it)
            }
        }
        // Post调整中心文字与左侧文字的显示框
        centerTextview.post {
            // Once the title is measured, the left text may take at most half the space beside the
            // title, less its start margin. E.g. a 1080px screen with a 400px title gives (1080 −
            // 400) shr 1 = 340; less a 45px margin that is 295, so a wider left text is set to
            // 295px.
            val screenWidth = ScreenUtils.getScreenWidth()
            val centerMax = (screenWidth - centerTextview.measuredWidth) shr 1
            val mp = leftTextView?.layoutParams
            if (mp is LayoutParams) {
                (centerMax - mp.marginStart).also {
                    if (leftTextView!!.measuredWidth > it) {
                        mp.width = it
                        leftTextView?.requestLayout()
                    }
                }
            }
        }
    }

    // Adds a child centered vertically in the bar; params adds the remaining constraints.
    fun addViewWithParameters(
        view: View,
        width: Int = LayoutParams.WRAP_CONTENT,
        height: Int = LayoutParams.WRAP_CONTENT,
        params: LayoutParams.() -> Unit
    ) {
        // Every child added here reports its clicks to this bar's onClick.
        view.setOnClickListener(this)
        val lp = LayoutParams(width, height)
        // Vertical centering comes first so the lambda can override it.
        lp.topToTop = LayoutParams.PARENT_ID
        lp.bottomToBottom = LayoutParams.PARENT_ID
        lp.params()
        view.layoutParams = lp
        addView(view)
    }

    // Clicks on the child views are forwarded to the listener set on this title bar.
    override fun onClick(v: View?) {
        // v is the tapped child, so the listener can tell children apart by id.
        clickListener?.onClick(v)
    }

    /**
     * Stores the listener without calling super, so the bar itself isn't made clickable and only
     * taps on its children arrive.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        clickListener = l
    }

}
