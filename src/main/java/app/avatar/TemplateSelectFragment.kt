/*
 * Loads a list of style groups, from a cached JSON file or the server depending on stored config
 * versions, and shows each style as a selectable price card; on confirm it either opens checkout
 * or submits a task. onViewCreated loads the styles and builds the cards, card clicks move the
 * selection, and the confirm click checks the point balance before calling startCommit. Card view
 * ids equal list indexes, and lastIndex bounds those ids, so selectPriceView, findChosenPrice and
 * onClick all depend on them. pictures keeps an uploaded-image result so later submits from this
 * fragment reuse it.
 */
package app.avatar

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.LocaleUtils
import com.arcsoft.perfect365.tools.FlowBus
import com.jalsario.soreal.avatar.AbstractStyleGroup
import com.jalsario.soreal.avatar.SkuPrice
import com.jalsario.soreal.beans.TimeMachine
import com.jalsario.soreal.createCheckoutIntent
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.tools.VersionData
import com.jalsario.soreal.trackEvent
import com.jalsario.soreal.widgets.TitleLayoutView
import aigc.OrderCountDownFragment
import app.log.EventLogger
import app.garretec.GarreTecFetcherProvider
import app.avatar.ui.SkuCardView
import app.payment.AiPayType
import app.payment.keyForIndex
import app.payment.submitTaskEvent
import app.pickphoto.uploadImage
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.sku.Sku
import app.ui.BaseFragment
import app.ui.EnableViewRunnable
import app.ui.HttpRequest
import app.ui.buildUrl
import app.ui.createGradientToggleDrawable
import app.ui.AssetPaths
import app.ui.showPointCount
import app.ui3.MmkvStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import com.google.gson.reflect.TypeToken
import com.jalsario.soreal.createCheckoutIntent

class TemplateSelectFragment : BaseFragment(LayoutRes.E) {

    private lateinit var container: LinearLayout
    private lateinit var confirmBtn: View
    /**
     * Highest card id; replaced with skus.size - 1 once the styles load, so card ids run from 0 to
     * lastIndex.
     */
    private var lastIndex = 1
    /**
     * Set only after a successful upload, so a failed upload is retried on the next submit.
     */
    private var pictures: String? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.showPointCount(viewLifecycleOwner)
        view.findViewById<TitleLayoutView>(ViewIds.l1).setOnClickListener(this)
        view.findViewById<View>(ViewIds.f2).setOnClickListener(this)
        container = view.findViewById(ViewIds.e2)

        viewLifecycleOwner.lifecycleScope.launch {
            val context = requireContext()
            val moduleDependency = getModuleDependency()
            val dialog = moduleDependency?.createDialog(context)?.apply { show() }

            // The local version defaults to empty. When it differs from the server version, the
            // server is tried first with the cache file as fallback; when they match, the cache is
            // read first with the server as fallback.
            val localConfigVersion = MmkvStore.getString(
                "localConfigVersion",
                "AIGC_timeMachineSimulator",
                ""
            )
            val serverConfigVersion = MmkvStore.getString(
                "serverConfigVersion",
                "AIGC_timeMachineSimulator"
            )
            val cacheFile = File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "cache/configVersion/${LocaleUtils.getLanguageCode()}_AIGC_timeMachineSimulator.json"
            )
            // The finally block dismisses the loading dialog even when loading throws.
            val styleGroups = try {
                if (!TextUtils.equals(localConfigVersion, serverConfigVersion)) {
                    (HttpRequest(buildUrl("styles/timeMachineSimulator")).apply {
                        requestName = cacheFile.absolutePath
                        responseType = object : TypeToken<VersionData<List<AbstractStyleGroup.TimeMachine>>>() {}.type
                    }.request<VersionData<List<AbstractStyleGroup.TimeMachine>>>().second).let {
                        // Stores whatever version the response carries, including null when the
                        // response body is missing.
                        MmkvStore.putString("localConfigVersion", "AIGC_timeMachineSimulator", it?.configVersion)
                        it?.result
                    } ?: AssetPaths.readJsonFile<VersionData<List<AbstractStyleGroup.TimeMachine>>>(
                        cacheFile.absolutePath,
                        object : TypeToken<VersionData<List<AbstractStyleGroup.TimeMachine>>>() {}.type
                    )?.result
                } else {
                    AssetPaths.readJsonFile<VersionData<List<AbstractStyleGroup.TimeMachine>>>(
                        cacheFile.absolutePath,
                        object : TypeToken<VersionData<List<AbstractStyleGroup.TimeMachine>>>() {}.type
                    )?.result ?: (HttpRequest(buildUrl("styles/timeMachineSimulator")).apply {
                        requestName = cacheFile.absolutePath
                        responseType = object : TypeToken<VersionData<List<AbstractStyleGroup.TimeMachine>>>() {}.type
                    }.request<VersionData<List<AbstractStyleGroup.TimeMachine>>>().second).let {
                        MmkvStore.putString("localConfigVersion", "AIGC_timeMachineSimulator", it?.configVersion)
                        it?.result
                    }
                }
            } finally {
                dialog?.dismiss()
            }

