/*
 * Holds an image view and a text view for a RecyclerView row and reports row clicks by position.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ImageTextViewHolder(
    view: View,
    val imageView: ImageView,
    val textView: TextView,
    onClick: ((Int) -> Unit)?
) : RecyclerView.ViewHolder(view) {
    init {
       // The position is read when the click happens, so it follows later moves and can be
       // NO_POSITION.
       onClick?.run { view.setOnClickListener { invoke(absoluteAdapterPosition) } }
    }
}
