/*
 * Suspend function object that waits 500 milliseconds and then finishes the activity; cancelling
 * during the delay skips the finish.
 */
package app.ui

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class FinishActivityDelayed(private val activity: AppCompatActivity):suspend (CoroutineScope)->Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        delay(500)
        activity.finish()
    }
}
