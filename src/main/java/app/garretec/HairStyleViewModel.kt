/*
 * Runs a hairstyle order from chosen image to result. setupCallback reads style codes from the
 * fragment's arguments, and setImage stores an image and starts validateOrder. validateOrder
 * prices the number of styles, then either submits with GarreTec or calls showDialog. An OK
 * activity result re-runs validation, and a true dialog callback submits with VideoUnlock.
 * commitOrder uploads a size-limited bitmap, posts the picture and styles, and emits the parsed
 * UpscaleImage on a FlowBus keyed by the hairstyle feature code. setupCallback must run before
 * setImage, because validation needs styleList.
 */
package app.garretec

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.events.eventKey
import app.log.EventLogger
import app.payment.AiPayType
import app.payment.keyForType
import app.payment.submitTaskEvent
import app.res.StringRes
import app.ui.BaseFragment
import app.ui.ContentLoadingDialog
import app.ui.HttpRequest
import app.ui.buildUrl
import app.ui.getLimitSizeBitmap
import app.ui.getSkuPrice
import app.ui.uploadBitmap
import com.arcsoft.perfect365.common.DialogManager
import com.arcsoft.perfect365.tools.FlowBus
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.beans.UpscaleImage
import com.jalsario.soreal.trackEvent
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class HairStyleViewModel : GarreTecDialogViewModel() {
    /**
     * A weak reference lets the fragment be collected while this view model lives on.
     */
    private var fragmentRef: WeakReference<BaseFragment>? = null
    private var argsRef: Bundle? = null
    private var imageUri: Uri? = null
    private var closePager: Boolean = false
    private var styleList: List<String>? = null
    private var quantity: Int = 1

    private fun onActivityResult(fragment: BaseFragment, result: ActivityResult) {
        // Any result other than RESULT_OK is ignored.
        if (result.resultCode == Activity.RESULT_OK) {
            validateOrder(
                fragment.requireContext(),
                fragment.childFragmentManager,
            )
        }
    }

    fun setupCallback(fragment: BaseFragment) {
        val bundle = fragment.arguments
        argsRef = bundle
        styleList = bundle?.getStringArrayList("styleCodes")
        fragmentRef = WeakReference(fragment)

        bindFragment(fragment, {
            onActivityResult(fragment, it)
        }, object : Function1<Boolean, Unit> {
            // A true value submits straight away with VideoUnlock and skips the price check in
            // validateOrder.
            override fun invoke(p1: Boolean) {
                if (p1) {
                    fragment.lifecycleScope.launch {
                        commitOrder(
                            fragment.requireContext(),
                            fragment.childFragmentManager,
                            AiPayType.VideoUnlock,
                        )
                    }
                }
            }
        })
    }

    private fun validateOrder(
        context: Context,

        fragmentManager: FragmentManager,
    ) {
        // A null style list ends validation silently. An empty list still goes on, with a count of
        // 0.
        val styleCount = styleList?.size ?: return
        viewModelScope.launch {
            val dialog = getModuleDependency()?.createDialog(context)
            dialog?.show()
            // The finally block dismisses the dialog even if getSkuPrice throws.
            val skuPrice = try {
                getSkuPrice("skuId", styleCount)
            } finally {
                dialog?.dismiss()
            }

            if (skuPrice == null) {
                EventLogger.instance.log(StringRes.requestFailed)
                return@launch
            }
            // showDialog gets true only when exactly one style was chosen.
            if (skuPrice.affordable()) {
                commitOrder(
                    context,

                    fragmentManager,
                    AiPayType.GarreTec,
                )
            } else {
                showDialog(fragmentManager, styleCount == 1)
            }
        }
    }

    class UpscaleImageType : TypeToken<UpscaleImage>()

    private suspend fun commitOrder(
        context: Context,

        fragmentManager: FragmentManager,
        payType: AiPayType,
    ) {
        /**
         * Without a stored image, nothing is tracked or shown.
         */
        val image = imageUri ?: return

        trackEvent(submitTaskEvent(keyForType(AiFeature.Hairstyle)))
        val loadingDialog = ContentLoadingDialog()
        DialogManager.show(fragmentManager, loadingDialog, "loading")

        /**
         * This stays null if the bitmap cannot be loaded or the upload fails. Only a null server
         * response logs requestFailed.
         */
        var uploadResult: UpscaleImage? = null
        val bitmap = getLimitSizeBitmap(context, image)
        if (bitmap != null) {
            val bgImg = uploadBitmap(bitmap)
            if (bgImg != null) {
                val request = HttpRequest(buildUrl(""))
                payType.addParameters(10, request.queryParams as android.util.ArrayMap<String, Any?>)
                request.queryParams["picture"] = bgImg
                request.queryParams["styles"] = styleList
                request.responseType = UpscaleImageType().type
                val response: Pair<Int, UpscaleImage?> = request.request()
                uploadResult = response.second
                if (uploadResult == null) {
                    EventLogger.instance.log(StringRes.requestFailed)
                }
            }
        }

        /**
         * The loading dialog is dismissed on every path that does not throw, whether or not a
         * result arrived.
         */
        DialogManager.dismiss(loadingDialog)
        uploadResult?.let {
            val bus = FlowBus.getBus<UpscaleImage>(eventKey(AiFeature.Hairstyle.code))
            bus.tryEmit(it)

            // The activity is finished only when closePager was set and the fragment is still
            // reachable.
            if (closePager) {
                val current = fragmentRef?.get()
                if (current != null) {
                    current.finishActivity()
                }
            }
        }
        /**
         * The image is cleared whatever the outcome, so a retry needs another setImage call.
         */
        imageUri = null
        payType.resetIfGarreTec()
    }

    fun setImage(
        context: Context, fragmentManager: FragmentManager, uri: Uri, closePager: Boolean = false
    ) {
        imageUri = uri
        // closePager is overwritten on each call and defaults to false.
        this.closePager = closePager
        validateOrder(context, fragmentManager)
    }
}
