/*
 * A quantity picker with a label pinned to the start, and a minus button, the number and a plus
 * button chained right to left at the end of a ConstraintLayout. Clicks on either button go to
 * onClick, which steps amount. The amount setter keeps the value within 1..4, refreshes the number
 * text, re-runs updateButtonAvailable and then calls the listener registered through
 * setNumberChangeListener. Button enabled states are derived from amount, so the button at a
 * reached bound is disabled: at 4 plus is off and minus is on.
 */
package com.jalsario.soreal.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.SelneTix.tools.DensityUtils
import app.ui3.createGradientDrawable
import res.R
import app.ui.createResourceStateDrawable
import app.ui.createTintedStateDrawable
import app.ui.isNightMode
class AmountCountView(
        context: Context,
        attrs: AttributeSet
) : ConstraintLayout(context, attrs), View.OnClickListener {

    /**
     * Horizontal margin in pixels, used as the plus button's right margin and the label's left
     * margin.
     */
    private val spacing = DensityUtils.dpToPx(context, 15f)
    /**
     * Ids are generated at construction so onClick can tell the two buttons apart and the number
     * and minus views can anchor to them with endToStart.
     */
    private val plusId:Int = ViewCompat.generateViewId()
    private val minusId:Int = ViewCompat.generateViewId()
    private val maxAmount = 4
    private val minAmount = 1
    private val plusButton : ImageView
    private val minusButton : ImageView
    private val amountText: TextView

    /**
     * Out-of-range values are dropped silently, with no text update and no listener call. An
     * in-range value, even one equal to the current amount, updates the text and buttons and
     * notifies the listener. The initial 1 is stored directly, without running this setter.
     */
    var amount = 1
        set(value) {
            if (value>maxAmount) return
            if (value<minAmount) return

                field = value
                amountText.text = value.toString()
                updateButtonAvailable()
            numberChangeListener?.invoke(field)
        }

    private var numberChangeListener: ((Int)->Unit)? = null

    init {
        // Night mode picks the icon tint, the text colors and the background fill below.
        val isNightMode = context.isNightMode()
        val tintColor = if(isNightMode) 0x66FFFFFF else 0x66000000
        val buttonHeight = DensityUtils.dpToPx(context, 50f)
        val buttonWidth = DensityUtils.dpToPx(context, 20f)
        val textColor = if (isNightMode) { Color.WHITE }else {Color.BLACK }
        plusButton = AppCompatImageView(context).apply {
            id = plusId
            layoutParams = ConstraintLayout.LayoutParams(
                    buttonWidth,buttonHeight
            ).apply {
                // The plus button anchors the chain: it is pinned to the parent end and centred
                // vertically, and the number and the minus button hang off its start side.
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                setMargins(0,0,spacing,0)
            }
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageDrawable(
                if (isNightMode)
                    createTintedStateDrawable(R.drawable.amount_plus,tintColor , Color.WHITE)
                else
                    createResourceStateDrawable(context,R.drawable.amount_plus,tintColor))
            setOnClickListener(this@AmountCountView)
            addView(this)
        }

        // The number view is 49dp wide and sits directly to the start of the plus button.
        val amountId = ViewCompat.generateViewId()
        amountText = AppCompatTextView(context).apply {
            id = amountId
            textSize = 15f
            text = amount.toString()
            setTextColor(textColor)
            layoutParams = ConstraintLayout.LayoutParams(DensityUtils.dpToPx(context, 49f), buttonHeight).apply {
                endToStart = plusId
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
            gravity = android.view.Gravity.CENTER
            addView(this)
        }


        // Minus attaches to the start of the number, so the three controls move together if the
        // plus button's margin changes.
        minusButton = AppCompatImageView(context).apply {
            id = minusId
            layoutParams = ConstraintLayout.LayoutParams(buttonWidth,buttonHeight).apply {
                endToStart = amountId
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageDrawable(
                if (isNightMode)
                    createTintedStateDrawable(R.drawable.amount_minus,tintColor , Color.WHITE)
                else
                    createResourceStateDrawable(context,R.drawable.amount_minus,tintColor))
            addView(this)
            setOnClickListener(this@AmountCountView)
        }

        // The label is not kept in a field and is anchored only to the parent start, so it does
        // not depend on the button chain.
        AppCompatTextView(context).apply {
            text = context.getString(R.string.number)
            setTextColor(textColor)
            gravity = android.view.Gravity.CENTER
            layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,buttonHeight)
                    .apply {
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        setMargins(spacing,0,0,0)
                    }
            textSize = 15f
            addView(this)
        }
        background = createGradientDrawable {
            cornerRadius = 15.0f
            cornerFlags = 15
            colors = intArrayOf(if (isNightMode) { Color.BLACK }else { Color.WHITE })
        }
        // Sets the enabled states for the starting amount of 1: minus off, plus on.
        updateButtonAvailable()
    }

    /**
     * Branch order matters here, because the range branch also covers both bounds, so the bound
     * cases must be tested first. A value outside 1..4 throws, but the setter rejects such values
     * before this runs.
     */
    private fun updateButtonAvailable() {
        when (amount) {
            minAmount-> {
                minusButton.isEnabled = false
                plusButton.isEnabled = true
            }

            maxAmount-> {
                minusButton.isEnabled = true
                plusButton.isEnabled = false
            }

            in (minAmount ..maxAmount) -> {
                minusButton.isEnabled = true
                plusButton.isEnabled = true
            }

            else->throw IllegalStateException("amount=$amount is not in [$minAmount,$maxAmount]")
        }
    }

    /**
     * Each step goes through the amount setter, which already refreshes the text, the button
     * states and the listener; the lines after the step set the same text and states again. A
     * click at a bound changes nothing except re-disabling that bound's button. Clicks from any
     * other id fall through.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            plusId-> {
                if (amount < maxAmount) {
                    amount++
                    if (!minusButton.isEnabled) {
                        minusButton.isEnabled = true
                    }
                    amountText.text = amount.toString()
                }

                if (amount == maxAmount) {
                    plusButton.isEnabled = false
                }
            }
            minusId->{
                if (amount > minAmount) {
                    amount--
                    if (!plusButton.isEnabled) {
                        plusButton.isEnabled = true
                    }
                    amountText.text = amount.toString()
                }

                if (amount == minAmount) {
                    minusButton.isEnabled = false
                }
            }

        }
    }

    /**
     * Replaces any earlier listener; the listener receives the new amount after each accepted
     * assignment.
     */
    fun setNumberChangeListener(listener:(Int)->Unit) {
        numberChangeListener = listener
    }
}
