package loading

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.res.DrawableRes
import com.SelneTix.tools.DensityUtils
import com.jalsario.ai.R

/**
 * The popup over a long-pressed custom style: its one action hands the style's code to the
 * listener, which asks whether to delete it.
 */
class StyleInputPopup(
    context: Context,
    yOffset: Float,
    private val listener: (String) -> Unit
) : PopupWindow(context) {
    private val y = DensityUtils.dpToPx(context, yOffset)
    private var code: String? = null

    init {
        val padding = DensityUtils.dpToPx(context, 10f)
        contentView = TextView(context).apply {
            setText(R.string.face_swap_delete_style)
            setTextColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(DrawableRes.popupBackground)
            setOnClickListener { code?.let(listener) }
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** Shows the popup centred above the anchor, for the style with the given code. */
    fun show(anchor: View, code: String) {
        this.code = code
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        showAtLocation(
            anchor, Gravity.TOP or Gravity.START,
            location[0] + (anchor.width - contentView.measuredWidth) / 2,
            location[1] - contentView.measuredHeight - y
        )
    }
}
