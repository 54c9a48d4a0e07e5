/*
 * Supplies a view outline shaped as its drawing rectangle with corners of the given radius;
 * nothing is set when the view or outline is null.
 */
package com.jalsario.soreal.widgets

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {

    override fun getOutline(view: View?, outline: Outline?) {
        view ?: return
        outline?.let {
            val rect = Rect()
            view.getDrawingRect(rect)
            it.setRoundRect(rect, radius)
        }
    }
}
