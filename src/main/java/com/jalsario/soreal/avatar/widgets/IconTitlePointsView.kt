/*
 * Builds, entirely in code, a row with a full-size GradientStrokeView behind an icon at the start,
 * a bold title beside the icon and a points label at the end. Clicks reach this class only through
 * the stroke view; onClick forwards them to the listener stored by setOnClickListener, with this
 * layout as the source. Night mode picks the stroke background and text colors and tints the icon.
 * updateContent replaces the icon, title and points count after construction.
 */
package com.jalsario.soreal.avatar.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import com.SelneTix.tools.DensityUtils
import app.res.StringRes
import app.res.StyleableIds
import app.res.ViewIds
import app.ui.createTintedDrawable
import app.ui.isNightMode
class IconTitlePointsView(context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs), View.OnClickListener {
    val rightTextView: TextView
    val gradientStrokeView: GradientStrokeView
    val imageView: ImageView
    val titleView: TextView

    /**
     * Kept here instead of being passed to the superclass, so this layout is not made clickable
     * itself; clicks arrive only via the stroke view.
     */
    private var onClickListener: OnClickListener? = null
    init {


        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.IconTitlePointsView)
        val title = typedArray.getString(StyleableIds.IconTitlePointsView_appTitle)
        // -1 marks a missing icon attribute, in which case no image is set below.
        val icon = typedArray.getResourceId(StyleableIds.IconTitlePointsView_appIcon, -1)
        typedArray.recycle()

        val isNightMode = context.isNightMode()
        // Added first so it draws beneath every later child.
        gradientStrokeView = GradientStrokeView(context)
        gradientStrokeView.setNormalBackgroundColor(if (isNightMode) -14339777 else -788482)
        gradientStrokeView.setOnClickedListener(this)
        // The stroke view covers the whole layout.
        addView(gradientStrokeView, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // The icon is a 34dp square; leftMargin (15dp) also serves as the end margin of the right
        // text.
        val iconSize = DensityUtils.dpToPx(context, 34f)
        val leftMargin = DensityUtils.dpToPx(context, 15f)
        imageView = AppCompatImageView(context).apply {
            // The id must be set before the title is constrained to it.
            id = ViewIds.ImageView_icon
        }
        if (icon != -1) {
            if (isNightMode) {
                imageView.setImageDrawable(createTintedDrawable(icon, -1))
            } else {
                imageView.setImageResource(icon)
            }
        }
        addView(imageView, ConstraintLayout.LayoutParams(iconSize, iconSize).apply {
            startToStart = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
            setMargins(leftMargin, 0, 0, 0)
        })

        val color = if (isNightMode) -1 else -15329770
        titleView = AppCompatTextView(context).apply {
            setText(title)
            setTextSize(15f)
            setTypeface(null, Typeface.BOLD)
            setTextColor(color)
        }
        addView(titleView, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // The title starts at the icon's end, 9dp away, and is vertically centered.
            startToEnd = ViewIds.ImageView_icon
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
            setMargins(DensityUtils.dpToPx(context, 9f), 0, 0, 0)
        })

        rightTextView = AppCompatTextView(context).apply {
            setTextSize(17f)
            setTypeface(null, Typeface.BOLD)
            setTextColor(color)
        }
        addView(rightTextView, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
            setMargins(0, 0, leftMargin, 0)
        })
    }

    /**
     * A count above 1 picks the plural string; 0 and 1 both take the singular, so 3 gives the
     * plural and 0 the singular.
     */
    fun updateContent(icon: Int, title: Int, count: Int) {
        val rightTextId = if (count > 1) {
            StringRes.pointsPlural
        } else {
            StringRes.pointsSingular
        }
        rightTextView.text = context.getString(rightTextId, count)

        val context: Context = context!!
        // In night mode the icon is wrapped in a tinted drawable instead of set directly, matching
        // the init path.
        if (context.isNightMode()) {
            imageView.setImageDrawable(createTintedDrawable(icon, -1))
        } else {
            imageView.setImageResource(icon)
        }

        titleView.setText(title)


    }

    /**
     * A null source is ignored; otherwise the listener receives this layout, not the inner stroke
     * view.
     */
    override fun onClick(view: View?) {
        if (view == null)
            return
        onClickListener?.onClick(this)

    }

    /**
     * Passing null clears the stored listener, so later clicks are dropped.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        onClickListener = listener
    }
}
