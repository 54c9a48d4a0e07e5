/*
 * Shows an intro screen for a video feature chosen by the AiFeature stored in the arguments, with
 * UpscaleVideo as the default. onViewCreated sets the preview media, title and description for
 * UpscaleVideo or TimeMachine2, and changes some sizes and margins for TimeMachine2. On the action
 * click it logs the click, then opens the video picker for UpscaleVideo or the photo picker for
 * TimeMachine2, passing the feature code in a Bundle. applyStatusBar sets up the close button and
 * the scroll overlay.
 */
package app.avatar

import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.payment.clickGenerateEvent
import app.payment.keyForType
import app.pickphoto.PickPhotoFragment
import app.pickphoto.PickVideoFragment
import app.pickphoto.getPickPhotoAction
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.ui.createGradientToggleDrawable
import app.ui.createOverlayDrawable
import com.SelneTix.tools.DensityUtils
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.startFragmentWithBundle
import com.jalsario.soreal.trackEvent
import com.jalsario.soreal.widgets.VideoThumbView
import app.analytics.AnalyticsTracker

class VideoUpscaleIntroFragment : BaseFragment(LayoutRes.fragment_video_upscale_intro) {
    /**
     * lateinit: reading it before onViewCreated assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var intentAction: AiFeature

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 从 arguments 读取 action，未命中则默认 UpscaleVideo
        intentAction = arguments?.getPickPhotoAction() ?: AiFeature.UpscaleVideo
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundResource(DrawableRes.intro_background)
        val btAction =view.findViewById<TextView>(ViewIds.bt_action) //开始
        val thumbView = view.findViewById<VideoThumbView>(ViewIds.iv_intro) //video描述
        // Other actions set no media and keep the view's default content.
        if (intentAction == AiFeature.UpscaleVideo) {
            thumbView.setMedia("video_upscale/video_cover.jpg", "video_upscale/video.mp4")
        } else if(intentAction ==  AiFeature.TimeMachine2) {
            thumbView.setMedia("timeMachine/cover.jpg", "timeMachine/video.mp4")
        }
        btAction.background = createGradientToggleDrawable()
        btAction.setOnClickListener(this)

        val tvDescription =  view.findViewById<TextView>(ViewIds.tv_description)
        // Only TimeMachine2 has its own description; every other action, including non-video ones,
        // shows the upscale video text.
        tvDescription.setText(
            if (intentAction == AiFeature.TimeMachine2)
                StringRes.time_machine_intro_description
            else
                StringRes.upscale_video_intro_description
        )

        val tvTitle = view.findViewById<TextView>(ViewIds.tv_title) //描述1
        if (intentAction == AiFeature.UpscaleVideo) {
            tvTitle.setText(StringRes.upscale_video_intro_title)
        }else if(intentAction == AiFeature.TimeMachine2) {
            tvTitle.setText(StringRes.time_machine_intro_title)
        }else {
            // This branch runs only for actions other than UpscaleVideo and TimeMachine2, so the
            // inner test always picks default_intro_title_html, which is rendered as HTML.
            tvTitle.setText(Html.fromHtml(
                getString(
                    if (intentAction == AiFeature.UpscaleVideo)
                        StringRes.upscale_video_intro_title_html
                    else
                        StringRes.default_intro_title_html
                )
            ))
        }
        // TimeMachine2 sets a 25 sp description, a 20 dp bottom margin under the title and a 25 dp
        // one under the button. The safe casts skip a margin if those layout params are not
        // MarginLayoutParams.
        if(intentAction == AiFeature.TimeMachine2) {
            tvDescription.textSize = 25f
            (tvTitle.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.setMargins(it.leftMargin, it.topMargin, it.rightMargin, DensityUtils.dpToPx(requireContext(), 20f))
            }
            (btAction.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.setMargins(it.leftMargin, it.topMargin, it.rightMargin, DensityUtils.dpToPx(requireContext(), 25f))
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.bt_action -> {
                // The click is logged before the action is checked, so it is also logged for
                // actions that open no picker.
                trackEvent(clickGenerateEvent(keyForType(intentAction))) //埋点点击生成
                //不同的执行逻辑
                val targetClass = if (intentAction == AiFeature.UpscaleVideo) {
                    AnalyticsTracker.instance.track("upscale_video", "step", "intro")
                    PickVideoFragment::class.java
                } else if(intentAction == AiFeature.TimeMachine2){
                    PickPhotoFragment::class.java
                } else {
                    // Returns from onClick, so other actions do nothing beyond the logged click.
                    return
                }
                Bundle().let {
                    // The picker gets the feature as its numeric code under "pickPhotoAction".
                    it.putInt("pickPhotoAction", intentAction.code)
                    startFragmentWithBundle(v.context, targetClass, it)
                }
            }

            ViewIds.iv_close -> finishActivity()
        }
    }

    /**
     * Unlike AvatarTypeFragment, the close click and scroll listener are registered here rather
     * than in onViewCreated.
     */
    override fun applyStatusBar(view: View) {
        val closeView = view.findViewById<View>(ViewIds.iv_close)
        closeView.setOnClickListener(this)
        val contentScroll = view.findViewById<View>(ViewIds.sv_content)
        updateStatusBarForAll(contentScroll, closeView)
        val overlayDrawable = createOverlayDrawable(isLightStatusBar())
        // The close button is clear at scrollY 0 and shows the overlay at any other vertical
        // offset.
        contentScroll.setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            closeView.background = if (scrollY == 0) null else overlayDrawable
        })
    }
}
