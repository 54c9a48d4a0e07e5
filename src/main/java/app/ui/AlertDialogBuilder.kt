/*
 * Collects dialog settings through setters into nullable fields, then build turns them into an
 * AppCompat AlertDialog that is already shown. For the title, the message and each button, build
 * prefers the text field, falls back to the resource ID, and skips the element when both are null.
 * After show(), build bolds the positive button, sizes the window and applies a rounded
 * background. build reads the fields only once, so setter calls made afterwards do not change the
 * returned dialog.
 */
package app.ui

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.res.R
import com.SelneTix.tools.DensityUtils

class AlertDialogBuilder {

    private var titleResId: Int? = null
    private var title: String? = null

    private var messageResId: Int? = null
    private var message: String? = null

    private var positiveButtonResId: Int? = null
    private var positiveButtonText: String? = null

    private var negativeButtonResId: Int? = null
    private var negativeButtonText: String? = null

    private var view: View? = null
    /**
     * One listener serves both buttons; the which argument of onClick tells them apart.
     */
    private var listener: DialogInterface.OnClickListener? = null

    /**
     * Applied to the dialog after show(), not through AlertDialog.Builder.
     */
    private var cancelable: Boolean = true

    /**
     * Width in dp; when it is null, build falls back to a default width only if a custom view is
     * set.
     */
    private var width: Float? = null

    /**
     * 设置按钮对应的字符串资源ID
     * @param positive 正向按钮资源ID
     * @param negative 取消按钮资源ID
     */
    fun setButtonResIds(positive: Int?, negative: Int?) {
        // Passing null removes that button, because build then adds it only if its text field is
        // non-null.
        negativeButtonResId = negative
        positiveButtonResId = positive
    }

    /**
     * 设置弹框是否可以被取消
     */
    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    /**
     * 设置对话框内容(使用XML视图)
     */
    fun setView(view: View?) {
        this.view = view
    }

    /**
     * 可选的圆角半径
     */
    fun setCornerRadius(dp: Float) {
        this.cornerRadius = dp
    }
    /**
     * Passed to createThemedRoundedDrawable in build; it stays 15 unless setCornerRadius changes
     * it.
     */
    private var cornerRadius: Float = 15f

    /**
     * 设置弹框按钮监听实例
     */
    fun setButtonListener(listener: DialogInterface.OnClickListener?) {
        this.listener = listener
    }

    /**
     * 设置对话框message
     */
    fun setMessage(message: String?) {
        this.message = message
    }

    /**
     * 设置对话框message 的 string 资源id
     */
    fun setMessageResId(messageResId: Int?) {
        this.messageResId = messageResId
    }

    /**
     * 设置对话框消极按钮的 string 资源id
     */
    fun setNegativeButtonResId(resId: Int?) {
        this.negativeButtonResId = resId
    }

    /**
     * 设置对话框积极按钮的 string 资源id
     */
    fun setPositiveButtonResId(resId: Int?) {
        this.positiveButtonResId = resId
    }

    /**
     * 设置弹框宽度(单位:dp)
     */
    fun setWidth(dp: Float?) {
        this.width = dp
    }

    /**
     * build弹框
     */
    fun build(context: Context): AlertDialog {
        val builder = AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
        if (title != null) {
            builder.setTitle(title!!)
        } else {
            if (titleResId != null) {
                builder.setTitle(titleResId!!)
            }
        }

        if (message != null) {
            builder.setMessage(message!!)
        } else {
            if (messageResId != null) {
                builder.setMessage(messageResId!!)
            }
        }

        builder.setView(view)

        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText!!, listener)
        } else {
            if (positiveButtonResId != null) {
                builder.setPositiveButton(positiveButtonResId!!, listener)
            }
        }

        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText!!, listener)
        } else {
            if (negativeButtonResId != null) {
                builder.setNegativeButton(negativeButtonResId!!, listener)
            }
        }

        // show() creates the dialog's buttons and window, so getButton and the window changes
        // below must come after this call.
        val dialog = builder.show()
        
        // 右侧按钮（POSITIVE）文字加粗
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.let { positiveButton ->
            // 加粗
            positiveButton.setTypeface(null, android.graphics.Typeface.BOLD)
        }

        // An explicit width wins; otherwise a dialog with a custom view gets 320dp, e.g. width
        // null plus a view gives 320; with neither, the layout is left alone and only the
        // background changes.
        dialog.window?.let { window ->
            val useWidth = width ?: if (view != null) 320f else null
            useWidth?.let { w ->
                window.setLayout(DensityUtils.dpToPx(context, w), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            window.setBackgroundDrawable(createThemedRoundedDrawable(context, cornerRadius))
        }

        // Applied to the shown dialog; true unless setCancelable(false) was called.
        dialog.setCancelable(cancelable)

        return dialog
    }
}
