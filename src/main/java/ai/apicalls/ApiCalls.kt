/*
 * Wraps the app's AI server calls for activities: submitting a photo to the galbeRio and
 * timeMachine endpoints, sending likes, downloading result images, loading style lists and saving
 * onboarding answers. Most public functions launch a coroutine in the activity's lifecycleScope,
 * often show a ContentLoadingDialog while working, talk to the server through HttpRequest and
 * report back through a Consumer. The submit paths share one order: upload a local .jpg to get a
 * URL, get a safety value from an AiPayType, post the request, then on a non-empty result download
 * the first big image and wrap it for the caller. The style lists compare a stored local config
 * version with a stored server version to choose between the network and a cached JSON file, and
 * the custom galbeRio list is fetched by its own call and put first.
 */
package ai.apicalls

import android.content.Intent
import android.os.Environment
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Consumer
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.garretec.GarreTecFetcherProvider
import app.avatar.PurchasePopupDialog
import app.dialog.ResultDialogBase
import app.image.AppPrefs
import app.image.BitmapUtil
import app.image.ImageUtils
import app.payment.AiPayType
import app.state.AppPaths
import toast.ToastUtils
import app.ui.ApiHeaders
import app.ui.AssetPaths
import app.ui.ContentLoadingDialog
import app.ui.HttpRequest
import app.ui.downloadImageWithGlide
import app.ui.getSkuPrice
import app.ui.updateUserProfile
import app.ui.uploadBitmap
import app.ui3.MmkvStore
import com.SelneTix.tools.LocaleUtils
import com.arcsoft.perfect365.common.DialogManager
import com.google.gson.reflect.TypeToken
import com.jalsario.ai.R
import com.jalsario.ai.activity.subscribe.SubscriptionBillingManager
import com.jalsario.ai.app.AIApplication
import com.jalsario.ai.app.CommitResult
import com.jalsario.ai.app.GalbeRioResult
import com.jalsario.ai.app.GalbeRioStyle
import com.jalsario.ai.app.GalbeRioStyleGroup
import com.jalsario.ai.app.LikeParams
import com.jalsario.ai.app.SubscriptionInfo
import com.jalsario.ai.app.TimeMachineResult
import com.jalsario.ai.app.TimeMachineStyle
import com.jalsario.ai.app.TimeMachineStyleGroup
import com.jalsario.soreal.avatar.UserProfile
import com.jalsario.soreal.tools.VersionData
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

/**
 * API 调用封装文件
 */

// ─────────────────────────────────────────────────────────────────────────────
// 为 Google 测试人员添加点数
// ─────────────────────────────────────────────────────────────────────────────

