/*
 * Drives the AI style screen: it loads the style list, uploads the chosen photo, submits
 * generation orders and publishes each result image through LiveData. The style list comes from a
 * cached JSON file or from the server, depending on whether the stored local and server config
 * versions match. A photo is uploaded at most once per CRC32 token per process, because a shared
 * map remembers the server token for each photo. `click` is the entry point for choosing a style:
 * it first reuses any cached result, otherwise it records `selectedStyle` and sends free styles
 * straight to order submission and paid styles through an optional confirm dialog and a price
 * check. `uploadImage` must run first, because `originalImageFile` is lateinit and `imageToken` is
 * filled only by the upload job.
 */
package com.jalsario.soreal.avatar.viewmodels

import app.garretec.GarreTecFetcherProvider
import app.analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.FileToolkit
import com.SelneTix.tools.LocaleUtils
import com.SelneTix.tools.Logger
import com.arcsoft.perfect365.common.DialogManager
import com.google.gson.reflect.TypeToken
import com.jalsario.soreal.R
import com.jalsario.soreal.avatar.AbstractStyleGroup
import com.jalsario.soreal.avatar.AiStyleImage
import com.jalsario.soreal.avatar.AiStyles
import com.jalsario.soreal.avatar.Image2image
import com.jalsario.soreal.getGlobalScope
import com.jalsario.soreal.moduleDependency
import com.jalsario.soreal.tools.ButtonBackgroundBuilder
import com.jalsario.soreal.tools.PayConfirmCheckListener
import com.jalsario.soreal.tools.RoundedBackgroundBuilder
import com.jalsario.soreal.tools.StrokeBackgroundBuilder
import com.jalsario.soreal.tools.VersionData
import app.ui3.MmkvStore
import app.ui3.createGradientDrawable
import app.log.EventLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import orders.PendingOrder
import app.payment.AiPayType
import app.avatar.PurchasePopupDialog
import androidx.lifecycle.viewModelScope
import app.ui.ContentLoadingDialog
import app.ui.HttpRequest
import app.ui.buildUrl;
import app.ui.computeCrc32Hex;
import app.ui.createCheckboxStateDrawable;
import app.ui.downloadImageWithGlide;
import app.ui.enableWindowBlur;
import app.ui.getImageCacheDir;
import app.ui.getSkuPrice;
import app.ui.isNightMode;
import app.ui.uploadFiles;
import app.dialog.ResultDialogBase;
import app.ui.AssetPaths;
import java.io.File
import kotlin.coroutines.coroutineContext

/**
 * It also observes lifecycles so that each scope made by `bindScope` is cancelled when the owner
 * it was bound to is destroyed.
 */
class AiStyleViewModel : ViewModel(), LifecycleEventObserver {
    /**
     * Emits the result file with the style image that produced it, or null when showing the
     * original photo or a cached file with no known style image.
     */
    val imageLiveData = MutableLiveData<Pair<File, AiStyleImage?>>()
    val stylesLiveData = MutableLiveData<List<AiStyles>>()
    val positionLiveData = MutableLiveData<Int>()

    /**
     * Keyed by style id for the first image of an order and by the negated style id for the second
     * image of a paid order; for example, style id 12 gives keys 12 and -12.
     */
    val pendingOrders = SparseArray<PendingOrder>(8)
    /**
     * Keyed by "<imageToken>_<styleCode>" and filled only for paid styles, so that `click` can
     * show either image of an order already placed without submitting again.
     */
    private val imagesByStyleCode = HashMap<String, List<AiStyleImage>>(8)


    /**
     * Set only by `uploadImage`; `setResultImage` compares against it on every call, so calling
     * that method before any upload throws.
     */
    private lateinit var originalImageFile: File

    @Volatile
    private var imageToken = ""

    /**
     * Resolves to the server file token for the current photo, or null when the upload fails.
     */
    private var uploadJob: Deferred<String?>? = null

    /**
     * Reposted through `positionLiveData` after each result, but only once it has been set.
     */
    private var position: Int = RecyclerView.NO_POSITION

    private val logTag = "aiStyle"

    /**
     * Holds the result files, each named "<imageToken>_<styleId>_<index>".
     */
    private val cacheDir: File by lazy { getImageCacheDir() }

    /**
     * Only one per-owner scope exists at a time, so a new click or confirm cancels the pending
     * work of the previous one.
     */
    private var scope: CoroutineScope? = null

