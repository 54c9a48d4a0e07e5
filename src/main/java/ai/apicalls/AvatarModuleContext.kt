/*
 * AvatarModuleContext implements AppBridge, the set of host services a feature module calls into.
 * It supplies the shared OkHttpClient and fixed app identifiers, answers billing questions through
 * PaymentDelegate, and opens host screens either by explicit Intents or by Navigator routes.
 * Callback-based MakeupEngine face and matting calls are wrapped in suspendCoroutine, so callers
 * suspend until the engine callback resumes them. The only mutable state is cache, which holds one
 * RewardedVideoDialog per activity instance. createCameraPicker fills it, and a lifecycle observer
 * registered on the same activity clears the entry.
 */
package ai.apicalls

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.billing.PaymentDelegate
import app.config.MakeupEngine
import app.log.EventLogger
import app.feature.RateManager
import app.image.AppPrefs
import app.image.ImageUtils
import app.loading.SimpleLoadingDialog
import app.model.LabelItem
import app.model.ProductInfo
import app.model.StyleInfo
import app.payment.AppBridge
import app.permission.SubscriptionManager
import app.router.Navigator
import app.state.AppInfo
import com.jalsario.ai.R
import com.jalsario.ai.activity.subscribe.SubscribeActivity
import com.jalsario.ai.app.AIApplication
import com.jalsario.ai.app.CleanupWatcher
import com.jalsario.ai.photo.feature.ai.visual.AIPhotoViewActivity
import com.jalsario.ai.photo.feature.ai.visual.SyviTecBackgroundActivity
import com.jalsario.videos.feature.trim.visual.TrimActivity
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.OkHttpClient

