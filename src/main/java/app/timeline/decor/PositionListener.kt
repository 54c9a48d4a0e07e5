/*
 * Declares one callback through which implementers receive an updated Long position.
 */
package app.timeline.decor

interface PositionListener {
    fun onPositionChanged(position: Long)
}