    /**
     * Null until `showReminderDialog` runs; it is passed to the purchase popup as its unlock
     * listener.
     */
    private var dialogHelper: ResultDialogBase? = null

    /**
     * Cancelling the old scope before creating a new one stops an earlier download or order.
     * `LifecycleRegistry` ignores a second `addObserver` of the same observer on one owner.
     * `Main.immediate` runs launched code at once when already on the main thread, and
     * `SupervisorJob` keeps one failed child from cancelling its siblings.
     */
    private fun bindScope(owner: LifecycleOwner): CoroutineScope {
        scope?.cancel()
        owner.lifecycle.addObserver(this)
        return CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).also { scope = it }
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    /**
     * The list always starts with a fixed category header entry. If the local and server config
     * versions differ (for example "3" against "4"), the network is tried first and the cached
     * file is the fallback. If they match, the cached file is tried first and the network is the
     * fallback.
     */
    fun loadStyles(context: Context) {
        viewModelScope.launch {
            val styles = ArrayList<AiStyles>(40)
            styles.add(AiStyles.IntPair(R.drawable.ai_styles_category, R.string.ai_talking_avatar))

            // Dismissed in the finally block whether or not either source throws.
            val builderDialog = moduleDependency?.createDialog(context)?.apply { show() }

            val application = AppInitializer.application
            val cacheVersionKey = "localConfigVersion"
            val fileName = "AIStyles"
            val localCacheVersion = MmkvStore.getString(cacheVersionKey, fileName,"")
            val serverCacheVersion  = MmkvStore.getString("serverConfigVersion", fileName)
            // With language code "en", this resolves to
            // files/Download/cache/configVersion/en_AIStyles.json under the app's external files
            // directory; the request below is named with this same path.
            val configVersionPathTxt =File(application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cache/configVersion/${LocaleUtils.getLanguageCode()}_$fileName.json").absolutePath

            var resultTwo: List<AbstractStyleGroup.AiStyle>? =null
            try {
                if(!TextUtils.equals(localCacheVersion,serverCacheVersion)){
                    val request= HttpRequest(buildUrl("styles/aiStyle"))
                    request.setRequestName(configVersionPathTxt)
                    request.setResponseType(object : TypeToken<VersionData<List<AbstractStyleGroup.AiStyle>>>(){}.type)
                    val response = request.request<VersionData<List<AbstractStyleGroup.AiStyle>>>()
                    val styleData =  response.second
                    // The returned version is stored even when the response body is null.
                    MmkvStore.putString(cacheVersionKey, fileName,styleData?.configVersion)
                    resultTwo =styleData?.result
                    if(resultTwo ==null){
                        val oldJsonText = AssetPaths.readJsonFile<VersionData<List<AbstractStyleGroup.AiStyle>>>(configVersionPathTxt, object :
                            TypeToken<VersionData<List<AbstractStyleGroup.AiStyle>>>() {}.type)
                        resultTwo = oldJsonText?.result
                    }
                }else{
                    val oldJsonText = AssetPaths.readJsonFile<VersionData<List<AbstractStyleGroup.AiStyle>>>(configVersionPathTxt, object :
                        TypeToken<VersionData<List<AbstractStyleGroup.AiStyle>>>() {}.type)
                    resultTwo = oldJsonText?.result
                    if(resultTwo ==null){
                        val request= HttpRequest(buildUrl("styles/aiStyle"))
                        request.setRequestName(configVersionPathTxt)
                        request.setResponseType(object : TypeToken<VersionData<List<AbstractStyleGroup.AiStyle>>>(){}.type)
                        val response = request.request<VersionData<List<AbstractStyleGroup.AiStyle>>>()
                        val styleData =  response.second
                        MmkvStore.putString(cacheVersionKey, fileName,styleData?.configVersion)
                        resultTwo =styleData?.result
                    }
                }
            } finally {
                builderDialog?.dismiss()
            }
            // Paid styles start folded. All groups are flattened into one list after the header,
            // so if both sources yield null, only the header is posted.
            resultTwo?.forEach { group ->
                group.styles.forEach {
                    if (!it.free) it.isFold = true
                }
                styles.addAll(group.styles)
            }
            stylesLiveData.value = styles
            this@AiStyleViewModel.styles = styles
        }
    }

    /**
     * A missing file is only logged, and the previous photo and upload job are kept. Otherwise any
     * running upload is cancelled and replaced.
     */
    fun uploadImage(scope: CoroutineScope, image: File) {
        if (image.exists().not()) {
            Logger.logError(logTag, "uploadImage(${image.absolutePath}) does not exists !!!")
            return
        }
        originalImageFile = image
        uploadJob?.cancel()
        uploadJob = scope.async(Dispatchers.IO) {
            val token = computeCrc32Hex(image)
            imageToken = token
            // Guarded because the map is shared by every instance and is touched from IO threads;
            // the same photo chosen again gets its server token back with no network call.
            val cachedToken = synchronized(uploadTokenCache) { uploadTokenCache[token] }
            if (!cachedToken.isNullOrEmpty()) {
                cachedToken
            } else {
                uploadAndUpdateTokenCache(image, token)
            }
        }
    }

    /**
     * Only non-null tokens are cached, so a failed upload is retried on the next attempt.
     */
    private suspend fun uploadAndUpdateTokenCache(image : File, token: String) =
        uploadFiles(arrayOf(image)).also {
            it?.let { synchronized(uploadTokenCache) { uploadTokenCache[token] = it } }
        }


    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only the transition to DESTROYED (the `ON_DESTROY` event) cancels the scope and detaches
        // this observer.
        if (event.targetState <= Lifecycle.State.DESTROYED) {
            source.lifecycle.removeObserver(this)
            scope?.cancel()
        }
    }