            // Flattens every group's styles into one list of Skus; stays null if no groups were
            // loaded.
            val skus = styleGroups?.flatMap {
                it.styles
            }?.map {
                it.toSupportSku()
            }

            // With no styles there is nothing to pick, so the error is logged and the activity
            // closes.
            if (skus.isNullOrEmpty()) {
                EventLogger.instance().log(StringRes.Y0)
                finishActivity()
                return@launch
            }

            // For example, 3 skus give lastIndex 2 and card ids 0, 1 and 2.
            lastIndex = skus.size - 1
            bindPriceViews(container, skus)
        }
        confirmBtn = view.findViewById<TextView>(ViewIds.f2).apply {
            background = createGradientToggleDrawable()
            setOnClickListener(this@TemplateSelectFragment)
        }
    }

    /**
     * Builds one card per Sku, using the list index as its view id. The card at chosen (default 0)
     * starts selected and enables the confirm button. Every card after the first gets a 26 dp top
     * margin.
     */
    private fun bindPriceViews(layout: LinearLayout, values: List<Sku>, chosen: Int = 0) {
        val space = DensityUtils.dpToPx(layout.context, 26f)
        values.forEachIndexed { index, trailValue ->
            val priceView = SkuCardView(layout.context).apply {
                id = index
                setPrice(trailValue)
                backgroundView.isChosen = index == chosen
                if (index == chosen) {
                    confirmBtn.isEnabled = true
                }
                setOnClickListener(this@TemplateSelectFragment)
            }
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (index > 0) {
                lp.setMargins(0, space, 0, 0)
            }
            layout.addView(priceView, lp)
        }
    }

    /**
     * Marks only the card that equals sv as chosen and clears every other card in 0..lastIndex.
     */
    private fun selectPriceView(sv: SkuCardView) {
        if (lastIndex >= 0) {
            for (i in 0..lastIndex) {
                val pv = container.findViewById<SkuCardView>(i)
                pv?.backgroundView?.isChosen = sv == pv
            }
        }
    }

    /**
     * Handles three cases by id: the confirm button, a card whose id lies in 0..lastIndex, and
     * anything else, which is passed to the base class.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (v != null && id == ViewIds.f2) {
            // The button is disabled at once to block repeated taps; EnableViewRunnable re-enables
            // it 1000 ms later.
            v.isEnabled = false
            val sku = findChosenPrice() ?: return
            val price = sku.price
            val context = v.context
            // A sale price needs a point balance at least equal to its amount, and a missing
            // balance counts as 0. For example, a balance of 30 against 50 opens checkout for 50.
            // Other price types always proceed.
            val hasPoint = if (price is SkuPrice.SalePrice) {
                (GarreTecFetcherProvider.getGarreTecFetcher().pointCount.value?.pointCount ?: 0) >= price.amount
            } else {
                true
            }
            if (hasPoint) {
                startCommit(v.context, sku)
            } else {
                context.startActivity(createCheckoutIntent(context, null, price.amount))
            }
            v.postDelayed(EnableViewRunnable(v), 1000)
        } else if (id != null && id in 0..lastIndex) {
            // The safe cast ignores any view in the id range that is not a card.
            val sv = v as? SkuCardView ?: return
            selectPriceView(sv)
            confirmBtn.isEnabled = true
        } else {
            super.onClick(v)
        }
    }

    /**
     * Scans card ids in ascending order and returns the Sku of the first chosen card, or null if
     * none is chosen.
     */
    private fun findChosenPrice(): Sku? {
        if (lastIndex >= 0) {
            for (i in 0..lastIndex) {
                val pv = container.findViewById<SkuCardView>(i)
                if (pv!!.backgroundView.isChosen) {
                    return pv.getPrice()
                }
            }
        }
        return null
    }

    /**
     * Does nothing without arguments. Otherwise it launches the submit and records the tracking
     * event right away, before the submit finishes.
     */
    private fun startCommit(context: Context, sku: Sku) {
        val arg = arguments ?: return
        val age = arg.getInt("age")
        val taskIndex = arg.getInt("pickPhotoAction")
        lifecycleScope.launch {
            val moduleDependency = getModuleDependency()
            val dialog = moduleDependency?.createDialog(context)?.apply { show() }
            // Free prices pay as Free; every other price type pays as GarreTec.
            val aiPayType = if (sku.price is SkuPrice.FreePrice) AiPayType.Free else AiPayType.GarreTec
            // Loads the parameters on the IO dispatcher while the image upload runs; the result is
            // awaited only when the request is built.
            val safetyDeferred = async(Dispatchers.IO) {
                aiPayType.loadParameters(12)
            }
            var ups = pictures
            if (ups == null) {
                ups = uploadImage(arg)
                if (ups != null) {
                    pictures = ups
                }
            }
            // If the upload fails, the dialog is closed, the error is logged and no request is
            // sent.
            if (ups == null) {
                dialog?.dismiss()
                EventLogger.instance().log(StringRes.Y0)
                return@launch
            }
            val request = HttpRequest(buildUrl("timeMachineSimulator/submit")).apply {
                queryParams["paymentMethod"] = aiPayType.value
                queryParams["safety"] = safetyDeferred.await()
                queryParams["styleCode"] = sku.styleCode
                queryParams["pictures"] = ups
                queryParams["rawAge"] = age
                queryParams["count"] = 1
                responseType = object : TypeToken<TimeMachine>() {}.type
            }
            val payload = request.request<TimeMachine>()
            dialog?.dismiss()

            val payPrice = sku.price.amount
            // Branches on the result code. 0 means success, -1 logs the Y0 message, 40015 opens
            // checkout for the sku's amount, and any other code logs the c1 message.
            when (payload.first) {
                0 -> {
                    // A success code with no body stops here without navigating.
                    val pack = payload.second ?: return@launch
                    // Only sale-price orders spend points, so the balance is refreshed only for
                    // them.
                    if (sku.price is SkuPrice.SalePrice) {
                        GarreTecFetcherProvider.getGarreTecFetcher().refresh()
                    }
                    replaceFragmentAndFinish(this@TemplateSelectFragment, OrderCountDownFragment::class.java) {
                        it.putInt("pickPhotoAction", taskIndex)
                        it.putParcelable("pack", pack)
                    }
                    // Publishes the new order on the bus after the navigation has been requested.
                    FlowBus.getBus<TimeMachine>("idStringTimeMachine").emit(pack)
                }
                -1 -> EventLogger.instance().log(StringRes.Y0)
                40015 -> context.startActivity(createCheckoutIntent(context, null, payPrice))
                else -> EventLogger.instance().log(StringRes.c1)
            }
        }
        trackEvent(submitTaskEvent(keyForIndex(taskIndex)))
    }
}
