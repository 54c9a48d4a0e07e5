/*
 * Shows the first step of avatar creation: a themed screen with a two-column grid of four bundled
 * sample images and a continue button that opens the photo picker. onViewCreated sizes the grid so
 * every row fits without scrolling inside the list, then scrolls the outer ScrollView back to the
 * top once the queued layout has run. The continue button's enabled state comes from a stored
 * purchase flag or, when that flag is false, from the agreement checkbox. Clicks on the continue
 * button and the order link both go through onClick, which dispatches on the view id.
 */
package app.avatar

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.res.LayoutRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.pickphoto.PickPhotoFragment
import app.ui.SpacingDecoration
import app.ui.createContrastDrawable
import app.ui.createGradientToggleDrawable
import app.ui.roundCorners
import app.ui3.MmkvStore
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import com.bumptech.glide.Glide
import kotlin.math.roundToInt

class AvatarIntroFragment : BaseFragment(
    LayoutRes.FragmentAvatarIntro
) {

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        view.background = ThemeHelper.createBackground(requireContext())

        val continueText = view.findViewById<TextView>(ViewIds.EnterEditor)
        continueText.background = createGradientToggleDrawable()
        // The fragment is the click listener; onClick tells this button apart from OrderSubmit by
        // its id.
        continueText.setOnClickListener(this)

        view.findViewById<View>(ViewIds.StatusBar)
            .background = createContrastDrawable(isLightStatusBar())

        ThemeHelper.setStepText(view, 1)

        /**  灵感展示 **/
        val list = view.findViewById<RecyclerView>(ViewIds.RecyclerView)

        val introUrls = listOf(
            "avatar_introduce/introduce1.jpg",
            "avatar_introduce/introduce2.jpg",
            "avatar_introduce/introduce3.jpg",
            "avatar_introduce/introduce4.jpg")

        // Each cell is half of the screen width left after 46dp, which equals the 18dp edge on
        // both sides plus the 10dp gap given to the decoration below, and shr 1 does the halving.
        // For example, a 1080 px screen where 46dp is 138 px gives (1080 - 138) shr 1 = 471 px per
        // cell.
        val itemWidth = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(list.context, 46f)) shr 1

        // The division rounds half up, so an odd count still gets a row for its last image: 4
        // images give 2 rows, and 3 would give 1.5, which rounds to 2.
        val rows = (introUrls.size.toFloat() / 2).roundToInt() //行数

        // Fixes the list height at rows times (cell + 10dp gap) so the whole grid shows inside the
        // outer ScrollView. With the 471 px example and 10dp as 30 px, this is (471 + 30) * 2 =
        // 1002 px.
        val listParams = LinearLayout.LayoutParams(
            ScreenUtils.getScreenWidth(),
            (itemWidth + DensityUtils.dp2px(list.context, 10f)) * rows).apply {
            setMargins(0, DensityUtils.dp2px(list.context, 18f), 0, 0)
        }
        list.layoutParams = listParams
        list.requestLayout()

        // A padding of 0 makes every cell exactly itemWidth wide.
        list.adapter = IntroImageAdapter(
            requireContext(),
            itemWidth.toInt(),
            0f,
            introUrls)

        val spacingDp = 10f
        val edgeDp = 18f
        list.layoutManager = GridLayoutManager(requireContext(), 2)
        list.addItemDecoration(SpacingDecoration(edgeDp, spacingDp, spacingDp))

        // Posted so the scroll runs after the layout of the resized list, which leaves the page at
        // its top.
        view.post {
            scrollToTop(view)
        }

        /**  制作付费服务声明 **/
        view.findViewById<View>(ViewIds.OrderSubmit)
            .setOnClickListener(this)

        val order = view.findViewById<CheckBox>(ViewIds.CheckBox)

        // When the stored flag is true, the agreement step is skipped; otherwise the continue
        // button's enabled state follows the checkbox.
        val bought = MmkvStore.getBoolean("configFile", "isAvatarOrderPurchased", false)
        if (bought) {
            //订单已经付款
            order.visibility = View.GONE
            //直接点亮按钮
            continueText.isEnabled = true

        } else {
            order.setOnCheckedChangeListener { buttonView, isChecked ->
                setTextEnabled(continueText, buttonView, isChecked)
            }
        }
    }

    private fun scrollToTop(view: View) {
        view.findViewById<ScrollView>(ViewIds.ScrollView).scrollTo(0, 0)
    }

    /**
     * Only isChecked is used; buttonView is ignored.
     */
    private fun setTextEnabled(
        textView: TextView,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        textView.isEnabled = isChecked
    }

    override fun applyStatusBar(view: View) {
        updateStatusBarForAll(view.findViewById(ViewIds.TitleBar)!!)
    }

    /**
     * OrderSubmit only navigates back. EnterEditor logs the intro step, then opens the photo picker
     * with the same arguments.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.OrderSubmit -> {
                finishActivity()
            }

            ViewIds.EnterEditor -> {

                AnalyticsTracker.getInstance()
                    .logEvent("avatar_create", "step", "intro")

                //跳转下一页
                goToFragment(PickPhotoFragment::class.java, arguments)
            }
        }
    }

    /**
     * Binds asset image paths to square image views of a fixed width, with any horizontal padding
     * added outside that width so the drawn image stays itemWidth wide.
     */
    class IntroImageAdapter(
        context: Context,
        private val itemWidth: Int,
        padding: Float,
        private val imagePaths: List<String>
    ) : RecyclerView.Adapter<IntroImageAdapter.ImageViewHolder>() {

        private val imagePadding: Int = DensityUtils.dp2px(context, padding)

        class ImageViewHolder(
            val imageView: ImageView
        ) : RecyclerView.ViewHolder(imageView)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ImageViewHolder {
            val context = parent.context

            val image = AppCompatImageView(context)
            val params = ViewGroup.LayoutParams(
                itemWidth + (imagePadding shl 1),
                itemWidth)
            image.setPadding(imagePadding, 0, imagePadding, 0)
            image.layoutParams = params

            return ImageViewHolder(image)
        }

        override fun onBindViewHolder(
            holder: ImageViewHolder,
            position: Int
        ) {
            val imagePath = imagePaths[position]

            val url = "file:///android_asset/" + imagePath

            val image = holder.imageView

            Glide.with(image)
                .load(url)
                .roundCorners(20f)
                .override(itemWidth)
                .into(image)
        }

        override fun getItemCount(): Int {
            return imagePaths.size
        }
    }
}
