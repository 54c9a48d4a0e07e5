/*
 * Keeps one source bitmap and one NodeFilterChain session built on a shared GPUImage renderer, and
 * renders parsed effect data onto that bitmap. setImageWithEffect parses the data on EffectScope
 * and checks the effect's version bits against the supported node types. switchEffectTo then
 * either reapplies adjuster progress to the current session or releases it and builds a new one,
 * passing in the per-node bitmaps set through setNodeBitmap. Session swaps run under a mutex, and
 * clear() recycles the source and drops the session.
 */
package app.melrivan

import android.content.Context
import android.graphics.Bitmap
import com.jalsario.melrivan.MelriVan
import com.jalsario.melrivan.MelriVanData
import com.jalsario.melrivan.node.Node
import effects.EffectErrorType
import app.effect.NodeFilterChain
import coroutine.EffectScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import jp.co.cyberagent.android.gpuimage.GPUImage

class MelriVanEngine constructor(private val context: Context) {
    private var sourceBitmap: Bitmap? = null
    private var currentSession: NodeFilterChain? = null
    /**
     * Null whenever there is no current session, so callers that receive it must handle null.
     */
    private val session get() = currentSession?.cache
    private val renderer by lazy { GPUImage(context) }
    private val mutex by lazy { Mutex() }

    /**
     * A non-null bitmap adds or replaces the entry for that node type, and null removes it.
     */
    fun setNodeBitmap(nodeParamType: Node.NodeType, bmp: Bitmap?) {
        if (bmp != null) {
            nodeBitmaps[nodeParamType] = bmp
        } else if (nodeBitmaps.containsKey(nodeParamType)) {
            nodeBitmaps.remove(nodeParamType)
        }
    }

    private val nodeBitmaps = hashMapOf<Node.NodeType, Bitmap>()

    /**
     * For each adjuster in the mapping, looks up the registry binding of the same type and applies
     * its stored percent. Types with no binding are skipped, and a null mapping or registry makes
     * this a no-op.
     */
    private fun applyAdjusterParams(cache: AdjusterRegistry.AdjusterMapping?, registry: AdjusterRegistry?) {
        if (cache == null || registry == null) {
            return
        }
        cache.adjusters.forEach { (type, data) ->
            registry.getAllBindings()[type]?.applyProgress(data.getPercent())
        }
    }

    /**
     * After this, renderOutput does nothing until setImageWithEffect builds a new session.
     */
    fun clear() {
        recycleSourceBitmap()
        nodeBitmaps.clear()
        releaseSession()
    }

    private fun recycleSourceBitmap() {
        sourceBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        sourceBitmap = null
    }

    private fun releaseSession() {
        currentSession?.releaseAll()
        currentSession = null
    }

    /**
     * Parsing and building the mapping happen inside EffectScope, so onCompleted runs there and
     * not on the calling thread.
     */
    fun requireAdjusterParamMapping(data: MelriVanData, onCompleted: (AdjusterRegistry.AdjusterMapping) -> Unit) {
        val parse = MelriVanData.Parser(context, data)
        EffectScope.launch {
            val effect = parse.json2Effect()
            val json = NodeFilterChain.NodeGraphIndex(effect)
            onCompleted(AdjusterRegistry.AdjusterMapping(json))
        }
    }

    /**
     * With no current session the callback is never invoked.
     */
    fun renderOutput(onCompleted: (Bitmap) -> Unit) {
        currentSession?.process(context, onCompleted)
    }

    fun setImageWithEffect(
        src: Bitmap,
        data: MelriVanData,
        cache: AdjusterRegistry.AdjusterMapping?,
        onCompleted: (Bitmap, AdjusterRegistry?) -> Unit,
        onFailed: (EffectErrorType) -> Unit
    ) {
        // When src differs from the stored bitmap, the flag forces switchEffectTo to rebuild the
        // session even if the effect id is unchanged.
        val currentSourceChanged = src != sourceBitmap
        if (currentSourceChanged) {
            sourceBitmap = src
        }
        val parse = MelriVanData.Parser(context, data)
        EffectScope.launch {
            val effect = parse.json2Effect()
            // version is read as a node-type bit set. An effect that needs an unsupported node
            // fails before any session work starts.
            if (!hasFlags(effect.version)) {
                onFailed(EffectErrorType.NOT_SUPPORT_VERSION)
            } else {
                switchEffectTo(effect, cache, currentSourceChanged, onCompleted, onFailed)
            }
        }
    }

    private suspend fun switchEffectTo(
        newEffect: MelriVan,
        cache: AdjusterRegistry.AdjusterMapping?,
        currentSourceChanged: Boolean,
        onCompleted: ((Bitmap, AdjusterRegistry?) -> Unit)?,
        onFailed: ((EffectErrorType) -> Unit)?
    ) {
        // A missing or recycled source fails with WRONG_INPUT before the mutex is taken.
        sourceBitmap?.let { bitmap ->
            if (bitmap.isRecycled) {
                onFailed?.invoke(EffectErrorType.WRONG_INPUT)
                return
            }
        } ?: kotlin.run {
            onFailed?.invoke(EffectErrorType.WRONG_INPUT)
            return
        }
        mutex.withLock {
            // The session is reused only when the source is unchanged and the new effect has the
            // same id. In that case only adjuster values change, without rebuilding the chain.
            if (!currentSourceChanged && currentSession != null && currentSession?.originalEffect?.effectData?.id == newEffect.effectData.id) {
                // apply params throw all keys to adjusters
                applyAdjusterParams(cache, session)
            } else {
                // The old session is released before its replacement is assigned, so only one
                // chain is held at a time.
                releaseSession()
                currentSession = NodeFilterChain(
                    gpuImage = renderer,
                    input = sourceBitmap!!,
                    extraImageMap = nodeBitmaps,
                    originalEffect = newEffect,
                    effectConfig = cache?.let { AdjusterRegistry.AdjusterMapping.copy(it) }
                )
            }
            // Rendering is requested while the lock is still held. The callback receives the
            // session cache, which may be null.
            onCompleted?.let { callback ->
                renderOutput { result -> callback(result, session) }
            }
        }
    }

    companion object {
        private val supportedNodeTypes = listOf(
            Node.NodeType.AENodeTypeResource,
            Node.NodeType.AENodeTypeLut,
            Node.NodeType.AENodeTypeTextureMix,
            Node.NodeType.AENodeTypeGaussianBlur,
            Node.NodeType.AENodeTypeSegment,
        )
        /**
         * ORs the flag of every supported node type into one mask, computed once on first use.
         */
        private val requiredNodeFlags by lazy {
            // we only need get all supported node
            var nodeFlags = 0
            supportedNodeTypes.forEach {
                nodeFlags = nodeFlags or it.flag
            }
            nodeFlags
        }

        fun getRequiredFlags() = requiredNodeFlags
        fun hasFlags(nodeFlag: Int): Boolean {
            // True only when nodeFlag has no bits outside the mask. For example, with mask 0b0111,
            // 0b0101 passes (0101 or 0111 = 0111) but 0b1001 fails, and zero always passes.
            return (nodeFlag or getRequiredFlags()) == getRequiredFlags()
        }
    }
}
