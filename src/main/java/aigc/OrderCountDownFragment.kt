/*
 * Shows the order countdown screen. onViewCreated reads pickPhotoAction and the "pack" argument
 * and chooses an OrderCountDown implementation. If "pack" is missing it finishes the activity
 * instead, and orderInterface stays null. The implementation binds the indicator, title and tip
 * views. Both the action and list buttons delegate to its gotoListPage. A notification-permission
 * button shows only while notifications are disabled. A one-time pre-draw check shrinks the
 * indicator's top margin on short screens.
 */
package aigc

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import app.avatar.ThemeHelper
import app.avatar.sumMarginedHeights
import app.res.LayoutRes
import app.res.ViewIds
import app.ui.AssetPaths
import app.ui.BaseFragment
import app.ui.createGradientToggleDrawable
import com.SelneTix.tools.DensityUtils
import com.jalsario.soreal.avatar.widgets.CountDownGradientProgressView

class OrderCountDownFragment : BaseFragment(LayoutRes.fragmentOrderCountDown), View.OnClickListener {
    private lateinit var indicatorView: CountDownGradientProgressView
    private lateinit var notificationPermissionBtn: TextView
    private var pickPhotoAction = 0
    /**
     * Star-projected because the implementation type is chosen at runtime. It stays null when no
     * "pack" argument was given, so each use goes through a safe call.
     */
    private var orderInterface: OrderCountDown<*>? = null

    override fun onResume() {
        super.onResume()
        // 判断通知栏权限
        val isEnabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        // This only hides the button once notifications are enabled, for example after returning
        // from settings. It never shows it again. The lateinit field is set in onViewCreated,
        // which runs before onResume.
        if (notificationPermissionBtn.visibility == View.VISIBLE && isEnabled) {
            notificationPermissionBtn.visibility = View.GONE
        }
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        val actButton = root.findViewById<TextView>(ViewIds.actionBtn)
        val titleView = ThemeHelper.styleTitle(root, isLightStatusBar())

        pickPhotoAction = arguments?.getInt("pickPhotoAction") ?: 0
        actButton.setOnClickListener(this)
        val enableNoti = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        val notificationPermissionBtn = root.findViewById<TextView>(ViewIds.notificationPermissionBtn)
        if (enableNoti) {
            notificationPermissionBtn.visibility = View.GONE
        } else {
            notificationPermissionBtn.background = createGradientToggleDrawable()
            notificationPermissionBtn.setOnClickListener(this)
        }
        // The field is assigned only after the local setup, so onResume always sees the configured
        // view.
        this.notificationPermissionBtn = notificationPermissionBtn
        root.findViewById<TextView>(ViewIds.listPageBtn).setOnClickListener(this)
        indicatorView = root.findViewById(ViewIds.indicatorView)
        val textView = root.findViewById<TextView>(ViewIds.countDownTitle)
        val infoTxt = root.findViewById<TextView>(ViewIds.countDownTip)
        indicatorView.getCountDownTipView()?.visibility = View.INVISIBLE
        indicatorView.setLoadingStatus(true)
        if (arguments?.containsKey("pack") == true) {
            // The value 4 selects UpscaleVideoPage; any other value, including the default 0,
            // selects TimeMachineHelper. Both receive the full arguments bundle.
            orderInterface = if (pickPhotoAction == 4) {
                UpscaleVideoPage(requireArguments())
            } else {
                TimeMachineHelper(requireArguments())
            }
        } else {
            finishActivity()
        }

        orderInterface?.let { orderInterface ->
            titleView.setText(orderInterface.actionTextRes)
            orderInterface.bindViews(indicatorView, textView, infoTxt, this)
        }

        // 小屏幕手机适配
        observeLayoutHeight(root)
    }

    private fun observeLayoutHeight(root: View) {
        root.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener is removed on its first call, so the margin is adjusted only once
                // per view creation.
                root.viewTreeObserver.removeOnPreDrawListener(this)
                val measuredHeight = root.measuredHeight
                // The result is the vertical space left after the indicator and the margined
                // heights of the listed views.
                val sumHeight = measuredHeight - indicatorView.height - sumMarginedHeights(root, ViewIds.topBar, ViewIds.countDownTitle, ViewIds.listPageBtn, ViewIds.notificationPermissionBtn, ViewIds.countDownTip)
                val minMargin = DensityUtils.dpToPx(requireContext(), 84f)
                // When the space left is below 84 dp, it becomes the indicator's top margin.
                // Example: root 1600 px, indicator 700 px and listed views 850 px leave 50 px. At
                // density 3, 84 dp is 252 px, so the top margin becomes 50.
                if (sumHeight < minMargin) {
                    val params = indicatorView.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins( params.leftMargin, sumHeight, params.rightMargin, params.bottomMargin)
                    indicatorView.layoutParams = params
                }
                // Returning true lets the current frame draw with the already measured layout.
                return true
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.notificationPermissionBtn -> {
                // click: 开启通知
                AssetPaths.openNotificationSettings(requireContext())
            }

            // Both buttons share the same navigation; nothing happens when no implementation was
            // chosen.
            ViewIds.actionBtn, ViewIds.listPageBtn -> {
                orderInterface?.gotoListPage(this)
            }
        }
    }
}
