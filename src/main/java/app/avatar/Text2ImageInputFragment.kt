/*
 * Lets the user type a prompt, choose an image count and pick a style from a two-row, horizontally
 * scrolling grid, then submits a text-to-image order. onViewCreated restores an earlier Text2Image
 * from the arguments and loads the style list. It uses the network when the stored local and
 * server config versions differ; otherwise it reads the cached JSON file and falls back to the
 * network. It then flattens the groups into StyleAdapter. commitOrder checks the prompt for
 * sensitive words and fetches the SKU price at the same time, then stores an AiTaskRequest and
 * opens checkout or pack detail depending on the balance.
 */
package app.avatar

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.SelneTix.tools.LocaleUtils
import com.arcsoft.perfect365.common.ServiceLocator
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.jalsario.soreal.avatar.AbstractStyleGroup
import com.jalsario.soreal.avatar.AvatarStyle
import com.jalsario.soreal.avatar.Text2Image
import com.jalsario.soreal.avatar.widgets.GradientStrokeTransparentView
import com.jalsario.soreal.tools.VersionData
import com.jalsario.soreal.widgets.AmountCountView
import com.jalsario.soreal.getFreeTrail
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.getSourceTrackingIntent
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.task.AiTaskRequest
import app.log.EventLogger
import app.ui.ApiHeaders
import app.ui.AssetPaths
import app.ui.BaseFragment
import app.ui.HttpRequest
import app.ui.createGradientToggleDrawable
import app.ui.createCustomGradientDrawable
import app.ui.limitInputLength
import app.ui.postBadgeLayout
import app.ui.roundCorners
import app.ui.showPointCount
import app.ui.createTopBottomGradientDrawable
import app.ui.fetchFreeTrail
import app.ui.getSkuPrice
import app.ui.postBadgeLayout
import app.ui.showPointCount
import app.ui3.MmkvStore
import app.ui3.createGradientDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.File

class Text2ImageInputFragment : BaseFragment(LayoutRes.TEXT_TO_IMAGE_INPUT) {

    /**
     * Read from the "pack" argument. When present, its prompt, image count and style preselect the
     * inputs.
     */
    private var text2Image: Text2Image? = null
    private lateinit var promptText: EditText
    private lateinit var amountView: AmountCountView
    /**
     * View handed back by postBadgeLayout. Its alpha follows the commit button's enabled state,
     * and it stays null until that callback runs, so it is null throughout in debug builds.
     */
    private var container: ViewGroup? = null
    /**
     * lateinit because it is built only after the style list loads. commitOrder checks
     * isInitialized before using it.
     */
    private lateinit var adapter: StyleAdapter
    /**
     * Registered only in non-debug builds and stays null otherwise, so the safe-call launch in
     * onClick does nothing.
     */
    private var imageLauncher: ActivityResultLauncher<Intent>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ThemeHelper.styleTitle(view, isLightStatusBar())
        // The typed getParcelable exists only from API 33. Older devices use the deprecated
        // untyped call with a safe cast, so a value of the wrong type yields null.
        text2Image = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("pack", Text2Image::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable<Parcelable>("pack") as? Text2Image
        }

        val context = requireContext()
        view.background = ThemeHelper.createBackground(context)
        view.findViewById<TextView>(ViewIds.BACK_BUTTON).setOnClickListener(this)
        val commitButton = view.findViewById<TextView>(ViewIds.COMMIT_BUTTON)
        commitButton.setOnClickListener(this)
        // Starts disabled. The text watcher and the badge callback enable it once the trimmed
        // prompt is non-empty.
        commitButton.isEnabled = false
        commitButton.background = createGradientToggleDrawable()
        val countText = view.findViewById<TextView>(ViewIds.COUNT_TEXT)
        countText.text = getString(StringRes.POINT_SINGULAR, 1)
        amountView = view.findViewById(ViewIds.AMOUNT_VIEW)
        amountView.setNumberChangeListener {
            // Picks the plural string for counts above 1: 3 gives POINT_PLURAL with 3, while 1 or
            // 0 gives POINT_SINGULAR.
            countText.text = getString(if (it > 1) StringRes.POINT_PLURAL else StringRes.POINT_SINGULAR, it)
        }

