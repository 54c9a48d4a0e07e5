/*
 * Extends PositionListener with callbacks for seeking to a position and for resetting.
 */
package app.gesture

import app.timeline.decor.PositionListener

interface SelectionCallback : PositionListener {
	fun onSeek(position: Long)
	fun onReset()
}
