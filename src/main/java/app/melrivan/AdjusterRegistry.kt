/*
 * Links an effect's adjustable controls to GPUImage filters and keeps per-control slider values.
 * AdjusterRegistry reads the control list once. Each bindNode call then wraps the controls of one
 * node around a filter in a FilterControl, keeping only those whose selector and filter type
 * match. FilterControl.applyProgress maps a 0 to 100 slider position into the control's min to max
 * range through ProgressMapping and writes the result to the filter. AdjusterMapping separately
 * builds one Adjuster per supported control from the node graph's current parameters, holding
 * slider state that reset rebuilds and copy snapshots.
 */
package app.melrivan

import com.jalsario.melrivan.node.Node
import com.jalsario.melrivan.node.control.NodeControl
import com.jalsario.melrivan.node.param.AEBlurParam
import com.jalsario.melrivan.node.param.AEDirectionBlurParam
import com.jalsario.melrivan.node.param.AELUTParam
import app.effect.NodeFilterChain
import gpu.filters.DirectionBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import app.transform.TransformModel

/**
 * 管理节点可调参数的注册表，负责将节点参数变更同步到对应滤镜控件
 */
class AdjusterRegistry(effectGraph: NodeFilterChain) {
    /**
     * Read once at construction; every later bindNode call searches only this list.
     */
    private val controls: List<NodeControl> = effectGraph.originalEffect.controls
    /**
     * Keyed by control key in insertion order, so entries follow the order of the bindNode calls
     * that added them.
     */
    private val bindings by lazy { LinkedHashMap<String, FilterControl>() }

    /** 进度到参数值的转换规范 */
    interface ProgressMapping {
        /**
         * 将 0~100 进度值换算为 min~max 区间的实际参数值
         * @param progress 进度条位置
         * @param min 参数最小值
         * @param max 参数最大值
         * @return 换算后的实际参数值
         */
        fun toValue(progress: Int, min: Float, max: Float): Float = progress * (max - min) / 100f + min

        /**
         * 将参数值按 min~max 区间换算为 0~100 进度
         * @param value 实际参数值
         * @param min 参数最小值
         * @param max 参数最大值
         * @return 换算后的进度
         */
        fun toPercent(value: Float, min: Float, max: Float): Int = (((value - min) / (max - min)) * 100).toInt()
    }

    /** 单个滤镜参数与节点控件之间的绑定关系 */
    class FilterControl(controlParam: NodeControl, filter: GPUImageFilter) {
        val key = controlParam.key
        private val title = controlParam.title
        private val paramName = controlParam.selector
        /**
         * min and max bound the range that every binding maps progress into; nothing clamps
         * progress, so a value below 0 or above 100 lands outside that range.
         */
        private val min = controlParam.minValue
        private val max = controlParam.maxValue
        /**
         * For power, a GPUImageGaussianBlurFilter is tried before a DirectionBlurFilter. Any other
         * selector, or a filter of the wrong type, leaves this null, and bindNode then drops the
         * control.
         */
        private val binding: FilterBinding<*>? = when (paramName) {
            "power" -> {
                (filter as? GPUImageGaussianBlurFilter)?.let {
                    PowerBinding(it)
                } ?: (filter as? DirectionBlurFilter)?.let {
                    PowerLutBinding(it)
                }
            }

            "intensity" -> (filter as? GPUImageLookupFilter)?.let {
                IntensityBinding(it)
            }

            "opacity" -> (filter as? GPUImageAlphaBlendFilter)?.let {
                OpacityBinding(it)
            }

            else -> null
        }

        /**
         * 用进度值更新绑定的滤镜参数
         * @param progress 进度条位置
         */
        fun applyProgress(progress: Int) { binding?.applyToFilter(progress, paramName) }

        /** 当前控件参数是否有可绑定的滤镜 */
        fun hasBinding(): Boolean = binding != null

        /** 滤镜参数绑定的统一接口 */
        private abstract inner class FilterBinding<T : GPUImageFilter>(protected val filter: T) : ProgressMapping {
            /**
             * 按进度更新指定参数值
             * @param progress 进度条位置
             * @param param 参数选择器名称
             */
            abstract fun applyToFilter(progress: Int, param: String)
        }

