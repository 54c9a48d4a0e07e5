/*
 * Shows one text-to-image pack: its style title, prompt, order number and its results, either as
 * one large image or as a two-column grid. From there the user can preview images, reopen the
 * input screen, and save all results. The pack comes from the arguments, from a detail request
 * keyed by order id, or from an AI task taken out of ServiceLocator. Every path ends in
 * bindPackInfo, which stores the pack in a field that the click handlers and download code read
 * later. Saving runs behind a storage-permission request and then either downloads at once or
 * shows a dialog whose buttons choose HD or normal URLs. HD URLs are filled first from a local
 * cache sorted by token, and the rest are requested and matched back to images by binary search on
 * token.
 */
package app.avatar

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import com.arcsoft.perfect365.common.ServiceLocator
import com.jalsario.soreal.avatar.HdGenerateResult
import com.jalsario.soreal.avatar.StyledImage
import com.jalsario.soreal.avatar.Text2Image
import com.jalsario.soreal.createFragmentIntent
import com.jalsario.soreal.getFreeTrail
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.getSourceTrackingIntent
import app.R
import app.data.CachedHd
import app.data.HdRepository
import app.ui3.createGradientDrawable
import app.log.EventLogger
import app.task.AiTaskRequest
import app.ui.ApiHeaders
import app.ui.BaseFragment
import app.ui.HttpRequest
import app.ui.LeftRightGradientStyle
import app.ui.createCustomGradientDrawable
import app.ui.createPlainRoundedDrawable
import app.ui.createThemedRoundedDrawable
import app.ui.createRoundedSolidDrawable
import app.ui.enableWindowBlur
import app.ui.requestStoragePermission
import app.ui.roundCorners
import app.ui.setTextSizeAndMaxLines
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * The fragment itself is the click listener for the input button, the detail button, the save
 * button and the single large image, and onClick dispatches on the view id.
 */
