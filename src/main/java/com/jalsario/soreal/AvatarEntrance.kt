/*
 * Routes users into AI feature screens. Each screen is reached by an Intent for
 * FragmentContainerActivity that carries the target fragment's class name under "ai.dest.fragment"
 * and an optional Bundle under "bundle". The go* entry points launch on the activity's
 * lifecycleScope and fetch the user's existing orders for the feature. When orders exist they
 * place the list in ServiceLocator under the same "ai.dest.fragment" key and open the list screen;
 * otherwise they open an intro screen. syncConfigVersion runs on GlobalScope: it copies server
 * config keys into MmkvStore, then refreshes either the keep-resource status or the free-trial
 * data.
 */
@file:JvmName("AvatarEntranceKt")
@file:JvmMultifileClass

package com.jalsario.soreal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.avatar.AIGCListFragment
import app.avatar.AiFashionIntroFragment
import app.avatar.GarreTecCheckoutFragment
import app.avatar.GarreTecFragment
import app.avatar.AiStyleFragment
import app.avatar.AvatarListFragment
import app.avatar.AvatarTypeFragment
import app.avatar.DeleteResourceConfigFragment
import app.avatar.OnboardingFragment
import app.avatar.Text2ImageListFragment
import app.avatar.UserProfileFragment
import app.avatar.VideoUpscaleIntroFragment
import app.payment.AppBridge
import app.res.StringRes
import app.ui.ApiHeaders
import app.ui.BaseFragment
import app.ui.HttpRequest
import app.ui.toOrderType
import app.ui.closeOrphanContainers
import app.ui.commitUpscaleVideoOrder
import app.ui.fetchFreeTrail
import app.ui.fetchKeepResourceStatus
import app.ui.getAvatarLikeOrderList
import app.ui.getText2ImageOrderList
import app.ui.hasOpenFragment
import app.ui3.MmkvStore
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.Logger
import com.arcsoft.perfect365.common.ServiceLocator
import com.jalsario.soreal.avatar.FragmentContainerActivity
import com.jalsario.soreal.avatar.FreeTrail
import com.jalsario.soreal.avatar.UpscaleVideoParameterForServer
import com.jalsario.soreal.tools.KeepUserOriginResource
import app.log.EventLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * Returns GlobalScope itself, so coroutines launched from it are tied to no lifecycle and can
 * outlive the screen that started them.
 */
fun getGlobalScope(): CoroutineScope {
    return GlobalScope
}

/**
 * The image path travels in the fragment's arguments under "keyAiImagePath", which the framework
 * keeps across fragment recreation.
 */
fun createAiImageFragment(imagePath: String): AiStyleFragment {
    val aiImageFragment = AiStyleFragment()
    val bundle = Bundle()
    bundle.putString("keyAiImagePath", imagePath)
    aiImageFragment.arguments = bundle
    return aiImageFragment
}

/**
 * Prefers the parcelable already stored in MmkvStore and calls fetchKeepResourceStatus only when
 * nothing is stored; a null from that request is returned unchanged.
 */
suspend fun fetchKeepUserOriginResource(): KeepUserOriginResource? {
    var resource = keepUserOriginResource
    if (resource == null) {
        resource = fetchKeepResourceStatus()
    }
    return resource
}

/**
 * Upscale features map to AIGCListFragment and every other feature maps to AvatarListFragment. A
 * new container is started only when no open fragment of that class is reported, while
 * closeOrphanContainers runs in both cases.
 */
fun openPhotoCategory(fragment: BaseFragment, category: AiFeature) {
    val dest: Class<out BaseFragment> = when (category) {
        AiFeature.UpscaleImage2,
        AiFeature.UpscaleVideo -> AIGCListFragment::class.java
        else -> AvatarListFragment::class.java
    }
    if (!hasOpenFragment(dest)) {
        val context = fragment.requireContext()
        val bundle = Bundle().apply {
            putInt("pickPhotoAction", category.code)
        }
        context.startActivity(createFragmentIntent(context, dest, bundle))
    }
    closeOrphanContainers(dest)
}

fun goAvatarHome(activity: AppCompatActivity) {
    startFragment(activity, GarreTecFragment::class.java)
}

fun goAvatarList(context: Context) {
    startFragment(context, UserProfileFragment::class.java)
}

fun goAvatarGallery(activity: AppCompatActivity) {
    startFragment(activity, DeleteResourceConfigFragment::class.java)
}

