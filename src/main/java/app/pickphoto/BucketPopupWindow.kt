/*
 * A full-width, content-high PopupWindow that holds the album list in a vertical RecyclerView and
 * rewires the given adapter's click listener so that taps reach its BucketSelectListener.
 */
package app.pickphoto

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The album list of the pickers, dropped down under the title: a tap on an album hands it to the
 * listener.
 */
class BucketPopupWindow(
    context: Context,
    adapter: CardAdapter,
    listener: BucketSelectListener
) : PopupWindow(context) {
    init {
        // Overwrites any click listener already set on the adapter.
        adapter.clickListener = object : CardClickListener {
            override fun onItemClick(bucket: ImageBucket) {
                listener.onBucketSelected(bucket)
            }
        }
        contentView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.BLACK))
        // Every dismissal sends null, including one that follows a pick, so the listener must
        // accept this second call.
        setOnDismissListener { listener.onBucketSelected(null) }
    }
}