    private var styles: List<AiStyles>? = null

    private var selectedStyle: AiStyles.AiStyle? = null


    /**
     * Passing the original photo clears `selectedStyle`, so `payForOrder` then has nothing to pay
     * for. A null image, such as a failed download, is ignored entirely.
     */
    fun setResultImage(image: File? = originalImageFile, styleImage: AiStyleImage?) {
        image?: return
        if (image == originalImageFile) {
            selectedStyle = null
        }
        imageLiveData.setValue(Pair(image,styleImage))
        if (position != RecyclerView.NO_POSITION) {
            positionLiveData.postValue(position)
        }
    }

    /**
     * Re-enters `click` for the last selected style at index 0 with `confirmed` set, which skips
     * the confirm dialog; it does nothing when no style is selected.
     */
    fun payForOrder(
        activity: AppCompatActivity,
        lifecycleOwner: LifecycleOwner,
        vipLauncher: ActivityResultLauncher<Intent>,
    ) {
        val style = selectedStyle ?: return
        click(activity, lifecycleOwner, style, 0, vipLauncher, confirmed = true)
    }

    fun showReminderDialog(activity: AppCompatActivity,fragment: Fragment) {
        // On confirm, the submission is bound to the fragment's view lifecycle and paid with
        // `VideoUnlock`.
        dialogHelper = moduleDependency?.createGalleryPicker(activity, fragment) { confirm ->
            if (confirm) {
                selectedStyle?.let { style ->
                    val owner = fragment.viewLifecycleOwner
                    val currentScope = bindScope(owner)
                    commitOrder(activity, currentScope, AiPayType.VideoUnlock, style, 0)
                }
            }
        }
    }