fun goTextToImage(activity: AppCompatActivity) {
    activity.lifecycleScope.launch {
        val bundle = Bundle().apply {
            putInt("showType", 1)
        }
        // -1 is the default, meaning no count is stored. A stored 3 opens Text2ImageListFragment
        // and a stored 0 opens AvatarTypeFragment, both with no network call. On this path nothing
        // is put into ServiceLocator.
        val purchasedCount = MmkvStore.getInt("aiOrderInfo", "text2imageOrderPurchasedCount", -1)
        if (-1 != purchasedCount) {
            startFragmentWithBundle(
                activity,
                if (purchasedCount > 0) { Text2ImageListFragment::class.java } else { AvatarTypeFragment::class.java },
                bundle
            )
            return@launch
        }
        // A null result means the request failed, so a toast is shown and no screen opens. An
        // empty list counts as success and leads to AvatarTypeFragment.
        val aiOrderList = getText2ImageOrderList(activity) ?: run {
            EventLogger.instance().showToast(StringRes.requestFailed)
            return@launch
        }
        if (aiOrderList.isNotEmpty()) {
            // The list is handed to the destination through ServiceLocator rather than the Bundle.
            ServiceLocator.put("ai.dest.fragment", aiOrderList)
            startFragmentWithBundle(activity, Text2ImageListFragment::class.java, bundle)
        } else {
            startFragmentWithBundle(activity, AvatarTypeFragment::class.java, bundle)
        }
    }
}

fun commitUpscaleVideoOrder(
    activity: AppCompatActivity,
    m: UpscaleVideoParameterForServer,
    uri: Uri
) {
    activity.lifecycleScope.launch {
        // When moduleDependency is absent, no dialog is shown but the order is still committed.
        val dialog = moduleDependency?.createDialog(activity)
        dialog?.show()
        try {
            commitUpscaleVideoOrder(activity, m, uri, true)
        } finally {
            dialog?.dismiss()
        }
    }
}

/**
 * Avatar, InstantAiBackground and AiFashion go through goAvatarLike, and Text2image has its own
 * path. The remaining listed features go through goStructOrderByCode, which also needs a
 * toOrderType mapping.
 */
fun goByCategory(activity: AppCompatActivity, code: AiFeature) {
    when (code) {
        AiFeature.Avatar -> {
            goAvatarLike(
                activity,
                AvatarTypeFragment::class.java,
                AvatarListFragment::class.java,
                code
            )
        }
        AiFeature.InstantAiBackground -> {
            goAvatarLike(activity, OnboardingFragment::class.java, AvatarListFragment::class.java, code)
        }
        AiFeature.Text2image -> {
            goTextToImage(activity)
        }
        AiFeature.AiFashion -> {
            goAvatarLike(activity, AiFashionIntroFragment::class.java, AvatarListFragment::class.java, code)
        }
        AiFeature.Colorize -> {
            goStructOrderByCode(activity, OnboardingFragment::class.java, AIGCListFragment::class.java, code)
        }
        AiFeature.Hairstyle -> {
            goStructOrderByCode(activity, AiFashionIntroFragment::class.java, AIGCListFragment::class.java, code)
        }
        AiFeature.UpscaleVideo -> {
            goStructOrderByCode(activity, VideoUpscaleIntroFragment::class.java, AIGCListFragment::class.java, code)
        }
        AiFeature.UpscaleImage2 -> {
            goStructOrderByCode(activity, OnboardingFragment::class.java, AIGCListFragment::class.java, code)
        }
        AiFeature.TimeMachine2 -> {
            goStructOrderByCode(activity, VideoUpscaleIntroFragment::class.java, AIGCListFragment::class.java, code)
        }
    }
}

private fun goStructOrderByCode(
    activity: AppCompatActivity,
    defaultDest: Class<out BaseFragment>,
    listDest: Class<out BaseFragment>,
    code: AiFeature
) {
    // When the feature has no order type, nothing happens at all. A null list from requestList
    // also ends silently, unlike goAvatarLike, which shows a toast.
    val orderType = toOrderType(code) ?: return
    activity.lifecycleScope.launch {
        val list = orderType.requestList(activity) ?: return@launch
        val bundle = Bundle().apply {
            putInt("pickPhotoAction", code.code)
        }
        if (list.isNotEmpty()) {
            ServiceLocator.put("ai.dest.fragment", list)
            startFragmentWithBundle(activity, listDest, bundle)
        } else {
            startFragmentWithBundle(activity, defaultDest, bundle)
        }
    }
}

