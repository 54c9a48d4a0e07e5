/*
 * Parses a JSON object into a transform node parameter holding a blend mode, scale mode, scale,
 * opacity and two points. Parser.parse reads the raw values into a Model, and the TransformModel
 * constructor turns the point lists into PointF objects. Malformed input makes parse return null
 * instead of throwing.
 */
package app.transform

import android.graphics.PointF

import com.jalsario.melrivan.node.Node

import org.json.JSONException
import org.json.JSONObject

class TransformModel(model: Model) : Node.Model.NodeParam {
    companion object Parser {
        fun parse(jsonObj: JSONObject): TransformModel? {
            var param: Model? = null
            try {
                // The anchor point is read from "anchor", while the position point comes from the
                // "anchor2" key.
                val anchorP = jsonObj.getJSONArray("anchor")

                val anchor = mutableListOf<Float>()

                val pos = jsonObj.getJSONArray("anchor2")
                val position = mutableListOf<Float>()

                // Each entry is read as a double and narrowed to Float; a non-numeric entry throws
                // JSONException.
                for (i in 0 until pos.length()) {
                    position.add(pos.getDouble(i).toFloat())
                }

                for (i in 0 until anchorP.length()) {
                    anchor.add(anchorP.getDouble(i).toFloat())
                }


                // A missing key or a value that cannot be converted throws here, leaving param
                // null.
                param = Model(
                    jsonObj.getString("blendMode"),
                    anchor,
                    position,
                    jsonObj.getString("scaleMode"),
                    jsonObj.getDouble("scale").toFloat(),
                    jsonObj.getDouble("opacity").toFloat()
                )
            } catch (exp: JSONException) {
                // malformed input yields null
            }

            // A null param can only come from the caught exception, so callers must handle null.
            return if (param != null) TransformModel(param) else null
        }
    }

    data class Model(
        val blendMode: String,
        val anchorPoint: List<Float>,
        val positionPoint: List<Float>,
        val scaleMode: String,
        val scaleValue: Float,
        val opacity: Float
    );


    val blendMode: String = model.blendMode


    val scaleMode: String = model.scaleMode

    /**
     * Only the first two entries are used, as x and y; missing entries stay 0, so [3.5] gives
     * (3.5, 0) and an empty list gives (0, 0).
     */
    val anchorPoint: PointF = PointF(0f, 0f).apply {
        model.anchorPoint.forEachIndexed { index, f ->
            if (index == 0) x = f
            else if (index == 1) y = f
        }
    }

    /**
     * Built with the same rule as the anchor point, so entries past the second are ignored.
     */
    val positionPoint: PointF = PointF(0f, 0f).apply {
        model.positionPoint.forEachIndexed { index, f ->
            if (index == 0) x = f
            else if (index == 1) y = f
        }
    }

    val scaleValue: Float = model.scaleValue;

    val opacity: Float = model.opacity;

}
