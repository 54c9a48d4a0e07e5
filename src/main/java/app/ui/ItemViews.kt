/*
 * Builds item views in code, without XML, as ConstraintLayouts whose stacked children are
 * positioned purely by constraints. Sizes are given in dp and converted to pixels once per call.
 * Each factory wraps its layout in a view holder together with the click callback. Children added
 * later draw over earlier ones, so the order of the addView calls decides which image overlays
 * which.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.res.DrawableIds
import app.res.DrawableRes
import app.res.StringRes
import app.res.ViewIds
import app.ui3.createGradientDrawable
import com.SelneTix.tools.DensityUtils

/**
 * Factory for creating an item view with an icon above a title, covered by an overlay image.
 */
fun createTitledItem(
    context: Context,
    imgSize: Float,
    imgHeight: Float,
    padding: Float,
    onClick: (Int) -> Unit
): ItemViewHolder {
    // Sizes arrive in dp and are converted here, so the caller's values stay density-independent.
    val imgSizePx = DensityUtils.dpToPx(context, imgSize)
    val padPx = DensityUtils.dpToPx(context, padding)
    val heightPx = DensityUtils.dpToPx(context, imgHeight)
    val nightMode = context.isNightMode()

    val layout = ConstraintLayout(context).apply {
        // The container is the image width plus padding on both sides (shl 1 doubles padPx); for
        // example, a 100px image with 10px padding gives 120px. clipChildren = false lets children
        // draw past these bounds.
        layoutParams = ViewGroup.LayoutParams(imgSizePx + (padPx shl 1), heightPx)
        clipChildren = false
    }

    val imageView = AppCompatImageView(context).apply {
        id = ViewIds.primaryIconId
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topToTop = ConstraintSet.PARENT_ID
            startToStart = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            // The icon and the title form a packed vertical chain: icon bottomToTop title and
            // title topToBottom icon. The pair therefore sits together, centred vertically in the
            // parent, rather than spreading to the edges.
            verticalChainStyle = ConstraintSet.CHAIN_PACKED
            bottomToTop = ViewIds.titleId
        }
        // In night mode the icon is shown as drawn. In day mode a copy tinted black is used, so it
        // stays visible on a light background.
        if (nightMode) {
            setImageResource(DrawableIds.primaryIcon)
        } else {
            setImageDrawable(createTintedDrawable(
                DrawableIds.primaryIcon, Color.BLACK
            ))
        }
    }
    layout.addView(imageView)

    val titleView = AppCompatTextView(context).apply {
        id = ViewIds.titleId
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topToBottom = ViewIds.primaryIconId
            startToStart = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
        }
        gravity = Gravity.CENTER
        setTextColor(if (nightMode) Color.WHITE else Color.BLACK)
        setText(StringRes.label)
        // The title auto-sizes uniformly between 4 and 8 in steps of 1. Unit 2 is
        // TypedValue.COMPLEX_UNIT_SP, so the sizes are in sp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 4, 8, 1, 2)
    }
    layout.addView(titleView)

    // This view is added last, so it covers both the icon and the title. It is centred on all four
    // sides at the image width plus one padding, which is narrower than the container.
    val bgView = AppCompatImageView(context).apply {
        id = ViewIds.secondaryIconId
        layoutParams = ConstraintLayout.LayoutParams(
            imgSizePx + padPx, heightPx
        ).apply {
            topToTop = ConstraintSet.PARENT_ID
            startToStart = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
        }
    }
    layout.addView(bgView)

    // ItemViewHolder receives only the root layout. Its children can be found again through the
    // ViewIds set above.
    return ItemViewHolder(layout, onClick)
}

/**
 * Factory for creating an item view with an image, an arrow badge and an overlay image.
 */
