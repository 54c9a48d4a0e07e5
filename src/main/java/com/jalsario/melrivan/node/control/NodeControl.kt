/*
 * Parses a control descriptor from JSON that targets one node's setting. parse reads nodeID,
 * selector, min, max and title, builds a Model and wraps it in a NodeControl, and any missing or
 * mistyped field yields null.
 */
package com.jalsario.melrivan.node.control

import androidx.annotation.Keep
import org.json.JSONException
import org.json.JSONObject

class NodeControl(model: Model) {
    val nodeId: String = model.nodeId
    val selector: String = model.selector

    /**
     * Combines the node and the selector into one identifier, so nodeId "n1" with selector "power"
     * gives "n1_power".
     */
    val key: String = "${nodeId}_${selector}"

    val minValue: Float = model.minValue

    val maxValue: Float = model.maxValue

    val title: String = model.title

    companion object NodeControlParser {
        fun parse(jsonObj: JSONObject): NodeControl? {
            var model: Model? = null
            try {
                val nodeId = jsonObj.getString("nodeID")
                val selector = jsonObj.getString("selector")
                // JSON numbers are read as double and narrowed to Float.
                val min = jsonObj.getDouble("min").toFloat()
                val max = jsonObj.getDouble("max").toFloat()
                val title = jsonObj.getString("title")
                model = Model(nodeId, selector, min, max, title)
            } catch (_: JSONException) {
            }
            return model?.let {
                NodeControl(it)
            }
        }
    }

    @Keep
    data class Model(
        val nodeId: String ,
        val selector: String,
        val minValue: Float,
        val maxValue: Float,
        val title: String,
    )
}
