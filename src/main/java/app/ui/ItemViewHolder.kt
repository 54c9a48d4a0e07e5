/*
 * Holds the icon and title views of a list row and reports clicks with the row position last
 * passed to setPosition.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds

class ItemViewHolder(view: View,onClick: (Int) -> Unit):RecyclerView.ViewHolder(view) {
    val primaryIcon = view.findViewById<ImageView>(ViewIds.primaryIcon)
    val secondaryIcon = view.findViewById<ImageView>(ViewIds.secondaryIcon)
    val thirdIcon: ImageView = view.findViewById(ViewIds.thirdIcon)
    val titleView = view.findViewById<TextView>(ViewIds.title)

    /**
     * Stays -1 until setPosition runs, so a click before binding reports -1.
     */
    private var position = -1

    init {
        view.setOnClickListener {
            onClick(position)
        }
    }

    fun setPosition(position : Int) {
        this.position = position
    }
}
