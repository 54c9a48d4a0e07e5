/*
 * Popup with two toggle icons, like and dislike, that reports the chosen index to listener: 1 for
 * like, 0 for dislike, -1 for none. The content is built in init, and its size is read in a posted
 * block after the first show attaches it. Until then, showAt shows the popup at the negated anchor
 * position and keeps a weak reference to the anchor and the requested index. The posted block then
 * dismisses the popup and calls showAt again with the real size. Clicks go through onClick to
 * selIndex, which toggles the choice and updates the icons.
 */
package app.ui2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.ColorIds
import app.res.DrawableRes
import app.res.ViewIds
import app.ui.createSelectedIconAltStateDrawable
import app.ui.createSelectedIconStateDrawable
import com.SelneTix.tools.DensityUtils
import java.lang.ref.WeakReference

/**
 * 点赞/点踩 的弹框
 */
class ChoicePopup(
    private val context: Context,
    yOffset: Float = 6f,
    private val listener: (Int) -> Unit
) : PopupWindow(context), View.OnClickListener {
    /**
     * Set only while waiting for the first measurement, and cleared after the posted block runs.
     * It is weak so a pending popup does not keep the anchor view reachable.
     */
    private var anchorRef: WeakReference<View>? = null
    /**
     * Vertical gap between the anchor's top and the popup's bottom: the yOffset argument passed
     * through DensityUtils.dpToPx.
     */
    private val y = DensityUtils.dpToPx(context, yOffset)
    private val imgLike: ImageView
    private val imgDislike: ImageView

    /**
     * Index to apply when the deferred re-show happens; showAt stores its oldIndex here on every
     * call.
     */
    private var needLocateAfterLayout = -1
    /**
     * Measured popup width and height. Both stay 0 until the posted block in init runs, and while
     * they are 0, showAt takes its deferred path.
     */
    private val size = IntArray(2)

    /**
     * Like is checked first, so if both icons were selected this returns 1; the values match
     * SelectedIndex.
     */
    private fun getSelectedIndex(): Int {
        return when {
            imgLike.isSelected -> 1
            imgDislike.isSelected -> 0
            else -> -1
        }
    }

    /**
     * Any index other than like or dislike, such as -1, clears both icons.
     */
    private fun updateIcons(selectedIndex: Int) {
        when (selectedIndex) {
            SelectedIndex.like -> {
                imgLike.isSelected = true
                imgDislike.isSelected = false
            }
            SelectedIndex.dislike -> {
                imgLike.isSelected = false
                imgDislike.isSelected = true
            }
            else -> {
                imgLike.isSelected = false
                imgDislike.isSelected = false
            }
        }
    }

    fun showAt(anchor: View, oldIndex: Int) {
        // Dismissing first lets a second call move an already open popup to the new anchor.
        if (isShowing) {
            dismiss()
        }
        needLocateAfterLayout = oldIndex
        val location = intArrayOf(0, 0)
        anchor.getLocationInWindow(location)
        // Centers the popup over the anchor and places it above by y. Example: anchor at (100,
        // 800) and 60 wide, popup 120 by 40, y of 18. Then x = 30 - 60 + 100 = 70, and top = 800 -
        // 40 - 18 = 742.
        if (size[0] > 0 && size[1] > 0) {
            showAtLocation(
                anchor,
                Gravity.TOP or Gravity.START,
                (anchor.measuredWidth shr 1) - (size[0] shr 1) + location[0],
                location[1] - size[1] - y
            )
            updateIcons(oldIndex)
        } else {
            // 尚未测量尺寸：先显示以完成布局，测量后再重新定位
            showAtLocation(anchor, Gravity.NO_GRAVITY, -location[0], -location[1])
            // The icons are not updated on this path; the re-show from the posted block does that
            // using needLocateAfterLayout.
            anchorRef = WeakReference(anchor)
        }
    }

    private fun selIndex(index: Int) {
        // Tapping the selected icon clears the choice. With like selected, tapping like gives -1
        // and tapping dislike gives 0.
        val selIndex = if (getSelectedIndex() == index) -1 else index
        // The listener hears the new index before the icons change.
        listener.invoke(selIndex)
        updateIcons(selIndex)
    }

    private class SelectedIndex {
        companion object {
            const val like = 1
            const val dislike = 0
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.imgLike -> selIndex(SelectedIndex.like)
            ViewIds.imgDislike -> selIndex(SelectedIndex.dislike)
            else -> {}
        }
    }

    init {
        // Both icons are square at this size; the start and end paddings become margins at the
        // row's outer edges.
        val arrowSize = DensityUtils.dpToPx(context, 17f)
        val paddingEnd = DensityUtils.dpToPx(context, 10f)
        val paddingStart = DensityUtils.dpToPx(context, 10f)
        val contentLayout = ConstraintLayout(context).apply {
            setBackgroundResource(DrawableRes.popupBackground)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        imgLike = AppCompatImageView(contentLayout.context).apply {
            id = ViewIds.imgLike
            isSelected = false
            setImageDrawable(createSelectedIconAltStateDrawable(this.context))
            setOnClickListener(this@ChoicePopup)
            val lp = ConstraintLayout.LayoutParams(arrowSize, arrowSize).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                setMargins(paddingStart, 0, 0, 0)
            }
            contentLayout.addView(this, lp)
        }
        // The divider is constrained between the two icons with equal margins on each side,
        // linking the three views horizontally inside the wrap-content layout.
        val divider1 = View(contentLayout.context).apply {
            id = ViewIds.divider
            setBackgroundColor(this.context.getColor(ColorIds.divider))
            val lineWidth = DensityUtils.dpToPx(contentLayout.context, 0.5f)
            val lineHeight = DensityUtils.dpToPx(contentLayout.context, 14f)
            val lp = ConstraintLayout.LayoutParams(lineWidth, lineHeight).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToEnd = ViewIds.imgLike
                endToStart = ViewIds.imgDislike
                setMargins(paddingStart, 0, paddingStart, 0)
            }
            contentLayout.addView(this, lp)
        }
        imgDislike = AppCompatImageView(contentLayout.context).apply {
            id = ViewIds.imgDislike
            isSelected = false
            setImageDrawable(createSelectedIconStateDrawable(this.context))
            setOnClickListener(this@ChoicePopup)
            val lp = ConstraintLayout.LayoutParams(arrowSize, arrowSize).apply {
                startToEnd = ViewIds.divider
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                setMargins(0, 0, paddingEnd, 0)
            }
            contentLayout.addView(this, lp)
        }

        // Runs after the content is attached by the first show. If showAt was waiting, it
        // dismisses the placeholder and shows the popup again at the measured position.
        contentLayout.post {
            size[0] = contentLayout.measuredWidth
            size[1] = contentLayout.measuredHeight
            anchorRef?.get()?.let { anchor ->
                dismiss()
                showAt(anchor, needLocateAfterLayout)
            }
            anchorRef = null
        }
        contentView = contentLayout
        // A transparent window background leaves only the content's own background drawable
        // visible.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
