/*
 * Shows a grid of selectable AI styles for the chosen feature and passes the selected style codes
 * on to AvatarCreateIntro5Fragment. onViewCreated reads the feature from the arguments and sizes
 * the grid: three columns and up to 5 picks for AiFashion, InstantAiBackground and Hairstyle,
 * otherwise two columns and up to 10. It then launches a coroutine that loads style groups through
 * one of two loaders while a dialog is shown. Both loaders choose between the network and a
 * per-language JSON cache by comparing versions kept in MmkvStore, then flatten the groups into
 * StyleListItem rows. StyleAdapter owns the selection and reports its size through
 * selectionListener, which enables and relabels the apply button; onClick later reads the codes
 * back from the adapter.
 */
package app.avatar

import com.jalsario.soreal.trackAigcStep
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.pickphoto.getPickPhotoAction
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.ApiHeaders
import app.ui.AssetPaths
import app.ui.BaseFragment
import app.ui.HttpRequest
import app.ui.ThreeColumnGridDecoration
import app.ui.TwoColumnGridDecoration
import app.ui.createContrastDrawable
import app.ui.createCustomGradientDrawable
import app.ui.createGradientToggleDrawable
import app.ui3.MmkvStore
import app.ui3.createGradientDrawable
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.LocaleUtils
import com.SelneTix.tools.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.gson.reflect.TypeToken
import app.ui.roundCorners
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.avatar.AbstractStyleGroup
import com.jalsario.soreal.avatar.AvatarStyle
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.startFragmentWithBundle
import com.jalsario.soreal.tools.VersionData
import kotlinx.coroutines.launch
import java.io.File

class AvatarCreateIntro3Fragment : BaseFragment(LayoutRes.q) {
    /**
     * Stays null until the loading coroutine finishes with data, so onClick ignores the apply
     * button until then.
     */
    private var styleAdapter: StyleAdapter? = null
    /**
     * Decides grid shape, which loader runs and where onClick routes. It must be assigned before
     * onClick or the coroutine reads it.
     */
    private lateinit var source: AiFeature

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Falls back to Avatar when there are no arguments or no action stored in them.
        source = arguments?.getPickPhotoAction() ?: AiFeature.Avatar

        super.onViewCreated(view, savedInstanceState)
        val btnApply = view.findViewById<TextView>(ViewIds.K)
        // Starts disabled; only selectionListener enables it, once at least one style is picked.
        btnApply.isEnabled = false
        btnApply.background = createGradientToggleDrawable()
        btnApply.setOnClickListener(this)
        view.findViewById<View>(ViewIds.J).background = createContrastDrawable(isLightStatusBar())
        view.background = ThemeHelper.createBackground(requireContext())

        view.findViewById<View>(ViewIds.y2).setOnClickListener(this)

        // AiFeature.Avatar 无 keyAvatarModelId 时设置步骤
        if (source == AiFeature.Avatar && arguments?.getString("keyAvatarModelId") == null) {
            ThemeHelper.setStepText(view, 4)
        }

        // These three sources are also exactly the ones routed to loadFashionStyleData below, so
        // wide mode always shows a single flat group.
        val isWide = when (source) {
            AiFeature.AiFashion, AiFeature.InstantAiBackground, AiFeature.Hairstyle -> true
            else -> false
        }

