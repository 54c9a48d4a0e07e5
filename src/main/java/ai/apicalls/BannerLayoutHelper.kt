/*
 * Sizes the banner ad container R.id.rl_ad and lays out a view beside it from the screen width.
 * layoutBannerView takes a 50dp banner height, derives a width at a 320:50 ratio, measures the
 * free space on each side, picks one of three layouts for the side view, then calls
 * applyBannerSize to set the container width. The container's and the side view's layout params
 * must be RelativeLayout.LayoutParams, or the casts throw.
 */
@file:JvmName("BannerLayoutHelper")

package ai.apicalls

import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import com.jalsario.ai.R

/**
 * 设置 Banner 广告容器的宽度并居中，按需将父容器设为水平居中对齐
 *
 * @param activity 宿主 Activity（用于 findViewById）
 * @param defaultBannerHeight 默认 banner 高度（50dp）
 * @param centerHorizontally 若为 true，将父容器设为水平居中对齐
 * @see layoutBannerView banner 布局主逻辑
 */
fun applyBannerSize(
    activity: AppCompatActivity, defaultBannerHeight: Int, centerHorizontally: Boolean
) {
    // The !! throws if the activity's layout has no R.id.rl_ad view.
    val container = activity.findViewById<View>(R.id.rl_ad)!!
    val params = container.layoutParams as RelativeLayout.LayoutParams
    // Multiplying before dividing keeps only one truncation, e.g. a 150px height gives 150*320/50
    // = 960px.
    params.width = defaultBannerHeight * 320 / 50
    params.addRule(RelativeLayout.CENTER_IN_PARENT)
    container.layoutParams = params
    if (centerHorizontally) {
        (container.parent as RelativeLayout).gravity = Gravity.CENTER_HORIZONTAL
    }
}

/**
 * 根据 Banner 广告容器旁的剩余空间调整 [bannerView] 的布局：
 * - 单侧剩余空间足够 → 占满该空间，并通过 padding 居中内容
 * - 两侧合计空间足够 → 放在广告容器右侧，宽度不超过 30dp
 * - 都不够 → 隐藏（GONE）
 *
 * @param activity 宿主 Activity
 * @param bannerView 广告容器旁的 [View]
 */
fun layoutBannerView(activity: AppCompatActivity, bannerView: View) {
    val defaultBannerHeight = DensityUtils.dp2px(activity, 50f)
    val defaultBannerWidth = defaultBannerHeight * 320 / 50
    val screenWidth = ScreenUtils.getScreenWidth()
    // Space on each side of a centered banner, e.g. a 1080px screen and a 960px banner give 60px
    // per side.
    val freeSpaceWidth = (screenWidth - defaultBannerWidth) / 2
    // Both minimums are 0px, so they change none of the subtractions or margins below.
    val editMinWidth = DensityUtils.dpToPx(0f).toInt()
    val adMinWidth = DensityUtils.dpToPx(0f).toInt()
    // maxAdWidth (16dp) is the least space needed to show the side view; minAdWidth (30dp) caps
    // its width or sets the padded content width.
    val maxAdWidth = DensityUtils.dpToPx(16f).toInt()
    val minAdWidth = DensityUtils.dpToPx(30f).toInt()
    val placeRight = freeSpaceWidth - editMinWidth
    val placeLeft = freeSpaceWidth * 2 - editMinWidth
    // At density 3, maxAdWidth is 48px; with 60px per side, 60 is not below 48, so the side view
    // fills one side.
    if (placeRight - adMinWidth < maxAdWidth) {
        if (placeLeft < maxAdWidth) {
            // Even both sides together are too narrow, e.g. 20px per side gives 40px, below 48px.
            bannerView.visibility = View.GONE
        } else {
            // E.g. 30px per side at density 3: one side fails, both give 60px, width = min(60, 90)
            // = 60px.
            val width = Math.min(placeLeft, minAdWidth)
            val params = bannerView.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.RIGHT_OF, R.id.rl_ad)
            params.leftMargin = editMinWidth
            params.rightMargin = 0
            params.width = width
            params.height = defaultBannerHeight
            // Removing ALIGN_PARENT_RIGHT leaves RIGHT_OF as the only horizontal anchor.
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            bannerView.layoutParams = params
            applyBannerSize(activity, defaultBannerHeight, true)
            bannerView.visibility = View.VISIBLE
        }
    } else {
        val params = bannerView.layoutParams as RelativeLayout.LayoutParams
        params.rightMargin = 0
        params.width = placeRight
        params.height = defaultBannerHeight
        bannerView.layoutParams = params
        val bannerW = params.width
        val paddingLeft: Int
        var paddingRight = adMinWidth
        val bannerH = params.height
        // E.g. a 60px width cannot hold the 90px minAdWidth, so there is no left padding and right
        // padding stays 0.
        if (minAdWidth > bannerW - adMinWidth) {
            paddingLeft = 0
        } else {
            // E.g. a 120px width gives (120-90)/2 = 15px on each side, leaving 90px of content.
            paddingRight = (bannerW - minAdWidth) / 2
            paddingLeft = paddingRight
        }
        // Centers a square of the content width vertically, e.g. (150-90)/2 = 30px above and
        // below.
        val paddingV = (bannerH - (bannerW - paddingLeft - paddingRight)) / 2
        bannerView.setPadding(paddingLeft, paddingV, paddingRight, paddingV)
        applyBannerSize(activity, defaultBannerHeight, false)
        bannerView.visibility = View.VISIBLE
    }
}
