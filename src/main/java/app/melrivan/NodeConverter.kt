package app.melrivan

import android.content.Context
import android.graphics.Bitmap
import app.bitmap.BitmapLoader
import app.transform.EmptyTransformModel
import app.transform.TransformModel
import com.jalsario.melrivan.MelriVan
import com.jalsario.melrivan.MelriVanData
import com.jalsario.melrivan.node.Node
import com.jalsario.melrivan.node.control.NodeControl
import com.jalsario.melrivan.node.param.AEBlurParam
import com.jalsario.melrivan.node.param.AEBrightnessContrastParam
import com.jalsario.melrivan.node.param.AEColorChannelParam
import com.jalsario.melrivan.node.param.AEDirectionBlurParam
import com.jalsario.melrivan.node.param.AEHSLParam
import com.jalsario.melrivan.node.param.AELUTParam
import com.jalsario.melrivan.node.param.AELevelParam
import com.jalsario.melrivan.node.param.AEPositionBlurParam
import com.jalsario.melrivan.node.param.AEResourceParam
import gpu.filters.AlphaMaskFilter
import gpu.filters.DirectionBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import org.json.JSONObject

/**
 * Turns an effect's config.json into nodes, controls and params, and a node into its GPU filter.
 */
object NodeConverter {
    val instance: NodeConverter get() = this

    fun parseNode(json: JSONObject): Node? = Node.parse(json)

    fun parseControl(json: JSONObject): NodeControl? = NodeControl.parse(json)

    fun parseEffect(data: MelriVanData, json: String): MelriVan? = MelriVan.parse(data, json)

    /** The "attribute" object of a node, read by the parser of its type. */
    fun parseParam(type: Node.NodeType, json: JSONObject): Node.Model.NodeParam? = when (type) {
        Node.NodeType.AENodeTypeResource -> AEResourceParam.parse(json)
        Node.NodeType.AENodeTypeTextureMix -> TransformModel.parse(json)
        Node.NodeType.AENodeTypeLut -> AELUTParam.parse(json)
        Node.NodeType.AENodeTypeDirectionalBlur -> AEDirectionBlurParam.parse(json)
        Node.NodeType.AENodeTypeRatioBlur -> AEPositionBlurParam.parse(json)
        Node.NodeType.AENodeTypeGaussianBlur -> AEBlurParam.parse(json)
        Node.NodeType.AENodeTypeColorChannel -> AEColorChannelParam.parse(json)
        Node.NodeType.AENodeTypeLevels -> AELevelParam.parse(json)
        Node.NodeType.AENodeTypeBrightnessContrast -> AEBrightnessContrastParam.parse(json)
        Node.NodeType.AENodeTypeHSL -> AEHSLParam.parse(json)
        Node.NodeType.AENodeTypeSegment -> EmptyTransformModel()
        Node.NodeType.AENodeTypeChromaticAberration -> null
    }

    /** A blur power in pixels as the GPU blur's sample spacing (its 9 taps reach 4 texels). */
    fun normalizeBlurRadius(power: Float): Float = power.coerceAtLeast(0f) / 4f

    /**
     * The filter of a node type the engine draws; null for resource nodes (they are bitmaps) and
     * for types it has no filter for. Bitmaps of LUT and mask nodes are attached later.
     */
    fun createFilter(
        context: Context, node: Node, dirPath: String,
        pathType: MelriVanData.PathType, extraBitmap: Bitmap?,
    ): GPUImageFilter? = when (node.nodeType) {
        Node.NodeType.AENodeTypeLut -> GPUImageLookupFilter((node.param as? AELUTParam)?.intensity ?: 1f)
        Node.NodeType.AENodeTypeTextureMix -> GPUImageAlphaBlendFilter((node.param as? TransformModel)?.opacity ?: 1f)
        Node.NodeType.AENodeTypeGaussianBlur ->
            GPUImageGaussianBlurFilter(normalizeBlurRadius((node.param as? AEBlurParam)?.power ?: 0f))
        Node.NodeType.AENodeTypeDirectionalBlur -> (node.param as? AEDirectionBlurParam).let {
            DirectionBlurFilter(it?.power ?: 0f, it?.angle ?: 0f)
        }
        Node.NodeType.AENodeTypeSegment -> AlphaMaskFilter().apply { extraBitmap?.let { setMaskBitmap(it) } }
        else -> null
    }

    /** The texture of a resource node, from the effect's folder or assets. */
    fun loadResourceBitmap(context: Context, node: Node, dirPath: String, pathType: MelriVanData.PathType): Bitmap? {
        val param = node.param as? AEResourceParam ?: return null
        return runCatching {
            BitmapLoader.load(context, dirPath, param.texturePath, null, pathType == MelriVanData.PathType.ASSETS)
        }.getOrNull()
    }
}
