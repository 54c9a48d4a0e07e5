/*
 * Builds graph nodes from JSON. NodeParser.parse reads the id, the type and the optional inputs.
 * It resolves the type string to a NodeType by its short name. For recognised types it passes the
 * "attribute" object to NodeConverter to build the parameters. The resulting Model is handed to
 * the Node constructor, which copies its fields into properties, and any JSONException makes parse
 * return null rather than a partial node.
 */
package com.jalsario.melrivan.node

import androidx.annotation.Keep
import app.melrivan.NodeConverter
import org.json.JSONException
import org.json.JSONObject

class Node(model: Model) {
    @Keep
    class Model(
        val identifier: String,
        val type: String,
        val inputs: List<String>?,
        val param: NodeParam?,
    ) {

        interface NodeParam
    }

    /**
     * Resolved again from the raw type string, so it is null for a name that no entry matches, for
     * example "blur".
     */
    val nodeType: NodeType? = findType(model.type)

    val inputs: List<String> = model.inputs ?: emptyList()

    /**
     * Each entry pairs its short JSON type name with a flag that is a distinct single bit, 1
     * shifted by the ordinal, running from 1 for tex to 2048 for seg.
     */
    enum class NodeType(val typeName: String, val flag: Int) {
        AENodeTypeResource("tex", 1), AENodeTypeTextureMix("tm", 2),
        AENodeTypeLut("lut", 4),
        AENodeTypeDirectionalBlur("db", 8),
        AENodeTypeRatioBlur("rb", 16),
        AENodeTypeChromaticAberration("ca", 32),
        AENodeTypeGaussianBlur("gb", 64),
        AENodeTypeColorChannel("cc", 128),
        AENodeTypeLevels("lv", 256),
        AENodeTypeBrightnessContrast("bc", 512),
        AENodeTypeHSL("hsl", 1024),
        AENodeTypeSegment("seg", 2048),
    }

    companion object NodeParser {
        fun parse(jsonObj: JSONObject): Node? {
            var model: Model? = null
            try {
                val id = jsonObj.getString("id")
                val type = jsonObj.getString("type")
                val array = jsonObj.optJSONArray("inputs")
                // A missing "inputs" array gives null, which the inputs property turns into an
                // empty list, while a present array of length 0 maps the empty range 0..-1 to an
                // empty list.
                val inputs: List<String>? = array?.let {
                    it.length().let { length ->
                        IntRange(0, length - 1).map { i ->
                            it.optString(i)
                        }
                    }
                }
                val nodeType = findType(type)
                // Unrecognised types skip parameter parsing and get a null param, but for a
                // recognised type a missing "attribute" object throws and the whole node is
                // dropped.
                val param: Model.NodeParam? = nodeType?.let {
                    val paramObj = jsonObj.getJSONObject("attribute")
                    NodeConverter.instance.parseParam(it,
                        paramObj)
                }
                model = Model(
                    id,
                    type,
                    inputs,
                    param)
            } catch (_: JSONException) {
            }
            return model?.let {
                Node(it)
            }
        }

        fun findType(typeStr: String): NodeType? {
            // Scans every entry comparing typeName exactly and case-sensitively, returning null
            // when none matches.
            return NodeType.values().find { it.typeName == typeStr }
        }
    }

    val id: String = model.identifier

    val param: Model.NodeParam? = model.param
}
