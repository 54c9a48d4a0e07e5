package app.garretec

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.avatar.PurchasePopupDialog
import app.avatar.StylePickerFragment
import app.dialog.ResultDialogBase
import app.log.EventLogger
import app.payment.AiPayType
import app.res.StringRes
import app.state.AppPaths
import app.ui.ContentLoadingDialog
import app.ui.downloadImageWithGlide
import app.ui.getSkuPrice
import app.ui.uploadBitmap
import app.ui.uploadFiles
import com.arcsoft.perfect365.common.DialogManager
import com.jalsario.soreal.avatar.GenerativeFillOrder
import com.jalsario.soreal.avatar.GenerativeStyles
import com.jalsario.soreal.getModuleDependency
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * The prompt-and-mask order of the generative screens (AI background, generative fill): it checks
 * the price, takes points, an ad or the purchase popup, submits the photo, the mask and the prompt
 * through the feature, lists the images of the order in the style picker it puts in the screen's
 * container, and hands the chosen one back as a downloaded file.
 *
 * An order paid with points pays for all of its images; one unlocked by an ad pays for the first,
 * and each further image is unlocked by another ad.
 */
class GenerativeViewModel : ViewModel() {
    private val editMode = MutableLiveData(EditorMode.EditMode)
    val editModeLiveData: LiveData<EditorMode> get() = editMode

    /** The chosen image as a file with its item; null shows the photo without a fill. */
    private val result = MutableLiveData<Pair<File, GenerativeStyles.GenerativeFill>?>()
    val resultLiveData: LiveData<Pair<File, GenerativeStyles.GenerativeFill>?> get() = result

    /** What the style picker shows: "none" first, then the images of the order. */
    val styles = MutableLiveData<List<GenerativeStyles>>()
    val selection = MutableLiveData<Int>()

    private lateinit var feature: GenerativeFillFeature
    private var count = 1
    private var sourceBitmap: Bitmap? = null
    private var activity: AppCompatActivity? = null
    private var purchaseLauncher: ActivityResultLauncher<Intent>? = null
    private var unlockHelper: ResultDialogBase? = null

    private var prompt: String? = null
    private var maskFile: File? = null
    private var order: GenerativeFillOrder? = null
    /** The locked image that the next ad unlocks; null while the ad pays for a new order. */
    private var pendingUnlock: Int? = null

