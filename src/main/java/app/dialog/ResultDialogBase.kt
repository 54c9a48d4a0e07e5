package app.dialog

import android.content.Context

/**
 * An unlock offered in place of a purchase: a rewarded video whose outcome (true when the reward
 * was earned) reaches the callback given to the subclass.
 */
abstract class ResultDialogBase(onResult: (Boolean) -> Unit) {

    abstract fun loadVideo(context: Context)

    fun unlock(context: Context) = loadVideo(context)
}
