/*
 * Dialog helpers: a DSL entry point that returns an AlertDialogBuilder dialog already on screen,
 * and an extension that centers and bolds the message text of an AppCompat dialog through
 * reflection.
 */
package app.ui

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * 对话框消息文本居中并加粗
 */
fun AlertDialog.styleMessageText(): AlertDialog {
    // Reads the private mAlert controller, then its mMessageView. Any reflection failure is
    // printed and the dialog is returned unchanged, so the call can still be chained.
    try {
        val alertControllerField = javaClass.getDeclaredField("mAlert").apply {
            isAccessible = true
        }
        val alertControllerInstance = alertControllerField.get(this)
        val messageViewField = alertControllerInstance.javaClass.getDeclaredField("mMessageView").apply {
            isAccessible = true
        }
        val messageTextView = messageViewField.get(alertControllerInstance)
        if (messageTextView is TextView) {
            messageTextView.gravity = Gravity.CENTER

            messageTextView.setTypeface(null, Typeface.BOLD)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return this
}

object DialogUtils {
/**
 * 使用 DSL 风格构建弹框
 */
fun buildDialog(context: Context, body: AlertDialogBuilder.() -> Unit): AlertDialog {
    val builder = AlertDialogBuilder()
    // Runs the caller's block with the new builder as receiver, so setters can be called
    // unqualified before build shows the dialog.
    builder.body()
    return builder.build(context)
}
}