        /** 高斯模糊强度参数绑定 */
        private inner class PowerBinding(filter: GPUImageGaussianBlurFilter) : FilterBinding<GPUImageGaussianBlurFilter>(filter) {
            override fun applyToFilter(progress: Int, param: String) {
                // The selector check always passes through applyProgress, since this binding is
                // only created for the power selector. normalizeBlurRadius receives the mapped
                // value, e.g. min 0, max 10, progress 30 gives 3.0.
                if (param == "power") filter.setBlurSize(
                    NodeConverter.normalizeBlurRadius(toValue(progress, min, max))
                )
            }
        }

        /** 方向模糊滤镜的 power 参数绑定 */
        private inner class PowerLutBinding(filter: DirectionBlurFilter) : FilterBinding<DirectionBlurFilter>(filter) {
            override fun applyToFilter(progress: Int, param: String) {
                // The mapped value goes to setPower directly, without the normalizeBlurRadius step
                // the Gaussian binding applies.
                if (param == "power") filter.setPower(toValue(progress, min, max))
            }
        }

        /** LUT 强度参数绑定 */
        private inner class IntensityBinding(filter: GPUImageLookupFilter) : FilterBinding<GPUImageLookupFilter>(filter) {
            override fun applyToFilter(progress: Int, param: String) {
                // Example: min 0, max 1, progress 75 sets intensity 0.75.
                if (param == "intensity") filter.setIntensity(toValue(progress, min, max))
            }
        }

        /** 纹理混合透明度参数绑定 */
        private inner class OpacityBinding(filter: GPUImageAlphaBlendFilter) : FilterBinding<GPUImageAlphaBlendFilter>(filter) {
            override fun applyToFilter(progress: Int, param: String) {
                // setMix receives the mapped opacity, e.g. min 0, max 1, progress 40 gives 0.4.
                if (param == "opacity") filter.setMix(toValue(progress, min, max))
            }
        }
    }

    /** 节点控件参数到实际数值的映射集合 */
    class AdjusterMapping(val mapping: NodeFilterChain.NodeGraphIndex) {
        /**
         * Taken from the index passed in; buildAdjusters, and so reset, read these same
         * references.
         */
        private val controls: List<NodeControl> = mapping.originalEffect.controls
        /**
         * Looked up by control.nodeId; a control whose node is absent gets no adjuster.
         */
        private val nodes: HashMap<String, Node> = mapping.nodes

        /**
         * 由节点参数整理后的调节项集合，按键名保存
         */
        val adjusters by lazy { LinkedHashMap<String, Adjuster>() }

        /**
         * Declared after controls, nodes and the adjusters delegate, so they are set before
         * buildAdjusters runs; placed higher, it would read them while still null.
         */
        init { buildAdjusters() }

        /**
         * 根据节点图当前参数值构建调节条映射
         */
        private fun buildAdjusters() {
            // A later control with the same key replaces the earlier Adjuster but keeps that key's
            // position in the LinkedHashMap.
            for (control in controls) {
                val node = nodes[control.nodeId] ?: continue
                when (node.nodeType) {
                    // Each case accepts one selector, and a control with another selector on that
                    // node is skipped. If the node's param is not the expected type, the adjuster
                    // starts at 0f.
                    Node.NodeType.AENodeTypeLut -> {
                        if (control.selector == "intensity") {
                            adjusters[control.key] = Adjuster(
                                control.key,
                                control.title,
                                control.minValue,
                                control.maxValue,
                                (node.param as? AELUTParam)?.intensity ?: 0f
                            )
                        }
                    }

                    Node.NodeType.AENodeTypeTextureMix -> {
                        if (control.selector == "opacity") {
                            adjusters[control.key] = Adjuster(
                                control.key,
                                control.title,
                                control.minValue,
                                control.maxValue,
                                (node.param as? TransformModel)?.opacity ?: 0f
                            )
                        }
                    }

                    Node.NodeType.AENodeTypeGaussianBlur -> {
                        if (control.selector == "power") {
                            adjusters[control.key] = Adjuster(
                                control.key,
                                control.title,
                                control.minValue,
                                control.maxValue,
                                (node.param as? AEBlurParam)?.power ?: 0f
                            )
                        }
                    }

                    // Directional blur reads power from its own param type, separate from the
                    // Gaussian case above.
                    Node.NodeType.AENodeTypeDirectionalBlur -> {
                        if (control.selector == "power") {
                            adjusters[control.key] = Adjuster(
                                control.key,
                                control.title,
                                control.minValue,
                                control.maxValue,
                                (node.param as? AEDirectionBlurParam)?.power ?: 0f
                            )
                        }
                    }

                    else -> continue
                }
            }
        }