    /**
     * Submits the order and shows its first image. It must run after `uploadImage`, because the
     * token fallback uploads `originalImageFile` again under `imageToken`.
     */
    private suspend fun commitOrder(
        context: Context,
        payType: AiPayType,
        style: AiStyles.AiStyle,
        index: Int
    ) {
        val safety =  payType.loadParameters(1)
        val fileToken: String? = try {
            // The upload is repeated when there is no job or the job yielded null; any exception,
            // cancellation included, turns into a null token.
            uploadJob?.await() ?: uploadAndUpdateTokenCache(originalImageFile,imageToken)
        } catch (e: Exception) {
            null
        }
        // This early return leaves `selectedStyle` set, unlike the paths below.
        if (fileToken == null) {
            // A screen left while waiting is not told of a failure.
            if (coroutineContext.isActive) EventLogger.getInstance().send(R.string.failed_to_generate)
            return
        }

        val request =HttpRequest(buildUrl("aiStyle/submit")).apply {
            with(queryParams) {
                put("safety",safety)
                put("styleCode",style.styleCode)
                put("pictures",fileToken)
                // One image is requested for a free style and two for a paid one, which is why
                // index 1 is read only in the paid branch below.
                put("count",if (style.free) 1 else 2)
                put("paymentMethod",payType.value)
            }
            setResponseType(object : TypeToken<Image2image>() {}.type)
        }
        val response = request.request<Image2image>()

        val order = response.second
        if (order == null) {
            EventLogger.getInstance().send(R.string.failed_to_generate)
        } else {
            pendingOrders.put(style.id, PendingOrder(order.orderId, order.style.id, order.images[0].token))
            if (style.free.not()) {
                // Both images are kept so that `click` can later show index 0 or 1 from this one
                // order.
                imagesByStyleCode[imageToken + "_" + style.styleCode] = order.images
                pendingOrders.put(
                    -style.id,
                    PendingOrder(order.orderId, order.style.id, order.images[1].token)
                )
            }
            if (payType.isGarreTec) {
                GarreTecFetcherProvider.getGarreTecFetcher().refresh()
            }

            // For example, token "ab12", style id 7 and index 0 give the file name "ab12_7_0", the
            // same name `click` looks for.
            val fileName = imageToken + "_" + style.id + "_" + index
            val cachedFile = File(cacheDir,fileName)
            // Download the first result image only when it is not cached yet
            val image = if (cachedFile.exists()) {
                cachedFile
            } else {
                val aiStyleImage = order.images.getOrNull(0)
                // This yields null when the order has no first image or no big image, and
                // `setResultImage` then does nothing.
                aiStyleImage?.bigImage?.let { bigImage ->
                    downloadImageWithGlide(context, bigImage, cacheDir, fileName)
                }
            }
            setResultImage(image, order.images.getOrNull(0))
        }
        // Cleared after any answer from the server, whether an order was returned or not.
        selectedStyle = null
    }