private fun goAvatarLike(
    activity: AppCompatActivity,
    defaultDest: Class<out BaseFragment>,
    listDest: Class<out BaseFragment>,
    code: AiFeature
) {
    activity.lifecycleScope.launch {
        val aiOrderList = getAvatarLikeOrderList(activity, code) ?: run {
            EventLogger.instance().showToast(StringRes.requestFailed)
            return@launch
        }
        val bundle = Bundle().apply {
            // Avatar gets an empty bundle. The other features carry their code, so AiFashion with
            // no orders opens AiFashionIntroFragment with pickPhotoAction set to AiFashion.code.
            if (code != AiFeature.Avatar) {
                putInt("pickPhotoAction", code.code)
            }
        }

        if (aiOrderList.isNotEmpty()) {
            ServiceLocator.put("ai.dest.fragment", aiOrderList)
            startFragmentWithBundle(activity, listDest, bundle)
        } else {
            startFragmentWithBundle(activity, defaultDest, bundle)
        }
    }
}

fun checkShowDeleteOriginalEntrance(activity: AppCompatActivity, body: (show: Boolean) -> Unit) {
    activity.lifecycleScope.launch {
        // body gets true only when a resource is found and showEntrance returns true; a missing
        // resource gives false. Because the call runs on lifecycleScope, body is skipped if the
        // activity is destroyed first.
        body(fetchKeepUserOriginResource()?.showEntrance() == true)
    }
}

fun syncConfigVersion() {
    getGlobalScope().launch {
        try {
            val serverConfig = HttpRequest(ApiHeaders.buildUrl("configVersion"))
            serverConfig.queryParams
            serverConfig.responseType =
                object : TypeToken<String>() {}.type
            // The parsed body is the second element of the result pair; when it is null, nothing
            // is written to MmkvStore.
            serverConfig.request<String>().second?.let {
                val editor = MmkvStore.edit("serverConfigVersion", AppInitializer.application)
                val o = JSONObject(it)
                // Each top-level key is stored as a string, and empty values are skipped so the
                // earlier stored value remains. For example, {"a":"2","b":""} writes only a.
                o.keys().iterator().forEach {
                    val v = o.optString(it)
                    if (v.isNotEmpty()) {
                        editor.putString(it, v)
                    }
                }
                editor.apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs as a child coroutine on the IO dispatcher. Debug builds refresh the keep-resource
        // status, which goes to the network only when nothing is cached, and other builds fetch
        // the free trial.
        launch(Dispatchers.IO) {
            if (moduleDependency?.isDebugBuild() == true) {
                fetchKeepUserOriginResource()
            } else {
                fetchFreeTrail()
            }
        }
    }
}

/**
 * Read from MmkvStore on every access rather than held in memory; null when nothing is stored.
 */
val keepUserOriginResource: KeepUserOriginResource?
    get() = MmkvStore.getParcelable(
        "SaveUserOriginResource",
        "saveUserOriginResource",
        KeepUserOriginResource::class.java
    )

val freeTrail: FreeTrail?
    get() = MmkvStore.getParcelable("freeTrailTimeout", "freeTrailTimeout", FreeTrail::class.java)

/**
 * The destination is sent by class name, and the "bundle" extra is added only when a bundle is
 * given.
 */
fun createFragmentIntent(
    context: Context,
    destination: Class<out BaseFragment>,
    bundle: Bundle?
): Intent {
    return Intent(context, FragmentContainerActivity::class.java).apply {
        putExtra("ai.dest.fragment", destination.name)
        bundle?.let {
            putExtra("bundle", it)
        }
    }
}

/**
 * The SKU id is left out when null, while the cost and the start-for-result flag are always set.
 */
fun createCheckoutIntent(context: Context, skuIdForOrder: String?, garreTec4Sku: Int): Intent {
    val bundle = Bundle().apply {
        putBoolean("keyIsStartActivityForResult", true)
        skuIdForOrder?.let {
            putString("skuIdKeyForCheckout", it)
        }
        putInt("keySkuCostGarreTec", garreTec4Sku)
    }
    return createFragmentIntent(context, GarreTecCheckoutFragment::class.java, bundle)
}

fun startFragment(context: Context, destination: Class<out BaseFragment>) {
    // An empty Bundle is passed so the "bundle" extra is always present for the destination.
    val bundle = Bundle()
    context.startActivity(createFragmentIntent(context, destination, bundle))
}

fun startFragmentWithBundle(context: Context, destination: Class<out BaseFragment>, bundle: Bundle) {
    context.startActivity(createFragmentIntent(context, destination, bundle))
}

/**
 * Returns null when moduleDependency or its main activity class is unavailable; otherwise the
 * source string rides under "sourceTracking".
 */
fun getSourceTrackingIntent(context: Context, source: String): Intent? {
    moduleDependency?.getMainActivityClass()?.let {
        return Intent(context, it).apply {
            putExtra("sourceTracking", source)
        }
    }
    return null
}