class Text2ImagePackDetailFragment : BaseFragment(R.layout.fragment_text2image_pack_detail) {
    /**
     * Last pack given to bindPackInfo. Until then it is null, so onClick and openImagePreview
     * return early; the HD path of fetchImageUrls needs it to be set.
     */
    private var pack: Text2Image? = null
    lateinit var titleView: TextView
    private lateinit var saveAllImage: TextView
    /**
     * Generated once per fragment, so the single large ImageView built in populateImages can be
     * matched in onClick and found again by bindImages.
     */
    private val imageViewId = ViewCompat.generateViewId()
    /**
     * Set only when populateImages builds the multi-image grid; bindImages uses it to swap in the
     * final image list.
     */
    private var imageAdapter: ImageGridAdapter? = null
    /**
     * One placeholder shared by every Glide load on this screen, built on first use from the
     * status-bar lightness.
     */
    private val backgroundDrawable by lazy {
        createCustomGradientDrawable(15f, isLightStatusBar())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView = ThemeHelper.styleTitle(view, isLightStatusBar())
        saveAllImage = view.findViewById<TextView>(R.id.save_all_image).apply {
            setOnClickListener(this@Text2ImagePackDetailFragment)
        }

        view.findViewById<View>(R.id.text2image_input).setOnClickListener(this)
        view.findViewById<TextView>(R.id.pack_detail).run {
            background = createRoundedSolidDrawable()
            setOnClickListener(this@Text2ImagePackDetailFragment)
        }

        // populateImages inserts the image view or the grid into this container at index 0, above
        // its existing children.
        val packInfoLayout = view.findViewById<LinearLayout>(R.id.pack_info_layout)
        // 尝试通过传入的对象来获得详情
        val pack = arguments?.let {
            // On API 33 and later the typed getParcelable is used. Older versions use the untyped
            // overload with a safe cast, so a value of the wrong type yields null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("pack", Text2Image::class.java)
            } else {
                it.getParcelable<Parcelable>("pack") as? Text2Image
            }
        }
        // 尝试通过传入的orderId来获得详情
        val orderId = arguments?.getString("id")
        // 尝试通过传入的AI任务信息来获取详情
        val aiTaskInfo = ServiceLocator.remove<AiTaskRequest>("keyAiTaskAfterPurchase")
        // Sources are tried in order: pack argument, then order id, then AI task. The
        // ServiceLocator entry above is removed even when an earlier source wins, so it is
        // consumed whenever this screen opens.
        when {
            pack != null -> {
                bindPackInfo(packInfoLayout, pack)
            }

            orderId != null -> {
                // Runs in the fragment's lifecycleScope, so the request is cancelled when the
                // fragment is destroyed.
                lifecycleScope.launch {
                    // 显示加载对话框
                    val dlg = requireContext().let {
                        // The loading dialog is optional: if getModuleDependency() returns null,
                        // no dialog is shown and the dismiss below is skipped.
                        getModuleDependency()?.createDialog(it)
                            ?.apply { show() }
                    }

                    val request = HttpRequest(ApiHeaders.buildUrl("txt2img/detail")).apply {
                        queryParams["orderId"] = orderId
                        // responseType gives the request the Text2Image type to parse the body
                        // into.
                        responseType = object : TypeToken<Text2Image>() {}.type
                    }
                    // finally dismisses the loading dialog even when the request throws or the
                    // coroutine is cancelled; the exception itself still propagates.
                    val (code, style) = try {
                        request.request<Text2Image>()
                    } finally {
                        // 取消加载框
                        dlg?.dismiss()
                    }

                    // A code of -1 only logs. style is still passed on, and bindPackInfo finishes
                    // the activity if it is null.
                    if (code == -1) EventLogger.get().log(R.string.pack_load_failed)
                    bindPackInfo(packInfoLayout, style)
                }
            }

            aiTaskInfo != null -> {
                // Binds the task's current pack first so titles and image slots appear at once.
                // Because hasImage is false here, populateImages creates the single ImageView or
                // the grid that the second bind reuses.
                bindPackInfo(packInfoLayout, aiTaskInfo.currentPack())
                lifecycleScope.launch {
                    // 显示加载对话框
                    val dlg = requireContext().let {
                        getModuleDependency()?.createDialog(it)
                            ?.apply { show() }
                    }

                    // 包含图片的作品
                    val pack = try {
                        aiTaskInfo.awaitPack()
                    } finally {
                        // 取消加载框
                        dlg?.dismiss()
                    }
                    // Second bind, with hasImage true: bindImages only reloads into the views made
                    // by the first bind, so no extra views are added to the layout.
                    bindPackInfo(packInfoLayout, pack, true)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.text2image_input -> {
                // Opens the input screen without arguments, whereas the pack_detail branch opens
                // it in a new activity with this pack as an argument.
                goToFragment(Text2ImageInputFragment::class.java)
            }

            R.id.pack_detail -> {
                // 显示作品详情
                val pack = pack ?: return
                val context = requireContext()
                context.startActivity(
                    createFragmentIntent(
                        context, Text2ImageInputFragment::class.java,
                        Bundle().apply { putParcelable("pack", pack) })
                )
            }

            R.id.save_all_image -> {
                // ShowPurchaseDialogAction is the action handed to the permission request; it
                // chooses between a direct download and a choice dialog.
                requestStoragePermission(
                    v.context,
                    childFragmentManager,
                    ShowPurchaseDialogAction(v)
                )
            }

            imageViewId -> {
                // The single large image is always index 0 in the preview.
                openImagePreview(0)
            }
        }
    }

    /**
     * 打开图片预览界面
     */
    private fun openImagePreview(index: Int) {
        // Does nothing when no pack or no image list is bound; otherwise the whole list and the
        // tapped index go to the preview screen.
        pack?.images?.let { images ->
            goToFragment(AvatarVisualFragment::class.java, Bundle().apply {
                putLong("orderId", pack!!.orderId)
                putParcelableArrayList("images", images)
                putInt("index", index)
                putInt("pickPhotoAction", 2)
            })
        }
    }

    /**
     * 初始化作品信息
     *
     * @param hasImage 是否包含图片
     */
    private fun bindPackInfo(
        parent: LinearLayout,
        pack: Text2Image?,
        hasImage: Boolean = false
    ) {
        // A missing pack, for example from a failed order-id request, closes the host activity
        // instead of showing an empty screen.
        if (pack == null) return finishActivity()
        // Stored before the views are filled, so later clicks and downloads see this pack.
        this.pack = pack
        // 标题
        parent.findViewById<TextView>(R.id.pack_style_title).text = pack.style.title
        // 输入框
        parent.findViewById<TextView>(R.id.pack_prompt).text = pack.prompt
        // 标题
        titleView.text = pack.orderSn

        updateSaveAllVisibility(pack)

        // hasImage true assumes an earlier bind has already created the views through
        // populateImages; a first bind always creates them.
        if (hasImage) {
            bindImages(parent, pack)
        } else {
            populateImages(parent, pack.images)
        }
    }

    private fun populateImages(parent: LinearLayout, images: List<StyledImage>?) {
        // With no list, no image area is created, so a later bindImages finds nothing to fill.
        if (images == null) return

        val padding = DensityUtils.dp2px(parent.context, 18f) // 左右边距
        // Full screen width minus the 18dp margin on each side, since shl 1 doubles the padding.
        // For example, 54 px at density 3 on a 1080 px screen gives a 972 px square.
        val maxWidth = ScreenUtils.getScreenWidth() - (padding shl 1)
        // 单张
        if (images.size == 1) {
            ImageView(parent.context).apply {
                id = imageViewId
                layoutParams = LinearLayout.LayoutParams(maxWidth, maxWidth).apply {
                    setMargins(0, DensityUtils.dp2px(context, 15f), 0, 0)
                }
                Glide.with(this@apply).load(images[0].bigImage)
                    .roundCorners(15f)
                    .placeholder(backgroundDrawable)
                    .override(maxWidth)
                    .into(this)
                // Inserted at index 0 so the image sits above the views already in the container.
                parent.addView(this, 0)
                setOnClickListener(this@Text2ImagePackDetailFragment)
            }
        } else {
            // 多张
            val decoratePadding = DensityUtils.dp2px(AppInitializer.application, 5f) // 单元格装饰内边距
            // The grid is 26dp narrower than the screen, and each of the two columns takes half of
            // it.
            val gridWidth = ScreenUtils.getScreenWidth() - DensityUtils.dp2px(parent.context, 26f)
            val size = gridWidth shr 1 // 每个单元格的尺寸
            // Rows are the image count halved and rounded. For example, 5 images give 2.5, which
            // rounds to 3; on a 1080 px screen at density 3 that is 1080 - 78 = 1002, cells of
            // 501, and a grid height of 1503 so every row fits the fixed height.
            val value = (images.size / 2f).roundToInt() // 行数
            RecyclerView(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(gridWidth, size * value).apply {
                    // Negative side margins pull the grid out by the cell padding, so the outer
                    // images line up with the content edge while inner gaps stay at twice the
                    // padding.
                    setMargins(-decoratePadding, DensityUtils.dp2px(context, 10f), -decoratePadding, 0)
                }
                layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
                // The adapter is kept so bindImages can later replace its list.
                adapter = ImageGridAdapter(size, decoratePadding, images).also {
                    imageAdapter = it
                }
                parent.addView(this, 0)
            }
        }
    }

    /** 更新“保存全部”按钮可见性 */
    private fun updateSaveAllVisibility(pack: Text2Image) {
        val images = pack.images

        // Images whose success is null or true count as usable. Three images with two marked
        // success == false still show the button, while an empty or null list hides it.
        val allFailed = images.isNullOrEmpty() || images.all { it.success == false }
        val showSaveAll = !allFailed

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        saveAllImage.visibility = if (showSaveAll) View.VISIBLE else View.INVISIBLE
    }

    /**
     * 将图片绑定到ImageView
     */
    private fun bindImages(parent: LinearLayout, pack: Text2Image) {
        val images = pack.images ?: return
        // Only reuses existing views. One image reloads into the ImageView tagged with
        // imageViewId; several go to the existing adapter, and nothing happens if no grid was
        // built.
        if (images.size == 1) {
            val imageView = parent.findViewById<ImageView>(imageViewId)
            // 单张
            Glide.with(this)
                .load(images[0].bigImage)
                .roundCorners(15f)
                .placeholder(backgroundDrawable)
                .into(imageView)
        } else {
            // 多张
            imageAdapter?.setImages(images)
        }
    }

    /**
     * 图片网格适配器
     */
    private inner class ImageGridAdapter(
        private val spanSize: Int,
        private val padding: Int,
        private var images: List<StyledImage>
    ) :
        RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder>() {

        /**
         * Each cell is a spanSize square with equal padding on all sides, and that padding forms
         * the gaps between thumbnails.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val imageView = ImageView(parent.context).apply {
                layoutParams =
                    ViewGroup.LayoutParams(spanSize, spanSize)
                setPadding(padding, padding, padding, padding)
            }
            return ImageViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            // Cells load thumb resized to the cell size, while the single-image path loads
            // bigImage.
            Glide.with(holder.imageView)
                .load(images[position].thumb)
                .roundCorners(15f)
                .placeholder(backgroundDrawable)
                .override(spanSize)
                .into(holder.imageView)
        }

        @SuppressLint("NotifyDataSetChanged")
        fun setImages(images: List<StyledImage>) {
            this.images = images
            // Refreshes the whole list because the new list may differ from the old one in both
            // size and content.
            this.notifyDataSetChanged()
        }

        override fun getItemCount() = images.size

        inner class ImageViewHolder(val imageView: ImageView) :
            RecyclerView.ViewHolder(imageView), View.OnClickListener {

            init {
                // The holder listens to its own view so a click can read the holder's current
                // position.
                imageView.setOnClickListener(this)
            }

            override fun onClick(v: View?) {
                // absoluteAdapterPosition is read at click time, so it matches the index into
                // images that is passed to the preview.
                openImagePreview(absoluteAdapterPosition)
            }
        }
    }

    /**
     * Runs on Dispatchers.IO because it reads the HD cache through HdRepository and waits on
     * requestSpecialHdImages. It returns one URL per image in pack order, "" where none is found,
     * or null if the HD request gives null.
     */
    private suspend fun getUHDImageUrlFromPack(pack: Text2Image): List<String>? = withContext(Dispatchers.IO) {
        // 收集需要HD图的token
        val images = collectImageTokens(pack.orderId, pack)
        // Empty means every image already had an HD link, had failed, or was filled from the
        // cache, so links are read straight from the images.
        if (images.isEmpty()) {
            // 没有需要生成HD的图片，直接返回
            return@withContext pack.images?.map { it.hd ?: "" }
        }

        // 需要生成HD图片
        val resultList = requestSpecialHdImages(pack.orderId, images)?.sortedWith(HdResultComparator())

        // Results were sorted by token above so binarySearch with HdResultMatchFunction works; a
        // miss returns a negative index, getOrNull gives null, and the slot becomes "". For
        // example, with tokens a and b where b already has hd, only a is requested, its result
        // fills slot 0, and slot 1 keeps b's link.
        resultList?.let { list ->
            pack.images?.map { image ->
                image.hd?.takeIf { it.isNotEmpty() } ?: list.getOrNull(list.binarySearch(comparison = HdResultMatchFunction(image)))?.hd ?: ""
            }
        }
    }

    /**
     * VIP弹框按钮点击
     */
    private inner class PurchaseClickListener(
        private val holder: DialogHolder,
        private val fragment: Text2ImagePackDetailFragment,
        private val anchor: View
    ) : View.OnClickListener {
        /**
         * The primary button downloads HD URLs and the secondary one normal URLs; any tap handled
         * here dismisses the dialog held in holder.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.dialog_primary -> {
                    // The download runs in the fragment's lifecycleScope with the anchor view's
                    // context.
                    downloadGroupedImages(fragment.lifecycleScope, anchor.context) {
                        fetchImageUrls(true, fragment)
                    }
                }

                R.id.dialog_secondary -> {
                    downloadGroupedImages(fragment.lifecycleScope, anchor.context) {
                        fetchImageUrls(false, fragment)
                    }
                }
            }
            // holder.dialog is assigned only after the dialog is created, which is why the
            // listener takes a holder instead of the dialog itself.
            holder.dialog?.dismiss()
        }
    }

    /**
     * 非VIP弹框按钮点击
     */
    private inner class TrialClickListener(
        private val holder: DialogHolder,
        private val context: Context,
        private val fragment: Text2ImagePackDetailFragment,
        private val anchor: View
    ) : View.OnClickListener {
        /**
         * The primary button starts the intent from getSourceTrackingIntent when one is returned;
         * the secondary button saves the normal images.
         */
        override fun onClick(v: View?) {
            val text2ImgJumpGprUrl = ""
            when (v?.id) {
                R.id.dialog_primary -> {
                    val intent = getSourceTrackingIntent(
                        context,
                        text2ImgJumpGprUrl
                    )
                    if (intent != null) {
                        context.startActivity(intent)
                    }
                }

                R.id.dialog_secondary -> {
                    downloadGroupedImages(fragment.lifecycleScope, anchor.context) {
                        fetchImageUrls(false, fragment)
                    }
                }
            }
            holder.dialog?.dismiss()
        }
    }

    /**
     * Returns a list holding a single group of URLs, in image order.
     */
    private suspend fun fetchImageUrls(
        isHD: Boolean,
        fragment: Text2ImagePackDetailFragment
    ): List<List<String>>? {
        return if (isHD) {
            val pack = fragment.pack
            // The HD path needs a bound pack, because of pack!!, and yields null when HD
            // resolution returns null.
            fragment.getUHDImageUrlFromPack(pack!!)?.let { listOf(it) }
        } else {
            fragment.pack?.images?.map {
                // Failed images become "" so each URL keeps its image's position; success null
                // counts as not failed.
                if (it.success != false) it.bigImage else ""
            }?.let { listOf(it) }
        }
    }

    /**
     * Mutable box so a listener created before the dialog can dismiss the dialog once it is
     * assigned.
     */
    private class DialogHolder {
        var dialog: Dialog? = null
    }

    private inner class ShowPurchaseDialogAction(val view: View) : () -> Unit {
        override fun invoke() {
            val context = view.context

            val t = getFreeTrail()
            // VIP用户标记
            val isVipUser = getModuleDependency()?.isVipUser() == true
            // The trial is active while the current time in milliseconds is at or before
            // t.txt2img; a null trial means no trial.
            val isFreeTrial = t != null && System.currentTimeMillis() <= t.txt2img
            // true only when a module dependency exists and isDebugBuild() returns false, so a
            // null dependency takes the dialog path.
            val getAdFree = getModuleDependency()?.isDebugBuild() == false
            // 直接保存，VIP用户或者试用用户保存HD图
            if (getAdFree) {
                // Direct path with no dialog: VIP users and users in an active trial get HD URLs,
                // and everyone else gets normal URLs.
                val allowGetHDImage = isVipUser || isFreeTrial
                downloadGroupedImages(lifecycleScope, view.context) {
                    fetchImageUrls(allowGetHDImage, this@Text2ImagePackDetailFragment)
                }
            } else {
                // VIP用户弹框
                if (isVipUser) {
                    // The holder is filled at the end of this branch, after the dialog is built,
                    // so the listener can dismiss it.
                    val holder = DialogHolder()
                    val listener = PurchaseClickListener(holder, this@Text2ImagePackDetailFragment, view)
                    val padding = DensityUtils.dp2px(context, 22.5f)
                    val contentTextColor =
                        ContextCompat.getColor(context, R.color.dialog_text)
                    // Vertical content: a message, then a 90dp gradient primary button for HD,
                    // then a 44dp plain button for a normal save.
                    val layout = LinearLayout(context).apply {
                        val v = DensityUtils.dp2px(context, 28f)
                        setPadding(padding, v, padding, v)
                        orientation = LinearLayout.VERTICAL
                        addView(
                            AppCompatTextView(context).apply {
                                setTextColor(contentTextColor)
                                textSize = 16f
                                setText(R.string.save_vip_message)
                                gravity = Gravity.CENTER
                            },
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        )
                        minimumHeight = DensityUtils.dp2px(context, 58f)
                        addView(
                            AppCompatTextView(context).apply {
                                id = R.id.dialog_primary
                                gravity = Gravity.CENTER
                                setOnClickListener(listener)
                                setTextColor(Color.WHITE)
                                setTextSizeAndMaxLines(17f)
                                setText(R.string.save_vip_hd)
                                background = createGradientDrawable(LeftRightGradientStyle::configure)
                            }, LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                DensityUtils.dp2px(context, 90f)
                            ).apply {
                                topMargin = DensityUtils.dp2px(context, 26f)
                                bottomMargin = DensityUtils.dp2px(context, 15f)
                            }
                        )

                        addView(
                            AppCompatTextView(context).apply {
                                id = R.id.dialog_secondary
                                setTextSizeAndMaxLines(17f)
                                gravity = Gravity.CENTER
                                setTextColor(context.getColor(R.color.dialog_secondary_text))
                                setText(R.string.save_normal)
                                background = createPlainRoundedDrawable()
                                setOnClickListener(listener)
                            },
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                DensityUtils.dp2px(context, 44f)
                            )
                        )
                    }
                    // Blur is enabled before show. The 310dp width and the rounded background are
                    // set after show(), once the dialog's window has been set up.
                    AlertDialog.Builder(context).setView(layout).create().also {
                        it.window.enableWindowBlur()
                        it.show()
                        it.window?.apply {
                            val width = DensityUtils.dp2px(context, 310f)
                            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                            setBackgroundDrawable(createThemedRoundedDrawable(context, 35f))
                        }
                        holder.dialog = it
                    }
                } else {
                    // The non-VIP dialog mirrors the VIP one, but its primary button is a
                    // LinearLayout holding a title and a two-line subtitle, and TrialClickListener
                    // handles its taps.
                    val holder = DialogHolder()
                    val listener = TrialClickListener(holder, context, this@Text2ImagePackDetailFragment, view)
                    val padding = DensityUtils.dp2px(context, 22.5f)
                    val contentTextColor =
                        ContextCompat.getColor(context, R.color.dialog_text)
                    val layout = LinearLayout(context).apply {
                        val v = DensityUtils.dp2px(context, 28f)
                        setPadding(padding, v, padding, v)
                        orientation = LinearLayout.VERTICAL
                        addView(
                            AppCompatTextView(context).apply {
                                setTextColor(contentTextColor)
                                textSize = 16f
                                setText(R.string.save_trial_message)
                                gravity = Gravity.CENTER
                            },
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        )
                        minimumHeight = DensityUtils.dp2px(context, 58f)
                        addView(
                            LinearLayout(context).apply {
                                // The id sits on the container, so a tap anywhere inside it
                                // reaches the listener's primary branch.
                                id = R.id.dialog_primary
                                setOnClickListener(listener)
                                orientation = LinearLayout.VERTICAL
                                gravity = Gravity.CENTER
                                background = createGradientDrawable(LeftRightGradientStyle::configure)
                                addView(AppCompatTextView(context).apply {
                                    gravity = Gravity.CENTER
                                    setTextColor(Color.WHITE)
                                    setTextSizeAndMaxLines(17f)
                                    setText(R.string.save_trial_title)
                                }, LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                )
                                addView(AppCompatTextView(context).apply {
                                    gravity = Gravity.CENTER
                                    setTextColor(Color.WHITE)
                                    setTextSizeAndMaxLines(15f, 2)
                                    setText(R.string.save_trial_subtitle)
                                }, LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                )
                            }, LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                DensityUtils.dp2px(context, 90f)
                            ).apply {
                                topMargin = DensityUtils.dp2px(context, 26f)
                                bottomMargin = DensityUtils.dp2px(context, 15f)
                            }
                        )

                        addView(
                            AppCompatTextView(context).apply {
                                id = R.id.dialog_secondary
                                setTextSizeAndMaxLines(17f)
                                gravity = Gravity.CENTER
                                setTextColor(context.getColor(R.color.dialog_secondary_text))
                                setText(R.string.save_normal)
                                background = createPlainRoundedDrawable()
                                setOnClickListener(listener)
                            },
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                DensityUtils.dp2px(context, 44f)
                            )
                        )
                    }
                    AlertDialog.Builder(context).setView(layout).create().also {
                        it.window.enableWindowBlur()
                        it.show()
                        it.window?.apply {
                            val width = DensityUtils.dp2px(context, 310f)
                            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                            setBackgroundDrawable(createThemedRoundedDrawable(context, 35f))
                        }
                        holder.dialog = it
                    }
                }
            }
        }
    }

    /** 比较{@Link StyledImage}的排序 */
    private class TokenMatchFunction(val image: StyledImage) : (CachedHd) -> Int {
        /**
         * The sign follows binarySearch's convention: negative when the cached token sorts before
         * the image's token. The list must therefore be sorted with HdTokenComparator, and the
         * image token must be non-null.
         */
        override fun invoke(o1: CachedHd): Int {
            return o1.token.compareTo(image.token!!)
        }
    }

    /** 比较{@Link HdGenerateResult}的排序 */
    private class HdResultMatchFunction(val image: StyledImage) : (HdGenerateResult) -> Int {
        /**
         * Same convention for HD results, which must be sorted with HdResultComparator before
         * searching.
         */
        override fun invoke(o1: HdGenerateResult): Int {
            return o1.token.compareTo(image.token!!)
        }
    }

    private class HdTokenComparator : Comparator<CachedHd> {
        override fun compare(o1: CachedHd, o2: CachedHd): Int {
            // compareValues orders by token and places null tokens first.
            return compareValues(o1.token, o2.token)
        }
    }

    class HdResultComparator : Comparator<HdGenerateResult> {
        override fun compare(o1: HdGenerateResult, o2: HdGenerateResult): Int {
            // The order used to sort HD results before the binary search in
            // getUHDImageUrlFromPack.
            return compareValues(o1.token, o2.token)
        }
    }

    /**
     * 收集图片Token，并从缓存中应答HD图片链接
     */
    private fun collectImageTokens(orderId: Long, pack: Text2Image): ArrayList<String> {
        // Reads every cached HD entry for the order and sorts the entries by token, so each image
        // can be looked up by binary search.
        val caches = HdRepository.instance
            .hdDao()
            .getByOrderId(orderId)
            .sortedWith(HdTokenComparator())

        // 100 is only an initial capacity; the list grows as needed.
        return ArrayList<String>(100).apply {
            pack.images?.forEach { image ->
                val hasHD = !image.hd.isNullOrEmpty() || image.success == false
                // Images that already have an HD link, or that failed, are skipped. Others take a
                // cached link if one exists, written into the image so callers read it from
                // pack.images; otherwise their token is queued for a request.
                if (!hasHD) {
                    val cache =
                        caches.getOrNull(caches.binarySearch(comparison = TokenMatchFunction(image)))
                    if (cache != null) {
                        image.hd = cache.hd
                    } else {
                        // Any image that still needs HD must have a non-null token.
                        add(image.token!!)
                    }
                }
            }
        }
    }
}
