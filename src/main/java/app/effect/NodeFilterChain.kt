/*
 * Turns an effect's node graph into a GPUImage filter group and renders the input bitmap through
 * it. buildRootFilter starts at the output node, and buildChain walks each node's main input
 * recursively, adding every node's filter to one group. The secondary input of a two-input filter
 * is rendered into a bitmap straight away, using the same GPUImage. Filters and groups are cached
 * by node id, and every bitmap handed to a filter goes into ownedBitmaps so that process() or
 * releaseAll() can recycle it. Building the chain changes the shared GPUImage's current image and
 * filter. NodeGraphIndex separately indexes the typed nodes reachable from the output node.
 */
package app.effect

import android.content.Context
import android.graphics.Bitmap
import app.melrivan.AdjusterRegistry
import app.melrivan.NodeConverter
import app.bitmap.BitmapLoader
import com.jalsario.melrivan.MelriVan
import com.jalsario.melrivan.MelriVanData
import com.jalsario.melrivan.node.Node
import com.jalsario.melrivan.node.Node.NodeType
import com.jalsario.melrivan.node.param.AELUTParam
import gpu.filters.AlphaMaskFilter
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter
import java.nio.FloatBuffer

/**
 * Converts a node graph into a filter tree: GPUImageFilterGroup of chained GPUImageFilter(s).
 * Each node maps to at most one filter; one-input nodes chain via GPUImageFilterGroup.setInput, two-input
 * nodes take inputs[0] as the main bitmap and inputs[1] as the single secondary image.
 */
