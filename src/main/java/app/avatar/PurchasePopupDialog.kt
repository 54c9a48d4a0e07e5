/*
 * Shows a 300dp-wide dialog with a purchase button, an optional video unlock, another-options link
 * and cancel. Callers set source, unlockListener and resultLauncher before showing it. Without
 * unlockListener the video views are hidden, and without resultLauncher the purchase launches do
 * nothing. The VIP flag read in onViewCreated picks the texts and which path the primary button
 * takes. Every click dismisses the dialog, and every click except a primary tap with no tracking
 * intent first logs an event with its action and source.
 */
package app.avatar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.DialogFragment
import app.analytics.AnalyticsTracker
import app.dialog.ResultDialogBase
import app.res.ColorIds
import app.res.LayoutRes
import app.res.StringRes
import app.res.StyleRes
import app.res.ViewIds
import app.ui.createThemedButtonDrawable
import app.ui.createThemedRoundedDrawable
import app.ui.setViewsVisibility
import app.ui2.getPluralString
import app.ui3.createGradientDrawable
import com.SelneTix.tools.DensityUtils
import com.jalsario.soreal.createFragmentIntent
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.getSourceTrackingIntent

class PurchasePopupDialog : DialogFragment(), View.OnClickListener {

    /**
     * Sent with each analytics event and passed to getSourceTrackingIntent; it is empty unless the
     * caller sets it.
     */
    var source: String = ""

    /**
     * When null, the three video-unlock views are hidden in onViewCreated.
     */
    var unlockListener: ResultDialogBase? = null

    /**
     * ActivityResultLauncher，用于启动购买页面并接收结果。
     */
    var resultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Written only in onViewCreated from the module dependency and saved in onSaveInstanceState.
     */
    private var isVip = false

    init {
        // The style is set in init so it is already in place when the dialog is created.
        setStyle(STYLE_NO_TITLE, StyleRes.purchasePopup)
    }

    /**
     * 启动购买页面（设置 keyIsStartActivityForResult=true）。
     */
    private fun launchPurchaseFlow(context: Context) {
        val bundle = Bundle().apply {
            putBoolean("keyIsStartActivityForResult", true)
        }
        val intent = createFragmentIntent(context, GarreTecCheckoutFragment::class.java, bundle)
        // With no launcher, nothing opens, but onClick still logs and dismisses.
        resultLauncher?.launch(intent)
    }

    /**
     * Any saved state dismisses the dialog whatever isVip value it holds, because also runs for
     * false too. A fresh show has null state and stays open. The layout is inflated either way.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 由系统重建时直接关闭弹窗
        savedInstanceState?.getBoolean("isVip")?.also { dismiss() }
        return inflater.inflate(LayoutRes.purchasePopup, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Outside taps do not close the dialog, so it ends only through a button, which always
            // dismisses.
            setCanceledOnTouchOutside(false)
            window?.setLayout(
                DensityUtils.dp2px(this.context, 300f),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isVip", isVip)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable root consumes taps on the card body.
        view.isClickable = true
        view.background = createThemedRoundedDrawable(requireContext(), 30f)

        view.findViewById<View>(ViewIds.primaryButton).apply {
            setOnClickListener(this@PurchasePopupDialog)
            background = createGradientDrawable {
                colors = intArrayOf(ContextCompat.getColor(requireContext(), ColorIds.gradientStart))
                cornerRadius = 5f
                // 四个角全部圆角
                cornerFlags = 15
            }
        }

        view.findViewById<View>(ViewIds.videoUnlockButton).apply {
            setOnClickListener(this@PurchasePopupDialog)
            background = createThemedButtonDrawable(requireContext(), 5f)
        }

        // The video button, count text and hint are hidden together, so no unlock option shows
        // without a listener.
        if (unlockListener == null) {
            setViewsVisibility(
                view, View.GONE,
                ViewIds.videoUnlockButton,
                ViewIds.unlockCountText,
                ViewIds.videoUnlockHint
            )
        }

        view.findViewById<TextView>(ViewIds.cancelButton).apply {
            setOnClickListener(this@PurchasePopupDialog)
            background = createThemedButtonDrawable(requireContext(), 5f)
        }

        val bridge = getModuleDependency()
        // A missing dependency counts as not VIP.
        isVip = bridge?.isVipUser() ?: false

        view.findViewById<TextView>(ViewIds.titleText).apply {
            maxLines = 1
            // Text auto-sizes from 8 to 14 in steps of 1; unit 2 is TypedValue.COMPLEX_UNIT_SP.
            // The free title receives 100 as its format argument.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8, 14, 1, 2)
            text = if (isVip) getString(StringRes.titleVip) else getString(StringRes.titleFree, 100)
        }

        view.findViewById<TextView>(ViewIds.subtitleText).apply {
            // The non-VIP subtitle may wrap to two lines.
            maxLines = if (isVip) 1 else 2
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8, 12, 1, 2)
            text = getText(if (isVip) StringRes.subtitleVip else StringRes.subtitleFree)
        }

        view.findViewById<TextView>(ViewIds.unlockCountText).apply {
            text = getPluralString(
                requireContext(),
                StringRes.unlockCountPlural,
                StringRes.titleFree,
                1
            )
        }

        view.findViewById<TextView>(ViewIds.otherOptionsButton).apply {
            setOnClickListener(this@PurchasePopupDialog)
            // This button is hidden for VIP users, so its branch in onClick is reached only by
            // non-VIP users.
            visibility = if (isVip) View.GONE else View.VISIBLE
        }
    }

    override fun onClick(viewClick: View?) {
        // Each branch returns the analytics label and starts the action through also or let.
        val str: String? = when (viewClick?.id) {
            ViewIds.otherOptionsButton -> "other_buying_option".also { launchPurchaseFlow(viewClick.context) }
            // VIP users go to the checkout fragment. Others get the intent built from source, and
            // a null intent yields a null label, so no event is logged.
            ViewIds.primaryButton -> when {
                isVip -> "purchase".also { launchPurchaseFlow(viewClick.context) }
                else -> getSourceTrackingIntent(requireContext(), source).let { intent ->
                    if (intent != null) {
                        resultLauncher?.launch(intent)
                        "subscribe"
                    } else null
                }
            }
            // The label is logged even when unlockListener is null and nothing unlocks.
            ViewIds.videoUnlockButton -> "video_unlock".also { unlockListener?.unlock(viewClick.context) }
            else -> "cancel"
        }

        if (str != null) {
            AnalyticsTracker.getInstance().logEvent("ai_templates_purchase_popup", mapOf("click" to str, "source" to source))
        }
        // Runs for every click, including the one that opened the purchase flow.
        requireDialog().dismiss()
    }
}