        /** 重新根据最新节点参数构建调节条映射集合 */
        fun reset() {
            // Clearing first drops adjusters whose controls no longer qualify and discards every
            // setProgress change; the rebuilt values come from the node params as they are now.
            adjusters.clear()
            buildAdjusters()
        }

        /**
         * 单个可调节参数项
         * @param uniqueKey String 唯一key值
         * @param title String 调节项标题
         * @property min Float 参数最小值
         * @property max Float 参数最大值
         * @property initValue Float 初始参数值
         */
        class Adjuster(val uniqueKey: String, val title: String, private val min: Float, private val max: Float, private val initValue: Float) : ProgressMapping {
            /**
             * Starts at initValue and changes only through setProgress. getPercent truncates on
             * the way back, e.g. min 0, max 3, value 1 gives 33.33, returned as 33.
             */
            private var value = initValue

            /**
             * 根据当前参数生成百分比进度
             * @return Int 0~100 的进度值
             */
            fun getPercent(): Int = toPercent(value, min, max)

            /**
             * 根据进度更新当前保存的参数值
             * @param progress Int 进度条位置
             */
            fun setProgress(progress: Int) {
                // Stores the mapped value, not the progress, e.g. min 0, max 1, progress 50 stores
                // 0.5.
                value = toValue(progress, min, max)
            }

            /**
             * Equality and the hash use initValue and ignore the current value, so two adjusters
             * moved to different positions still compare equal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Adjuster) return false

                if (uniqueKey != other.uniqueKey) return false
                if (title != other.title) return false
                if (min != other.min) return false
                if (max != other.max) return false
                if (initValue != other.initValue) return false

                return true
            }

            override fun hashCode(): Int {
                var result = uniqueKey.hashCode()
                result = 31 * result + title.hashCode()
                result = 31 * result + min.hashCode()
                result = 31 * result + max.hashCode()
                result = 31 * result + initValue.hashCode()
                return result
            }

            /**
             * Like equals, leaves out the current value.
             */
            override fun toString(): String {
                return "Adjuster(uniqueKey=$uniqueKey, title=$title, min=$min, max=$max, initValue=$initValue)"
            }

            companion object {
                /**
                 * The copy's initValue is the old adjuster's current value, e.g. initValue 0.2
                 * moved to 0.8 copies as an adjuster that starts at, and compares by, 0.8.
                 */
                fun copy(old: Adjuster): Adjuster = Adjuster(old.uniqueKey, old.title, old.min, old.max, old.value)
            }
        }

        companion object {
            /**
             * Built once, when the companion is first initialized, from the graph index instance
             * returned at that moment.
             */
            private val defaultInstance = AdjusterMapping(NodeFilterChain.NodeGraphIndex.getInstance())
            val default: AdjusterMapping
                /** 获取默认的调节项映射 */
                get() = defaultInstance

            /**
             * 拷贝调节项映射对象
             * @param oldMapping 原始映射数据
             * @return AdjusterMapping 拷贝出的映射对象
             */
            fun copy(oldMapping: AdjusterMapping): AdjusterMapping {
                // Constructing runs buildAdjusters from the shared index's current params. The
                // loop then overwrites those entries with snapshots of the old ones, and keys
                // found only in the fresh build stay.
                val copied = AdjusterMapping(oldMapping.mapping)
                for (entry in oldMapping.adjusters.entries) {
                    copied.adjusters[entry.key] = Adjuster.copy(entry.value)
                }
                return copied
            }
        }
    }

    /** 返回当前所有节点参数绑定信息 */
    fun getAllBindings(): LinkedHashMap<String, FilterControl> = bindings

    /**
     * 绑定节点与滤镜实例，必要时构建调节控件
     * @param nodeId 节点标识
     * @param filter 对应的滤镜实例
     */
    fun bindNode(nodeId: String, filter: GPUImageFilter) {
        // Scans every control, so a node with several controls can add several bindings in one
        // call.
        for (control in controls) {
            if (control.nodeId == nodeId) {
                val key = control.key
                // The first filter bound to a key wins, and later bindNode calls for that key are
                // ignored. A control that failed to bind is not stored, so a later call may still
                // bind it.
                if (bindings.isEmpty() || !bindings.containsKey(key)) {
                    val filterControl = FilterControl(control, filter)
                    // Stored under FilterControl.key, which equals the control.key checked above.
                    if (filterControl.hasBinding()) bindings[filterControl.key] = filterControl
                }
            }
        }
    }
}
