/*
 * Holds two top-level helpers. downloadGroupedImages runs in the lifecycle scope: it shows an
 * optional dialog, saves each group of image URLs to the gallery through MediaSaver, logs one
 * success or failure message and always dismisses the dialog. requestSpecialHdImages asks the
 * server to upscale images for an order, caches each returned item as a CachedHd row and then
 * returns the list.
 */
package app.avatar

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import app.res.StringRes
import app.ui.ApiHeaders
import app.ui.HttpRequest
import app.ui.MediaSaver
import com.jalsario.soreal.avatar.HdGenerateResult
import com.jalsario.soreal.avatar.IdResultBean
import com.jalsario.soreal.getModuleDependency
import app.data.CachedHd
import app.data.HdRepository
import app.log.EventLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

fun downloadGroupedImages(
    lifecycleScope: LifecycleCoroutineScope,
    context: Context,
    groupedImages: suspend () -> List<List<String>>?
) {
    lifecycleScope.launch {
        val dialog = getModuleDependency()?.createDialog(context)?.apply { show() }
        try {
        // A single Mutex is created per download and passed to every group's save call.
        val mutex = Mutex()
        val allResults = groupedImages()?.map { group ->
            MediaSaver.saveUrlsToGallery(group, mutex)
        }
        // A null or empty result list counts as failure; one succeeding group is enough for
        // success, e.g. [false, true] logs save_images_success.
        val anySuccess = allResults?.any { it } ?: false
        EventLogger.instance.log(if (anySuccess) StringRes.save_images_success else StringRes.save_images_failed)
        } finally {
        // Runs even if groupedImages or a save throws or the coroutine is cancelled, so the dialog
        // never stays on screen.
        dialog?.dismiss()
        }
    }
}

suspend fun requestSpecialHdImages(orderId: Long, tokens: ArrayList<String>): List<HdGenerateResult>? = coroutineScope {
    val result = HttpRequest(ApiHeaders.buildUrl("upscaleImages")).apply {
        queryParams["orderId"] = orderId
        queryParams["tokens"] = tokens
        responseType = HdResultListType().type
    }.request<IdResultBean<List<HdGenerateResult>>>().second?.result
    result?.let {
        // Cache HD Image result
        val list = it.map { result ->
            CachedHd(orderId, result.token, result.hd)
        }
        // coroutineScope waits for this child, so the function returns only after the insert
        // finishes, and an insert failure fails the whole call.
        launch(Dispatchers.IO) {
            HdRepository.instance.hdDao().insertAll(list)
        }
    }
    result
}