class AvatarModuleContext(
    private val httpClient: OkHttpClient
) : AppBridge {

    /**
     * Filled only by createCameraPicker, with keys built from the activity class name and
     * hashCode, and emptied by the lambda given to CleanupWatcher; values are stored as Any and
     * cast back on lookup.
     */
    internal val cache = HashMap<String, Any>(8)

    override fun getHttpClient(): OkHttpClient = httpClient

    override fun getAppVersion(): String = "1.19.7"

    /**
     * Returns a value read from AppInfo once, when this object is constructed, not on each call.
     */
    override fun getAppId(): String = guestCys

    override suspend fun getSubscriptionPriceText(context: Context): String {
        // Asks billing for the "ai_subscription" product and takes the first result; a null or
        // empty answer leads to the "**" fallback below.
        val pi = PaymentDelegate.query(true, "ai_subscription")?.getOrNull(0)
        val offer = pi?.subscriptionOfferDetails?.firstOrNull {
            // Picks the yearly base plan and skips the offer whose id is "ai-trial", so the price
            // shown comes from a non-trial offer.
            it.basePlanId == "ai-subscription-year" && it.offerId != "ai-trial"
        }
        val firstPhase = offer?.pricingPhases?.pricingPhaseList?.get(0)
        if (firstPhase != null) {
            // Yearly price in micros, shown as a monthly amount
            val price = String.format(
                Locale.getDefault(), "%.2f", firstPhase.priceAmountMicros / 1.2E7f
            )
            // The pattern built from the store's formatted price receives the monthly figure as
            // its single format argument, which keeps the store's currency formatting around the
            // recomputed number.
            val pricePattern = ImageUtils.buildFormatPattern(firstPhase.formattedPrice)
            return context.getString(R.string.subscribeGarreTecDesc, String.format(pricePattern, price))
        } else {
            // Used when the product, a matching offer or its first pricing phase is missing.
            return context.getString(R.string.subscribeGarreTecDesc, "**")
        }
    }

    /**
     * absolutePath is not used; TrimActivity receives only localPath, and the method reports true
     * without checking anything.
     */
    override fun canOpenFile(context: Context, absolutePath: Uri, localPath: String?): Boolean {
        context.startActivity(Intent(context, TrimActivity::class.java).apply {
            putExtra("extra_file_name", localPath)
        })
        return true
    }

    override fun registerResultLauncher(
        fragment: Fragment,
        callback: (StyleInfo?) -> Unit
    ): ActivityResultLauncher<Intent> {
        // Must be called while the fragment is being set up, before it is started, as AndroidX
        // requires for registerForActivityResult; the returned launcher is what callers start.
        return fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val config = result.data?.getStringExtra("extra_magic_ai_config")
                    val mask = result.data?.getStringExtra("extra_magic_ai_mask")
                    val magicResult = result.data?.getStringExtra("extra_magic_ai_result")
                    callback(StyleInfo(config, mask, magicResult))
                }
            }
        )
    }

    override fun createShareIntent(
        activity: AppCompatActivity,
        config: String?,
        result: String?,
        background: String?,
        mask: String?,
        editSubject: Boolean
    ): Intent {
        // Uses the same extra keys for result, mask and config that registerResultLauncher reads
        // back, so a result set by the launched screen under those keys can come back through that
        // launcher.
        return Intent(
            activity,
            SyviTecBackgroundActivity::class.java
        ).putExtra("extra_magic_ai_result", result)
            .putExtra("extra_magic_ai_background", background)
            .putExtra("extra_magic_ai_mask", mask)
            .putExtra("extra_magic_ai_config", config)
            .putExtra("extra_magic_ai_edit_subject", editSubject)
    }

    override fun isDebugBuild(): Boolean = true

    val packageName: String = "com.jalsario.ai"

    override fun getBuildType(): String = "Snapglow Studio"

    override fun getRegion(): String = regionCode

    override fun getCountry(): String = guestCmm

    /**
     * Checked against the application instance on every call, so the answer follows subscription
     * changes.
     */
    override fun isVipUser(): Boolean = SubscriptionManager.isSubscribing(AIApplication.getInstance())

    override suspend fun requestPermissions(skuIds: Array<String>): Map<String, String> {
        val result = HashMap<String, String>(skuIds.size)
        // IDs that billing does not return, and products without a one-time offer, are left out
        // of the map.
        val list = PaymentDelegate.query(false, *skuIds)
        // A null query result yields an empty map. If two items share a productId, the later one
        // overwrites the earlier one.
        if (list != null) {
            for (item in list) {
                result[item.productId] = item.oneTimePurchaseOfferDetails?.formattedPrice ?: continue
            }
        }
        return result
    }

    override fun loadAd(activity: Activity, productId: String, appHashCode: String, callback: (ProductInfo?) -> Unit) {
        // callback gets a ProductInfo only when the flow reports success and a purchase; it holds
        // the purchase's first product id and its token. Any other outcome gives null.
        PaymentDelegate.launchBilling(activity, appHashCode, productId) { success, purchase ->
            callback(if (success && purchase != null) {
                ProductInfo(
                    purchase.products[0], purchase.purchaseToken
                )
            } else null)
        }
    }

    override suspend fun getToken(): String? {
        val purchaseToken = AppPrefs.getPurchaseToken()
        // A non-empty stored token is returned without asking billing.
        if (purchaseToken.isNotEmpty()) return purchaseToken
        // Otherwise keeps purchases whose first product is "ai_subscription" and sorts them newest
        // first. For purchase times 100 and 200, the 200 purchase wins. Its token is stored so
        // later calls return early; with no match the result is null.
        return PaymentDelegate.queryPurchases(true)
            ?.filter { "ai_subscription" == it.products.getOrNull(0) }
            ?.sortedWith { a, b ->
                compareValues(b.purchaseTime, a.purchaseTime)
            }
            ?.getOrNull(0)
            ?.let {
                it.purchaseToken.also {
                    AppPrefs.setPurchaseToken(it)
                }
            }
    }

    override fun resumeActivity(activity: Activity) {
        RateManager.showRateIfOnline(activity)
    }

    /**
     * mode is ignored. This opens the photo home route with extra_type 1, whereas shareImage opens
     * the same route with extra_type 2.
     */
    override fun requestPermission(
        activity: Activity,
        absolutePath: String,
        mode: Int
    ) {
        Navigator.NavigationBuilder("/feature/photo/home")
            .withString("extra_file_name", absolutePath)
            .withInt("extra_type", 1)
            .build()
            .navigateFrom(activity)
    }

    /**
     * Builds a new fixed list of four entries on each call; each entry has a label string, an
     * icon, an id string and a tag.
     */
    override fun getProducts(): List<LabelItem> = listOf(
            LabelItem(R.string.edit_feature_3d_lighting, R.drawable.icon_3d_lighting, "3007", tag = "3d_lights"),
            LabelItem(R.string.edit_feature_colors, R.drawable.ic_colors, "3003", tag = "color"),
            LabelItem(R.string.edit_feature_details, R.drawable.icon_edit_grain, "3004", tag = "detail"),
            LabelItem(R.string.edit_feature_looks, R.drawable.ic_looks, "6002", tag = "looks")
        )

    override fun shareImage(activity: Activity, shareUrl: String?, tid: String?, gid: String?) {
        val builder = Navigator.NavigationBuilder("/feature/photo/home")
        // tid and gid are added only when present, but shareUrl is passed as extra_file_name even
        // when null.
        if (tid != null)
            builder.withString("tid", tid)
        if (gid != null)
            builder.withString("gid", gid)
        builder
            .withString("extra_file_name", shareUrl)
            .withInt("extra_type", 2)
            .build()
            .navigateFrom(activity)
    }

    override fun exportVideo(
        activity: Context,
        originalPath: String?,
        resultPath: String?,
        uri: Uri?,
        orderId: Long,
        aiType: Int
    ) {
        activity.startActivity(
            Intent(activity, AIPhotoViewActivity::class.java).apply {
                // The uri goes in as the Intent data; the original and result paths, type and
                // order id travel as extras.
                data = uri
                putExtra("extra_ai_original", originalPath)
                putExtra("extra_ai_result", resultPath)
                putExtra("extra_ai_type", aiType)
                putExtra("extra_order_id", orderId)
            }
        )
    }

    override fun createDialog(context: Context): Dialog {
        // Each call returns a new dialog; both picker factories below call it for their progress
        // dialog.
        return SimpleLoadingDialog(context)
    }

    override fun createGalleryPicker(
        activity: AppCompatActivity,
        fragment: Fragment,
        callback: (Boolean) -> Unit
    ): FragmentVideoDialog {
        // Unlike the camera picker, a new instance is created on every call and nothing is cached.
        return FragmentVideoDialog(
            activity,
            createDialog(activity),
            fragment,
            callback
        )
    }

    override fun createCameraPicker(
        activity: AppCompatActivity,
        callback: (Boolean) -> Unit
    ): RewardedVideoDialog {
        // One provider per activity instance
        val cacheKey = "video-provider-${activity.javaClass.name}-${activity.hashCode()}"
        // An observer is added on every call, even when an existing provider is reused, so
        // repeated calls for one activity register several observers that all remove the same key.
        activity.lifecycle.addObserver(CleanupWatcher { cache.remove(cacheKey) })
        var provider = cache[cacheKey] as? RewardedVideoDialog
        if (provider == null) {
            provider = RewardedVideoDialog(
                activity,
                createDialog(activity),
                callback
            )
            cache.put(cacheKey, provider)
        }
        // Overwritten on each call, so a reused provider reports to the callback from the most
        // recent request.
        provider.onResult = callback
        return provider
    }

    override fun getMainActivityClass(): Class<out Activity> {
        return SubscribeActivity::class.java
    }

    override suspend fun detectFace(bitmap: Bitmap): Rect? {
        // Suspends until MakeupEngine invokes the callback. If it never does, the caller stays
        // suspended, and a second invocation would make resume throw IllegalStateException.
        return suspendCoroutine { continuation ->
            MakeupEngine.detectFaceRect(bitmap) { rect ->
                continuation.resume(rect)
            }
        }
    }

    override suspend fun enhanceImage(bitmap: Bitmap): Bitmap? {
        return suspendCoroutine { continuation ->
            MakeupEngine.detectSoftskin(bitmap) { result ->
                when {
                    // getColor() is treated as a face count. Exactly 1 with a bitmap returns that
                    // bitmap; 0 or more than 1 shows a message and returns null. Any other value,
                    // such as a negative count or 1 with a null bitmap, returns null silently. For
                    // example, 2 gives the "more than one face" message and null.
                    result.getColor() == 1 && result.getBitmap() != null -> {
                        continuation.resume(result.bitmap)
                    }
                    result.getColor() == 0 -> {
                        EventLogger.getInstance().showMessage(R.string.noFaceDetected)
                        continuation.resume(null)
                    }
                    result.getColor() > 1 -> {
                        EventLogger.getInstance().showMessage(R.string.moreThanOneFaceDetected)
                        continuation.resume(null)
                    }
                    else -> continuation.resume(null)
                }
            }
        }
    }

    override suspend fun removeBackground(bitmap: Bitmap): Bitmap? {
        return suspendCoroutine { continuation ->
            MakeupEngine.matteBitmap(bitmap) { result ->
                if (result != null) {
                    continuation.resume(result)
                } else {
                    EventLogger.getInstance().showMessage(R.string.noFaceDetected)
                    continuation.resume(null)
                }
            }
        }
    }

    override suspend fun isImageValid(bitmap: Bitmap): Boolean {
        return suspendCoroutine { continuation ->
            MakeupEngine.detectFaceCount(bitmap) { success, faceCount ->
                val isValid = success && faceCount == 1
                if (!isValid) {
                    EventLogger.getInstance().showMessage(
                        if (faceCount!! > 1) {
                            R.string.moreThanOneFaceDetected
                        } else {
                            R.string.noFaceDetected
                        }
                    )
                }
                continuation.resume(isValid)
            }
        }
    }

    override suspend fun countFaces(bitmap: Bitmap): Int {
        // Passes the engine's face count through unchanged, so it is the caller's job to decide
        // what 0 or several faces mean.
        return suspendCoroutine { continuation ->
            MakeupEngine.detectFaceIndex(bitmap) { faceCount ->
                continuation.resume(faceCount)
            }
        }
    }

    /**
     * Like the three private values below, this is read from AppInfo once, at construction.
     */
    val isProductBuild: Boolean = AppInfo.isProductBuild

    /**
     * getRegion returns this value.
     */
    private val regionCode: String = AppInfo.deviceId

    private val guestCys: String = AppInfo.guestCys

    private val guestCmm: String = AppInfo.guestCmm

}
