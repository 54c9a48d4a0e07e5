/*
 * Runs a paid double-chin edit from a picture, its mask and landmark bytes. startUpload either
 * goes straight to the price check, when a stored flag is set, or first shows a confirmation
 * dialog whose confirm button starts it. validateBeforeUpload looks up the SKU price. If the price
 * is affordable, commitOrder uploads the three inputs, submits the order and posts the result list
 * to results, or null on failure. Otherwise a purchase dialog opens. The input waits in
 * pendingInput, so the activity-result callback and the createCameraPicker callback set up in
 * bindActivity can resubmit it later.
 */
package app.garretec

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.SelneTix.tools.DensityUtils
import com.arcsoft.perfect365.common.DialogManager
import reflect.TypeToken
import com.jalsario.soreal.avatar.AiImage
import com.jalsario.soreal.avatar.DoubleChin
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.tools.ButtonBackgroundBuilder
import com.jalsario.soreal.tools.PayConfirmCheckListener
import com.jalsario.soreal.tools.RoundedBackgroundBuilder
import com.jalsario.soreal.tools.StrokeBackgroundBuilder
import app.avatar.PurchasePopupDialog
import app.payment.AiPayType
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes
import app.res.StyleRes
import app.res.ViewIds
import app.ui.ApiHeaders
import app.ui.ContentLoadingDialog
import app.ui.HttpRequest
import app.ui.createCheckboxStateDrawable
import app.ui.enableWindowBlur
import app.ui.getSkuPrice
import app.ui.isNightMode
import app.ui.uploadByteArray
import app.ui.uploadBitmap
import app.ui3.MmkvStore
import app.ui3.createGradientDrawable
import app.analytics.AnalyticsTracker
import app.log.EventLogger
import app.dialog.ResultDialogBase
import kotlinx.coroutines.launch

class DoubleChinViewModel : ViewModel() {

    /**
     * Assigned only in bindActivity, and showGarreTecDialog reads it, so reaching the purchase
     * dialog before bindActivity throws UninitializedPropertyAccessException.
     */
    private lateinit var garreTecLauncher: ActivityResultLauncher<Intent>
    /**
     * Stays null when getModuleDependency() returns null, and is handed to the purchase dialog as
     * its unlockListener.
     */
    private var permissionRequest: ResultDialogBase? = null
    // Kept until the order succeeds so it can be retried after an unlock or purchase
    private var pendingInput: Triple<Bitmap, ByteArray, Bitmap>? = null

    /**
     * Gets null after any failed upload or submit, and a list only after a successful order.
     */
    private val resultLiveData = MutableLiveData<List<AiImage>?>()
    val results: MutableLiveData<List<AiImage>?> get() = resultLiveData

    private val templateName: String get() = "double_chin"

