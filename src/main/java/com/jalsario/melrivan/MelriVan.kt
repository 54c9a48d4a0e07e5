/*
 * Builds an effect from a JSON graph: parse reads the version, output id, nodes and controls into
 * a Model, and MelriVan indexes the nodes by id on first use. Any JSONException during parsing
 * makes parse return null, while getNone supplies a shared empty effect.
 */
package com.jalsario.melrivan

import app.melrivan.NodeConverter
import androidx.annotation.Keep
import com.jalsario.melrivan.node.Node
import com.jalsario.melrivan.node.control.NodeControl
import org.json.JSONException
import org.json.JSONObject

class MelriVan(val effectData: MelriVanData, model: Model) {
    // 71 is used when the model carries no valid version
    val version: Int = if (model.version > 0) model.version else 71
    val controls: List<NodeControl> = model.controls
    /**
     * The map is built on first access; if two nodes share an id, the later one in the list wins.
     */
    val nodeMap: HashMap<String, Node> by lazy {
        val map = hashMapOf<String, Node>()
        for (node in model.nodes) {
            map[node.id] = node
        }
        map
    }
    /**
     * This is null when no node has the output id, which is always the case for the empty model.
     */
    val outputNode by lazy { nodeMap[model.outputId] }

    companion object {
        private val NONE = MelriVan(MelriVanData.getNoneData(), Model(0, "", emptyList(), emptyList()))

        fun getNone() = NONE

        fun parse(effectData: MelriVanData, json: String): MelriVan? {
            return try {
                parseModel(json)?.let {
                    MelriVan(effectData, it)
                }
            } catch (e: JSONException) {
                null
            }

        }

        @Throws(JSONException::class)
        private fun JSONObject.getVersion(): Int = this.optInt("effectVal", -1)

        @Throws(JSONException::class)
        private fun parseModel(json: String): Model? {
            val root = JSONObject(json)
            val version = root.getVersion()
            // getString and getJSONArray throw when "output", "nodes" or "controls" is missing, so
            // parse returns null; a missing "effectVal" only gives -1 and the default version.
            // Entries for which NodeConverter returns null are dropped.
            val outId = root.getString("output")
            val nodeArray = root.getJSONArray("nodes")
            val nodes = arrayListOf<Node>()
            for (i in 0 until nodeArray.length()) {
                val nodeObj = nodeArray.getJSONObject(i)
                NodeConverter.parseNode(nodeObj)?.let { nodes.add(it) }
            }
            val controlArray = root.getJSONArray("controls")
            val controls = arrayListOf<NodeControl>()
            for (i in 0 until controlArray.length()) {
                val controlObj = controlArray.getJSONObject(i)
                NodeConverter.parseControl(controlObj)?.let { controls.add(it) }
            }

            return Model(version, outId, nodes, controls)
        }
    }

    @Keep
    data class Model(
        val version: Int,
        val outputId: String,
        val nodes: List<Node>,
        val controls: List<NodeControl>
    )
}
