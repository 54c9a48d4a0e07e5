/*
 * Shows and hides DialogFragments, using the resumed activity's fragment manager when none is
 * passed, and tracks each shown dialog through a weak reference. show registers the dialog and
 * marks a LoadingDialog as shown before committing; dismiss clears that flag and drops the
 * matching entries.
 */
package com.arcsoft.perfect365.common

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.SelneTix.tools.Logger
import app.ui3.ActivityTracker
import java.lang.ref.WeakReference

object DialogManager {
    @JvmStatic
    val dialogs by lazy { ArrayList<WeakReference<DialogFragment>>(2) }

    @JvmStatic
    fun dismiss(dialog: DialogFragment?) {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss()
        } else {
            Logger.logError("multiDL-Makeup", "dialog not show")
        }
        if (dialog is LoadingDialog) {
            dialog.setShown(false)
        }
        // Walks backwards so removals keep the remaining indices valid; with a null dialog this
        // loop purges entries whose referents were already collected.
        for (i in dialogs.indices.reversed()) {
            if (dialogs[i].get() == dialog) {
                dialogs.removeAt(i)
            }
        }
    }

    @Synchronized
    @JvmStatic
    fun show(fragmentManager: FragmentManager?, dialog: DialogFragment?, tag: String?) {
        val activity =
            ActivityTracker.resumedActivityRef?.get()
        if (dialog == null || (fragmentManager == null && activity !is FragmentActivity)) {
            return
        }
        // The earlier guard ensures the cast succeeds when no manager was passed.
        val manager = fragmentManager ?: (activity as FragmentActivity).supportFragmentManager ?: return
        dialogs.add(WeakReference(dialog))

        if (dialog is LoadingDialog) {
            dialog.setShown(true)
        }
        // A dialog already added is only shown again, so it is never added twice.
        if (!dialog.isAdded) {
            manager.beginTransaction()
                .add(dialog, tag).commitAllowingStateLoss()
        } else {
            manager.beginTransaction()
                .show(dialog).commitAllowingStateLoss()
        }
    }
}