class NodeFilterChain(
    private val gpuImage: GPUImage,
    private val input: Bitmap,
    private val extraImageMap: Map<NodeType, Bitmap>,
    val originalEffect: MelriVan,
    private val effectConfig: (AdjusterRegistry.AdjusterMapping)?,
) : GPUImageFilter() {

    // Bitmaps collected while building the chain; recycled after rendering and in releaseAll().
    private val ownedBitmaps = mutableListOf<Bitmap>()

    /**
     * Cache of one filter per node id, reused across builds; the pass-through fallback is also
     * stored here so releaseFilters destroys it.
     */
    private val filters: HashMap<String, GPUImageFilter>
        by lazy { hashMapOf() }

    /**
     * One group per node id passed to buildGroup: the output node and any non-resource node used
     * as a secondary input.
     */
    private val filterGroups: HashMap<String, GPUImageFilterGroup>
        by lazy { hashMapOf() }

    /**
     * buildChain binds each node's filter here, and applyParams reads the bindings back by key.
     */
    val cache: AdjusterRegistry by lazy { AdjusterRegistry(this) }

    /** Builds the root filter, renders it once and passes the bitmap to `onCompleted`. */
    fun process(context: Context, onCompleted: (Bitmap) -> Unit) {
        // Set the filter for GPUImage before rendering
        gpuImage.setFilter(buildRootFilter(context))
        // Renders whatever image the build left on gpuImage. Bitmaps are recycled only after this
        // render, and the cached filters keep their now-recycled bitmaps, which attachBitmap
        // replaces on the next build.
        val result = gpuImage.getBitmapWithFilterApplied()
        // Clean up bitmaps owned by the chain
        recycleBitmaps()
        // Callback with the result
        onCompleted(result)
    }

    override fun onDraw(textureId: Int, vertexBuffer: FloatBuffer?, textureBuffer: FloatBuffer?) {
        super.onDraw(textureId, vertexBuffer, textureBuffer)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
    }

    /** Builds and returns the root filter; falls back to a pass-through filter when there is no output node. */
    fun buildRootFilter(context: Context): GPUImageFilter {
        val outputNode = originalEffect.outputNode
        val root = if (outputNode != null) {
            // Adjusters that no bound control used during the build are discarded here.
            buildGroup(context, outputNode).also { effectConfig?.adjusters?.clear() }
        } else null
        if (root != null) return root
        // With no output node, the input is set unchanged under a plain filter, so the render
        // returns the input as it is.
        gpuImage.setImage(input)
        val passthrough = GPUImageFilter()
        filters[""] = passthrough
        return passthrough
    }

    private fun releaseFilters() {
        filters.values.forEach { it.destroy() }
        filters.clear()
    }

    private fun releaseGroups() {
        filterGroups.values.forEach { it.destroy() }
        filterGroups.clear()
    }

    private fun buildGroup(context: Context, node: Node): GPUImageFilterGroup {
        // The old filter list is cleared before destroy because GPUImageFilterGroup.destroy also
        // destroys its member filters, which are still cached in filters and reused.
        filterGroups[node.id]?.let { old ->
            old.filters?.clear()
            old.destroy()
        }
        val group = GPUImageFilterGroup()
        // A null chain (a node with no inputs, or no convertible filter) leaves the group empty.
        buildChain(context, node, group)?.let { group.addFilter(it) }
        filterGroups[node.id] = group
        return group
    }

    private fun getOrCreateFilter(context: Context, node: Node): GPUImageFilter? {
        // A null result is not cached, so conversion is retried on every build.
        var filter = filters[node.id]
        if (filter == null) {
            filter = NodeConverter.createFilter(
                context, node, dirPath = originalEffect.effectData.dirPath,
                pathType = originalEffect.effectData.pathType,
                extraBitmap = extraImageMap[node.nodeType]
            )
            if (filter != null) filters[node.id] = filter
        }
        return filter
    }

    private fun buildChain(
        context: Context, node: Node,
        group: GPUImageFilterGroup,
    ): GPUImageFilter? {
        val inputs = node.inputs
        // Source nodes with no inputs produce no filter, which also ends the recursion on this
        // branch.
        if (inputs.isEmpty()) return null

        val filter = getOrCreateFilter(context, node) ?: return null

        // 创建图片资源
        attachBitmap(context, filter, node)
        // Register numeric controls for parameter binding
        cache.bindNode(node.id, filter)
        // Runs once per node, and each call applies at most one adjuster.
        applyParams()

        val mainKey = inputs[0]
        // Inputs after the second are ignored.
        val secondaryKey = if (inputs.size >= 2) inputs[1] else null//第二个输入

        // 设置第二个输入源
        secondaryKey?.let { key ->
            (filter as? GPUImageTwoInputFilter)?.let { parentFilter ->
                if ("in" == key) {
                    // The caller's input bitmap is set directly and never added to ownedBitmaps,
                    // so it is not recycled.
                    parentFilter.setBitmap(input)
                } else {
                    originalEffect.nodeMap[key]?.let { secondaryNode ->
                        if (secondaryNode.nodeType == NodeType.AENodeTypeResource) {
                            parentFilter.setBitmap(
                                NodeConverter.loadResourceBitmap(
                                    context, secondaryNode,
                                    originalEffect.effectData.dirPath, originalEffect.effectData.pathType
                                )
                            )
                        } else {
                            // The secondary branch is rendered now, in its own group, through the
                            // shared gpuImage. This step runs before the main input is handled, so
                            // the image set afterwards for the main input is the one left for the
                            // final render.
                            gpuImage.setFilter(buildGroup(context, secondaryNode))
                            parentFilter.setBitmap(gpuImage.getBitmapWithFilterApplied())
                        }
                        // Loaded or rendered secondary bitmaps are recycled after the render.
                        parentFilter.bitmap?.let { ownedBitmaps.add(it) }
                    }
                }
            }
        }

        // 设置主要输入源
        if ("in" == mainKey) {
            // The previous image is cleared before "in" becomes the image that the root group
            // renders.
            gpuImage.deleteImage()
            gpuImage.setImage(input)
        } else {
            originalEffect.nodeMap[mainKey]?.let { mainNode ->
                if (mainNode.nodeType == NodeType.AENodeTypeResource) {
                    gpuImage.deleteImage()
                    NodeConverter.loadResourceBitmap(
                        context, mainNode,
                        originalEffect.effectData.dirPath, originalEffect.effectData.pathType
                    )?.let { resourceBitmap ->
                        gpuImage.setImage(resourceBitmap)
                        ownedBitmaps.add(resourceBitmap)
                    }
                } else {
                    // The upstream filter is added before the caller adds this node's filter.
                    // Example: for in → A → B(output), the group becomes [A, B].
                    buildChain(context, mainNode, group)?.let { group.addFilter(it) }
                }
            }
        }

        return filter
    }

    private fun attachBitmap(
        context: Context,
        filter: GPUImageFilter,
        node: Node,
    ) {
        // A live LUT bitmap is reused; a missing or recycled one is reloaded from lutPath, from
        // assets when pathType is ASSETS. Either way it is owned and is recycled after the render.
        if (filter is GPUImageLookupFilter) {
            val bitmap = filter.bitmap
            if (bitmap == null || bitmap.isRecycled) {
                (node.param as? AELUTParam)?.let { param ->
                    val res = BitmapLoader.load(
                        context,
                        originalEffect.effectData.dirPath,
                        param.lutPath,
                        null,
                        originalEffect.effectData.pathType == MelriVanData.PathType.ASSETS
                    )
                    filter.setBitmap(res)
                    ownedBitmaps.add(res)
                }
            } else {
                ownedBitmaps.add(bitmap)
            }
        } else if (filter is AlphaMaskFilter) {
            val bitmap = filter.bitmap
            if (bitmap == null || bitmap.isRecycled) {
                val segmentBitmap = extraImageMap[NodeType.AENodeTypeSegment]
                val maskBitmap = if (segmentBitmap != null) {
                    // Power-of-two sizes are copied as they are; others are scaled to 512×512. For
                    // example, 256×1024 is copied, while 720×1280 becomes 512×512.
                    if (BitmapLoader.isPowerOfTwo(segmentBitmap.width) && BitmapLoader.isPowerOfTwo(segmentBitmap.height)) {
                        Bitmap.createBitmap(segmentBitmap)
                    } else {
                        Bitmap.createScaledBitmap(segmentBitmap, 512, 512, false)
                    } ?: Bitmap.createBitmap(512, 512, Bitmap.Config.ALPHA_8)
                } else {
                    // With no segment image, an empty 512×512 ALPHA_8 mask is used.
                    Bitmap.createBitmap(512, 512, Bitmap.Config.ALPHA_8)
                }
                filter.setMaskBitmap(maskBitmap)
                // Bitmap.createBitmap(Bitmap) may return the source itself, so this reference
                // check keeps the segment bitmap from extraImageMap from being recycled.
                if (maskBitmap !== segmentBitmap) ownedBitmaps.add(maskBitmap)
            } else {
                ownedBitmaps.add(bitmap)
            }
        }
    }

    /**
     * Applies the first adjuster whose key has a bound control, removes it, and stops. Example:
     * with adjusters {a, b} both bound, the first call applies one and the next call applies the
     * other.
     */
    private fun applyParams() {
        val map = effectConfig?.adjusters
        val cache = cache.getAllBindings()
        for ((key, value) in map ?: return) {
            val progress = value.getPercent()
            val control = cache[key]
            if (control != null) {
                control.applyProgress(progress)
                // Returning right after the removal means iteration never continues over the
                // changed map.
                map.remove(key)
                return
            }
        }
    }

    private fun recycleBitmaps() {
        // Already-recycled bitmaps are skipped, and clearing the list starts the next build empty.
        ownedBitmaps.forEach { if (!it.isRecycled) it.recycle() }
        ownedBitmaps.clear()
    }

    fun releaseAll() {
        recycleBitmaps()
        releaseFilters()
        releaseGroups()
    }

    /**
     * Walks the output node's inputs and lazily caches every reachable node that has a type, by id.
     */
    class NodeGraphIndex(val originalEffect: MelriVan) {
        /**
         * shared is built once from MelriVan.getNone() when the companion initialises, and
         * getInstance returns that same object.
         */
        companion object {
            /**
             * Built once from MelriVan.controls2; every getInstance() call shares it.
             */
            private val shared: NodeGraphIndex = NodeGraphIndex(MelriVan.getNone())

            fun getInstance(): NodeGraphIndex = shared
        }

        /**
         * Computed on first access only, so later changes to the graph are not reflected.
         */
        val nodes: HashMap<String, Node> by lazy { buildNodeMap() }

        /**
         * Input keys missing from nodeMap, such as "in", and untyped nodes are skipped along with
         * everything upstream of them. A node reached by several paths is simply written again
         * under the same id.
         */
        private fun collectChildren(node: Node, map: HashMap<String, Node>) {
            node.inputs.forEach { key ->
                val child = originalEffect.nodeMap[key]
                if (child != null && hasType(child)) {
                    map[child.id] = child
                    collectChildren(child, map)
                }
            }
        }

        private fun buildNodeMap(): HashMap<String, Node> {
            val root = originalEffect.outputNode
            val map = hashMapOf<String, Node>()
            // An untyped or missing output node yields an empty map.
            if (root != null && hasType(root)) {
                map[root.id] = root
                collectChildren(root, map)
            }
            return map
        }

        private fun hasType(node: Node): Boolean = node.nodeType != null
    }
}
