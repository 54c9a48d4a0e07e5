/*
 * RecyclerView holder for an item with an image and a text. It adjusts their top margins once,
 * when the holder is created, and bind fills both views from resource IDs.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.SelneTix.tools.DensityUtils

class ImageTextViewHolder2(view: View, imageTopMarginDp: Float, textTopMarginDp: Float) : RecyclerView.ViewHolder(view) {
    private val imageView: ImageView = view.findViewById(ViewIds.itemImage)
    val textView: TextView = view.findViewById(ViewIds.itemText)

    init {
        // Only positive values are applied. setMargins replaces all four margins, so left, right
        // and bottom become 0. Views whose params are not MarginLayoutParams are skipped.
        if (imageTopMarginDp > 0f) {
            (imageView.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(0, DensityUtils.dpToPx(view.context, imageTopMarginDp), 0, 0)
        }
        if (textTopMarginDp > 0f) {
            (textView.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(0, DensityUtils.dpToPx(view.context, textTopMarginDp), 0, 0)
        }
    }

    fun bind(imageRes: Int, textRes: Int) {
        imageView.setImageResource(imageRes)
        textView.setText(textRes)
    }
}
