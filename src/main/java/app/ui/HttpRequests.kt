/*
 * Wraps the app's server traffic: multipart uploads to file/multiupload that give back a file
 * token, downloads written through a .temp file into a hash-named file, and typed requests through
 * HttpRequest whose results are often stored in MmkvStore. Every upload builds the same signed
 * request from ApiHeaders and reads data.fileToken only when the JSON code is 0. The dialog
 * wrappers tie a lifecycle coroutine to a ProgressDialogFragment through a random tag and hand the
 * dialog the job. commitUpscaleVideoOrder chains a price request, an upload and navigation, and
 * fetchFreePoints chains getSceneNonce with a reward request.
 */
package app.ui

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import app.log.EventLogger
import app.res.StringRes
import app.ui3.MmkvStore
import aigc.SourceChoiceFragment
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.FileToolkit
import com.SelneTix.tools.HashUtil
import com.arcsoft.perfect365.await
import com.arcsoft.perfect365.common.DialogManager
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.createFragmentIntent
import com.jalsario.soreal.getKeepUserOriginResource
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.getGlobalScope
import com.jalsario.soreal.avatar.AiSkuPrice
import com.jalsario.soreal.avatar.FreeTrail
import com.jalsario.soreal.avatar.Text2Image
import com.jalsario.soreal.avatar.UpScaleVideoPrice
import com.jalsario.soreal.avatar.UpscaleVideoParameterForServer
import com.jalsario.soreal.avatar.UserProfile
import com.jalsario.soreal.beans.AvatarLikePack
import com.jalsario.soreal.beans.AvatarPack
import com.jalsario.soreal.tools.KeepUserOriginResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.HttpResult
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.toHexString
import okio.BufferedSink
import okio.buffer
import okio.sink
import okio.source
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.random.Random

/**
 * HTTP utility functions
 *
 * This file contains top-level suspend functions for network operations,
 * file uploads/downloads, user data management, and AI feature utilities.
 */

/**
 * Upload multiple files to server
 *
 * Uploads an array of files to file/multiupload endpoint.
 *
 * @param files Array of files to upload
 * @return File token, or null on failure
 */
