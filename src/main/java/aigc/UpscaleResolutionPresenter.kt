/*
 * Backs the upscale-video resolution picker and submits the chosen order. bindFragment reads the
 * server prices, file token and upscale parameters from the fragment arguments. It turns the
 * prices into choice options and registers the checkout launcher. onOptionSelected compares the
 * option's cost with the current point balance. When the balance is short it opens checkout, keeps
 * the option in pendingPrice and replays the selection on RESULT_OK. Otherwise it submits the
 * order, broadcasts the result and moves to the countdown screen. bindFragment must run before any
 * selection, because the lateinit fields are set there.
 */
package aigc

import com.google.gson.reflect.TypeToken
import app.analytics.AnalyticsTracker
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.garretec.GarreTecFetcherProvider
import app.res.StringRes
import app.ui.ApiHeaders
import app.ui.BaseFragment
import app.ui.HttpRequest
import com.arcsoft.perfect365.tools.FlowBus
import com.jalsario.soreal.avatar.GarreTec
import com.jalsario.soreal.avatar.UpScaleVideoPrice
import com.jalsario.soreal.avatar.UpscaleVideoParameterForServer
import com.jalsario.soreal.beans.UpScaleVideo
import com.jalsario.soreal.createCheckoutIntent
import com.jalsario.soreal.getModuleDependency
import app.choice.ChoiceOption
import com.jalsario.soreal.trackAigcStep
import kotlinx.coroutines.launch
import app.log.EventLogger

/**
 * UpscaleResolutionPresenter — concrete ChoiceProvider for the upscale-video resolution picker.
 *
 * Reads the resolution options and the context (fileToken + meta) from the
 * hosting Fragment's arguments and gates submission behind a checkout page
 * when the current AI point balance is insufficient. The checkout launcher is
 * registered with `registerForActivityResult` on the hosting Fragment.
 */
class UpscaleResolutionPresenter : ChoiceProvider {
    /**
     * Gson needs a concrete subclass to capture the generic UpScaleVideo type, which is used as
     * the response type of the submit request.
     */
    private class UpScaleVideoTypeToken : TypeToken<UpScaleVideo>()
    override lateinit var price: List<ChoiceOption>
    /**
     * The option waiting on the checkout page; the checkout result callback passes it back into
     * onOptionSelected.
     */
    private var pendingPrice : ChoiceOption? = null
    /**
     * meta, token and checkLauncher are assigned only on bindFragment's success path, so reading
     * them after the early finishActivity return throws UninitializedPropertyAccessException.
     */
    private lateinit var meta: UpscaleVideoParameterForServer
    private lateinit var token: String
    private lateinit var checkLauncher: ActivityResultLauncher<Intent>
    override fun bindFragment(fragment: BaseFragment) {
        val args = fragment.arguments
        // API 33 and later use the typed getter; older releases fall back to the deprecated
        // untyped one.
        val prices: List<UpScaleVideoPrice>? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args?.getParcelableArrayList("price", UpScaleVideoPrice::class.java)
            } else {
                @Suppress("DEPRECATION")
                args?.getParcelableArrayList<UpScaleVideoPrice>("price")
            }
        val token = args?.getString("fileToken")
        val upscaleMeta: UpscaleVideoParameterForServer? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args?.getParcelable("meta", UpscaleVideoParameterForServer::class.java)
            } else {
                @Suppress("DEPRECATION")
                args?.getParcelable<Parcelable>("meta") as? UpscaleVideoParameterForServer
            }

        // Any missing input closes the hosting activity before any field is set, so no selection
        // can be handled.
        if (
            prices == null || token.isNullOrEmpty() || upscaleMeta == null
        ) {
            fragment.finishActivity()
            return
        }
        // Map each server price into a `ResolutionOption`; entries that don't convert are skipped.
        price = prices.mapNotNull { it.toResolutionParameter() }
        this.meta = upscaleMeta
        this.token = token
        AnalyticsTracker.getInstance().logEvent("upscale_video", "step", "selected_resolution")
        // AndroidX only allows this registration before the fragment is started, so bindFragment
        // has to run early in the fragment's lifecycle.
        checkLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {result->
            if (result.resultCode == Activity.RESULT_OK) {
                pendingPrice?.let {
                    onOptionSelected(fragment, it)
                }
            }
        }
    }

    /**
     * Opens the checkout page when the AI point balance doesn't cover the option,
     * otherwise submits the upscale order.
     */
    override fun onOptionSelected(baseFragment: BaseFragment, videoPrice: ChoiceOption) {

        val point = videoPrice.description

        // A missing or non-GarreTec value counts as a balance of 0, so any positive cost opens
        // checkout. For example, with a cost of 30 a balance of 20 goes to checkout, while a
        // balance of exactly 30 submits, because the test is strictly greater.
        val count = (GarreTecFetcherProvider.getGarreTecFetcher().pointLiveData.value as GarreTec?)?.pointCount ?: 0
        if (point > count) {
            val intent = createCheckoutIntent(baseFragment.requireContext(), "skuIdUpscaleVideo", videoPrice.description)
            checkLauncher.launch(intent)
            pendingPrice = videoPrice
            return
        }

        // The submit runs in the fragment's lifecycleScope, so it is cancelled if the fragment is
        // destroyed.
        baseFragment.lifecycleScope.launch {
            val context = baseFragment.requireContext()
            val dialog = getModuleDependency()?.createDialog(context)
            dialog?.show()
            val request = HttpRequest(ApiHeaders.buildUrl("upscaleVideo/submit"))
                .apply {
                    queryParams["url"] = token
                    // The option's value is cast back to the server price object for the request;
                    // a value of any other type throws ClassCastException here.
                    queryParams["price"] = videoPrice.value as UpScaleVideoPrice
                    queryParams["metadata"] = meta
                    responseType = UpScaleVideoTypeToken().type
                }
            // finally dismisses the progress dialog even when the request throws; the exception
            // still propagates out of the coroutine.
            val res = try {
                request.request<UpScaleVideo>()
            } finally {
                dialog?.dismiss()
            }
            val state = res.first
            // A -1 state only shows a message; flow continues, and a null result ends the job
            // below.
            if (state == -1) {
                EventLogger.getInstance().showMessage(
                    StringRes.Y0)
            }
            val upScaleVideo = res.second as UpScaleVideo? ?: return@launch
            // The point data is refreshed only after a non-null result.
            GarreTecFetcherProvider.getGarreTecFetcher().refresh()
            // Posts the new order on the bus key that the upscale list helper and UpscaleVideoPage
            // also use.
            FlowBus.getBus<UpScaleVideo>("idStringUpscaleVideo").emit(upScaleVideo)
            trackAigcStep(4, "step", "pay")
            // The pickPhotoAction value 4 and the "pack" key match what the list adapter passes
            // and what UpscaleVideoPage reads.
            baseFragment.replaceFragmentAndFinish(baseFragment, OrderCountDownFragment::class.java) {
                it.putInt("pickPhotoAction", 4)
                it.putParcelable("pack", upScaleVideo)
            }
        }
    }

}