    /**
     * 主要流程生成图片
     */
    fun click(activity: AppCompatActivity, lifecycleOwner: LifecycleOwner, aiStyle: AiStyles.AiStyle, index: Int, vipLauncher: ActivityResultLauncher<Intent>, confirmed: Boolean = false) {
        // Every click rebinds the scope, cancelling work started by the previous click.
        val scope = bindScope(lifecycleOwner)
        if (imageToken.length>0) {
            val fileName = imageToken + "_" + aiStyle.id + "_" + index
            val image = File(cacheDir,fileName)
            // Present only after a paid order for this photo and style; an index outside the
            // stored list falls through to a new order.
            val styleImages = imagesByStyleCode[imageToken + "_" + aiStyle.styleCode]
            if (styleImages != null) {
                styleImages.getOrNull(index)?.let { aiStyleImage ->
                    scope.launch {
                        val dialogFragment = ContentLoadingDialog()
                        DialogManager.show(activity.supportFragmentManager, dialogFragment, "loading")
                        val resultFile = if (image.exists()) {
                            image
                        } else {
                            downloadImageWithGlide(activity, aiStyleImage.bigImage, cacheDir, fileName)
                        }
                        setResultImage(resultFile,aiStyleImage)
                        DialogManager.dismiss(dialogFragment)
                    }
                    return
                }
            } else if(image.exists()){
                setResultImage(image, null)
                return
            }
        }

        this.selectedStyle = aiStyle

        // Free styles skip both the confirm dialog and the price check.
        if(aiStyle.free){
            commitOrder(activity, scope, AiPayType.Free, aiStyle, index)
            return
        }

        if(confirmed.not()){
            // When the "don't show again" flag is stored, the dialog is skipped and payment starts
            // at once.
            val noPrompt = MmkvStore.getBoolean("configFile", "image2imagePayConfirm",false)
            if (noPrompt){
                requestPriceAndPay(scope, activity, aiStyle, index, vipLauncher)
                return
            }
            val isDarkMode = activity.isNightMode()
            val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_image2image, null, false).also {
                it.background = createGradientDrawable(RoundedBackgroundBuilder(isDarkMode))
            }
            val alertDialog = AlertDialog.Builder(activity, R.style.Theme_AlertDialog_MinWidth)
                .setView(rootView).create().also {
                    it.setCanceledOnTouchOutside(false)
                    it.window.enableWindowBlur()
                }
            val message = activity.getString(R.string.deduct_points_tips)
            // The "$" character in the message is replaced by the point icon, drawn on the text
            // baseline.
            val dollarIndex = message.indexOf("$")
            val textView = rootView.findViewById<TextView>(R.id.tv_tick)
            textView.text = SpannableString(message).also {
                it.setSpan(ImageSpan(activity, R.mipmap.ai_point, DynamicDrawableSpan.ALIGN_BASELINE), dollarIndex, dollarIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            val checkBox = rootView.findViewById<CheckBox>(R.id.checkBox)
            checkBox.buttonDrawable = createCheckboxStateDrawable(activity, isDarkMode)
            checkBox.setOnCheckedChangeListener(PayConfirmCheckListener)
            // Both buttons close the dialog, but only `btn_transparent` goes on to payment; each
            // choice is tracked, with the checkbox state sent only on "yes".
            val listener = View.OnClickListener {
                when (it.id) {
                    R.id.btn_transparent -> {
                        requestPriceAndPay(scope, activity, aiStyle, index, vipLauncher)
                        AnalyticsTracker.getInstance().track(
                            "ai_templates_reminder_popup",
                            mapOf(
                                "click" to "yes",
                                "do_not_show_again" to (if (checkBox.isChecked) "yes" else "no"),
                                "source" to "ai_styles"
                            )
                        )
                    }

                    R.id.btn_dark -> AnalyticsTracker.getInstance().track(
                        "ai_templates_reminder_popup",
                        mapOf("click" to "no", "source" to "ai_styles")
                    )
                }
                alertDialog.dismiss()
            }
            rootView.findViewById<TextView>(R.id.btn_transparent).run {
                setText(R.string.image_generate_pay_confirm)
                background = createGradientDrawable(StrokeBackgroundBuilder)
                setOnClickListener(listener)
            }
            rootView.findViewById<TextView>(R.id.btn_dark).run {
                setOnClickListener(listener)
                background = createGradientDrawable(ButtonBackgroundBuilder(isDarkMode))
            }
            alertDialog.show()
            // The width is set after `show()` so that the dialog's own window setup does not
            // override the 300dp width.
            alertDialog.window?.setLayout(DensityUtils.dpToPx(activity, 300F), ViewGroup.LayoutParams.WRAP_CONTENT)
            return
        }

        requestPriceAndPay(scope, activity, aiStyle, index, vipLauncher)

    }

    /**
     * Wraps the suspend submission in a loading dialog on the given scope.
     */
    private fun commitOrder(activity: AppCompatActivity, scope : CoroutineScope, payType: AiPayType,style: AiStyles.AiStyle,index: Int) {
        scope.launch {
            val dialogFragment = ContentLoadingDialog()
            DialogManager.show(activity.supportFragmentManager, dialogFragment, "loading")
            commitOrder(activity,payType, style,index)
            DialogManager.dismiss(dialogFragment)
        }
    }


    /**
     * Fetches the price for one "aistyle" item. With total 10 and balance 12, it pays with points
     * via `GarreTec`; with balance 8, it opens the purchase popup instead. A null price only
     * reports the failure.
     */
    private fun requestPriceAndPay(scope : CoroutineScope,activity: AppCompatActivity,style: AiStyles.AiStyle,index: Int,vipLauncher: ActivityResultLauncher<Intent>) {
        scope.launch {
            val dialogFragment = ContentLoadingDialog()
            DialogManager.show(activity.supportFragmentManager, dialogFragment, "loading")
            val skuPrice = getSkuPrice("aistyle", 1)
            if (skuPrice == null) {
                EventLogger.getInstance().send(R.string.get_price_failed)
            } else if (skuPrice.total <= skuPrice.balance) {
                commitOrder(activity, AiPayType.GarreTec, style,index)

            } else {
                PurchasePopupDialog().apply {
                    unlockListener = dialogHelper
                    resultLauncher = vipLauncher
                    source = "ai_styles"
                }.also{
                    activity.supportFragmentManager.beginTransaction().add(it, "garreTec").commit()
                }
            }
            DialogManager.dismiss(dialogFragment)
        }
    }

    companion object {
        /**
         * Maps a photo's CRC32 token to its server file token; it is shared by all instances and
         * lasts for the process.
         */
        private val uploadTokenCache = HashMap<String, String>(8)

        @JvmStatic
        fun cleanCacheImages() {
            getGlobalScope().launch(Dispatchers.IO) {
                try {
                    FileToolkit.deleteDir(getImageCacheDir())
                } catch (e: Exception) {
                }
            }
        }
    }

}
