/*
 * A point item that inflates its layout into itself and looks up the price, badge, count and
 * stroke background views. An optional background color attribute is applied to the stroke view.
 * The count text is written once in init from the count attribute. Click listeners attach to the
 * stroke view and are forwarded only while the price is visible. setTag shows a colored badge or
 * hides it.
 */
package com.jalsario.soreal.avatar.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalsario.soreal.widgets.ColorStrikeThroughView
import app.res.LayoutRes
import app.res.StringRes
import app.res.StyleableIds
import app.res.ViewIds
import app.ui3.drawable;
import app.ui3.createGradientDrawable;

class StyledPointItemView(context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    private val badgeView: TextView
    private val countView: TextView
    val priceView: ColorStrikeThroughView
    val backgroundView: GradientStrokeView
    /**
     * Setting count only stores the value; the count text is built from it in init.
     */
    var count: Int = 0
        get() = field
        set(countValue) {
            field = countValue

        }

    init {

        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.StyledPointItemView)
        // -1 means no override, so a color attribute equal to -1 is treated as absent.
        val backgroundColor = typedArray.getColor(StyleableIds.StyledPointItemView_backgroundColor, -1)
        count = typedArray.getInt(StyleableIds.StyledPointItemView_count, 0)
        typedArray.recycle()

        val root = LayoutInflater.from(context)
                .inflate(LayoutRes.view_styled_point_item, this, true)
        priceView = root.findViewById(ViewIds.TextView_price)
        badgeView = root.findViewById(ViewIds.TextView_tag)
        countView = root.findViewById(ViewIds.TextView_count)
        backgroundView = root.findViewById(ViewIds.GradientStrokeView)
        if (backgroundColor != -1) {
            backgroundView.setNormalBackgroundColor(backgroundColor)
        }

        // Children may draw outside their own and this layout's bounds.
        setClipChildren(false)
        setClipToPadding(false)



        // Same rule as elsewhere: above 1 is plural, 0 or 1 singular.
        val value = count
        countView.text = context.getString(
                if (value > 1) {
                    StringRes.pointsPlural
                } else {
                    StringRes.pointsSingular
                }, value)
    }

    /**
     * With the price hidden, a click deselects the background instead of reaching the listener.
     */
    private fun onBackgroundClicked(itemView: StyledPointItemView, listener: OnClickListener, view: View?) {

        if (itemView.priceView.visibility == View.VISIBLE) {
            listener.onClick(itemView)
        } else {
            itemView.backgroundView.setChosen(false)
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // A null listener leaves any earlier background listener in place.
        listener?.let { l ->
            backgroundView.setOnClickedListener { onBackgroundClicked(this, l, it) }
        }
    }

    fun setTag(textId: Int) {
        if (textId == 0) {
            // INVISIBLE keeps the badge's space in the layout, so the rest does not shift.
            badgeView.setVisibility(INVISIBLE)
            return
        }
        badgeView.setVisibility(VISIBLE)
        badgeView.setText(textId)

        badgeView.setBackground(createGradientDrawable {
            // The highlight tag gets one color and every other tag id the other.
            colors = intArrayOf(
                    if (textId == StringRes.highlightTag) {
                        -619787
                    } else {
                        -910824
                    })
            cornerRadius = 2f
            cornerFlags = 15
        })
    }
}
