/*
 * Callback for a tapped thumbnail, with its view and position.
 */
package app.pickphoto

import android.view.View

interface ItemClickListener {
    fun onItemClick(view: View, item: ImageItem, position: Int)
}