        // Passed to StyleAdapter as the hard cap on picks, and shown in the hint text at the end
        // of this method.
        val maxSelectionCount = if (isWide) 5 else 10
        val recyclerView = view.findViewById<RecyclerView>(ViewIds.a0)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, if (isWide) 3 else 2)
        recyclerView.addItemDecoration(if (isWide) ThreeColumnGridDecoration(18f, 6f, 6f) else TwoColumnGridDecoration(18f, 10f, 10f))
        lifecycleScope.launch {
            val dialogContext = requireContext()
            val dialog = getModuleDependency()?.createDialog(dialogContext)?.apply { show() }
            // The dialog is dismissed in finally, so it closes even if a loader throws; the
            // exception still cancels the rest of the coroutine.
            val itemData = try {
                when (source) {
                    AiFeature.Hairstyle, AiFeature.AiFashion -> loadFashionStyleData("styles/aiFashion", "AIGC_AIFashion")
                    AiFeature.InstantAiBackground -> loadFashionStyleData("styles/instantAIBackground", "AIGC_instantAIBackground")
                    else -> loadStyleData(arguments?.getString("gender") ?: "other")
                }
            } finally {
                dialog?.dismiss()
            }
            // With no data, no adapter is attached and the apply button stays disabled, leaving an
            // empty grid.
            if (itemData == null) return@launch
            // When the arguments hold no such array, this stays null and StyleAdapter creates no
            // badge views at all.
            val lastUsedStyleCodes: HashSet<String>? = arguments?.getStringArray("keyLastUsedStyleCodes")?.toHashSet()
            val adapter = StyleAdapter(maxSelectionCount, isWide, requireContext(), itemData, lastUsedStyleCodes, isLightStatusBar())
            styleAdapter = adapter
            // Called after every accepted tap with the current selection size, e.g. 0 disables and
            // shows StringRes.d0, 1 uses StringRes.u, and 3 uses StringRes.v with the count
            // formatted in.
            adapter.selectionListener = { count ->
                btnApply.isEnabled = count > 0
                btnApply.text = when {
                    count == 1 -> resources.getString(StringRes.u, count)
                    count > 1 -> resources.getString(StringRes.v, count)
                    else -> resources.getString(StringRes.d0)
                }
            }
            recyclerView.adapter = adapter
        }
        // 设置建议文本
        view.findViewById<TextView>(ViewIds.Z).text = getString(StringRes.J, maxSelectionCount)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            ViewIds.y2 -> finishActivity()
            ViewIds.K -> {
                // Returns silently if the tap arrives before the data loaded.
                val adapter = styleAdapter ?: return
                // ifEmpty runs the return of onClick, so nothing is tracked or opened without a
                // selection.
                val selectedCodes = adapter.getSelectedStyleCodes().ifEmpty { return }
                trackAigcStep(source.code, "step", "select_style")
                // When arguments exist, the fragment's own Bundle is modified and forwarded,
                // keeping earlier keys such as gender and keyAvatarModelId for the next screen.
                val bundle = arguments ?: Bundle().apply {
                    putInt("pickPhotoAction", source.code)
                }
                bundle.putStringArrayList(
                    "styleCodes",
                    selectedCodes
                )
                // InstantAiBackground opens the next screen through goToFragment; every other
                // source opens the same AvatarCreateIntro5Fragment through
                // startFragmentWithBundle.
                when (source) {
                    AiFeature.InstantAiBackground -> {
                        goToFragment(
                            AvatarCreateIntro5Fragment::class.java,
                            bundle
                        )
                    }

                    else -> {
                        if (source != AiFeature.AiFashion && arguments?.getString("keyAvatarModelId") != null) {
                            startFragmentWithBundle(
                                requireContext(),
                                AvatarCreateIntro5Fragment::class.java,
                                bundle
                            )
                            return
                        }
                        startFragmentWithBundle(
                            requireContext(),
                            AvatarCreateIntro5Fragment::class.java,
                            bundle
                        )
                    }
                }

            }
        }
    }

    override fun applyStatusBar(view: View) {
        updateStatusBarForAll(view.findViewById<View>(ViewIds.l1))
    }

    /**
     * Loads the single style list used by the wide sources. When the local and server versions
     * differ it asks the network first and falls back to the cached JSON; when they match it reads
     * the cache first and falls back to the network. Each network call stores the returned
     * configVersion as the local version, so a matching pair later selects the cache path.
     */
    private suspend fun loadFashionStyleData(url: String, versionKey: String): ArrayList<StyleListItem>? {
        val context = requireContext()
        val localConfigVersion = MmkvStore.getString("localConfigVersion", versionKey, "")
        val serverConfigVersion = MmkvStore.getString("serverConfigVersion", versionKey)
        // The file name carries the current language code, so each language keeps its own cache
        // for the same versionKey.
        val cacheFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cache/configVersion/${LocaleUtils.getLanguageCode()}_${versionKey}.json")
        val groups = if (!TextUtils.equals(localConfigVersion, serverConfigVersion)) {
            val request = HttpRequest(ApiHeaders.buildUrl(url))
            // The request is named with the same path the fallback read uses.
            request.requestName = cacheFile.absolutePath
            request.setResponseType(object : TypeToken<VersionData<List<AbstractStyleGroup.Avatar>>>() {}.type)
            val data = request.request<VersionData<List<AbstractStyleGroup.Avatar>>>().second
            MmkvStore.putString("localConfigVersion", versionKey, data?.configVersion)
            data?.result
                ?: AssetPaths.readJsonFile<VersionData<List<AbstractStyleGroup.Avatar>>>(cacheFile.absolutePath, object : TypeToken<VersionData<List<AbstractStyleGroup.Avatar>>>() {}.type)?.result
        } else {
            AssetPaths.readJsonFile<VersionData<List<AbstractStyleGroup.Avatar>>>(cacheFile.absolutePath, object : TypeToken<VersionData<List<AbstractStyleGroup.Avatar>>>() {}.type)?.result
                ?: run {
                    val request = HttpRequest(ApiHeaders.buildUrl(url))
                    request.requestName = cacheFile.absolutePath
                    request.setResponseType(object : TypeToken<VersionData<List<AbstractStyleGroup.Avatar>>>() {}.type)
                    val data = request.request<VersionData<List<AbstractStyleGroup.Avatar>>>().second
                    MmkvStore.putString("localConfigVersion", versionKey, data?.configVersion)
                    data?.result
                }
        }
        // Null only when both the network and the cache gave no result, which makes the caller
        // skip building the adapter.
        val _groups = groups ?: return null
        // Produces one title header followed by every style of every group, with index counted
        // across groups: groups of 3 and 2 styles give indices 0 to 4. The size times 4 is only a
        // starting capacity.
        return ArrayList<StyleListItem>(_groups.size * 4).also {
            it.add(StyleListItem.GroupHeaderItem(requireContext().getString(StringRes.w)))
            var index = 0
            _groups.forEach { item ->
                item.styles.forEach { style ->
                    it.add(StyleListItem.StyleItem(style.thumbUrl, style.title, false, index++, style.styleCode))
                }
            }
        }
    }

    /**
     * Same version and cache logic as loadFashionStyleData, but with the fixed key Styles, then
     * keeps only styles whose tags contain gender. The caller passes "other" when the arguments
     * carry no gender.
     */
    private suspend fun loadStyleData(gender: String): ArrayList<StyleListItem>? {
        // 异步加载Style数据
        val context = requireContext()
        val localConfigVersion = MmkvStore.getString("localConfigVersion", "Styles", "")
        val serverConfigVersion = MmkvStore.getString("serverConfigVersion", "Styles")
        val cacheFile = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            "cache/configVersion/${LocaleUtils.getLanguageCode()}_Styles.json"
        )
        val styleData = if (!TextUtils.equals(localConfigVersion, serverConfigVersion)) {
            val request = HttpRequest(ApiHeaders.buildUrl("styles"))
            request.requestName = cacheFile.absolutePath
            request.setResponseType(object : TypeToken<VersionData<List<AbstractStyleGroup.Avatar>>>() {}.getType())
            val data = request.request<VersionData<List<AbstractStyleGroup.Avatar>>>().second
            MmkvStore.putString("localConfigVersion", "Styles", data?.configVersion)
            data?.result ?: AssetPaths.readJsonFile<VersionData<List<AbstractStyleGroup.Avatar>>>(
                cacheFile.absolutePath,
                object : TypeToken<VersionData<List<AbstractStyleGroup.Avatar>>>() {}.getType()
            )?.result
        } else {
            // 版本一致，从本地缓存读取
            AssetPaths.readJsonFile<VersionData<List<AbstractStyleGroup.Avatar>>>(
                cacheFile.absolutePath,
                object : TypeToken<VersionData<List<AbstractStyleGroup.Avatar>>>() {}.getType()
            )?.result ?: run {
                // 尝试请求新的数据
                val request = HttpRequest(ApiHeaders.buildUrl("styles"))
                request.requestName = cacheFile.absolutePath
                request.setResponseType(object : TypeToken<VersionData<List<AbstractStyleGroup.Avatar>>>() {}.getType())
                val data = request.request<VersionData<List<AbstractStyleGroup.Avatar>>>().second
                MmkvStore.putString("localConfigVersion", "Styles", data?.configVersion)
                data?.result
            }
        }
        if (styleData == null) return null
        // A group survives only if at least one of its styles is tagged with gender. A style with
        // null tags never matches, so a group made only of untagged styles is dropped.
        val filteredList = styleData.mapNotNull { group ->
            val filteredStyles = group.styles.filter { style ->
                style.tags?.contains(gender) == true
            }
            if (filteredStyles.isNotEmpty()) {
                AbstractStyleGroup.Avatar(group.categoryName, filteredStyles)
            } else null
        }
        // 将数据拼接到Adapter List里
        val tempListItem = ArrayList<StyleListItem>(styleData.size shl 1)
        // The first row is always the title header; getItemViewType relies on position 0 being
        // that row.
        tempListItem.add(
            StyleListItem.GroupHeaderItem(
                requireContext().getString(StringRes.w)
            )
        )
        // 处理分组数据
        filteredList.forEach { group ->
            tempListItem.add(StyleListItem.GroupHeaderItem(group.categoryName))
            // Restarts at 0 for each category. For gender "female" and a group whose styles are
            // tagged [female], [male], [female, male], the kept styles get indices 0 and 1.
            var localIndex = 0
            // The styles here were already filtered above, so the tag check passes for each of
            // them and localIndex counts every kept style.
            group.styles.forEachIndexed { _, style ->
                if (style.tags?.contains(gender) == true) {
                    tempListItem.add(
                        StyleListItem.StyleItem(
                            style.thumbUrl,
                            style.title,
                            false,
                            localIndex++,
                            style.styleCode
                        )
                    )
                }
            }
        }
        return tempListItem
    }

    /**
     * Rows of the grid: a header text or a style cell. StyleItem.selected is mutable because the
     * selection state lives in the item, not in the view holder.
     */
    sealed class StyleListItem {
        class GroupHeaderItem(val groupName: String) : StyleListItem()
        class StyleItem(
            val url: String,
            val title: String,
            var selected: Boolean,
            val index: Int,
            val styleCode: String
        ) : StyleListItem()
    }

    /**
     * Builds all cells in code rather than from layouts and keeps the picked items in
     * selectedStyles in tap order. list is fixed at construction, and the adapter never calls any
     * notify method.
     */
    class StyleAdapter(
        val maxSelection: Int,
        private val isWide: Boolean,
        context: Context,
        val list: List<StyleListItem>,
        val lastUsedCodes: HashSet<String>?,
        private val isDark: Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val styleViewType = 0
        private val categoryViewType = 1
        private val titleViewType = 2
        private val selectedStyles = ArrayList<StyleListItem.StyleItem>(10)
        /**
         * For a 1080 px wide screen where dp2px turns 48dp into 144 px, wide cells are (1080 -
         * 144) / 3 = 312 px. In two-column mode, with 46dp as 138 px, they are (1080 - 138) shr 1
         * = 471 px.
         */
        private val itemSize = lazy {
            if (isWide) ((ScreenUtils.getScreenWidth() - DensityUtils.dp2px(context, 16f + 32f)) / 3) else ((ScreenUtils.getScreenWidth() - DensityUtils.dp2px(context, 16f + 30f)) shr 1)
        }
        private val badgeViewId = ViewCompat.generateViewId()
        /**
         * Reading itemSize.value here evaluates the lazy during construction. Wide cells are
         * taller, e.g. 312 * 150 / 109 = 429 px after integer division; two-column cells are
         * square.
         */
        private val itemHeight = (if (isWide) itemSize.value * 150 / 109 else itemSize.value)

        /**
         * RGB_565 decoding and an override to the exact cell size keep each thumbnail bitmap no
         * larger than its cell.
         */
        private val imageOptions = RequestOptions().format(DecodeFormat.PREFER_RGB_565).roundCorners(20f).placeholder(
            createCustomGradientDrawable(20f, isDark, Color.LTGRAY)
        ).override(itemSize.value, itemHeight)

        var selectionListener: ((Int) -> Unit)? = null

        /**
         * Codes come back in the order they were picked, since deselected items are removed from
         * selectedStyles and new ones appended.
         */
        fun getSelectedStyleCodes(): ArrayList<String> = selectedStyles.mapTo(ArrayList()) { it.styleCode }

        override fun getItemCount() = list.size

        /**
         * Only the header at position 0 becomes the large title; every later header, which only
         * loadStyleData produces, becomes a category chip.
         */
        override fun getItemViewType(position: Int): Int {
            return when (list[position]) {
                is StyleListItem.GroupHeaderItem -> when (position) {
                    0 -> titleViewType
                    else -> categoryViewType
                }

                is StyleListItem.StyleItem -> styleViewType
            }
        }

        /**
         * Replaces the span lookup so that headers fill a whole row. The column count here must
         * match the GridLayoutManager set up in onViewCreated (3 wide, 2 otherwise).
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is GridLayoutManager) {
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when (getItemViewType(position)) {
                            // 风格处占据一列，分组标题占据所有列
                            styleViewType -> 1
                            else -> if (isWide) 3 else 2
                        }
                    }
                }
            }
        }

        /**
         * Both header view types use TextHeaderViewHolder, so one branch sets the text for the
         * title and for category chips.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = list[position]
            when {
                holder is StyleViewHolder && item is StyleListItem.StyleItem -> holder.bindStyle(item)
                holder is TextHeaderViewHolder && item is StyleListItem.GroupHeaderItem -> holder.view.text = item.groupName
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            // The ids set on these child views are the ones StyleViewHolder looks up, so changing
            // an id here means changing it there too.
            styleViewType -> StyleViewHolder(ConstraintLayout(parent.context).also { itemView ->
                itemView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                itemView.addView(AppCompatImageView(parent.context).also { imgThumb ->
                    imgThumb.layoutParams =
                        ConstraintLayout.LayoutParams(itemSize.value, itemHeight).apply {
                            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        }
                    imgThumb.scaleType = ImageView.ScaleType.CENTER_CROP
                    imgThumb.id = ViewIds.J0
                })

                itemView.addView(AppCompatImageView(parent.context).also { checkIcon ->
                    checkIcon.id = ViewIds.V
                    checkIcon.layoutParams = ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // The same pixel value is used for the top and start margins.
                        val p = DensityUtils.dp2px(checkIcon.context, 14f)
                        setMargins(p, p, 0, 0)
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                })

                itemView.addView(AppCompatTextView(parent.context).also { tvStyle ->
                    tvStyle.id = ViewIds.v2
                    tvStyle.layoutParams = ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(tvStyle.context, 40f)
                    ).apply {
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    tvStyle.textSize = 14f
                    tvStyle.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    tvStyle.setTextColor(Color.WHITE)
                    // Shrinks long titles from 14sp down to 4sp in 1sp steps so they fit the fixed
                    // 40dp strip.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        tvStyle,
                        4,
                        14,
                        1,
                        TypedValue.COMPLEX_UNIT_SP
                    )
                    val bottomPadding = DensityUtils.dp2px(tvStyle.context, 4f)
                    // Half of the 4dp value, e.g. 12 px becomes 6 px per side.
                    val sidePadding = DensityUtils.dp2px(tvStyle.context, 4f) shr 1
                    tvStyle.setPadding(sidePadding, 0, sidePadding, bottomPadding)
                    tvStyle.background = createGradientDrawable {
                        // 设置颜色：半透明黑色渐变到透明
                        colors = intArrayOf(0xE6000000.toInt(), 0x00000000)
                        cornerRadius = 20f
                        cornerFlags = 12
                        // 设置从底部向顶部的渐变方向
                        orientation = GradientDrawable.Orientation.BOTTOM_TOP
                    }
                })
                // The badge exists only when a set of last-used codes was passed in, which is why
                // StyleViewHolder treats its view as nullable.
                if (lastUsedCodes != null) {
                    itemView.addView(AppCompatTextView(itemView.context).apply {
                        id = badgeViewId
                        layoutParams = ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // Top and bottom are both constrained to the checkIcon view, which
                            // centres the badge vertically on it while it is pinned to the end
                            // edge.
                            bottomToBottom = ViewIds.V
                            topToTop = ViewIds.V
                            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                            setMargins(0, 0, DensityUtils.dp2px(context, 12f), 0)
                        }
                        textSize = 12f
                        gravity = Gravity.CENTER
                        setTextColor(Color.WHITE)
                        setText(StringRes.r)
                        background = ContextCompat.getDrawable(context, DrawableRes.e)
                    })
                }
            })

            categoryViewType -> TextHeaderViewHolder(
                AppCompatTextView(parent.context).apply {
                    textSize = 15f // 字号调整为15sp
                    typeface = Typeface.DEFAULT_BOLD // 字重加粗
                    setTextColor(Color.WHITE)
                    layoutParams =
                        ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            DensityUtils.dp2px(context, 29f)
                        ).apply {
                            // Layout params have no setPadding, so this call resolves to the
                            // enclosing TextView and pads the text inside the chip.
                            setPadding(
                                DensityUtils.dp2px(context, 27f),
                                0,
                                DensityUtils.dp2px(context, 25f),
                                0
                            )
                            val verticalMargin = DensityUtils.dp2px(context, 18f)
                            setMargins(
                                0,
                                verticalMargin,
                                0,
                                verticalMargin
                            )
                        }
                    background = createGradientDrawable {
                        cornerFlags = 6
                        // 圆角半径
                        cornerRadius = 14.5f
                        // 背景颜色（格式：0xAARRGGBB）
                        colors = intArrayOf(0xFF333333.toInt())
                    }
                    gravity = Gravity.CENTER_VERTICAL
                })
            else -> TextHeaderViewHolder(createLabelView(parent.context))
        }

        /**
         * In wide mode the title is followed directly by style cells, so it carries its own 18dp
         * bottom margin. In two-column mode the next row is a category chip that already has an
         * 18dp top margin.
         */
        private fun createLabelView(context: Context): TextView = AppCompatTextView(context).apply {
            textSize = 31f
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            setTextColor(if (isDark) Color.WHITE else Color.BLACK)
            maxLines = 1
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                val dp18 = DensityUtils.dp2px(context, 18f)
                setMargins(
                    dp18,
                    DensityUtils.dp2px(context, 15f),
                    0,
                    if (isWide) dp18 else 0
                )
            }
        }

        class TextHeaderViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

        /**
         * Inner so that clicks can read maxSelection and update the adapter's selectedStyles and
         * selectionListener.
         */
        inner class StyleViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
            private var selectedStyle: StyleListItem.StyleItem? = null
            private val checkIcon: ImageView = view.findViewById<ImageView>(ViewIds.V)
            private val thumbView: ImageView = view.findViewById<ImageView>(ViewIds.J0)
            private val titleView: TextView = view.findViewById<TextView>(ViewIds.v2)
            /**
             * Null when the adapter was built without last-used codes, because the badge view was
             * never added.
             */
            private val countView: TextView? = view.findViewById<TextView>(badgeViewId)

            init {
                view.setOnClickListener(this)
            }

            fun bindStyle(style: StyleListItem.StyleItem) {
                // Remembers the bound item so a later click toggles the item currently shown in
                // this recycled holder.
                selectedStyle = style
                checkIcon.setImageResource(if (style.selected) DrawableRes.z else DrawableRes.y)
                titleView.text = style.title
                // 控制标记显示
                countView?.visibility = if (lastUsedCodes?.contains(style.styleCode) == true) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                Glide.with(thumbView).load(style.url).apply(imageOptions).into(thumbView)
            }

            override fun onClick(view: View?) {
                val selectedStyle = selectedStyle
                // Blocks only new picks once the cap is reached; deselecting always works, e.g.
                // with 10 of 10 picked, an unselected cell does nothing while a selected one can
                // be cleared.
                if (selectedStyle?.selected == false && selectedStyles.size >= maxSelection) {
                    return
                }
                selectedStyle?.run {
                    selected = !selected
                    val isSelected = selected
                    checkIcon.setImageResource(if (isSelected) DrawableRes.z else DrawableRes.y)
                    // Keeps selectedStyles in step with each item's selected flag, so its size is
                    // the number of selected items.
                    if (isSelected) selectedStyles.add(this) else selectedStyles.remove(this)
                }
                selectionListener?.invoke(selectedStyles.size)
            }
        }
    }
}