suspend fun uploadFiles(files: Array<File>): String? = withContext(Dispatchers.IO) {
    // Everything sits inside the try, so a thrown network error, a null body or malformed JSON all
    // end as a null return rather than an exception.
    try {
        val formBuilder = MultipartBody.Builder()
        // Each file becomes a part called "file", and its index is put in front of its name, so
        // two files both named a.jpg are sent as 0_a.jpg and 1_a.jpg.
        files.forEachIndexed { idx, file ->
            formBuilder.addFormDataPart("file", "${idx}_${file.name}", file.asRequestBody())
        }
        // sysPara is built once and used both as a header and as the input to signRequest, so the
        // sign header is computed from the exact value that is sent.
        val sysPara = ApiHeaders.formatDynamicHeader()
        val request = Request.Builder()
            .url(ApiHeaders.buildUrl("file/multiupload"))
            .addHeader("sign", ApiHeaders.signRequest(sysPara))
            .addHeader("P-Access-Key", ApiHeaders.appId)
            .addHeader("sysPara", sysPara)
            .post(formBuilder.build())
            .build()
        // await suspends until the call ends. Success carries the body string, and Failure maps
        // straight to null.
        HttpRequest.client.newCall(request).await().let { result ->
            when (result) {
                is HttpResult.Success -> {
                    // The !! throws on a null body value, and the catch below turns that into
                    // null.
                    val json = JSONObject(result.value!!)
                    // The comparison is against a boxed Int, so only a numeric 0 counts as
                    // success. A missing code or any other value gives null.
                    if (json.opt("code") == 0) {
                        json.optJSONObject("data")?.optString("fileToken")
                    } else null
                }
                is HttpResult.Failure -> null
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Upload video file with progress callback
 *
 * @param contentResolver Content resolver for reading the video URI
 * @param videoUri Video file URI
 * @param progressCallback Progress callback (uploaded, total)
 * @return File token, or null on failure
 */
suspend fun uploadVideo(
    contentResolver: ContentResolver,
    videoUri: Uri,
    progressCallback: (Long, Long) -> Unit
): String? = withContext(Dispatchers.IO) {
    try {
        val formBuilder = MultipartBody.Builder()
        val name = videoUri.lastPathSegment
        val body = createVideoRequestBody(contentResolver, videoUri)
        // The body is wrapped with progressCallback, so progress is reported while OkHttp writes
        // the part. The callback runs on the IO thread that does the writing.
        val progressBody = ProgressRequestBody(body, progressCallback)
        formBuilder.addFormDataPart("file", name, progressBody)
        // These are the same signed headers and endpoint as in uploadFiles, and the response is
        // parsed the same way.
        val sysPara = ApiHeaders.formatDynamicHeader()
        val request = Request.Builder()
            .url(ApiHeaders.buildUrl("file/multiupload"))
            .addHeader("sign", ApiHeaders.signRequest(sysPara))
            .addHeader("P-Access-Key", ApiHeaders.appId)
            .addHeader("sysPara", sysPara)
            .post(formBuilder.build())
            .build()
        HttpRequest.client.newCall(request).await().let { result ->
            when (result) {
                is HttpResult.Success -> {
                    val json = JSONObject(result.value!!)
                    if (json.opt("code") == 0) {
                        json.optJSONObject("data")?.optString("fileToken")
                    } else null
                }
                is HttpResult.Failure -> null
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Upload with a progress dialog UI. The callback receives the file token, or null on failure.
 */
fun uploadWithProgressDialog(
    activity: AppCompatActivity,
    videoUri: Uri,
    callback: (String?) -> Unit
) {
    // The random suffix keeps two uploads of the same URI from sharing a tag. The same tag goes to
    // the dialog and to the progress callback, which links them.
    val tag = videoUri.toString() + Random.nextInt()
    val dialog = ProgressDialogFragment(tag)
    // lifecycleScope is cancelled when the activity is destroyed. In that case neither the
    // callback nor the dismiss below runs.
    val job = activity.lifecycleScope.launch {
        val token = uploadVideo(
            activity.contentResolver,
            videoUri,
            DownloadProgressCallback(this, tag)
        )
        // The callback runs before the dialog is dismissed. It runs on lifecycleScope's main
        // dispatcher, because uploadVideo switches to IO only inside its own body.
        callback(token)
        DialogManager.dismiss(dialog)
    }
    // The dialog is given the running job as its listener.
    dialog.listener = job
    dialog.countPrefix = activity.getString(StringRes.uploadCountPrefix)
    dialog.message = activity.getString(StringRes.uploadingMessage)
    // The dialog is shown after the coroutine is launched. This function returns at once, and the
    // result arrives only through callback.
    DialogManager.show(activity.supportFragmentManager, dialog, "uploadVideo")
}

/**
 * Create a RequestBody from a local video content URI
 */
fun createVideoRequestBody(contentResolver: ContentResolver, videoUri: Uri): RequestBody {
    val mediaType = "video/*".toMediaType()
    return object : RequestBody() {
        // The length is read when the body is created, from a stream that is closed right away.
        // writeTo opens its own stream.
        private val length = contentResolver.openInputStream(videoUri)?.use { it.available().toLong() } ?: 0L

        override fun contentType(): MediaType = mediaType

        override fun contentLength(): Long = length

        // Each call opens a fresh stream, so the body can be written more than once. If the
        // resolver returns no stream, nothing is written.
        override fun writeTo(sink: BufferedSink) {
            val stream = contentResolver.openInputStream(videoUri) ?: return
            // use closes the stream after each write.
            stream.source().use { sink.writeAll(it) }
        }
    }
}

/**
 * Cache-first download
 * Provides caching to avoid repeated downloads. Uses .temp file rename pattern.
 */
suspend fun cacheDownload(url: String, cacheDir: File): File? = withContext(Dispatchers.IO) {
    // The name is the URL's hash plus .mp4, so one URL always maps to one cache file. That is what
    // lets the exists check below act as a cache hit.
    val fileName = HashUtil.hash(url) + ".mp4"
    val targetFile = File(cacheDir, fileName)
    // A file is returned without any network access when it exists. Data is only ever written to
    // the .temp name, and a file gets this name only through the rename below.
    if (targetFile.exists()) {
        return@withContext targetFile
    }
    cacheDir.mkdirs()
    val tempFile = File(cacheDir, "$fileName.temp")
    try {
        // execute blocks the thread, which is acceptable here because the whole body runs on
        // Dispatchers.IO.
        val response = HttpRequest.client.newCall(
            Request.Builder().url(url).get().build()
        ).execute()
        response.use { resp ->
            if (!resp.isSuccessful) return@withContext null
            val body = resp.body
            // With a null body nothing is written. The rename below then fails because no temp
            // file exists, and the result is null.
            body?.source()?.use { source ->
                tempFile.sink().buffer().use { it.writeAll(source) }
            }
        }
        // The file is moved to its final name only after it is fully written, so a half-finished
        // download never matches the exists check on a later call.
        val success = tempFile.renameTo(targetFile)
        if (!success) {
            tempFile.delete()
            null
        } else {
            targetFile
        }
    } catch (e: Exception) {
        e.printStackTrace()
        FileToolkit.deleteFile(targetFile)
        null
    }
}

/**
 * Commit upscale video order
 * Fetches pricing, uploads the video, then opens the source choice screen.
 */
suspend fun commitUpscaleVideoOrder(
    activity: AppCompatActivity,
    param: UpscaleVideoParameterForServer,
    videoUri: Uri,
    flag: Boolean
) {
    // This is the first step. The upload only starts once this price request returns code 0 with a
    // price list.
    val request = HttpRequest(ApiHeaders.buildUrl("upscaleVideo/getPrice"))
    request.bizParameter = param
    // A TypeToken keeps the generic ArrayList<UpScaleVideoPrice> type, which erasure would
    // otherwise lose, so HttpRequest can parse the list.
    val type = object : TypeToken<ArrayList<UpScaleVideoPrice>>() {}.type
    request.responseType = type
    // request returns a pair: the server code first and the parsed value second.
    val (code, prices) = request.request<ArrayList<UpScaleVideoPrice>>()
    if (code != 0) {
        // Each listed code shows its own message, and any other non-zero code falls back to
        // networkError. In every one of these cases nothing is uploaded.
        val msgId = when (code) {
            40036 -> StringRes.errorCode40036
            40033 -> StringRes.errorCode40033
            40034 -> StringRes.errorCode40034
            40035 -> StringRes.errorCode40035
            40037 -> StringRes.errorCode40037
            else -> StringRes.networkError
        }
        EventLogger.instance.sendToastMessage(msgId)
    } else if (prices != null) {
        // uploadWithProgressDialog returns at once, so this suspend function finishes before the
        // upload does. The lambda runs later with the token.
        uploadWithProgressDialog(activity, videoUri) { fileToken ->
            if (fileToken == null) {
                // A failed upload ends here quietly: no screen is opened and no toast is shown.
                return@uploadWithProgressDialog
            }
            // The prices, the original parameters and the uploaded file's token are bundled
            // together and passed to SourceChoiceFragment through createFragmentIntent.
            val intent = Bundle().apply {
                putParcelableArrayList("price", prices)
                putParcelable("meta", param)
                putString("fileToken", fileToken)
            }
            activity.startActivity(createFragmentIntent(activity, SourceChoiceFragment::class.java, intent))
            // When flag is set, FinishActivityDelayed runs in a new coroutine on the activity's
            // lifecycleScope, after the next screen has been started.
            if (flag) {
                activity.lifecycleScope.launch { FinishActivityDelayed(activity) }
            }
        }
    }
}

/**
 * Download video with progress callback
 */
suspend fun download(
    url: String,
    outputDir: File,
    callback: (Long, Long) -> Unit
): File? = withContext(Dispatchers.IO) {
    // Unlike cacheDownload, the output directory is created before the cache check.
    outputDir.mkdirs()
    val fileName = HashUtil.hash(url) + ".mp4"
    val targetFile = File(outputDir, fileName)
    if (targetFile.exists()) {
        // A cached file still reports progress once, as (length, length), so a caller waiting for
        // completion sees it finish.
        callback(targetFile.length(), targetFile.length())
        return@withContext targetFile
    }
    val tempFile = File(outputDir, "$fileName.temp")
    try {
        val response = HttpRequest.client.newCall(
            Request.Builder().url(url).get().build()
        ).execute()
        response.use { resp ->
            if (!resp.isSuccessful) return@withContext null
            val body = resp.body
            // When the server sends no length, contentLength is -1, and every callback then gets
            // -1 as the total.
            val contentLength = body?.contentLength() ?: -1L
            var received = 0L
            body?.byteStream()?.use { input ->
                tempFile.sink().buffer().use { sink ->
                    val buffer = ByteArray(8192)
                    var bytes: Int
                    // also assigns the read count before the comparison, and -1 marks the end of
                    // the stream.
                    while (input.read(buffer).also { bytes = it } != -1) {
                        sink.write(buffer, 0, bytes)
                        received += bytes
                        // The callback fires once per read, with up to 8192 bytes each time. For a
                        // 20000-byte body read in full chunks, it gets (8192, 20000), (16384,
                        // 20000) and then (20000, 20000).
                        callback(received, contentLength)
                    }
                }
            }
        }
        val success = tempFile.renameTo(targetFile)
        if (!success) {
            tempFile.delete()
            null
        } else {
            targetFile
        }
    } catch (e: Exception) {
        e.printStackTrace()
        FileToolkit.deleteFile(targetFile)
        null
    }
}

/**
 * Download image using Glide
 */
suspend fun downloadImageWithGlide(context: Context, url: String, outputDir: File, fileName: String? = null): File? =
    withContext(Dispatchers.IO) {
        outputDir.mkdirs()
        val glideResult = try {
            // submit().get() blocks until Glide finishes, which is why the body runs on
            // Dispatchers.IO. Any load error is printed and turned into null.
            Glide.with(context).asFile().load(url).submit().get()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (glideResult != null) {
            // Without a fileName the hash of the URL is used, with no extension added. The Glide
            // file is copied rather than returned, and a failed copy gives null.
            val targetFile = File(outputDir, fileName ?: HashUtil.hash(url))
            if (FileToolkit.copyFile(glideResult.absolutePath, targetFile.absolutePath)) {
                targetFile
            } else null
        } else null
    }

/**
 * Download video with progress dialog
 */
fun downloadWithProgressDialog(fragment: Fragment, url: String, showToast: Boolean) {
    // As in uploadWithProgressDialog, the random suffix makes the tag unique per call and links
    // the dialog to UploadProgressCallback.
    val tag = url + Random.nextInt()
    val dialog = ProgressDialogFragment(tag)
    val job = fragment.lifecycleScope.launch {
        // The file goes to getWorkspaceDir under the URL hash, so a video that was downloaded
        // before is reused without network access.
        val file = download(url, getWorkspaceDir(), UploadProgressCallback(this, tag))
        if (file == null) {
            DialogManager.dismiss(dialog)
        } else {
            // The success toast (when asked for) depends on saveFileToGallery returning true. The
            // dialog is dismissed in every branch.
            if (MediaSaver.saveFileToGallery(file, true) && showToast) {
                EventLogger.instance.sendToastMessage(StringRes.downloadSuccess)
            }
            DialogManager.dismiss(dialog)
        }
    }
    dialog.listener = job
    dialog.countPrefix = fragment.getString(StringRes.downloadingMessage)
    DialogManager.show(fragment.childFragmentManager, dialog, "downloadVideo")
}

/**
 * Fetch free trial status
 */
suspend fun fetchFreeTrail(): FreeTrail? {
    val request = HttpRequest(ApiHeaders.buildUrl("settings/getFreeTrail"))
    request.queryParams
    val type = object : TypeToken<FreeTrail>() {}.type
    request.responseType = type
    val result = request.request<FreeTrail>()
    val freeTrail = result.second
    if (freeTrail != null) {
        // Only a non-null result is stored, so a failed fetch leaves the earlier stored value in
        // place.
        MmkvStore.putParcelable("freeTrailTimeout", "freeTrailTimeout", freeTrail)
    }
    return freeTrail
}

/**
 * Fetch keep-user-origin-resource status
 */
suspend fun fetchKeepResourceStatus(): KeepUserOriginResource? {
    val request = HttpRequest(ApiHeaders.buildUrl("userOriginImageAuthority/get"))
    request.queryParams
    val type = object : TypeToken<KeepUserOriginResource>() {}.type
    request.responseType = type
    val result = request.request<KeepUserOriginResource>()
    val data = result.second
    // save is called only when the server returned data. The returned value is the same object.
    data?.save()
    return data
}

/**
 * Fetch and cache user profile
 */
suspend fun fetchUserProfile(): UserProfile? {
    val request = HttpRequest(ApiHeaders.buildUrl("userPersonalized/getInfo"))
    request.queryParams
    val type = object : TypeToken<UserProfile>() {}.type
    request.responseType = type
    val result = request.request<UserProfile>()
    val userProfile = result.second
    if (userProfile != null) {
        MmkvStore.putParcelable("userProfile", "userProfile", userProfile)
    }
    return userProfile
}

/**
 * Get avatar like detail by order ID and type
 */
suspend fun getAvatarLikeDetailById(orderId: Long, type: Int): AvatarLikePack? {
    // Type 1 queries AIFashion and type 3 queries instantAIBackground, both with an orderId
    // parameter. Any other value queries orders/detail with an id parameter.
    return when (type) {
        1 -> {
            val endpoint = ApiHeaders.buildUrl("AIFashion/detail")
            val fashionRequest = HttpRequest(endpoint)
            fashionRequest.queryParams.put("orderId", orderId)
            val resultType = object : TypeToken<AvatarLikePack>() {}.type
            fashionRequest.responseType = resultType
            fashionRequest.request<AvatarLikePack>().second
        }
        3 -> {
            val endpoint = ApiHeaders.buildUrl("instantAIBackground/detail")
            val bgRequest = HttpRequest(endpoint)
            bgRequest.queryParams.put("orderId", orderId)
            val resultType = object : TypeToken<AvatarLikePack>() {}.type
            bgRequest.responseType = resultType
            bgRequest.request<AvatarLikePack>().second
        }
        else -> {
            val endpoint = ApiHeaders.buildUrl("orders/detail")
            val orderRequest = HttpRequest(endpoint)
            orderRequest.queryParams.put("id", orderId)
            val resultType = object : TypeToken<AvatarPack>() {}.type
            orderRequest.responseType = resultType
            // The orders endpoint is parsed as AvatarPack and then cast to the return type.
            val packResult = orderRequest.request<AvatarPack>()
            (packResult.second) as AvatarLikePack?
        }
    }
}

/**
 * Get the SharedPreferences key for order purchase count
 */
fun getOrderPurchasedCountKey(feature: AiFeature): String {
    // getAvatarLikeOrderList stores list sizes under these keys. Every feature other than the two
    // named ones shares the avatar key.
    return when (feature) {
        AiFeature.AiFashion -> "fashionAiOrderPurchasedCount"
        AiFeature.InstantAiBackground -> "instanceBackgroundPurchasedCount"
        else -> "avatarOrderPurchasedCount"
    }
}

/**
 * Get order list for avatar-like features
 */
suspend fun getAvatarLikeOrderList(context: Context, feature: AiFeature): List<AvatarLikePack>? {
    // The dialog is null when there is no module dependency. The finally block dismisses it even
    // when a request throws or the coroutine is cancelled.
    val dialog = getModuleDependency()?.createDialog(context)
    dialog?.show()
    try {
        val result: List<AvatarLikePack>?
        when (feature) {
            AiFeature.AiFashion -> {
                val endpoint = ApiHeaders.buildUrl("AIFashion/list")
                val fashionRequest = HttpRequest(endpoint)
                fashionRequest.queryParams
                val type = object : TypeToken<List<AvatarLikePack>>() {}.type
                fashionRequest.responseType = type
                result = fashionRequest.request<List<AvatarLikePack>>().second
            }
            AiFeature.InstantAiBackground -> {
                val endpoint = ApiHeaders.buildUrl("instantAIBackground/list")
                val bgRequest = HttpRequest(endpoint)
                bgRequest.queryParams
                val type = object : TypeToken<List<AvatarLikePack>>() {}.type
                bgRequest.responseType = type
                result = bgRequest.request<List<AvatarLikePack>>().second
            }
            else -> {
                val endpoint = ApiHeaders.buildUrl("orders/list")
                val orderRequest = HttpRequest(endpoint)
                orderRequest.queryParams
                val type = object : TypeToken<List<AvatarPack>>() {}.type
                orderRequest.responseType = type
                val avatarList = orderRequest.request<List<AvatarPack>>().second
                @Suppress("UNCHECKED_CAST")
                result = avatarList as? List<AvatarLikePack>
            }
        }
        // The count is stored even when it is zero. The purchased flag is only ever set to true
        // here and never cleared.
        result?.let {
            MmkvStore.putInt("aiOrderInfo", getOrderPurchasedCountKey(feature), it.size)
            if (it.isNotEmpty()) {
                MmkvStore.putBoolean("configFile", "isAvatarOrderPurchased", true)
            }
        }
        return result
    } finally {
        dialog?.dismiss()
    }
}

/**
 * Get nonce/token for scene safety verification
 */
suspend fun getSceneNonce(scene: Int): ArrayMap<String, Any?>? = withContext(Dispatchers.IO) {
    val request = HttpRequest(ApiHeaders.buildUrl("getNonce"))
    request.queryParams.put("type", scene)
    // The response is read as a raw string, and the nonce is then pulled out of it as JSON.
    request.responseType = object : TypeToken<String>() {}.type
    val result = request.request<String>()
    if (result.second == null) return@withContext null

    val nonce = JSONObject(result.second!!).optString("nonce")
    // The nonce is passed, with the application context, to IntegrityChecker().verify, and its
    // result is returned together with the nonce.
    val token = IntegrityChecker().verify(AppInitializer.application, nonce)

    // The map holds exactly two entries. fetchFreePoints sends it whole as the "safety" parameter.
    ArrayMap<String, Any?>(2).apply {
        put("token", token)
        put("nonce", nonce)
    }
}

/**
 * Get SKU price from server; without the module flag a fixed price is returned.
 */
suspend fun getSkuPrice(sku: String, quantity: Int = 1): AiSkuPrice? {
    val reserveModule = getModuleDependency()
    // The server is queried only when a module exists and isDebugBuild returns true. Otherwise
    // AiSkuPrice(100, 1) is returned and sku and quantity are ignored.
    return if (reserveModule == null || !reserveModule.isDebugBuild()) {
        AiSkuPrice(100, 1)
    } else {
        val request = HttpRequest(ApiHeaders.buildUrl("orders/calc"))
        request.queryParams.put("productId", sku)
        request.queryParams.put("count", quantity)
        val type = object : TypeToken<AiSkuPrice>() {}.type
        request.responseType = type
        request.request<AiSkuPrice>().second
    }
}

/**
 * Get SharedPreferences key for AI feature order purchase count
 */
fun getAiFeatureOrderPurchaseCountKey(type: Int): String {
    // The key is the type number appended to a fixed prefix, so type 5 gives
    // "aiFeatureOrderPurchaseCount_5".
    return "aiFeatureOrderPurchaseCount_$type"
}

/**
 * Get Text2Image order list
 */
suspend fun getText2ImageOrderList(context: Context): List<Text2Image>? {
    val dialog = getModuleDependency()?.createDialog(context)
    dialog?.show()
    try {
        val request = HttpRequest(ApiHeaders.buildUrl("txt2img/list"))
        request.queryParams
        val type = object : TypeToken<List<Text2Image>>() {}.type
        request.responseType = type
        val result = request.request<List<Text2Image>>()
        // The count is stored only when a list came back, even an empty one, and the dialog is
        // closed in finally on every path.
        result.second?.let {
            MmkvStore.putInt("aiOrderInfo", "text2imageOrderPurchasedCount", it.size)
        }
        return result.second
    } finally {
        dialog?.dismiss()
    }
}

/**
 * Get cached user profile
 */
fun getCachedUserProfile(): UserProfile? {
    // This reads the store and key that fetchUserProfile and updateUserProfile write to.
    return MmkvStore.getParcelable("userProfile", "userProfile", UserProfile::class.java)
}

/**
 * Check if text contains sensitive words
 */
suspend fun isContainsInvalidateText(text: String): Boolean? {
    val request = HttpRequest(ApiHeaders.buildUrl("sensitiveWords/match"))
    request.queryParams.put("words", text)
    val type = object : TypeToken<Boolean>() {}.type
    request.responseType = type
    // null means the request failed, so callers can tell "unknown" apart from false.
    return request.request<Boolean>().second
}

/**
 * Load new user AI points if necessary
 * Uses a scene nonce for verification.
 */
fun fetchFreePoints(lifecycle: Lifecycle, callback: Consumer<Int>) {
    // The stored flag stops the reward request once it has either succeeded or returned 40020.
    if (!MmkvStore.getBoolean("configFile", "keyNewUserAiPointsGet", false)) {
        lifecycle.coroutineScope.launch {
            // When no nonce comes back, nothing is requested and the callback is never called.
            val result = getSceneNonce(2)
            if (result != null) {
                val request = HttpRequest(ApiHeaders.buildUrl("assets/rewardForWelcome"))
                request.queryParams.put("safety", result)
                val type = object : TypeToken<Int>() {}.type
                request.responseType = type
                val (code, points) = request.request<Int>()
                // Only a code of 0 with a value set both stores the flag and reports the points.
                // Code 40020 only stores the flag, and any other code leaves it false so a later
                // call tries again.
                if (code == 0 && points != null) {
                    MmkvStore.putBoolean("configFile", "keyNewUserAiPointsGet", true)
                    callback.accept(points)
                } else if (code == 40020) {
                    MmkvStore.putBoolean("configFile", "keyNewUserAiPointsGet", true)
                }
            }
        }
    }
}

/**
 * Send user avatar image keep preference to server
 */
fun sendUserAvatarImage(keepAvatar: Boolean) {
    // The global scope keeps the request running after the calling screen is gone.
    getGlobalScope().launch {
        val (code, _) = updateKeepResourceStatus(keepAvatar)
        // Only code -1 shows a toast, and every other failing code is silent.
        if (code == -1) {
            EventLogger.instance.sendToastMessage(StringRes.networkError)
        }
    }
}

/**
 * Send user order satisfaction survey
 */
fun sendUserOrderSurvey(orderId: Long, booleanSatisfied: Int, intSatisfied: Int) {
    getGlobalScope().launch {
        val answers = ArrayMap<String, Any>(4)
        answers.put("likeResults", booleanSatisfied)
        // A negative intSatisfied leaves out lookLikeYou, so only likeResults is sent.
        if (intSatisfied >= 0) {
            answers.put("lookLikeYou", intSatisfied)
        }
        val request = HttpRequest(ApiHeaders.buildUrl("userOrderComment/save"))
        request.queryParams.put("answer", answers)
        request.queryParams.put("orderId", orderId)
        val type = object : TypeToken<String>() {}.type
        request.responseType = type
        // The reply is discarded, and no failure is reported.
        request.request<String>().second
    }
}

/**
 * Update keep-user-origin-resource status
 */
suspend fun updateKeepResourceStatus(keepAvatar: Boolean): Pair<Int, Boolean?> {
    val request = HttpRequest(ApiHeaders.buildUrl("userOriginImageAuthority/set"))
    request.queryParams.put("userOriginImageAuthority", keepAvatar)
    val type = object : TypeToken<Boolean>() {}.type
    request.responseType = type
    val result = request.request<Boolean>()
    // The local record changes only when the server returns code 0. An existing record is updated
    // in place, and otherwise a new one is created with the other fields null.
    if (result.first == 0) {
        val resource = (getKeepUserOriginResource()?.apply {
            userOriginImageAuthority = keepAvatar
        }) ?: KeepUserOriginResource(null, null, null, keepAvatar)
        resource.save()
    }
    // The server's pair is returned unchanged, which sendUserAvatarImage relies on for its code
    // check.
    return result
}

/**
 * Update user profile on server
 */
suspend fun updateUserProfile(userProfile: UserProfile): Pair<Int, Boolean?> = withContext(Dispatchers.IO) {
    // The profile is stored locally before the request, so getCachedUserProfile returns it even if
    // the server call fails.
    MmkvStore.putParcelable("userProfile", "userProfile", userProfile)
    val request = HttpRequest(ApiHeaders.buildUrl("userPersonalized/save"))
    request.queryParams.put("age", userProfile.age)
    request.queryParams.put("ethnicity", userProfile.ethnicity)
    val type = object : TypeToken<Boolean>() {}.type
    request.responseType = type
    request.request<Boolean>()
}

/**
 * Upload bitmap as JPEG to server
 */
suspend fun uploadBitmap(bitmap: Bitmap): String? = withContext(Dispatchers.IO) {
    try {
        val formBuilder = MultipartBody.Builder()
        val bytes = ByteArrayOutputStream(8192).use { stream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream)
            stream.toByteArray()
        }
        // The name is the current time in milliseconds written in hex, with .jpg added. For
        // example, 255 would give ff.jpg.
        val date = System.currentTimeMillis().toHexString() + ".jpg"
        val body = bytes.toRequestBody("image/*".toMediaType())
        formBuilder.addFormDataPart("file", date, body)
        val sysPara = ApiHeaders.formatDynamicHeader()
        val request = Request.Builder()
            .url(ApiHeaders.buildUrl("file/multiupload"))
            .addHeader("sign", ApiHeaders.signRequest(sysPara))
            .addHeader("P-Access-Key", ApiHeaders.appId)
            .addHeader("sysPara", sysPara)
            .post(formBuilder.build())
            .build()
        HttpRequest.client.newCall(request).await().let { result ->
            when (result) {
                is HttpResult.Success -> {
                    val json = JSONObject(result.value!!)
                    if (json.opt("code") == 0) {
                        json.optJSONObject("data")?.optString("fileToken")
                    } else null
                }
                is HttpResult.Failure -> null
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Upload byte array to server
 */
suspend fun uploadByteArray(bytes: ByteArray): String? = withContext(Dispatchers.IO) {
    try {
        val formBuilder = MultipartBody.Builder()
        // No media type is set on this body, and the name below has no extension.
        val body = bytes.toRequestBody()
        val date = System.currentTimeMillis().toHexString()
        formBuilder.addFormDataPart("file", date, body)
        val sysPara = ApiHeaders.formatDynamicHeader()
        val request = Request.Builder()
            .url(ApiHeaders.buildUrl("file/multiupload"))
            .addHeader("sign", ApiHeaders.signRequest(sysPara))
            .addHeader("P-Access-Key", ApiHeaders.appId)
            .addHeader("sysPara", sysPara)
            .post(formBuilder.build())
            .build()
        HttpRequest.client.newCall(request).await().let { result ->
            when (result) {
                is HttpResult.Success -> {
                    val json = JSONObject(result.value!!)
                    if (json.opt("code") == 0) {
                        json.optJSONObject("data")?.optString("fileToken")
                    } else null
                }
                is HttpResult.Failure -> null
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
