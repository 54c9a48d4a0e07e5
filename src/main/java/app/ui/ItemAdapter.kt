/*
 * Shows a fixed list of labelled icons as equal-width row items, built by createRowItem, and
 * reports a tap on any row with its LabelItem. Every row shares one width, which is computed once
 * at construction from the item count.
 */
package app.ui

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import app.model.LabelItem

/**
 * RecyclerView adapter for horizontal item bar.
 */
class ItemAdapter(
    private val isNightMode: Boolean,
    context: Context,
    private val items: List<LabelItem>,
    val onItemClick: (LabelItem) -> Unit
) : RecyclerView.Adapter<ImageTextViewHolder>() {

    /**
     * With more than four items, each row is a fixed 85dp wide and the bar scrolls. Otherwise the
     * screen width minus 36dp is split evenly; for example, 3 items on a 1080px screen where 36dp
     * is 108px gives (1080 - 108) / 3 = 324px each.
     */
    private val itemWidth: Int = if (items.size > 4) {
        DensityUtils.dpToPx(context, 85f)
    } else {
        (ScreenUtils.screenWidth() - DensityUtils.dpToPx(context, 36f)) / items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageTextViewHolder {
        return createRowItem(parent.context, isNightMode, itemWidth) { position ->
            onItemClick(items[position])
        }
    }

    override fun onBindViewHolder(holder: ImageTextViewHolder, position: Int) {
        val item = items[position]
        holder.imageView.setImageResource(item.iconRes)
        holder.textView.setText(item.label)
    }

    override fun getItemCount(): Int = items.size
}