    /**
     * registerForActivityResult must run before the activity reaches STARTED, so this belongs
     * early in the activity's setup.
     */
    fun bindActivity(activity: AppCompatActivity) {
        garreTecLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onGarreTecResult(activity, result)
        }
        // When the callback reports granted and an input is pending, the order is submitted as
        // VideoUnlock under a loading dialog, without the price check.
        permissionRequest = getModuleDependency()?.createCameraPicker(activity) { granted ->
            val input = pendingInput
            if (granted && input != null) {
                viewModelScope.launch {
                    val fm = activity.supportFragmentManager
                    val loading = ContentLoadingDialog()
                    DialogManager.show(fm, loading, "loading")
                    commitOrder(input, AiPayType.VideoUnlock)
                    DialogManager.dismiss(loading)
                }
            }
        }
    }

    /**
     * Only RESULT_OK repeats the price check for the pending input. Any other code leaves the
     * input in place for another attempt.
     */
    private fun onGarreTecResult(activity: AppCompatActivity, result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            pendingInput?.let { validateBeforeUpload(activity, it) }
        }
    }

    /**
     * The dialog's unlockListener and resultLauncher lead back to the two callbacks registered in
     * bindActivity, which is how a purchase resumes the order.
     */
    private fun showGarreTecDialog(fm: FragmentManager) {
        val dialog = PurchasePopupDialog().apply {
            unlockListener = permissionRequest
            resultLauncher = garreTecLauncher
            source = templateName
        }
        fm.beginTransaction().add(dialog, "garreTec").commit()
    }

    private fun validateBeforeUpload(activity: AppCompatActivity, input: Triple<Bitmap, ByteArray, Bitmap>) {
        // The loading dialog stays up across the price lookup and, when affordable, the whole
        // upload and submit, because both suspend inside this coroutine.
        viewModelScope.launch {
            val fm = activity.supportFragmentManager
            val loading = ContentLoadingDialog()
            DialogManager.show(fm, loading, "loading")
            // A null price logs a failure, an affordable one is paid with GarreTec, and anything
            // else opens the purchase dialog.
            getSkuPrice("doubleChin", 1).let { price ->
                if (price == null) {
                    EventLogger.getInstance().log(StringRes.requestFailed)
                } else if (price.affordable()) {
                    commitOrder(input, AiPayType.GarreTec)
                } else {
                    showGarreTecDialog(activity.supportFragmentManager)
                }
            }
            DialogManager.dismiss(loading)
        }
    }

    /**
     * The three uploads run one after another. If any returns null, nothing is submitted, results
     * gets null and pendingInput is kept, so a later callback can resubmit all three.
     */
    private suspend fun commitOrder(input: Triple<Bitmap, ByteArray, Bitmap>, payType: AiPayType) {
        // The Triple order is picture, landmark bytes, mask.
        val pictureUrl = uploadBitmap(input.first)
        val landmarkUrl = uploadByteArray(input.second)
        val maskUrl = uploadBitmap(input.third)
        if (pictureUrl == null || landmarkUrl == null || maskUrl == null) {
            resultLiveData.value = null
            return
        }
        val safety = payType.loadParameters(5)
        // The three uploaded URLs go to the submit endpoint as query parameters, alongside the
        // payment method and safety values.
        val request = HttpRequest(ApiHeaders.buildUrl("doubleChin/submit")).apply {
            queryParams["paymentMethod"] = payType.value
            queryParams["safety"] = safety
            queryParams["maskImg"] = maskUrl
            queryParams["picture"] = pictureUrl
            queryParams["landmark"] = landmarkUrl
            responseType = (object : TypeToken<DoubleChin>() {}).type
        }
        // Only the second element of the returned pair is used. A null there counts as a failed
        // submit.
        val chin = request.request<DoubleChin>().second
        if (chin != null) {
            // Clearing the input after success stops a later unlock or activity-result callback
            // from submitting the same order again.
            pendingInput = null
            payType.resetIfGarreTec()
            resultLiveData.value = chin.result
        } else {
            resultLiveData.value = null
        }
    }

    fun startUpload(
        activity: AppCompatActivity,
        bitmap: Bitmap,
        mask: Bitmap,
        landMark: ByteArray
    ) {
        // Landmark bytes go in the middle slot to match the order commitOrder expects.
        val input = Triple(bitmap, landMark, mask)
        // When the stored flag is true, the confirmation dialog is skipped entirely. pendingInput
        // is still set, so the purchase flow can retry after an unlock.
        if (MmkvStore.getBoolean("configFile", "image2imagePayConfirm", false)) {
            validateBeforeUpload(activity, input)
            pendingInput = input
            return
        }
        // The night-mode flag is read once and chooses the backgrounds and the checkbox drawable
        // built below.
        val isNightMode = activity.isNightMode()
        val view = LayoutInflater.from(activity).inflate(LayoutRes.dialogPayConfirm, null, false)
        view.background = createGradientDrawable(RoundedBackgroundBuilder(isNightMode))
        val dialog = AlertDialog.Builder(activity, StyleRes.dialogTheme).setView(view).create().apply {
            // Touching outside the dialog does not dismiss it, so it closes only through one of
            // its two buttons.
            setCanceledOnTouchOutside(false)
            window.enableWindowBlur()
        }

        val text = activity.getString(StringRes.payConfirmMessage)

        // The "$" placeholder in the message is replaced by the currency icon
        val start = text.indexOf("$")
        view.findViewById<TextView>(ViewIds.messageText).text =  SpannableString(text).apply {
            setSpan(
                ImageSpan(activity, DrawableRes.currencyIcon, ImageSpan.ALIGN_BASELINE),
                start, start + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        // Within this method, the checkbox state is only read for the analytics event. Its
        // listener handles any saving.
        val checkbox = view.findViewById<CheckBox>(ViewIds.dontShowAgainCheck).apply {
            buttonDrawable = createCheckboxStateDrawable(activity, isNightMode)
            setOnCheckedChangeListener(PayConfirmCheckListener)
        }

        // One listener serves both buttons. Confirm starts the price check and keeps the input.
        // Cancel only logs. Either way the dialog is dismissed afterwards.
        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v?.id) {
                    ViewIds.confirmButton -> {
                        // The confirm path builds the same Triple as startUpload, so commitOrder
                        // receives picture, landmark bytes and mask in that order.
                        val input = Triple(bitmap, landMark, mask)
                        validateBeforeUpload(activity, input)
                        pendingInput = input
                        AnalyticsTracker.getInstance().track(
                            "ai_templates_reminder_popup", mapOf(
                                "click" to "yes",
                                "do_not_show_again" to if (checkbox.isChecked) "yes" else "no",
                                "source" to templateName
                            )
                        )
                    }
                    ViewIds.cancelButton -> AnalyticsTracker.getInstance().track(
                        "ai_templates_reminder_popup", mapOf(
                            "click" to "no",
                            "source" to templateName
                        )
                    )
                }
                dialog.dismiss()
            }
        }

        view.findViewById<TextView>(ViewIds.confirmButton).apply {
            setText(StringRes.confirm)
            background = createGradientDrawable(StrokeBackgroundBuilder)
            setOnClickListener(listener)
        }

        view.findViewById<TextView>(ViewIds.cancelButton).apply {
            setOnClickListener(listener)
            background = createGradientDrawable(ButtonBackgroundBuilder(isNightMode))
        }
        dialog.show()
        // The window size is set after show(), once the dialog's window exists, fixing the width
        // at 300dp converted to pixels with the height wrapping the content.
        dialog.window?.setLayout(DensityUtils.dpToPx(activity, 300f), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
