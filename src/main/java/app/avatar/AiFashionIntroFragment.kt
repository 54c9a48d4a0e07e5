/*
 * Shows an intro screen with four sample images loaded from assets, a create button and a close
 * button. After the first layout pass it measures how far the create button sits below the status
 * bar, the bottom bar and a 55dp allowance. If there is spare room, it adds that room to the
 * button's bottom margin. Otherwise it tightens the top margins of the header, title and
 * description. Clicking create logs two events and opens AvatarSamplesFragment with
 * pickPhotoAction forwarded. Scrolling toggles a background behind the close button.
 */
package app.avatar

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.analytics.AnalyticsTracker
import app.payment.clickGenerateEvent
import app.payment.requireKey
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.ui.createGradientToggleDrawable
import app.ui.createOverlayDrawable
import app.ui.roundCorners
import app.ui3.StatusBarUtils
import com.SelneTix.tools.DensityUtils
import com.bumptech.glide.Glide
import com.jalsario.soreal.startFragmentWithBundle
import com.jalsario.soreal.trackEvent

class AiFashionIntroFragment : BaseFragment(LayoutRes.aiFashionIntro) {

    /**
     * 设置多个 View 的顶部边距：首个为 34dp，其余为 5dp。
     */
    private fun setMarginsForViews(view: View, vararg viewIds: Int) {
        // The left, right and bottom margins are kept and only the top changes. Views whose params
        // are not MarginLayoutParams are skipped. With the three intro ids, the header gets 34dp
        // and the title and description get 5dp each.
        val smallPadding = DensityUtils.dp2px(view.context, 5f)
        val largePadding = DensityUtils.dp2px(view.context, 34f)
        viewIds.forEachIndexed { index, id ->
            (view.findViewById<View>(id).layoutParams as? ViewGroup.MarginLayoutParams)
                ?.let {
                    it.setMargins(it.leftMargin,
                        if (index == 0) largePadding else smallPadding,
                        it.rightMargin, it.bottomMargin)
                }
        }
    }

    /**
     * 从 assets 加载示例图片。
     */
    private fun loadCarouselImages(view: View, vararg viewIds: Int) {
        // The file name comes from the position in the call, so the first id gets 1.webp and the
        // fourth gets 4.webp.
        viewIds.forEachIndexed { index, id ->
            val path = "file:///android_asset/aiFashion/${index + 1}.webp"
            Glide.with(this).load(path).roundCorners(12f).into(view.findViewById<ImageView>(id))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadCarouselImages(
            view,
            ViewIds.carouselImage1,
            ViewIds.carouselImage2,
            ViewIds.carouselImage3,
            ViewIds.carouselImage4
        )
        // The fragment itself is the listener, and onClick matches this view by its createButton
        // id.
        val createButton = view.findViewById<TextView>(ViewIds.createButton).apply {
            background = createGradientToggleDrawable()
            setOnClickListener(this@AiFashionIntroFragment)
            text = getString(StringRes.createButtonFormat, getString(StringRes.createButtonName))
        }
        val bottomBar = view.findViewById<View>(ViewIds.bottomBar)
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed before any margins change. Otherwise every relayout that
                // a margin change causes would fire it again and add the gap again.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Element 1 of the screen location is the Y coordinate.
                val buttonY = intArrayOf(0, 0).also { createButton.getLocationOnScreen(it) }[1]
                // Example: the button is at 1200px, the status bar is 80px, the bottom bar is
                // 300px and 55dp converts to 165px. The gap is 1200 − 80 − 300 − 165 = 655, so
                // 655px is added to the button's bottom margin.
                val gap = buttonY - StatusBarUtils.getStatusBarHeight(view.context) - bottomBar.measuredHeight -
                        DensityUtils.dp2px(view.context, 55f)
                // 有富余空间时加大按钮底部边距，否则收紧各段的顶部边距
                if (gap > 0) {
                    (createButton.layoutParams as FrameLayout.LayoutParams).let {
                        // This is an unchecked cast, so the button's parent must give it
                        // FrameLayout.LayoutParams.
                        it.setMargins(it.leftMargin, it.topMargin, it.rightMargin, it.bottomMargin + gap)
                    }
                } else {
                    setMarginsForViews(
                        view,
                        ViewIds.introHeader, ViewIds.introTitle, ViewIds.introDescription
                    )
                }
            }
        })
    }

    override fun onClick(clickView: View?) {
        when (clickView?.id) {
            ViewIds.closeButton -> finishActivity()
            ViewIds.createButton -> {
                trackEvent(clickGenerateEvent(requireKey("ai_fashion")))
                AnalyticsTracker.getInstance().logEventWithParam("ai_fashion_create", "step", "intro")
                // The default of 1 applies only when the fragment has no arguments at all. If
                // arguments exist without the key, Bundle.getInt yields 0.
                startFragmentWithBundle(
                    clickView.context,
                    AvatarSamplesFragment::class.java,
                    Bundle().apply { putInt("pickPhotoAction", arguments?.getInt("pickPhotoAction") ?: 1) }
                )
            }
        }
    }

    override fun applyStatusBar(safeAreaView: View) {
        // The close button's listener is attached here rather than in onViewCreated, and onClick
        // finishes the activity for its id.
        val closeButton = safeAreaView.findViewById<View>(ViewIds.closeButton).also { it.setOnClickListener(this) }
        val scrollView = safeAreaView.findViewById<View>(ViewIds.scrollView)
        updateStatusBarForAll(scrollView, closeButton)
        // One drawable is built and reused on every scroll, so no new drawable is created per
        // scroll event.
        val background = createOverlayDrawable(isLightStatusBar())
        // 页面滚动后为关闭按钮加上背景
        scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            closeButton.background = if (scrollY == 0) null else background
        }
    }
}
