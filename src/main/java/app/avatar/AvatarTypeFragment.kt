/*
 * Shows an intro screen in one of two modes taken from the "showType" argument: the avatar intro
 * for 0, the text-to-image intro otherwise. onViewCreated fills text and image for the mode, then
 * adds a scroll listener that puts an overlay behind the close button. It also adds a one-shot
 * pre-draw listener that sets the action button's margins from measured heights. onClick moves to
 * the mode's next fragment with the same arguments and logs the click, or finishes the activity.
 */
package app.avatar

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.payment.clickGenerateEvent
import app.payment.requireKey
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.ui.createGradientToggleDrawable
import app.ui.createOverlayDrawable
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import com.jalsario.soreal.trackEvent
import app.analytics.AnalyticsTracker

class AvatarTypeFragment : BaseFragment(LayoutRes.fragment_avatar_type) {
    /**
     * 0 selects the avatar texts, image and next screen; any other value selects the text-to-image
     * ones, but the title is only set for 0 or 1.
     */
    private var showType = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle or key falls back to 0, the avatar mode.
        showType = arguments?.getInt("showType", 0) ?: 0
        val btAction = view.findViewById<TextView>(ViewIds.bt_action)
        btAction.setOnClickListener(this)
        btAction.background = createGradientToggleDrawable()
        btAction.setText(if (showType == 0) StringRes.avatar_intro_action else StringRes.text2image_intro_action)
        val tvTitle = view.findViewById<TextView>(ViewIds.tv_title)
        // There is no else branch, so for values other than 0 and 1 the title keeps whatever the
        // layout defines.
        when (showType) {
            0 -> tvTitle.setText(StringRes.avatar_intro_title)
            1 -> tvTitle.setText(StringRes.text2image_intro_title)
        }
        val tvDescription = view.findViewById<TextView>(ViewIds.tv_description)
        tvDescription.setText(if (showType == 0) StringRes.avatar_intro_description else StringRes.text2image_intro_description)

        val imageResId = if (showType == 0) DrawableRes.avatar_intro_image else DrawableRes.text2image_intro_image
        val ivAvatarIntro = view.findViewById<ImageView>(ViewIds.iv_intro)
        // Keeps a 750:664 width-to-height ratio using integer division, e.g. a 1080 px screen
        // gives 1080 * 664 / 750 = 956 px.
        ivAvatarIntro.layoutParams.height = ScreenUtils.screenWidth() * 664 / 750
        ivAvatarIntro.setImageResource(imageResId)

        val closeView = view.findViewById<TextView>(ViewIds.iv_close)
        closeView.setOnClickListener(this)

        val overlayDrawable = createOverlayDrawable(isLightStatusBar())
        val contentScroll = view.findViewById<ScrollView>(ViewIds.sv_content)
        contentScroll.setOnScrollChangeListener(
            View.OnScrollChangeListener { v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                updateScrollBackground(closeView, overlayDrawable, v, scrollX, scrollY, oldScrollX, oldScrollY)
            }
        )
        // 调整按钮层顶部图片构建后的位置
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removing the listener first makes this run once, after the first layout has
                // measured the views and before they are drawn.
                view.viewTreeObserver.removeOnPreDrawListener(this)
                val topMargin = DensityUtils.dpToPx(requireContext(), 34f)
                val scrollMinHeight = sumMarginedHeights(view, ViewIds.sv_content)
                // Pins the button near the bottom only if the view can hold the scroll content
                // plus two 34 dp gaps. For example, height 2000, gap 100 and content 1500 give
                // 2000 >= 1700, so marginTop = 2000 - 1500 - 100 = 400. Otherwise the button gets
                // a 34 dp gap above and below.
                if (view.height >= (2 * topMargin + scrollMinHeight)) {
                    // 如果显示图片滚动窗口底部
                    val marginTop = view.height - scrollMinHeight - topMargin
                    // The cast needs the button's parent to be a LinearLayout; any other parent
                    // throws ClassCastException here.
                    val lp = btAction.layoutParams as LinearLayout.LayoutParams
                    lp.setMargins(lp.leftMargin, marginTop, lp.rightMargin, lp.bottomMargin)
                    btAction.requestLayout()
                } else {
                    val lp = btAction.layoutParams as LinearLayout.LayoutParams
                    lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, topMargin)
                    btAction.requestLayout()
                }
                // Returning true lets this draw continue; requestLayout applies the new margins on
                // the next layout pass.
                return true
            }
        })
    }

    private fun updateScrollBackground(
        closeView: TextView,
        overlayDrawable: GradientDrawable,
        v: View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Only the vertical offset counts: the close button is clear at the top and gets the
        // overlay once content scrolls under it.
        closeView.background = if (scrollY == 0) null else overlayDrawable
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.bt_action -> {
                // Both branches navigate first and then return the key for the event, so
                // trackEvent runs after goToFragment in either mode.
                val key = if (showType == 0) {
                    AnalyticsTracker.instance.track("avatar_create", "step", "start")
                    goToFragment(AvatarIntroFragment::class.java, arguments)
                    "ai_avatars"
                } else {
                    goToFragment(Text2ImageInputFragment::class.java, arguments)
                    "ai_text_to_image"
                }
                trackEvent(clickGenerateEvent(requireKey(key)))
            } // 生成
            ViewIds.iv_close -> finishActivity() // 关闭
        }
    }

    override fun applyStatusBar(view: View) {
        // The close button and intro image are the views passed for status bar handling.
        updateStatusBarForIds(view, ViewIds.iv_close, ViewIds.iv_intro)
    }
}