fun addPointsForGoogleTester(
    activity: AppCompatActivity,
    consumer: Consumer<Pair<Int, Int?>>,
) {
    // The coroutine belongs to the activity's lifecycleScope, so it is cancelled when the activity
    // is destroyed and the consumer may then never run.
    activity.lifecycleScope.launch {
        val payType = AiPayType.Free
        // The safety value comes from the same Free pay type that is reset below on success, so
        // both calls act on one pay type.
        val safety = payType.loadParameters(99999)
        val request = HttpRequest(ApiHeaders.buildUrl("assets/easyForGoogleTester"))
        val params = request.queryParams
        params["safety"] = safety
        // The anonymous TypeToken subclass keeps the generic type so the body can be parsed as an
        // Int; request returns a pair whose first element is the code tested below.
        request.setResponseType(object : TypeToken<Int>() {}.type)
        val result = request.request<Int>()
        // A first element of 0 counts as success, and only then is resetIfGarreTec called. The
        // consumer receives the whole pair either way, so callers must check the code themselves.
        if (result.first == 0) {
            payType.resetIfGarreTec()
        }
        consumer.accept(result)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// galbeRio 扣点提交
// ─────────────────────────────────────────────────────────────────────────────

private suspend fun commitGalbeRioNormalOrder(
    activity: AppCompatActivity,
    path: String, // 本地或网络图片路径
    styleInfo: GalbeRioStyle, // 样式参数
    payType: AiPayType, // 扣点类型
    consumer: Consumer<Pair<String?, LikeParams?>>,
) {
    // url starts as the given path, so a path that is already a network URL is sent unchanged;
    // only a path ending in .jpg is treated as a local file and replaced by the uploaded URL.
    var url: String? = path
    if (path.endsWith(".jpg")) {
        // The bitmap is recycled as soon as uploadBitmap returns, so nothing after this block may
        // touch it.
        val bitmap = BitmapUtil.decodeOrientedFile(path)
        url = uploadBitmap(bitmap)
        ImageUtils.recycleBitmap(bitmap)
    }

    // 扣点
    val safety = payType.loadParameters(13)

    // 请求
    val hr = HttpRequest(ApiHeaders.buildUrl("galbeRio/submit"))
    // queryParams is a mutable map held by the request; each key set here goes out with the submit
    // call, and the safety value must already be computed before it is stored.
    val params = hr.queryParams
    params["paymentMethod"] = payType.value
    params["safety"] = safety
    params["styleCode"] = styleInfo.styleCode // 样式编号
    params["pictures"] = url // 上传图片 URL

    // 类型
    hr.setResponseType(object : TypeToken<GalbeRioResult>() {}.type)

    // 提交请求
    val pair = hr.request<Any>()
    // The cast is to a nullable type, so a reply with no body gives null here instead of throwing.
    val result = pair.second as GalbeRioResult?

    // 没有结果图, 则返回原始图
    val images = result?.images
    // When there are no images, the consumer gets the submitted URL with null LikeParams and
    // resetIfGarreTec is skipped. The point state is reset only after a result image has come back.
    if (images.isNullOrEmpty()) {
        consumer.accept(Pair(url, null))
        return
    }

    // 扣点成功
    payType.resetIfGarreTec()

    // 下载图片
    val imgUrl = images[0].bigImage
    // Only the first image is downloaded, into galbeRioDir under a name built from
    // ImageUtils.currentTimestamp() plus .jpg; downloadImageWithGlide suspends until it finishes
    // and its result goes into LikeParams unchanged.
    val file = downloadImageWithGlide(
        activity, imgUrl, File(AppPaths.galbeRioDir), ImageUtils.currentTimestamp() + ".jpg"
    )
    // result!! cannot fail here because images was read through result?.images and found non-empty
    // above. This LikeParams is what callers can later pass to doLikeAction, which reads its
    // picUuid, orderId and styleId.
    val likeParams = LikeParams(
        file, result!!.orderId, styleInfo.id, images[0].token, images[0].bigImage
    )
    // The first element is the uploaded URL when a .jpg was uploaded and the original path
    // otherwise, never the local file of the result.
    consumer.accept(Pair(url, likeParams))
}

// ─────────────────────────────────────────────────────────────────────────────
// timeMachine 扣点提交
// ─────────────────────────────────────────────────────────────────────────────

private suspend fun commitTimeMachineOrder(
    activity: AppCompatActivity,
    path: String, // 本地或网络图片路径
    rawAge: Int, // 原始年龄
    styleInfo: TimeMachineStyle, // 样式参数
    payType: AiPayType, // 扣点类型
    consumer: Consumer<Pair<String?, LikeParams?>>,
) {
    // Same upload step as the galbeRio submit: a .jpg path is uploaded and its bitmap recycled,
    // any other path is sent unchanged.
    var url: String? = path
    if (path.endsWith(".jpg")) {
        val bitmap = BitmapUtil.decodeOrientedFile(path)
        url = uploadBitmap(bitmap)
        ImageUtils.recycleBitmap(bitmap)
    }

    // 扣点
    val safety = payType.loadParameters(11)

    // 请求
    val hr = HttpRequest(ApiHeaders.buildUrl("timeMachine/submit"))
    // Same fields as the galbeRio submit plus rawAge, which is passed through from the caller
    // without checks.
    val params = hr.queryParams
    params["paymentMethod"] = payType.value
    params["safety"] = safety
    params["rawAge"] = rawAge
    params["styleCode"] = styleInfo.styleCode // 样式编号
    params["pictures"] = url // 上传图片 URL

    // 类型
    hr.setResponseType(object : TypeToken<TimeMachineResult>() {}.type)

    // 提交请求
    val pair = hr.request<Any>()
    // Same nullable cast as in galbeRio; here the images sit inside the result entries, not on the
    // top-level object.
    val timeMachineResult = pair.second as TimeMachineResult?

    // 没有结果图, 则返回原始图
    val results = timeMachineResult?.result
    // Results are nested one level deeper than in galbeRio. Both levels are checked so that
    // results[0].images[0] below is always in range.
    if (results.isNullOrEmpty() || results[0].images.isEmpty()) {
        consumer.accept(Pair(url, null))
        return
    }

    // 扣点成功
    payType.resetIfGarreTec()

    // 下载图片
    val imgUrl = results[0].images[0].bigImage
    // Results are saved under timeMachineDir, not galbeRioDir, so the two features keep their
    // files in separate folders.
    val file = downloadImageWithGlide(
        activity, imgUrl, File(AppPaths.timeMachineDir), ImageUtils.currentTimestamp() + ".jpg"
    )
    // timeMachineResult!! holds because results was read through timeMachineResult?.result and
    // found non-empty above.
    val likeParams = LikeParams(
        file,
        timeMachineResult!!.orderId,
        styleInfo.id,
        results[0].images[0].token,
        results[0].images[0].bigImage
    )
    consumer.accept(Pair(url, likeParams))
}

// ─────────────────────────────────────────────────────────────────────────────
// 点赞 / 取消点赞
// ─────────────────────────────────────────────────────────────────────────────

private val likeMutex = Mutex()

/**
 * Sends a like or unlike for one result picture and reports nothing back to the caller. isLike is
 * sent exactly as given, so the caller chooses its encoding.
 */
fun doLikeAction(
    activity: AppCompatActivity,
    likeParams: LikeParams,
    isLike: Int, // 点赞 / 取消点赞
) {
    // Dispatchers.IO keeps the request off the main thread; the mutex, not the dispatcher, is what
    // makes these calls run one at a time.
    activity.lifecycleScope.launch(Dispatchers.IO) {
        // withLock suspends rather than blocks while another like call holds the lock, and
        // releases the lock even if the request throws.
        likeMutex.withLock {
        // The tag comes only from picUuid, so repeated taps on the same picture share one tag.
        // Calls run one at a time under likeMutex, so taps reach the server in the order made
        // and the newest state is the one sent last.
        val tag = "ai_like_" + likeParams.picUuid

        // 取消 API 调用
        ApiHeaders.cancelCallsByTag(tag)

        // 设置点赞状态的网络请求
        val req = HttpRequest(ApiHeaders.buildUrl("tbUserStylePicLike/set"))
        if (tag != null) {
            req.setTag(tag)
        }
        // Apart from isLike, every field comes straight from likeParams, so the LikeParams passed
        // in must carry the server's order and style ids from a submit.
        val params = req.queryParams
        params["picUuid"] = likeParams.picUuid // 图片 UUID
        params["isLike"] = isLike // 点赞 / 取消点赞
        params["orderId"] = likeParams.orderId // 订单 ID
        params["styleId"] = likeParams.styleId // 样式 ID
        // The reply is parsed as a String; the value is read below but not passed on.
        req.setResponseType(object : TypeToken<String>() {}.type)

        val pair = req.request<Any>()
        pair.second
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 下载图片
// ─────────────────────────────────────────────────────────────────────────────

fun downloadImage(
    activity: AppCompatActivity,
    url: String, file: File,
    fileName: String,
    consumer: Consumer<File?>
): Job {
    // Returns the Job so the caller can cancel the download; after a cancel the consumer is not
    // called.
    return activity.lifecycleScope.launch {
        // withTimeout throws TimeoutCancellationException after 30 000 ms; it is not caught here,
        // so on timeout the coroutine ends and the consumer receives nothing at all, not null.
        val result = withTimeout(30 * 1000L) {
            downloadImageWithGlide(activity, url, file, fileName)
        }
        // A null result from downloadImageWithGlide is passed through, so the consumer must handle
        // null.
        consumer.accept(result)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// galbeRio 看广告解锁后提交
// ─────────────────────────────────────────────────────────────────────────────

fun galbeRioAfterVideoUnlock(
    activity: AppCompatActivity,
    path: String,
    styleInfo: GalbeRioStyle,
    consumer: Consumer<Pair<String?, LikeParams?>>,
) {
    // Skips the free check and price lookup of galbeRioNormalItemClick and submits directly with
    // AiPayType.VideoUnlock while the loading dialog is shown.
    activity.lifecycleScope.launch {
        val fm = activity.supportFragmentManager
        val loading = ContentLoadingDialog()
        DialogManager.show(fm, loading, "loading")

        // 以看广告解锁方式提交
        commitGalbeRioNormalOrder(activity, path, styleInfo, AiPayType.VideoUnlock, consumer)
        // Dismissed only after the submit has returned, and the submit calls the consumer before
        // returning, so the consumer runs while the dialog is still up.
        DialogManager.dismiss(loading)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// galbeRio 自定义模式点击
// ─────────────────────────────────────────────────────────────────────────────

fun galbeRioCustomItemClick(
    activity: AppCompatActivity,
    path: String,
    targetPath: String,
    styleInfo: GalbeRioStyle?,
    consumer: Consumer<Pair<String?, CommitResult?>>,
) {
    // Submits a face image together with a target, which is either a saved custom style or a new
    // target image uploaded from targetPath. The consumer gets a CommitResult rather than
    // LikeParams, so these results carry no order id for doLikeAction.
    activity.lifecycleScope.launch {
        val fm = activity.supportFragmentManager
        val loading = ContentLoadingDialog()
        DialogManager.show(fm, loading, "loading")
        var url: String? = path // 原始图 URL

        // 如果是本地图片, 则先上传
        if (path.endsWith(".jpg")) {
            val bitmap = BitmapUtil.decodeOrientedFile(path)
            url = uploadBitmap(bitmap)
            ImageUtils.recycleBitmap(bitmap)
        }
        // targetPicture is assigned on both branches below before it is read.
        var targetPicture: String?
        var customStyleCode: String? = null // 自定义主题编号(从样式获取)
        // With a saved style nothing is uploaded for the target: its uploadToken is sent as the
        // target picture and its code as customStyleCode.
        if (styleInfo != null) {
            // 设置目标图 URL
            targetPicture = styleInfo.uploadToken

            // 设置自定义主题编号
            customStyleCode = styleInfo.code
        } else {
            // targetPath is decoded without the .jpg check applied to path, so it must name a
            // readable local image file.
            val bitmap = BitmapUtil.decodeOrientedFile(targetPath)
            targetPicture = uploadBitmap(bitmap)
            ImageUtils.recycleBitmap(bitmap)
        }

        // 扣点
        val safety = AiPayType.VideoUnlock.loadParameters(13)
        // Subscription info built from the stored purchase token goes with this custom request
        // only; the other submits in this file do not send it.
        val subscription = SubscriptionInfo(AppPrefs.getPurchaseToken())

        // 请求
        val request = HttpRequest(ApiHeaders.buildUrl("galbeRio/submitForCustom"))
        val params = request.queryParams
        // paymentMethod is sent as the literal 4 rather than read from a pay type, while safety
        // still comes from AiPayType.VideoUnlock.
        params["paymentMethod"] = 4
        params["safety"] = safety
        params["pictures"] = url // 上传图片 URL
        params["targetPicture"] = targetPicture // 目标图片 URL
        // When no saved style was given, customStyleCode is left out of the request instead of
        // being sent as null.
        if (customStyleCode != null) {
            params["customStyleCode"] = customStyleCode // 自定义主题编号
        }
        params["subscription"] = subscription // 订阅信息

        // 类型
        request.setResponseType(object : TypeToken<GalbeRioResult>() {}.type)

        // 提交请求
        val pair = request.request<Any>()
        val result = pair.second as GalbeRioResult?

        // 没有结果图, 则返回原始图
        val images = result?.images
        // This path never calls resetIfGarreTec, on either the empty or the success branch.
        if (images.isNullOrEmpty()) {
            // Every exit from this coroutine calls the consumer first and dismisses the loading
            // dialog after; the early return keeps that order.
            consumer.accept(Pair(url, null))
            DialogManager.dismiss(loading)
            return@launch
        }

        // 下载图片
        val imgUrl = images[0].bigImage
        val file = downloadImageWithGlide(
            activity,
            imgUrl,
            File(AppPaths.galbeRioDir),
            ImageUtils.currentTimestamp() + ".jpg"
        )
        // CommitResult holds only the downloaded file and the big image URL, despite the variable
        // name.
        val likeParams = CommitResult(file, images[0].bigImage)
        consumer.accept(Pair(url, likeParams))
        DialogManager.dismiss(loading)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// galbeRio 删除自定义模式
// ─────────────────────────────────────────────────────────────────────────────

fun deleteCustom(
    activity: AppCompatActivity,
    code: String,
    consumer: Consumer<List<GalbeRioStyle>?>,
) {
    // Deletes one custom style by code and then reloads the whole custom list, so on success the
    // consumer receives the fresh list and on failure null.
    activity.lifecycleScope.launch {
        // 请求
        val request = HttpRequest(ApiHeaders.buildUrl("galbeRio/customStyle/delete"))
        val params = request.queryParams
        // codeList is sent as an array even for a single code.
        params["codeList"] = arrayOf<String?>(code)
        request.setResponseType(object : TypeToken<Int>() {}.type)
        val pair = request.request<Any>()
        // Only a null Int counts as failure; any value, including 0, triggers the reload.
        if (pair.second as Int? == null) {
            consumer.accept(null)
        } else {
            val list = getCustomGalbeRio()
            consumer.accept(list)
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// galbeRio 普通模式点击
// ─────────────────────────────────────────────────────────────────────────────

fun galbeRioNormalItemClick(
    activity: AppCompatActivity,
    launcher: ActivityResultLauncher<Intent>,
    listener: ResultDialogBase?, // 扣点框结果监听
    path: String,
    styleInfo: GalbeRioStyle,
    consumer: Consumer<Pair<String?, LikeParams?>>
) {
    // Chooses the pay path: a free style submits at once with AiPayType.Free; otherwise the
    // current galbeRio price decides between a GarreTec submit and opening the purchase dialog.
    activity.lifecycleScope.launch {
        val fm = activity.supportFragmentManager
        val loading = ContentLoadingDialog()
        DialogManager.show(fm, loading, "loading")

        // 免费
        if (styleInfo.free) {
            // Dismissing and returning here keeps the price lookup below from running for a free
            // style.
            commitGalbeRioNormalOrder(activity, path, styleInfo, AiPayType.Free, consumer)
            DialogManager.dismiss(loading)
            return@launch
        }

        // 获取现价
        val skuPrice = getSkuPrice("galbeRio", 1)
        // A null price shows a network toast only, so the caller gets no consumer callback on this
        // path.
        if (skuPrice == null) {
            ToastUtils.showToast(R.string.network_is_unavailable)
        } else if (skuPrice.affordable()) {
            commitGalbeRioNormalOrder(activity, path, styleInfo, AiPayType.GarreTec, consumer)
        } else {
            // No request is sent when the price is not affordable, and the consumer is not called;
            // the caller's listener and launcher are handed to the purchase dialog instead.
            openGarreTecDialog(activity.supportFragmentManager, listener, launcher, "face_swap")
        }
        DialogManager.dismiss(loading)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 监听 AI 点数变更
// ─────────────────────────────────────────────────────────────────────────────

fun observeGarreTecBalance(activity: AppCompatActivity) {
    // Removes every observer this activity has on pointLiveData before adding one, so calling this
    // again does not stack observers.
    val fetcher = GarreTecFetcherProvider.getGarreTecFetcher()
    fetcher.pointLiveData.removeObservers(activity)
    // The new observer wraps PointCountCallback and follows the activity's lifecycle, so it stops
    // receiving updates once the activity is destroyed.
    fetcher.pointLiveData.observe(activity, FunctionObserver(PointCountCallback))
}

// ─────────────────────────────────────────────────────────────────────────────
// 加载自定义 face swap 列表
// ─────────────────────────────────────────────────────────────────────────────

private suspend fun getCustomGalbeRio(): List<GalbeRioStyle> {
    // 请求
    val request = HttpRequest(ApiHeaders.buildUrl("galbeRio/customStyle/list"))
    val params = request.queryParams

    // 类型
    val listType = object : TypeToken<List<GalbeRioStyle>>() {}.type
    request.setResponseType(listType)
    // The parsed list is cast to a nullable List; a null or empty reply ends up as an empty list,
    // so callers of this function never get null.
    val styles = request.request<Any>().second as List<GalbeRioStyle>?

    // 返回值
    val customList: MutableList<GalbeRioStyle> = ArrayList()

    // 复制结果
    if (!styles.isNullOrEmpty()) {
        customList.addAll(styles)

        // 设置 ID
        for (style in customList) {
            // Each custom style's id is derived from its code with ImageUtils.hashString and set
            // on the parsed objects in place.
            style.id = ImageUtils.hashString(style.code)
        }
    }
    return customList
}

// ─────────────────────────────────────────────────────────────────────────────
// 获取 Face Swap 自定义列表
// ─────────────────────────────────────────────────────────────────────────────

fun getGalbeRioCustomList(
    activity: AppCompatActivity,
    consumer: Consumer<List<GalbeRioStyle>>
) {
    // Returns the custom styles alone, without the built-in groups; the list may be empty but is
    // never null.
    activity.lifecycleScope.launch {
        val list = getCustomGalbeRio()
        consumer.accept(list)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 获取 Face Swap 列表
// ─────────────────────────────────────────────────────────────────────────────

fun getGalbeRioList(
    activity: AppCompatActivity,
    consumer: Consumer<List<GalbeRioStyleGroup>>
) {
    // Builds the galbeRio group list from the network or the cached config file, then puts a
    // custom group first.
    activity.lifecycleScope.launch {
        val groups: MutableList<GalbeRioStyleGroup> = ArrayList<GalbeRioStyleGroup>()

        // 配置版本
        val localVersion: String = MmkvStore.getString("localConfigVersion", "AIGC_galbeRio", "")
        val serverVersion: String? = MmkvStore.getString("serverConfigVersion", "AIGC_galbeRio")
        // The cache file name includes the language code, so each language keeps its own cached
        // config; the same path is passed to setRequestName and later read back by
        // loadLocalConfig.
        val localConfigPath: File = File(
            activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            "cache/configVersion/" + LocaleUtils.getLanguageCode() + "_AIGC_galbeRio.json"
        )

        // 取样式
        var result: List<GalbeRioStyleGroup>?
        if (!TextUtils.equals(localVersion, serverVersion)) { // 请求 API 并保存远程配置版本
            // The versions differ, so the server is asked first and the cache file serves only as
            // a fallback.
            val request = HttpRequest(ApiHeaders.buildUrl("styles/galbeRio"))
            request.setRequestName(localConfigPath.absolutePath)
            request.setResponseType(object : TypeToken<VersionData<List<GalbeRioStyleGroup>>>() {}.type)
            // The local version is stored before result is checked; on a null reply the
            // configVersion passed to putString is null.
            val data = request.request<Any>().second as VersionData<List<GalbeRioStyleGroup>>?
            MmkvStore.putString(
                "localConfigVersion", "AIGC_galbeRio", data?.configVersion
            )

            // 获取结果数据
            result = data?.result

            // 找不到, 则查找本地配置数据
            if (result == null) {
                // 取本地资源
                val tmpResult =
                    AssetPaths.loadLocalConfig<VersionData<List<GalbeRioStyleGroup>>?>(
                        localConfigPath.absolutePath,
                        object : TypeToken<VersionData<List<GalbeRioStyleGroup>>>() {}.type
                    )

                // 获取结果数据
                result = tmpResult?.result
            }
        } else {
            // 本地配置数据
            val tmpResult =
                AssetPaths.loadLocalConfig<VersionData<List<GalbeRioStyleGroup>>?>(
                    localConfigPath.absolutePath,
                    object : TypeToken<VersionData<List<GalbeRioStyleGroup>>>() {}.type
                )

            // 获取结果数据
            result = tmpResult?.result

            // 找不到, 则请求云端版本即可
            if (result == null) {
                // 请求 API 并保存远程配置版本
                val request = HttpRequest(ApiHeaders.buildUrl("styles/galbeRio"))
                // Reached only when the versions matched but the cache gave no result; the request
                // and version update mirror the first branch.
                request.setRequestName(localConfigPath.absolutePath)
                request.setResponseType(object : TypeToken<VersionData<List<GalbeRioStyleGroup>>>() {}.type)
                val data = request.request<Any>().second as VersionData<List<GalbeRioStyleGroup>>?
                MmkvStore.putString(
                    "localConfigVersion", "AIGC_galbeRio", data?.configVersion
                )
                // 获取结果数据
                result = data?.result
            }
        }

        // 添加结果
        if (!result.isNullOrEmpty()) {
            // A null or empty result adds nothing, which leaves only the custom group.
            groups.addAll(result)
        }

        // 自定义分组
        val customList = getCustomGalbeRio()
        // The custom group is added even when the custom list is empty and is inserted at index 0,
        // so three server groups give four groups with the custom one first.
        val group = GalbeRioStyleGroup("_custom_", customList)
        groups.add(0, group)
        consumer.accept(groups)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 获取 TimeMachine 列表
// ─────────────────────────────────────────────────────────────────────────────

fun getTimeMachineList(
    activity: AppCompatActivity,
    consumer: Consumer<List<TimeMachineStyle>>,
) {
    // Uses the same version and cache choice as getGalbeRioList with the AIGC_timeMachine keys and
    // file, but returns a flat list of styles instead of groups.
    activity.lifecycleScope.launch {
        // 配置版本
        val localVersion: String = MmkvStore.getString("localConfigVersion", "AIGC_timeMachine", "")
        val serverVersion: String? = MmkvStore.getString("serverConfigVersion", "AIGC_timeMachine")
        val localConfigPath: File = File(
            activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            "cache/configVersion/" + LocaleUtils.getLanguageCode() + "_AIGC_timeMachine.json"
        )

        // result stays null only when both the chosen source and its fallback gave nothing.
        var result: List<TimeMachineStyleGroup>?
        if (!TextUtils.equals(localVersion, serverVersion)) { // 请求 API 并保存远程配置版本
            val request = HttpRequest(ApiHeaders.buildUrl("styles/timeMachine"))
            request.setRequestName(localConfigPath.absolutePath)
            request.setResponseType(object : TypeToken<VersionData<List<TimeMachineStyleGroup>>>() {}.type)
            val data = request.request<Any>().second as VersionData<List<TimeMachineStyleGroup>>?
            MmkvStore.putString(
                "localConfigVersion", "AIGC_timeMachine", data?.configVersion
            )

            // 获取结果数据
            result = data?.result

            // 找不到, 则从本地获取
            if (result == null) {
                // 取本地资源
                val tmpResult =
                    AssetPaths.loadLocalConfig<VersionData<List<TimeMachineStyleGroup>>?>(
                        localConfigPath.absolutePath,
                        object : TypeToken<VersionData<List<TimeMachineStyleGroup>>>() {}.type
                    )

                // 获取结果数据
                result = tmpResult?.result
            }
        } else {
            // 取本地资源
            val tmpResult =
                AssetPaths.loadLocalConfig<VersionData<List<TimeMachineStyleGroup>>?>(
                    localConfigPath.absolutePath,
                    object : TypeToken<VersionData<List<TimeMachineStyleGroup>>>() {}.type
                )

            // 获取结果数据
            result = tmpResult?.result

            // 找不到, 则请求云端版本即可
            if (result == null) {
                // 请求 API 并保存远程配置版本
                val request = HttpRequest(ApiHeaders.buildUrl("styles/timeMachine"))
                request.setRequestName(localConfigPath.absolutePath)
                request.setResponseType(object : TypeToken<VersionData<List<TimeMachineStyleGroup>>>() {}.type)
                val data = request.request<Any>().second as VersionData<List<TimeMachineStyleGroup>>?
                MmkvStore.putString(
                    "localConfigVersion", "AIGC_timeMachine", data?.configVersion
                )
                // 获取结果数据
                result = data?.result
            }
        }

        // 返回值
        val list: MutableList<TimeMachineStyle> = ArrayList()
        // A TimeMachineStyle built from constants is always added first, so the list has at least
        // one item even when no config loaded; two loaded styles give a list of three.
        list.add(TimeMachineStyle(-1L, "", "", "", true, null, 0))
        if (!result.isNullOrEmpty()) {
            // Only result[0] is read, so styles in later groups are dropped, and a null styles
            // list adds nothing.
            result[0].styles?.let { list.addAll(it) }
        }
        consumer.accept(list)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 保存引导页用户资料
// ─────────────────────────────────────────────────────────────────────────────

fun onBoardSave(
    activity: AppCompatActivity,
    firstAnswer: Int, secondAnswer: Int,
    consumer: Consumer<Pair<Int, Boolean?>>
) {
    // Sends the two onboarding answers as a UserProfile and hands the pair returned by
    // updateUserProfile straight to the consumer.
    activity.lifecycleScope.launch {
        val userProfile = UserProfile(firstAnswer, secondAnswer)
        val msg = updateUserProfile(userProfile)
        consumer.accept(msg)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 查询购买 token
// ─────────────────────────────────────────────────────────────────────────────

fun queryPurchaseToken(
    activity: AppCompatActivity,
    consumer: Consumer<Boolean>,
) {
    activity.lifecycleScope.launch {
        val fm = activity.supportFragmentManager
        val loading = ContentLoadingDialog()
        DialogManager.show(fm, loading, "loading")
        // The answer reaches the consumer through PurchaseTokenCallback; if loadPurchases returns
        // before that callback fires, the loading dialog closes first.
        SubscriptionBillingManager.getInstance(AIApplication.getInstance())
            .loadPurchases(PurchaseTokenCallback(consumer))
        DialogManager.dismiss(loading)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 显示 GarreTecDialog
// ─────────────────────────────────────────────────────────────────────────────

private fun openGarreTecDialog(
    fm: FragmentManager,
    listener: ResultDialogBase?,
    launcher: ActivityResultLauncher<Intent>?,
    source: String?
) {
    // The dialog is given the listener and launcher it will report through, and source is stored
    // with null turned into an empty string.
    val dialog = PurchasePopupDialog()
    dialog.unlockListener = listener
    dialog.resultLauncher = launcher
    dialog.source = source.orEmpty()
    // commit() schedules the transaction rather than running it immediately. The "garreTec" tag is
    // how the dialog can be looked up in this FragmentManager.
    fm.beginTransaction().add(dialog, "garreTec").commit()
}

// ─────────────────────────────────────────────────────────────────────────────
// timeMachine 看广告解锁后提交
// ─────────────────────────────────────────────────────────────────────────────

fun timeMachineAfterVideoUnlock(
    activity: AppCompatActivity,
    path: String,
    rawAge: Int, styleInfo: TimeMachineStyle,
    consumer: Consumer<Pair<String?, LikeParams?>>,
) {
    activity.lifecycleScope.launch {
        val fm = activity.supportFragmentManager
        val loading = ContentLoadingDialog()
        DialogManager.show(fm, loading, "loading")
        // This is the same flow as the galbeRio unlock, using the time machine submit with the
        // caller's rawAge.
        commitTimeMachineOrder(activity, path, rawAge, styleInfo, AiPayType.VideoUnlock, consumer)
        // As in the galbeRio unlock, the dialog closes only after the submit, and so the consumer,
        // has finished.
        DialogManager.dismiss(loading)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// timeMachine 普通模式点击
// ─────────────────────────────────────────────────────────────────────────────

fun timeMachineItemClick(
    activity: AppCompatActivity,
    launcher: ActivityResultLauncher<Intent>,
    listener: ResultDialogBase?, // 扣点框结果监听
    path: String,
    rawAge: Int, styleInfo: TimeMachineStyle,
    consumer: Consumer<Pair<String?, LikeParams?>>
) {
    // Mirrors galbeRioNormalItemClick with the timeMachine price key and submit, passing rawAge
    // through; the source handed to the purchase dialog also differs.
    activity.lifecycleScope.launch {
        val fm = activity.supportFragmentManager
        val loading = ContentLoadingDialog()
        DialogManager.show(fm, loading, "loading")
        // 免费
        if (styleInfo.free) {
            commitTimeMachineOrder(activity, path, rawAge, styleInfo, AiPayType.Free, consumer)
            DialogManager.dismiss(loading)
            return@launch
        }

        // 获取现价
        val skuPrice = getSkuPrice("timeMachine", 1)
        // As in galbeRio, a failed price lookup shows only a toast, and the consumer is not
        // called.
        if (skuPrice == null) {
            ToastUtils.showToast(R.string.network_is_unavailable)
        } else if (skuPrice.affordable()) {
            // An affordable price submits with AiPayType.GarreTec, and resetIfGarreTec then runs
            // inside commitTimeMachineOrder only once a result image has come back.
            commitTimeMachineOrder(activity, path, rawAge, styleInfo, AiPayType.GarreTec, consumer)
        } else {
            openGarreTecDialog(activity.supportFragmentManager, listener, launcher, "time_machine")
        }
        // Reached after all three price outcomes, so the loading dialog always closes once any
        // submit has finished.
        DialogManager.dismiss(loading)
    }
}
