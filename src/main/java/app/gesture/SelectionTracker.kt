package app.gesture

import android.content.Context
import com.jalsario.videos.widgets.timeline.widget.SelectAreaView
import java.util.TreeSet
import kotlin.math.abs

/** Hosts and tracks gestures for the selected item. */
abstract class SelectionTracker(private val context: Context) : SelectAreaView.SelectionHost {
	/** Selected times. */
	private val selectedTimes = TreeSet<Long>()

	/** Selected index, -1 when nothing is selected. */
	private var selectedIndex = -1

	/** Accumulated delta while tracking. */
	private var accumulatedDelta = 0f

	/** Whether deltas are currently being accumulated. */
	private var tracking = false

	abstract val slop: Long

	/**
	 * Returns true if the accumulated change is within twice the slop.
	 * Once it leaves that range, tracking stops and the accumulated change is reset.
	 */
	fun isWithinSlop(dx: Long, dt: Long): Boolean {
		if (tracking) {
			// dx and dt are summed, so opposite moves cancel. With slop 10, dx 12 then dx -5 gives
			// 7, still under 20.
			accumulatedDelta += dx + dt
			if (abs(accumulatedDelta) < slop * 2) {
				return true
			} else {
				accumulatedDelta = 0f
				tracking = false
			}
		}
		// Returns false when not tracking, without accumulating anything.
		return false
	}

	/** Starts tracking a new gesture from no accumulated change. */
	fun startTracking() {
		tracking = true
		accumulatedDelta = 0f
	}

	override fun getSelectedIndex() = selectedIndex

	override fun setSelectedIndex(index: Int) {
		selectedIndex = index
	}
}
