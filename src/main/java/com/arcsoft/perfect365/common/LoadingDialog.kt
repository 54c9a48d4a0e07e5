/*
 * A title-less loading dialog whose label and cancelability come from its arguments bundle.
 * "content" sets the text once the view exists, and "isCancelable", true by default, controls
 * back-press cancellation. A cancel is forwarded to an optional listener, and a volatile shown
 * flag is set by DialogManager.
 */
package com.arcsoft.perfect365.common

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.SelneTix.tools.R

class LoadingDialog : DialogFragment() {
    private var cancelListener: DialogInterface.OnCancelListener? = null
    private lateinit var mLoadingText: TextView

    @Volatile
    private var shown = false

    init {
        setStyle(STYLE_NO_TITLE, R.style.LoadingDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_loading, group, false)
    }

    override fun onViewCreated(mLoadingView: View, bundle: Bundle?) {
        super.onViewCreated(mLoadingView, bundle)
        // setLoadingText depends on this lateinit view, so calling it before onViewCreated throws.
        mLoadingText = mLoadingView.findViewById(R.id.loading_text)!!

        var text = arguments?.getString("content") ?: ""
        if (text.isNotEmpty()) {
            setLoadingText(text)
        }
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.LoadingDialog)
        // Either a missing bundle or a missing key gives true, so the dialog is cancelable by
        // default.
        val canceledOnTouchOutside =
            arguments?.getBoolean("isCancelable", true) ?: true
        dialog.setCancelable(canceledOnTouchOutside)
        // Touches outside never dismiss it, even when back-press cancel is allowed.
        dialog.setCanceledOnTouchOutside(false) // 不可取消
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (cancelListener != null) {
            // The listener receives null rather than the dialog interface.
            cancelListener!!.onCancel(null)
        }
    }

    fun setShown(shown: Boolean) {
        this.shown = shown
    }

    fun setLoadingText(text: String) {
        mLoadingText.run {
            setText(text)
            visibility = View.VISIBLE
        }
    }
}
