/*
 * Runs a paid upscale or colorize order for one picked image, from an optional size warning
 * through a price check, upload and submit, to publishing the result. `setup` must run first: it
 * stores the feature, sets the source, binds the picker and face callbacks, and keeps a weak
 * fragment reference. `onImageSelect` stores the uri, hdType and finish flag that the later steps
 * read. `validateOrder` either calls `commitOrder` or calls `showDialog`. On success,
 * `commitOrder` clears the stored image, emits on FlowBus, may refresh the GarreTec fetcher,
 * exports and may finish the activity.
 */
package app.garretec

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.viewModelScope
import app.log.EventLogger
import app.payment.AiPayType
import app.payment.keyForType
import app.payment.submitTaskEvent
import app.res.StringRes
import app.ui.ApiHeaders
import app.ui.BaseFragment
import app.ui.ContentLoadingDialog
import app.ui.DialogUtils
import app.ui.HttpRequest
import app.ui.getLimitSizeBitmap
import app.ui.getSkuPrice
import app.ui.isValidateSize
import app.ui.readImageSize
import app.ui.uploadBitmap
import com.arcsoft.perfect365.common.DialogManager
import com.arcsoft.perfect365.tools.FlowBus
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.beans.UpscaleImage
import com.jalsario.soreal.moduleDependency
import com.jalsario.soreal.trackEvent
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.gson.reflect.TypeToken

internal class UpscaleImageViewModel : GarreTecDialogViewModel() {
    /**
     * Held weakly so the view model does not keep a destroyed fragment alive; when it is cleared,
     * `commitOrder` skips export and finishing.
     */
    private var fragmentRef: WeakReference<BaseFragment>? = null
    /**
     * Stays Avatar until `setup` runs; with Avatar the source is empty, safety is 0 and submission
     * goes to the colorize path.
     */
    private var action: AiFeature = AiFeature.Avatar
    private var imageUri: Uri? = null
    /**
     * Sent to the server only when non-null, and reset after a successful submit.
     */
    private var hdType: Int? = null
    private var finishOnDone = false

    /**
     * The subclass captures the generic argument, so its `type` lets the request parse the body as
     * `UpscaleImage`.
     */
    class UpscaleImageTypeToken : TypeToken<UpscaleImage>()

    fun setup(fragment: BaseFragment, action: AiFeature) {
        this.action = action

        /**
         * Any feature other than these two gets an empty source.
         */
        val source = when (action) {
            AiFeature.UpscaleImage2 -> "upscalePhoto"
            AiFeature.Colorize -> "colorize"
            else -> ""
        }
        setSource(source)

        super.bindFragment(
            fragment,
            onImagePicked =  { result ->
                val uri = imageUri
                if (result.resultCode == Activity.RESULT_OK && uri != null) {
                    // Reads the stored `imageUri` rather than the picker result, so
                    // `onImageSelect` must have set it earlier.
                    validateOrder(fragment.requireContext(), fragment.childFragmentManager, uri)
                }
            },
            onAiFaceSelected = { hasFace ->
                if (hasFace && imageUri != null) {
                    viewModelScope.launch {
                        // The face callback commits directly with VideoUnlock and skips the price
                        // check in `validateOrder`.
                        commitOrder(fragment.requireContext(), fragment.childFragmentManager, imageUri!!, AiPayType.VideoUnlock)
                    }
                }
            }
        )

        fragmentRef = WeakReference(fragment)
    }