    /**
     * Runs in onCreate: the launchers must be registered before the activity starts. [count] is
     * the number of images an order asks for.
     */
    fun initFeature(activity: AppCompatActivity, containerId: Int, feature: GenerativeFillFeature, count: Int) {
        this.activity = activity
        this.feature = feature
        this.count = count
        purchaseLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // After buying points or subscribing, the price is checked again.
            if (it.resultCode == Activity.RESULT_OK && pendingUnlock == null && prompt != null) {
                validateOrder(activity)
            }
        }
        unlockHelper = getModuleDependency()?.createCameraPicker(activity) { granted ->
            if (granted) {
                val index = pendingUnlock
                if (index == null) {
                    viewModelScope.launch { withLoading(activity) { commitOrder(activity, AiPayType.VideoUnlock) } }
                } else {
                    viewModelScope.launch { withLoading(activity) { unlock(activity, index) } }
                }
            }
        }
        activity.supportFragmentManager.beginTransaction()
            .replace(containerId, StylePickerFragment())
            .commit()
    }

    fun setSourceBitmap(bitmap: Bitmap) {
        sourceBitmap = bitmap
    }

    /** Back to drawing: the order and its images are dropped. */
    fun resetInput(activity: AppCompatActivity) {
        this.activity = activity
        order = null
        pendingUnlock = null
        styles.value = emptyList()
        if (editMode.value != EditorMode.EditMode) {
            editMode.value = EditorMode.EditMode
        }
    }

    fun generate(activity: AppCompatActivity, prompt: String, mask: File) {
        this.activity = activity
        this.prompt = prompt
        this.maskFile = mask
        pendingUnlock = null
        validateOrder(activity)
    }

    private fun validateOrder(activity: AppCompatActivity) {
        viewModelScope.launch {
            withLoading(activity) {
                val price = getSkuPrice("AIBackground", count)
                when {
                    price == null -> EventLogger.getInstance().log(StringRes.requestFailed)
                    price.affordable() -> commitOrder(activity, AiPayType.GarreTec)
                    else -> showPurchasePopup(activity)
                }
            }
        }
    }

    private fun showPurchasePopup(activity: AppCompatActivity) {
        PurchasePopupDialog().apply {
            unlockListener = unlockHelper
            resultLauncher = purchaseLauncher
            source = "ai_background"
        }.show(activity.supportFragmentManager, "garreTec")
    }

    private suspend fun commitOrder(activity: AppCompatActivity, payType: AiPayType) {
        val bitmap = sourceBitmap ?: return
        val mask = maskFile ?: return
        val text = prompt ?: return
        val bgImg = uploadBitmap(bitmap)
        val maskImg = bgImg?.let { uploadFiles(arrayOf(mask)) }
        val placed = maskImg?.let { feature.commitOrder(payType, bgImg, it, text, count).second }
        if (placed == null) {
            EventLogger.getInstance().log(StringRes.submitFailed)
            return
        }
        payType.resetIfGarreTec()
        order = placed
        val images = placed.images.orEmpty()
        styles.value = listOf<GenerativeStyles>(GenerativeStyles.NoneStyle) + images.mapIndexed { i, image ->
            GenerativeStyles.GenerativeFill(
                image.thumb.orEmpty(), image.bigImage.orEmpty(),
                payType == AiPayType.VideoUnlock && i > 0, image.imageCode.orEmpty(), null
            )
        }
        editMode.value = EditorMode.ChosenMode
        if (images.isNotEmpty()) {
            show(activity, 1)
        }
    }

    /** The picker's tap: "none" shows the photo, an unlocked image is shown, a locked one asks for an ad. */
    fun select(scope: CoroutineScope, position: Int) {
        val activity = activity ?: return
        when (val item = styles.value?.getOrNull(position)) {
            is GenerativeStyles.GenerativeFill -> if (item.locked) {
                pendingUnlock = position
                unlockHelper?.unlock(activity)
            } else {
                scope.launch { withLoading(activity) { show(activity, position) } }
            }
            GenerativeStyles.NoneStyle -> {
                selection.value = position
                result.value = null
            }
            null -> {}
        }
    }

    private suspend fun unlock(activity: AppCompatActivity, position: Int) {
        pendingUnlock = null
        val placed = order ?: return
        val item = styles.value?.getOrNull(position) as? GenerativeStyles.GenerativeFill ?: return
        if (!feature.unlockImage(AiPayType.VideoUnlock, placed.orderId, item.code)) {
            EventLogger.getInstance().log(StringRes.requestFailed)
            return
        }
        val unlocked = GenerativeStyles.GenerativeFill(item.thumb, item.bigImage, false, item.code, true)
        styles.value = styles.value.orEmpty().toMutableList().also { it[position] = unlocked }
        show(activity, position)
    }

    private suspend fun show(activity: AppCompatActivity, position: Int) {
        val item = styles.value?.getOrNull(position) as? GenerativeStyles.GenerativeFill ?: return
        val file = downloadImageWithGlide(activity, item.bigImage, File(AppPaths.TEMP_DIR),
            "fill_${order?.orderId}_${item.code}.jpg")
        item.success = file != null
        selection.value = position
        result.value = file?.let { Pair(it, item) }
    }

    private suspend fun withLoading(activity: AppCompatActivity, block: suspend () -> Unit) {
        val loading = ContentLoadingDialog()
        DialogManager.show(activity.supportFragmentManager, loading, "loading")
        block()
        DialogManager.dismiss(loading)
    }

    override fun onCleared() {
        activity = null
    }
}
