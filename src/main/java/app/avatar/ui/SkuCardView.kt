/*
 * Builds a fixed-height product card: a stroked background view fills the card, a price
 * description sits at the end edge and a title takes the remaining width before it. `setPrice`
 * stores the sku, sets the title and picks the description text by the price's subtype; a full
 * price also adds a badge straddling the card's top edge. `setChosen` passes the chosen state to
 * the background and recolours the badge, if there is one, from a lazily built drawable cache
 * keyed by colour. Clicks are routed through the background view rather than the card itself.
 */
package app.avatar.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.ColorIds
import app.res.StringRes
import app.res.ViewIds
import app.sku.Sku
import app.ui.isNightMode
import app.ui.setTextSizeAndMaxLines
import app.ui3.createGradientDrawable
import com.SelneTix.tools.DensityUtils
import com.jalsario.soreal.avatar.SkuPrice
import com.jalsario.soreal.avatar.widgets.GradientStrokeView

class SkuCardView(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    val titleView: TextView
    val descView: TextView
    private val highlightColor = -910824
    /**
     * Read once at construction, so `setChosen` uses the night-mode state the card was created in.
     */
    private val darkMode = context.isNightMode()
    private var badgeView: TextView? = null
    private var drawableCache: SparseArray<Drawable>? = null
    val backgroundView: GradientStrokeView
    private var currentPrice: Sku? = null

    /**
     * Returns the sku last passed to `setPrice`, or null before the first call.
     */
    fun getPrice(): Sku? = currentPrice

    init {
        // Turned off so a badge laid out above the card's top edge is still drawn.
        clipChildren = false
        clipToPadding = false

        val padding = DensityUtils.dpToPx(context, 15f)
        val backHeight = DensityUtils.dpToPx(context, 74f)
        // The card is full width with a fixed height.
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, backHeight)
        backgroundView =
            GradientStrokeView(context)
        backgroundView.setNormalBackgroundColor(if (context.isNightMode()) -14339777 else -788482)
        addView(backgroundView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, backHeight))
        descView = AppCompatTextView(context).apply {
            // The title's `endToStart` constraint refers to this id, so it must be set before the
            // title is added.
            id = ViewIds.descText
            setTypeface(null, Typeface.BOLD)
            setTextSizeAndMaxLines(17f, 2)
            setTextColor(context.getColor(ColorIds.cardText))
            gravity = Gravity.END
            // With at most two lines and end gravity, long price text wraps inside this width
            // instead of crowding the title.
            maxWidth = DensityUtils.dpToPx(context, 142f)
        }
        addView(
            descView,
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 0, padding, 0)
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        )
        titleView = AppCompatTextView(context).apply {
            setTypeface(null, Typeface.BOLD)
            gravity = Gravity.START
            setTextSizeAndMaxLines(17f, 3)
            setTextColor(context.getColor(ColorIds.cardText))
        }
        addView(
            titleView,
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                // `MATCH_CONSTRAINT` width plus this constraint makes the title fill the space
                // between the start padding and the description.
                endToStart = descView.id
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                setMargins(padding, 0, padding, 0)
            }
        )
    }

    private fun addBadgeView() {
        val size = DensityUtils.dpToPx(context, 20f)
        badgeView = AppCompatTextView(context).apply {
            text = context.getString(StringRes.badge)
            setTypeface(null, Typeface.BOLD)
            gravity = Gravity.CENTER
            val padding = DensityUtils.dpToPx(context, 6f)
            setPadding(padding, 0, padding, 0)
            setTextSizeAndMaxLines(11f, 1)
            setTextColor(Color.WHITE)
            // Keep the badge inside the rounded corners of the card once it is measured.
            this@SkuCardView.post {
                // `shl 1` doubles the corner radius, one per side: a 300 px card with a 12 px
                // radius gives a 276 px limit.
                maxWidth = this@SkuCardView.measuredWidth - (backgroundView.radius.toInt() shl 1)
            }
        }
        addView(
            badgeView,
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, size).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // Top and bottom both tied to the parent's top centre the 20 dp badge on that
                // edge, half of it above the card.
                bottomToTop = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                setMargins(0, 0, size, 0)
            }
        )
    }

    /**
     * Colours `first` and strikes through `second`, skipping the separator. For "Free", " " and "5
     * points", the colour covers 0 to 4 and the strike covers 5 to 13.
     */
    private fun buildSpannedText(first: String, second: String, separator: String): SpannableString {
        val text = SpannableString(first + separator + second)
        val offset = separator.length
        text.setSpan(
            ForegroundColorSpan(highlightColor),
            0,
            first.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        text.setSpan(
            StrikethroughSpan(),
            first.length + offset,
            first.length + second.length + offset,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return text
    }

    fun setChosen(chosen: Boolean) {
        backgroundView.setChosen(chosen)
        // Without a badge only the background's state changes.
        badgeView?.let {
            val color = if (chosen) {
                -619787
            } else {
                if (darkMode) -214748365 else -2500135
            }
            // Created on first use and reused after that, so each colour's drawable is built only
            // once.
            val cache = drawableCache ?: SparseArray<Drawable>(3).apply {
                drawableCache = this
            }
            var drawable = cache.get(color)
            if (drawable == null) {
                drawable = createGradientDrawable { colors = intArrayOf(color); cornerRadius = 3f; cornerFlags = 15 }
                cache.put(color, drawable)
            }
            it.background = drawable
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // Clicks reach the listener through the background view, with this card passed as the
        // clicked view. A null listener makes clicks do nothing.
        backgroundView.setOnClickedListener { l?.onClick(this) }
    }

    fun setPrice(sku: Sku) {
        currentPrice = sku
        titleView.text = sku.title
        val price = sku.price
        // A price of any other kind leaves the description's earlier text in place.
        when {
            price is SkuPrice.FullPrice -> {
                val free = context.getString(StringRes.free)
                val points = context.getString(
                    if (sku.price.amount > 1) StringRes.pointsPlural else StringRes.pointsSingular,
                    sku.price.amount
                )
                descView.text = buildSpannedText(free, points, " ")
                // Move the struck-through points to their own line when the text wraps.
                descView.post {
                    // `lineCount` is known only after layout, hence the `post`. If the
                    // single-space text wrapped, a newline gives the struck points a line of their
                    // own.
                    if (descView.lineCount == 2) {
                        descView.text = buildSpannedText(free, points, "\n")
                    }
                }
                // Only the full-price case adds a badge, so `setChosen` recolours nothing for
                // other prices.
                addBadgeView()
            }

            price is SkuPrice.FreePrice -> {
                val free = context.getString(StringRes.free)
                descView.text = SpannableString(free).apply {
                    setSpan(
                        ForegroundColorSpan(highlightColor),
                        0,
                        free.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }

            price is SkuPrice.SalePrice -> {
                // A sale price shows the points text plain, with no highlight or strike.
                descView.text = context.getString(
                    if (sku.price.amount > 1) StringRes.pointsPlural else StringRes.pointsSingular,
                    sku.price.amount
                )
            }
        }
    }
}
