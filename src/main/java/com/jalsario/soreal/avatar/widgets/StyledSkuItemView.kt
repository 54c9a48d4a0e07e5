/*
 * A purchasable item that inflates its layout into itself and makes the price, count label and
 * detail single-line, auto-shrinking text. The count comes from a styled attribute; bind later
 * rounds it up to a multiple of step and fills in the three labels, so it must run after count is
 * set. Clicks on the stroke background are forwarded with this view as the source. setTag shows a
 * colored badge or hides it.
 */
package com.jalsario.soreal.avatar.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import app.res.LayoutRes
import app.res.StringRes
import app.res.StyleableIds
import app.res.ViewIds
import app.ui3.drawable;
import app.ui.isNightMode;
import app.ui3.createGradientDrawable;

class StyledSkuItemView(context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    private val badgeView: TextView
    private val countLabelView: TextView
    private val detailView: TextView
    val priceView: TextView
    val backgroundView: GradientStrokeView
    var count: Int = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.StyledSkuItemView)
        count = typedArray.getInt(StyleableIds.StyledSkuItemView_count, 0)
        typedArray.recycle()

        val root = LayoutInflater.from(context)
                .inflate(LayoutRes.view_styled_sku_item, this, true)
        priceView = root.findViewById<TextView>(ViewIds.TextView_price).also { textView ->
            textView.setMaxLines(1)
            // Text shrinks from 15 down to 6 in steps of 1 so the price fits on one line; the
            // labels below use the same scheme with 17 and 14 as the largest sizes.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 6, 15, 1, 2)
        }
        badgeView = root.findViewById(ViewIds.TextView_tag)
        countLabelView = root.findViewById<TextView>(ViewIds.TextView_count).also { textView ->
            textView.setMaxLines(1)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 6, 17, 1, 2)
        }
        detailView = root.findViewById<TextView>(ViewIds.TextView_detail).also { textView ->
            textView.setMaxLines(1)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 6, 14, 1, 2)
        }
        backgroundView = root.findViewById(ViewIds.GradientStrokeView)

        backgroundView.setNormalBackgroundColor(if (context.isNightMode()) -14339777 else -788482)
        setClipChildren(false)
        setClipToPadding(false)
    }

    // Rounds count up to the nearest multiple of step.
    private fun roundCountUp(step: Int): Int {
        // Integer division truncates, so adding step - 1 first rounds up: count 7, step 5 gives 11
        // / 5 * 5 = 10, while count 10 stays 10. step must be nonzero or this throws
        // ArithmeticException.
        return (count + step - 1) / step * step
    }

    private fun dispatchClick(listener: OnClickListener, itemView: StyledSkuItemView, view: View?) {

        listener.onClick(itemView)
    }

    fun bind(context: Context, step: Int, largest: Boolean) {
        val countValue = roundCountUp(step)
        // largest selects a distinct label string for the same rounded count.
        countLabelView.setText(if (largest) context.getString(StringRes.countLabelLargest, countValue) else context.getString(StringRes.countLabel, countValue))
        // Exact because countValue is a multiple of step: 10 / 5 = 2.
        val pointTextValueString = countValue / step
        // A step of 1 uses the single-unit detail string.
        val detailTextString: String = if (step == 1) {
            context.getString(StringRes.detailSingle, pointTextValueString, step)
        } else {
            context.getString(StringRes.detailMultiple, pointTextValueString, step)
        }
        // The price text uses the raw count, not the rounded value.
        val priceValue = count
        priceView.setText(
                context.getString(
                        if (priceValue > 1) {
                            StringRes.pointsPlural
                        } else {
                            StringRes.pointsSingular
                        }, priceValue))
        detailView.setText(detailTextString)


    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // A null listener leaves any earlier background listener in place.
        listener?.let { l ->
            backgroundView.setOnClickedListener { view -> dispatchClick(l, this, view) }
        }
    }

    fun setTag(textId: Int) {
        // Tag id 0 hides the badge without freeing its space.
        if (textId == 0) {
            badgeView.setVisibility(INVISIBLE)
            return
        } else {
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
}
