/*
 * Runnable that sets the held view enabled when it runs.
 */
package app.ui

import android.view.View

class EnableViewRunnable(private val view: View):Runnable {
    override fun run() {
        view.isEnabled=true
    }
}
