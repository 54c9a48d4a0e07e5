/*
 * A horizontal row showing an icon, a count text and, in point mode, a badge. The mode comes from
 * the mode XML attribute or from enablePointMode. It decides both the count text format in
 * updateCount and whether a click opens GarreTecFragment. updateCount also stores the order cost
 * and the current limit that isWithinLimit compares. observeLifecycle hands this view and a
 * lifecycle owner to the fetcher from GarreTecFetcherProvider.
 */
package com.jalsario.soreal.widgets

import app.garretec.GarreTecFetcherProvider
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.LifecycleOwner
import app.avatar.GarreTecFragment
import com.SelneTix.tools.DensityUtils
import com.jalsario.soreal.startFragment
import res.R
import app.ui2.getPluralString
import app.ui.EnableViewRunnable
import app.ui.createRoundedSolidDrawable

class GarreTecCountShowView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
        ) : LinearLayout(context, attrs), View.OnClickListener {

    private val countText:TextView
    /**
     * 0 is the default mode; only Mode.POINT gets special handling.
     */
    private var mode: Int = 0
    private var currentLimit = 0

    var orderCost = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.GarreTecCountShowView).apply {
            mode = getInt(R.styleable.GarreTecCountShowView_mode, 0)
        }.recycle()

        // The icon and the text share a 30dp row height and are centred vertically.
        val height = DensityUtils.dpToPx(context, 30f)
        this.orientation = HORIZONTAL

        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,height).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setMargins(DensityUtils.dpToPx(context, 4f),0,0,0)
        }.let {
            val iconView = AppCompatImageView(context)
            iconView.layoutParams = it
            iconView.setImageResource(R.drawable.ic_4_point)
            addView(iconView)
        }


        countText = AppCompatTextView(context)
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,height).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setMargins(DensityUtils.dpToPx(context, 6f),0,0,0)
        }.let {
            countText.layoutParams = it
            countText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            countText.setTextColor(Color.WHITE)
            countText.maxLines = 1
            // The text shrinks from 12sp down to 8sp in 1sp steps so it fits on its single line.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(countText,8,12,1,TypedValue.COMPLEX_UNIT_SP)
            addView(countText)
        }

        // The badge is added after the text, so it ends up at the end of the row.
        addBadge(context)

        background = createRoundedSolidDrawable()
        setOnClickListener(this)
    }

    private fun addBadge(context: Context) {
        // Does nothing outside point mode; in point mode each call appends another badge view.
        if (mode == Mode.POINT) {
            AppCompatImageView(context).apply {
                val margin = DensityUtils.dpToPx(context, 4f)
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    setMargins(margin,0,margin,0)
                }

                setImageResource(R.drawable.ic_point_badge)
                addView(this)
            }
        }
    }

    fun observeLifecycle(lifecycle: LifecycleOwner) {
        GarreTecFetcherProvider.getGarreTecFetcher().bind(this,lifecycle)
    }

    /**
     * A zero order cost always gives false. Otherwise the result is true when the cost fits the
     * limit: a cost of 3 with a limit of 5 is true, and a cost of 6 is false.
     */
    fun isWithinLimit() :Boolean {
        if (orderCost !=0) {
            return orderCost<=currentLimit
        }
        return false
    }

    /**
     * Point mode shows just the number. Other modes show the credit count, followed by a points
     * count when order is non-zero. Each count uses singular or plural wording from
     * getPluralString.
     */
    fun updateCount(current: Int, order: Int) {
        orderCost = order
        currentLimit = current
        countText.text = if (mode == Mode.POINT) {
            "$current"
        }else if (order == 0) {
            getPluralString(context, R.string.credit, R.string.credits, current)
        }else {
            "${getPluralString(context, R.string.credit, R.string.credits, current)} ${getPluralString(context, R.string.point, R.string.points, order)}"
        }
    }

    /**
     * Switches the mode, adds the badge and requests a layout. The count text keeps its old format
     * until the next updateCount.
     */
    fun enablePointMode() {
        mode = Mode.POINT
        addBadge(context)
        this.requestLayout()
    }

    /**
     * Only point mode reacts. The clicked view is disabled and the fragment is started, then
     * EnableViewRunnable is posted with that view to run 1000 ms later.
     */
    override fun onClick(view: View?) {
        when (mode) {
            Mode.POINT-> {
                view?.let {
                    it.isEnabled = false
                    startFragment(context, GarreTecFragment::class.java)
                    it.postDelayed(EnableViewRunnable(it),1000)
                }
            }
        }
    }

    object Mode {
        const val POINT = 1
    }
}