        promptText = view.findViewById(ViewIds.PROMPT_TEXT)
        promptText.background = createGradientDrawable {
            cornerRadius = 15f
            cornerFlags = 15
            colors = intArrayOf(if (isLightStatusBar()) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
        }
        promptText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only input such as "   " trims to empty and leaves the button
                // disabled.
                val hasText = s == null || s.trim().isNotEmpty()
                setCommitEnabled(commitButton, hasText)
            }
        })

        promptText.limitInputLength()
        // The watcher is already attached, so setText runs afterTextChanged, and a restored
        // non-blank prompt enables the commit button at once.
        text2Image?.let {
            promptText.setText(it.prompt)
            // Image count comes from the size of the earlier pack's image list; a null list gives
            // 0.
            amountView.amount = it.images?.size ?: 0
        }
        val recyclerView = view.findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW)
        recyclerView.setHasFixedSize(true)
        // Two rows scrolling sideways, so items fill columns of two: positions 0 and 1 share the
        // first column.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.HORIZONTAL, false)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        // Loads styles while a progress dialog is shown. The finally block dismisses it even if
        // loading throws.
        lifecycleScope.launch {
            val dialog = getModuleDependency()?.createDialog(requireContext())?.apply { show() }
            val context = requireContext()
            val key = "Txt2ImagesStyles"
            // The local version is rewritten after every download below, so matching versions mean
            // the cache was filled by the latest fetch.
            val localConfigVersion = MmkvStore.getString("localConfigVersion", key, "")
            val serverConfigVersion = MmkvStore.getString("serverConfigVersion", key)
            // The cache path includes the language code, so each language reads its own file.
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cache/configVersion/${LocaleUtils.getLanguageCode()}_Txt2ImagesStyles.json")
            val path = file.absolutePath
            // A newer server config version means the styles are downloaded again; otherwise the cached file is read first
            val result = try {
                if (localConfigVersion != serverConfigVersion) {
                    val request = HttpRequest(ApiHeaders.buildUrl("styles/txt2img"))
                    request.setRequestName(path)
                    request.setResponseType(object : TypeToken<VersionData<List<AbstractStyleGroup.Avatar>>>() {}.type)
                    val version = request.request<VersionData<List<AbstractStyleGroup.Avatar>>>().second
                    // Stores whatever version the server returned, which may be null.
                    MmkvStore.putString("localConfigVersion", key, version?.configVersion)
                    // If the download gives no result, this falls back to the cached file even
                    // though the versions differed.
                    version?.result ?: AssetPaths.readJsonFile<VersionData<List<AbstractStyleGroup.Avatar>>>(path, object : TypeToken<VersionData<List<AbstractStyleGroup.Avatar>>>() {}.type)?.result
                } else {
                    // Cached file first. If it is missing or has no result, the styles are fetched
                    // from the network and the local version is updated.
                    AssetPaths.readJsonFile<VersionData<List<AbstractStyleGroup.Avatar>>>(path, object : TypeToken<VersionData<List<AbstractStyleGroup.Avatar>>>() {}.type)?.result ?: run {
                        val request = HttpRequest(ApiHeaders.buildUrl("styles/txt2img"))
                        request.setRequestName(path)
                        request.setResponseType(object : TypeToken<VersionData<List<AbstractStyleGroup.Avatar>>>() {}.type)
                        val version = request.request<VersionData<List<AbstractStyleGroup.Avatar>>>().second
                        MmkvStore.putString("localConfigVersion", key, version?.configVersion)
                        version?.result
                    }
                }
            } finally {
                dialog?.dismiss()
            }
            // Flattens the groups in order. For example, groups of 3 and 2 styles give 5 items,
            // and the second group starts at index 3.
            val data = result?.let {
                val data = ArrayList<AvatarStyle>()
                for (g in it) {
                    data.addAll(g.styles)
                }
                data
            }
            // When neither source gives a result, a network error is shown and the adapter is left
            // uninitialized, so commitOrder returns early.
            if (data == null) {
                EventLogger.instance().showToast(StringRes.NETWORK_ERROR)
            } else {
                val index = indexOfStyle(data)
                adapter = StyleAdapter(recyclerView, isLightStatusBar(), data, index)
                recyclerView.adapter = adapter
            }
        }
        // Debug builds show the point count and never register imageLauncher. Other builds hide
        // the count and check the free trial.
        if (getModuleDependency()?.isDebugBuild() == true) {
            view.showPointCount(viewLifecycleOwner)
        } else {
            countText.visibility = View.GONE
            lifecycleScope.launch {
                // Uses the stored free-trial data and fetches it, behind a dialog, only when none
                // is stored.
                val item = getFreeTrail() ?: run {
                    val dialog = getModuleDependency()?.createDialog(requireContext())?.apply { show() }
                    try {
                        fetchFreeTrail()
                    } finally {
                        dialog?.dismiss()
                    }
                }
                // The flag is true when there is no trial item or the current epoch-millisecond
                // time has not passed item.txt2img. The same test in onClick decides whether to
                // commit directly.
                commitButton.postBadgeLayout(item == null || System.currentTimeMillis() <= item.txt2img) {
                    container = it
                    // Reapplies the enabled state so the newly supplied container gets the
                    // matching alpha.
                    setCommitEnabled(commitButton, promptText.text.trim().isNotEmpty())
                }
            }
            // Registering in onViewCreated happens before the fragment is STARTED, which the
            // Activity Result API requires.
            imageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onLaunchResult)
        }
    }

    private fun setCommitEnabled(commitButton: TextView, enable: Boolean) {
        commitButton.isEnabled = enable
        // Dims the badge container to 40% opacity while the button is disabled.
        container?.alpha = if (enable) 1f else 0.4f
    }

    /**
     * Only RESULT_OK goes on to commit; any other result leaves the screen as it is.
     */
    private fun onLaunchResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            commitOrder()
        }
    }

    /**
     * Returns 0 when there is no earlier style or its code is not in the list: indexOfFirst gives
     * -1 and coerceAtLeast turns it into 0.
     */
    private fun indexOfStyle(data: List<AvatarStyle>): Int {
        val styleCode = text2Image?.style?.styleCode ?: return 0
        return data.indexOfFirst { it.styleCode == styleCode }.coerceAtLeast(0)
    }

    private fun commitOrder() {
        // Nothing to submit if the styles never loaded or are empty. This also keeps
        // getSelectedStyle from indexing an empty list.
        if (!::adapter.isInitialized || adapter.itemCount == 0) return
        lifecycleScope.launch {
            val dialog = getModuleDependency()?.createDialog(requireContext())?.apply { show() }
            val prompt = promptText.text.trim().toString()
            val amount = amountView.amount
            // The word check and the price lookup both start at once on IO. The price is awaited
            // only when the check passes.
            val result = async(Dispatchers.IO) {
                val request = HttpRequest(ApiHeaders.buildUrl("sensitiveWords/match"))
                request.queryParams["words"] = prompt
                request.setResponseType(object : TypeToken<Boolean>() {}.type)
                request.request<Boolean>().second
            }
            val sku = async(Dispatchers.IO) { getSkuPrice("txt2img", amount) }
            val items = result.await()
            // Only a definite "no sensitive words" answer lets the order go on
            if (items != false) {
                // A null answer means the check did not complete, so it shows a network error. A
                // true answer means a match, so it shows commit failed.
                val stringRedId = if (items == null) StringRes.NETWORK_ERROR else StringRes.COMMIT_FAILED
                EventLogger.instance().showToast(stringRedId)
                dialog?.dismiss()
            } else {
                val item = sku.await()
                dialog?.dismiss()
                if (item == null) {
                    EventLogger.instance().showToast(StringRes.NETWORK_ERROR)
                } else if (item.balance < item.total) {
                    val request = AiTaskRequest(prompt, adapter.getSelectedStyle(), amount)
                    // Both branches store the same kind of request under this key before
                    // navigating.
                    ServiceLocator.put("keyAiTaskAfterPurchase", request)
                    val data = Bundle()
                    data.putInt("keySkuCostGarreTec", item.total)
                    data.putString("skuIdKeyForCheckout", "textToImage")
                    goToFragment(GarreTecCheckoutFragment::class.java, data)
                } else {
                    val request = AiTaskRequest(prompt, adapter.getSelectedStyle(), amount)
                    ServiceLocator.put("keyAiTaskAfterPurchase", request)
                    goToFragment(Text2ImagePackDetailFragment::class.java)
                }
            }
        }
    }

    override fun applyStatusBar(view: View) {
        updateStatusBarForAll(view.findViewById(ViewIds.STATUS_BAR_VIEW))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.BACK_BUTTON -> finishActivity()
            ViewIds.COMMIT_BUTTON -> {
                // Debug and VIP users commit directly. Others commit only while the free trial
                // runs; otherwise the tracking intent is launched and its OK result commits.
                if (getModuleDependency()?.isDebugBuild() == true || getModuleDependency()?.isVipUser() == true) {
                    commitOrder()
                } else {
                    val item = getFreeTrail()
                    if (item == null || System.currentTimeMillis() > item.txt2img) {
                        // If no intent is returned or the launcher is null, the click does
                        // nothing.
                        getSourceTrackingIntent(v.context, "ai_text_to_image")?.let { imageLauncher?.launch(it) }
                    } else {
                        commitOrder()
                    }
                }
            }
        }
    }

    /**
     * Holds the selected position. Selection changes rebind the old and new items with a payload
     * that updates the stroke.
     */
    private class StyleAdapter(val recyclerView: RecyclerView, isLightStatusBar: Boolean, private val data: List<AvatarStyle>, var selectedIndex: Int) : RecyclerView.Adapter<StyleAdapter.StyleViewHolder>() {

        private val backgroundEvent = "background"
        /**
         * Shared by all holders, so only the first holder created schedules the initial scroll.
         */
        private var initialScrollDone = false
        /**
         * One placeholder drawable serves every item's thumbnail load.
         */
        private val backgroundDrawable = createCustomGradientDrawable(15f, isLightStatusBar)

        fun getSelectedStyle(): AvatarStyle {
            // Requires non-empty data. selectedIndex comes from indexOfStyle, which is at least 0,
            // or from a clicked adapter position.
            return data[selectedIndex]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutRes.STYLE_ITEM, parent, false)
            return StyleViewHolder(view)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
            val item = data[position]
            holder.bind(item, position)
        }

        override fun onBindViewHolder(holder: StyleViewHolder, position: Int, payloads: MutableList<Any>) {
            // The base implementation delegates to the full bind, so title and thumbnail are bound
            // again even for a payload change. The check below then sets the stroke.
            super.onBindViewHolder(holder, position, payloads)
            if (payloads.contains(backgroundEvent)) {
                holder.getStrokeView().setDrawStroke(position == selectedIndex)
            }
        }

        private inner class StyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            private val titleView: TextView = itemView.findViewById<TextView>(ViewIds.STYLE_TITLE).apply { background = createTopBottomGradientDrawable(15f) }
            private val thumbView: ImageView = itemView.findViewById(ViewIds.STYLE_THUMB)
            private val strokeView: GradientStrokeTransparentView = itemView.findViewById(ViewIds.STYLE_STROKE)

            init {
                itemView.setOnClickListener(this)
                // Scrolls once to a preselected style other than the first. The scroll is posted
                // so it runs after the current layout pass.
                if (selectedIndex != 0 && !initialScrollDone) {
                    initialScrollDone = true
                    recyclerView.post { recyclerView.smoothScrollToPosition(selectedIndex) }
                }
            }

            fun getStrokeView(): GradientStrokeTransparentView = strokeView

            fun bind(item: AvatarStyle, position: Int) {
                titleView.text = item.title
                Glide.with(thumbView).load(item.thumbUrl).placeholder(backgroundDrawable).roundCorners(15f).into(thumbView)
                // The stroke marks only the selected position.
                strokeView.setDrawStroke(position == selectedIndex)
            }

            override fun onClick(v: View) {
                val index = absoluteAdapterPosition
                // NO_POSITION occurs while the item is being removed or before layout, so the
                // click is ignored.
                if (index == RecyclerView.NO_POSITION) return
                val templateIndex = selectedIndex
                selectedIndex = index
                // Rebinds the old and new positions with the payload: moving from 2 to 5 clears
                // the stroke at 2 and draws it at 5. Clicking the already selected item notifies
                // it twice.
                notifyItemChanged(templateIndex, backgroundEvent)
                notifyItemChanged(index, backgroundEvent)
                recyclerView.smoothScrollToPosition(selectedIndex)
            }
        }
    }
}