fun createPlainItem(
    context: Context,
    imgSize: Float,
    imgHeight: Float,
    padding: Float,
    onClick: (Int) -> Unit
): ItemViewHolder {
    // Uses the same dp-to-px conversion and container sizing as createTitledItem, but the images
    // here are exactly imgSizePx wide.
    val imgSizePx = DensityUtils.dpToPx(context, imgSize)
    val padPx = DensityUtils.dpToPx(context, padding)
    val heightPx = DensityUtils.dpToPx(context, imgHeight)

    val layout = ConstraintLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(imgSizePx + (padPx shl 1), heightPx)
        clipChildren = false
    }

    // The background image fills the image area, centred in the wider container.
    val bgView = AppCompatImageView(context).apply {
        id = ViewIds.primaryIconId
        layoutParams = ConstraintLayout.LayoutParams(
            imgSizePx, heightPx
        ).apply {
            topToTop = ConstraintSet.PARENT_ID
            startToStart = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
        }
    }
    layout.addView(bgView)

    // This 2dp value is used as the arrow's end margin, keeping the badge just inside the right
    // edge.
    val dpSize = DensityUtils.dpToPx(context, 2f)
    val arrowView = AppCompatImageView(context).apply {
        id = ViewIds.arrowId
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topToTop = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            // Only the end margin is set. The arrow is pinned to the top-end corner and, having no
            // bottom or start constraint, stays at its natural size there.
            setMargins(0, 0, dpSize, 0)
        }
        setImageResource(DrawableRes.arrow)
    }
    layout.addView(arrowView)

    // The foreground has the same size and constraints as the background. Because it is added
    // after the arrow, it draws over both images.
    val fgView = AppCompatImageView(context).apply {
        id = ViewIds.secondaryIconId
        layoutParams = ConstraintLayout.LayoutParams(
            imgSizePx, heightPx
        ).apply {
            topToTop = ConstraintSet.PARENT_ID
            startToStart = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
        }
    }
    layout.addView(fgView)

    return ItemViewHolder(layout, onClick)
}

/**
 * Factory for creating a row item view with a rounded background and an icon above a label.
 */
fun createRowItem(
    context: Context,
    nightMode: Boolean,
    itemWidth: Int,
    onClick: ((Int) -> Unit)?
): ImageTextViewHolder {
    // Builds one cell of the horizontal bar at a fixed height of 75dp and the width the adapter
    // passes in.
    val layout = ConstraintLayout(context)
    val heightPx = DensityUtils.dpToPx(context, 75f)
    val bgMarginPx = DensityUtils.dpToPx(context, 5f)

    // RecyclerView.LayoutParams are used because this view becomes a RecyclerView child, so the
    // adapter's width is applied as given.
    layout.layoutParams = RecyclerView.LayoutParams(itemWidth, heightPx)

    // The rounded background fills the cell minus 5dp on each side, which leaves a 10dp gap
    // between neighbouring cells. It also serves as the anchor that the icon and the label centre
    // against.
    val bgView = View(context).apply {
        id = ViewIds.dividerId
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, heightPx
        ).apply {
            startToStart = ConstraintSet.PARENT_ID
            topToTop = ConstraintSet.PARENT_ID
            setMargins(bgMarginPx, 0, bgMarginPx, 0)
        }
        background = createGradientDrawable {
            // The fill is a single colour: dark grey at night and light grey by day.
            colors = intArrayOf(if (nightMode) 0xFF262626.toInt() else 0xFFF2F2F2.toInt())
            cornerFlags = 0xf
            cornerRadius = 12f
        }
    }
    layout.addView(bgView)

    val imageView = AppCompatImageView(context).apply {
        id = ViewIds.iconId
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            startToStart = ViewIds.dividerId
            endToEnd = ViewIds.dividerId
            topToTop = ConstraintSet.PARENT_ID
            bottomToTop = ViewIds.subtitleId
            // The icon and the label form a packed vertical chain, centred as a pair in the 75dp
            // height.
            verticalChainStyle = ConstraintSet.CHAIN_PACKED
        }
    }
    layout.addView(imageView)

    val textView = AppCompatTextView(context).apply {
        id = ViewIds.subtitleId
        layoutParams = ConstraintLayout.LayoutParams(
            0, ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            startToStart = ViewIds.dividerId
            endToEnd = ViewIds.dividerId
            topToBottom = ViewIds.iconId
            bottomToBottom = ConstraintSet.PARENT_ID
        }
        maxLines = 1
        gravity = Gravity.CENTER
        setTypeface(null, Typeface.BOLD)
        // The label text auto-sizes between 8 and 12 sp in steps of 1.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8, 12, 1, 2)
        setTextColor(if (nightMode) Color.WHITE else Color.BLACK)
    }
    layout.addView(textView)

    // The holder keeps direct references to the icon and the label, which onBindViewHolder fills.
    // onClick may be null.
    return ImageTextViewHolder(layout, imageView, textView, onClick)
}