    fun onImageSelect(context: Context, fragmentManager: FragmentManager, uri: Uri, hdType: Int? = null, finish: Boolean = false) {
        this.finishOnDone = finish
        this.imageUri = uri
        this.hdType = hdType
        // Only upscaling with an hdType gets the size warning; every other case goes straight to
        // validation.
        if (action == AiFeature.UpscaleImage2 && hdType != null) {
            viewModelScope.launch {
                // Example: hdType 1 and a 3000x2000 image gives 3000 >= 2048, so the low label is
                // shown; an hdType other than 1 or 2 maps to Int.MAX_VALUE, which no side reaches.
                val limit = when (hdType) {
                    1 -> 2048
                    2 -> 4096
                    else -> Int.MAX_VALUE
                }
                // Reading the dimensions touches the content resolver, so it runs on the IO
                // dispatcher.
                val pair = withContext(Dispatchers.IO) {
                    readImageSize(context, uri)
                }
                val tip = if (pair.any { it >= limit }) {
                    if (hdType == 1) {
                        StringRes.hdTypeLowLabel
                    } else {
                        StringRes.hdTypeHighLabel
                    }
                } else {
                    null
                }
                if (tip == null) {
                    validateOrder(context, fragmentManager, uri)
                } else {
                    val msg = context.getString(StringRes.imageSizeTipFormat, context.getString(tip))
                    DialogUtils.buildDialog(context) {
                        setCancelable(false)
                        setMessage(msg)
                        setButtonResIds(StringRes.positiveButton, StringRes.negativeButton)
                        setButtonListener(object : android.content.DialogInterface.OnClickListener{
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // -1 is DialogInterface.BUTTON_POSITIVE; the negative button
                                // closes the dialog with no order, and the stored uri stays set.
                                if (which == -1) {
                                    validateOrder(context, fragmentManager, uri)
                                }
                            }
                        })
                    }
                }
            }
        } else {
            validateOrder(context, fragmentManager, uri)
        }
    }

    private fun validateOrder(context: Context, manager: FragmentManager, uri: Uri) {
        viewModelScope.launch {
            val d = moduleDependency?.createDialog(context)

            d?.show()
            val source = when (action) {
                AiFeature.Colorize -> "colorize"
                AiFeature.UpscaleImage2 -> "upscalePhoto"
                else -> ""
            }
            // The finally block dismisses the loading dialog even if the size check or price
            // lookup throws; the exception still propagates.
            val price = try {
                if (isValidateSize(context.contentResolver, uri)) {
                    getSkuPrice(source, 1)
                } else {
                    null
                }
            } finally {
                d?.dismiss()
            }
            // A null price means the image failed the size check or no price came back; the
            // attempt is only logged.
            if (price == null) {
                EventLogger.getInstance().log(StringRes.orderCheckFailed)
            } else if (price.affordable()) {
                commitOrder(context, manager, uri, AiPayType.GarreTec)
            } else {
                showDialog(manager)
            }
        }
    }

    /**
     * Suspends through upload and request; the caller must launch it in a coroutine, as `setup`
     * and `validateOrder` do.
     */
    private suspend fun commitOrder(context: Context, manager: FragmentManager, uri: Uri, payType: AiPayType) {
        trackEvent(
            submitTaskEvent(keyForType(action)),
        )

        val dialog = ContentLoadingDialog()
        DialogManager.show(manager, dialog, "loading")

        // Null if the bitmap cannot be loaded, the upload yields nothing, or the request returns
        // no body; each `?.let` stops the chain at the first null.
        val result = getLimitSizeBitmap(context, uri)?.let { uploadBitmap(it) }?.let { picture ->
            val safety = when (action) {
                AiFeature.UpscaleImage2 -> 7
                AiFeature.Colorize -> 6
                else -> 0
            }
            // The per-feature safety code is turned into parameters by the pay type.
            val safetyParams = payType.loadParameters(safety)

            val path = when (action) {
                AiFeature.UpscaleImage2 -> "upscalePhoto/submit"
                AiFeature.Colorize -> "colorize/submit"
                else -> "colorize/submit"
            }
            val request = HttpRequest(ApiHeaders.buildUrl(path))
            request.queryParams.apply {
                put("picture", picture)
                put("paymentMethod", payType.value)
                put("safety", safetyParams)
                hdType?.let { put("hdType", it) }
            }

            request.setResponseType(UpscaleImageTypeToken().type)
            // Only the second element of the returned pair, the parsed body, is used as the
            // result.
            request.request<UpscaleImage>().second.also {
                if (it == null) {
                    EventLogger.getInstance().log(StringRes.submitFailed)
                }
            }
        }

        // The loading dialog is dismissed whether or not a result came back.
        DialogManager.dismiss(dialog)

        if (result != null) {
            // Cleared so that a later picker or face callback cannot resubmit the same image.
            imageUri = null
            hdType = null

            val id = when (action) {
                AiFeature.Colorize -> "idStringColorizeImage"
                AiFeature.UpscaleImage2 -> "idStringUpscaleImage"
                else -> null
            }
            // Only Colorize and UpscaleImage2 publish on a FlowBus channel; other features emit
            // nothing.
            id?.let { idString ->
                FlowBus.getBus<UpscaleImage>(idString).tryEmit(result)
            }

            if (payType.isGarreTec) {
                GarreTecFetcherProvider.garreTecFetcher.refresh()
            }

            val page = fragmentRef?.get()
            if (page != null) {
                // Export needs a live fragment context and uses the first item of the result list.
                moduleDependency?.exportVideo(
                    page.requireContext(),
                    result.input.picture,
                    result.result[0].image,
                    uri,
                    result.orderId,
                    action.code
                )

                // The activity finishes only when the caller passed `finish = true` to
                // `onImageSelect`.
                if (finishOnDone) {
                    page.finishActivity()
                }
            }

        }
    }
}
