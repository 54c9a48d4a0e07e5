/*
 * Shows a swipeable pager of generated images passed in through fragment arguments, with a title
 * that tracks the page, a report button, and save and share actions for the image on screen.
 * Arguments are read first to pick the layout and fill imageUrls, orderId and pickAction; the
 * pager callback then keeps the title and control visibility in step with the current page. Save
 * and share work in coroutines tied to lifecycleScope. Each one shows the module's progress dialog
 * while it works and then logs or shares the result. When the order supports SyviTec backgrounds,
 * an AiBackgroundViewModel supplies a result URL, a Glide listener and back handling, and that URL
 * takes priority over the page's own image.
 */
package app.avatar

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.SelneTix.tools.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestListener
import com.jalsario.soreal.avatar.StyledImage
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.getSourceTrackingIntent
import com.jalsario.soreal.tools.showContentReportDialog
import com.jalsario.soreal.widgets.TitleLayoutView
import app.res.ColorIds
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.ui.ClickDebouncer
import app.ui.RedGradientStyle
import app.ui.ItemAdapter
import app.ui.MediaSaver
import app.ui.applyFewItemsLayout
import app.ui.createShadowDrawable
import app.ui.createThemedButtonDrawable
import app.ui.createThemedRoundedDrawable
import app.ui.downloadImageWithGlide
import app.ui.enableWindowBlur
import app.ui.requestStoragePermission
import app.ui.setTextSizeAndMaxLines
import app.ui.setupTitleButtons
import app.ui.shareFile
import app.ui3.createGradientDrawable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.analytics.AnalyticsTracker
import app.data.HdRepository
import app.log.EventLogger
import app.model.LabelItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds per-view state read from arguments in onCreateView and onViewCreated. imageUrls and
 * viewPager are lateinit, so only code that runs after onViewCreated finishes normally may read
 * them.
 */
class AvatarVisualFragment : BaseFragment(LayoutRes.fragmentAvatarVisual) {
    /**
     * Returned by shouldInterceptBack. It comes from the "isKeySkipClose" argument and defaults to
     * false.
     */
    private var skipClose = false
    private lateinit var imageUrls: List<StyledImage>
    /**
     * Views whose visibility follows the current page. It stays null unless at least one image
     * failed, so the page callback leaves them alone.
     */
    private var controlViews: Array<View>? = null
    /**
     * Selects the analytics event name in getSaveShareEvent and the product filter in
     * getFilteredItems. It defaults to 0 when the argument is missing.
     */
    private var pickAction = 0
    private lateinit var viewPager: ViewPager2
    private var viewModel: AiBackgroundViewModel? = null
    private lateinit var centerTitle: TextView
    /**
     * Set to -1 when no order id was passed. Save then skips the HD path and goes straight to a
     * standard saveImage.
     */
    private var orderId: Long = -1L
    private var supportsSyviTec = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reads these arguments here because the layout has to be chosen before inflation. With
        // supportsSyviTec true the background variant is inflated; otherwise the plain layout is
        // used.
        pickAction = arguments?.getInt("pickPhotoAction") ?: 0
        supportsSyviTec = arguments?.getBoolean("isThisOrderSupportSyviTecBackground", false) ?: false
        val layout = if (supportsSyviTec) {
            LayoutRes.fragmentAvatarVisualBackground
        } else {
            LayoutRes.fragmentAvatarVisual
        }
        return inflater.inflate(layout, container, false)
    }

    override fun onDestroyView() {
        // The check is needed because onViewCreated returns before assigning viewPager when the
        // images argument is missing. Without it, that case would throw on an uninitialized
        // lateinit.
        if (::viewPager.isInitialized) {
            viewPager.unregisterOnPageChangeCallback(pageChangeListener)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // From API 33 (TIRAMISU) the typed getter is used. Older versions fall back to the
        // deprecated untyped call.
        val images: List<StyledImage>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getParcelableArrayList("images", StyledImage::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelableArrayList<StyledImage>("images")
        }
        val currentIndex = requireArguments().getInt("index", 0)
        orderId = requireArguments().getLong("orderId", -1L)
        // Finishes the host when the image list is absent. The early return leaves imageUrls and
        // viewPager unset.
        if (images == null) {
            finishActivity()
            return
        }
        imageUrls = images
        skipClose = arguments?.getBoolean("isKeySkipClose", false) ?: false

        view.findViewById<TitleLayoutView>(ViewIds.titleLayout).setupTitleButtons(this)
        centerTitle = view.findViewById(ViewIds.centerTitle)
        centerTitle.setTypeface(null, Typeface.BOLD)
        view.findViewById<ImageView>(ViewIds.backButton).setOnClickListener(this)

        val items = getFilteredItems()

        val shareRecycler = view.findViewById<RecyclerView>(ViewIds.shareList)
        // Passes true when there are at most four share targets. For example, 3 items gives true,
        // 5 gives false, and a null list counts as 0, so it gives true.
        applyFewItemsLayout(shareRecycler, (items?.size ?: 0) <= 4)
        shareRecycler.setHasFixedSize(true)
        shareRecycler.clipToPadding = false
        items?.let {
            // Each tapped share target is tracked when it has a trackingKey. The current image is
            // then downloaded into the app-specific Downloads/workspace folder and handed to
            // downloadAndShare.
            shareRecycler.adapter = ItemAdapter(isLightStatusBar(), requireContext(), it) { item ->
                item.trackingKey?.let {
                    AnalyticsTracker.instance().track(getSaveShareEvent(), "click", it)
                }
                val folder = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "workspace")
                lifecycleScope.launch { downloadAndShare(folder, item) }
            }
        }

        viewPager = view.findViewById(ViewIds.viewPager)
        if (supportsSyviTec) {
            // The view model is created only for SyviTec orders. Otherwise viewModel stays null,
            // glideListener is null, and back and save use the fragment's own paths.
            viewModel = ViewModelProvider(this).get(AiBackgroundViewModel::class.java).attachFragment(this, view, viewPager)
        }
        // The callback is registered before setCurrentItem so that jumping to currentIndex updates
        // the title and control visibility. centerTitle is already assigned at this point, which
        // the callback needs.
        viewPager.registerOnPageChangeCallback(pageChangeListener)
        val glideListener = viewModel?.glideListener
        viewPager.adapter = PhotoPagerAdapter(images, glideListener)
        val reportButton = view.findViewById<View>(ViewIds.reportButton).apply {
            background = createShadowDrawable()
            setOnClickListener(this@AvatarVisualFragment)
        }
        // Controls are collected only when some image has success == false. If every image
        // succeeded, nothing is ever hidden.
        if (images.any { it.success == false }) {
            val saveButton = view.findViewById<View>(ViewIds.saveButton)
            val shareButton = view.findViewById<View>(ViewIds.shareButton)
            controlViews = arrayOf(
                shareRecycler,
                reportButton,
                saveButton,
                shareButton
            )
        }
        // Jumps to the requested page without a scroll animation. The index defaults to 0.
        viewPager.setCurrentItem(currentIndex, false)
    }

    override fun onClick(v: View?) {
        // The debouncer is consulted before the null check, so every click goes through it,
        // including a null view.
        if (!ClickDebouncer.allowClick(v)) {
            return
        }
        val saveShareEvent = getSaveShareEvent()
        if (v == null) {
            return
        }
        when (v.id) {
            // finishActivity runs when there is no view model.
            ViewIds.backButton -> viewModel?.handleBackPressed(this) ?: finishActivity()
            // getOrNull means a current page outside imageUrls opens no report dialog.
            ViewIds.reportButton -> imageUrls.getOrNull(viewPager.currentItem)?.let { image ->
                showContentReportDialog(
                    requireActivity(),
                    image.bigImage,
                    image.token
                )
            }
            ViewIds.saveButton -> {
                AnalyticsTracker.instance().track(saveShareEvent, "click", "save")
                // All save work happens inside the permission callback. When orderId is -1 the
                // image is saved at standard quality without any HD choice.
                requestStoragePermission(requireContext(), childFragmentManager) {
                    if (orderId != -1L) {
                        val context = requireContext()
                        val isVip = getModuleDependency()?.isVipUser() == true
                        // When isDebugBuild returns false, a VIP user goes straight to the HD save
                        // and anyone else gets a standard save. When it returns true, or no module
                        // dependency exists, a choice dialog is built instead.
                        if (getModuleDependency()?.isDebugBuild() == false) {
                            if (isVip) {
                                v.isEnabled = false
                                lifecycleScope.launch { retrySaveImage(v) }
                            } else {
                                saveImage(v)
                            }
                        } else {
                            // Assigned only after show(). The listeners read it only when a button
                            // is clicked, which can happen only once the dialog is visible.
                            var saveDialog: Dialog? = null
                            val padding = DensityUtils.dpToPx(context, 22.5f)
                            val verticalPadding = DensityUtils.dpToPx(context, 28f)
                            val textColor = ContextCompat.getColor(context, ColorIds.dialogText)
                            // Builds the dialog content in code. It has 22.5dp side padding, 28dp
                            // vertical padding and a 58dp minimum height, with the message on top
                            // and two full-width buttons below it.
                            val root = LinearLayout(context).apply {
                                setPadding(padding, verticalPadding, padding, verticalPadding)
                                orientation = LinearLayout.VERTICAL
                            }
                            val messageText = AppCompatTextView(context).apply {
                                setTextColor(textColor)
                                setTextSize(16f)
                                setText(if (isVip) StringRes.hdSaveMessage else StringRes.hdUpgradeMessage)
                                gravity = Gravity.CENTER
                            }
                            val messageParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            root.minimumHeight = DensityUtils.dpToPx(context, 58f)
                            root.addView(messageText, messageParams)
                            // The primary button is 90dp tall, with 26dp above it and 15dp below
                            // it.
                            val buttonParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                DensityUtils.dpToPx(context, 90f)
                            )
                            buttonParams.setMargins(
                                0,
                                DensityUtils.dpToPx(context, 26f),
                                0,
                                DensityUtils.dpToPx(context, 15f)
                            )
                            val drawable = createGradientDrawable(RedGradientStyle::configure)
                            if (isVip) {
                                // For VIP users, confirm disables the save button and runs the HD
                                // retry, while cancel does a standard save. Either click then
                                // dismisses the dialog.
                                val listener = View.OnClickListener {
                                    val id = it?.id
                                    if (id == ViewIds.dialogConfirm) {
                                        v.isEnabled = false
                                        lifecycleScope.launch {
                                            retrySaveImage(v)
                                        }
                                    } else if (id == ViewIds.dialogCancel) {
                                        saveImage(v)
                                    }
                                    saveDialog?.dismiss()
                                }
                                val button = AppCompatTextView(context).apply {
                                    id = ViewIds.dialogConfirm
                                    gravity = Gravity.CENTER
                                    setOnClickListener(listener)
                                    setTextColor(Color.WHITE)
                                    setTextSizeAndMaxLines(17f)
                                    setText(StringRes.hdSaveConfirm)
                                    background = drawable
                                }
                                root.addView(button, buttonParams)
                                val cancelButton = AppCompatTextView(context).apply {
                                    id = ViewIds.dialogCancel
                                    setTextSizeAndMaxLines(17f)
                                    gravity = Gravity.CENTER
                                    setTextColor(context.getColor(ColorIds.dialogCancelText))
                                    setText(StringRes.saveStandard)
                                    background = createThemedButtonDrawable(context)
                                    setOnClickListener(listener)
                                }
                                root.addView(
                                    cancelButton,
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        DensityUtils.dpToPx(context, 44f)
                                    )
                                )
                                // show() must come before setLayout, so the 310dp width and
                                // rounded background are applied to the shown window.
                                val dialog = AlertDialog.Builder(context).setView(root).create()
                                dialog.window.enableWindowBlur()
                                dialog.show()
                                saveDialog = dialog
                                dialog.window?.run {
                                    setLayout(DensityUtils.dpToPx(context, 310f), ViewGroup.LayoutParams.WRAP_CONTENT)
                                    setBackgroundDrawable(createThemedRoundedDrawable(context, 35f))
                                }
                            } else {
                                // For other users, confirm starts the source-tracking intent if
                                // one is returned, and cancel does a standard save. Both then
                                // dismiss the dialog.
                                val listener = View.OnClickListener {
                                    val id = it?.id
                                    if (id == ViewIds.dialogConfirm) {
                                        getSourceTrackingIntent(context, "")
                                            ?.let(context::startActivity)
                                    } else if (id == ViewIds.dialogCancel) {
                                        saveImage(v)
                                    }
                                    saveDialog?.dismiss()
                                }
                                // The confirm area is a vertical LinearLayout so that it can hold
                                // a title and a subtitle of up to two lines on the red gradient.
                                val button = LinearLayout(context).apply {
                                    id = ViewIds.dialogConfirm
                                    setOnClickListener(listener)
                                    orientation = LinearLayout.VERTICAL
                                    gravity = Gravity.CENTER
                                    background = drawable
                                }
                                val titleText = AppCompatTextView(context).apply {
                                    gravity = Gravity.CENTER
                                    setTextColor(Color.WHITE)
                                    setTextSizeAndMaxLines(17f)
                                    setText(StringRes.hdUpgradeTitle)
                                }
                                button.addView(
                                    titleText,
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                    )
                                )
                                val subtitleText = AppCompatTextView(context).apply {
                                    gravity = Gravity.CENTER
                                    setTextColor(Color.WHITE)
                                    setTextSizeAndMaxLines(15f, 2)
                                    setText(StringRes.hdUpgradeSubtitle)
                                }
                                button.addView(
                                    subtitleText,
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                    )
                                )
                                root.addView(button, buttonParams)
                                val cancelButton = AppCompatTextView(context).apply {
                                    id = ViewIds.dialogCancel
                                    setTextSizeAndMaxLines(17f)
                                    gravity = Gravity.CENTER
                                    setTextColor(context.getColor(ColorIds.dialogCancelText))
                                    setText(StringRes.saveStandard)
                                    background = createThemedButtonDrawable(context)
                                    setOnClickListener(listener)
                                }
                                root.addView(
                                    cancelButton,
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        DensityUtils.dpToPx(context, 44f)
                                    )
                                )
                                // Built the same way as the VIP dialog: blur is applied before
                                // show(), then the window is sized to 310dp wide with a 35dp
                                // rounded background.
                                val dialog = AlertDialog.Builder(context).setView(root).create()
                                dialog.window.enableWindowBlur()
                                dialog.show()
                                saveDialog = dialog
                                dialog.window?.run {
                                    setLayout(DensityUtils.dpToPx(context, 310f), ViewGroup.LayoutParams.WRAP_CONTENT)
                                    setBackgroundDrawable(createThemedRoundedDrawable(context, 35f))
                                }
                            }
                        }
                    } else {
                        saveImage(v)
                    }
                }
            }

            ViewIds.shareButton -> {
                AnalyticsTracker.instance().track(saveShareEvent, "click", "share")
                // Shares the file directly through shareFile, whereas a share-list item goes
                // through the module's shareImage.
                val cacheFolder = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "workspace")
                lifecycleScope.launch {
                    val context = requireContext()
                    val dialog = getModuleDependency()?.createDialog(context)?.apply { show() }
                    // Prefers the view model's result URL. Otherwise it uses the current page's
                    // bigImage, indexed without a bounds check.
                    val url = viewModel?.aiInfo?.resultUrl
                        ?: imageUrls[viewPager.currentItem].bigImage
                    // A millisecond timestamp gives each download its own file name within the
                    // workspace folder.
                    val fileName = "ai_${System.currentTimeMillis()}.jpg"
                    // The finally block dismisses the progress dialog even if the download throws.
                    // A null file skips sharing.
                    val file = try {
                        downloadImageWithGlide(requireContext(), url, cacheFolder, fileName)
                    } finally {
                        dialog?.dismiss()
                    }
                    file?.let { shareFile(requireContext(), it) }
                }
            }
        }
    }

    override fun shouldInterceptBack(): Boolean {
        return skipClose
    }

    private fun getSaveShareEvent(): String {
        // Maps pickAction to an event name. For example, 1 gives "ai_fashion_save_share", and 2 or
        // any other unlisted value gives "text_image_save_share".
        return when (pickAction) {
            1 -> "ai_fashion_save_share"
            3 -> "magic_ai_background_save_share"
            0 -> "avatar_save_share"
            else -> "text_image_save_share"
        }
    }

    private fun getFilteredItems(): List<LabelItem>? {
        val products = getModuleDependency()?.getProducts()
        // Only pickAction 2 filters the product list, removing entries with code "3007" or "6002".
        // A null product list stays null in both cases.
        return if (pickAction != 2) {
            products
        } else {
            products?.filter {
                it.code != "3007" && it.code != "6002"
            }
        }
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Shows a one-based position. For example, page index 0 of 5 images is formatted with
            // 1 and 5.
            centerTitle.text = getString(StringRes.pageIndicator, position + 1, imageUrls.size)
            // Action views are hidden while a failed image is shown.
            val isFailed = imageUrls.getOrNull(position)?.success == false
            // The values are View.INVISIBLE (4) and View.VISIBLE (0). INVISIBLE keeps the space
            // the controls take in the layout.
            val visibility = if (isFailed) 4 else 0
            controlViews?.forEach { it.visibility = visibility }
        }
    }

    /**
     * Disables the tapped view until the save finishes, so repeated taps cannot start overlapping
     * saves. The URL is chosen the same way as for share.
     */
    private fun saveImage(view: View) {
        view.isEnabled = false
        lifecycleScope.launch {
            val context = requireContext()
            val dialog = getModuleDependency()?.createDialog(context)?.apply { show() }
            val url = viewModel?.aiInfo?.resultUrl
                ?: imageUrls[viewPager.currentItem].bigImage
            val success = try {
                // A null or empty URL counts as failure without calling the saver. The progress
                // dialog is dismissed whatever the outcome.
                !url.isNullOrEmpty() && MediaSaver.saveUrlToGallery(url)
            } finally {
                dialog?.dismiss()
            }
            EventLogger.instance().log(if (success) StringRes.saveSuccess else StringRes.saveFailed)
            view.isEnabled = true
        }
    }

    /**
     * Callers disable the view before calling this, and it re-enables the view at the end. The HD
     * URL is used as is when present; otherwise it is fetched off the main thread.
     */
    private suspend fun retrySaveImage(view: View) {
        val context = requireContext()
        val dialog = getModuleDependency()?.createDialog(context)?.apply { show() }
        // Uses the current page's StyledImage directly, not the view model's result URL.
        val item = imageUrls[viewPager.currentItem]
        val success = try {
            val url = if (item.hd.isNullOrEmpty()) {
                withContext(Dispatchers.IO) { fetchHdUrl(item) }
            } else {
                item.hd
            }
            !url.isNullOrEmpty() && MediaSaver.saveUrlToGallery(url)
        } finally {
            dialog?.dismiss()
        }
        EventLogger.instance().log(if (success) StringRes.saveSuccess else StringRes.saveFailed)
        view.isEnabled = true
    }

    private suspend fun fetchHdUrl(item: StyledImage): String? {
        // Requires item.token to be non-null, since the !! throws otherwise. A cached record for
        // this orderId and token is returned without a network call.
        val cached = HdRepository.instance.hdDao().get(orderId, item.token!!)
        cached?.hd?.let { return it }
        // Requests HD data for a single token and takes the first entry's hd. A null response or
        // empty list gives null, which retrySaveImage treats as a failed save.
        return requestSpecialHdImages(orderId, arrayListOf(item.token))?.getOrNull(0)?.hd
    }

    /**
     * Downloads the current image the same way as the share button, then passes its absolute path
     * with the chosen item's code and name to the module's shareImage. Nothing is shared if the
     * download returns null.
     */
    private suspend fun downloadAndShare(folder: File, item: LabelItem) {
        val context = requireContext()
        val dialog = getModuleDependency()?.createDialog(context)?.apply { show() }
        val url = viewModel?.aiInfo?.resultUrl
            ?: imageUrls[viewPager.currentItem].bigImage
        val fileName = "ai_${System.currentTimeMillis()}.jpg"
        val file = try {
            downloadImageWithGlide(requireContext(), url, folder, fileName)
        } finally {
            dialog?.dismiss()
        }
        file?.let {
            getModuleDependency()?.shareImage(requireActivity(), it.absolutePath, item.code, item.name)
        }
    }

    /**
     * Binds each StyledImage to a full-page ImageView. glideListener is attached to every
     * full-size request, so the view model, when present, sees each load.
     */
    class PhotoPagerAdapter(
        val data: List<StyledImage>,
        private val glideListener: RequestListener<Bitmap>?
    ) : RecyclerView.Adapter<ImageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            // Pages are created in code at MATCH_PARENT in both directions, which ViewPager2
            // requires of its page views. FIT_CENTER shows the whole image without cropping.
            val imageView = AppCompatImageView(parent.context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            return ImageViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val item = data[position]
            // Loads bigImage as ARGB_8888 while a thumbnail request shows thumb first. The
            // thumbnail is decoded as RGB_565 and cached on disk as source data. Both requests
            // skip animation, so the thumbnail is simply replaced by the full image.
            Glide.with(holder.image)
                .asBitmap()
                .load(item.bigImage)
                .dontAnimate()
                .thumbnail(
                    Glide.with(holder.image)
                        .asBitmap()
                        .load(item.thumb)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                )
                .listener(glideListener)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(holder.image)
        }

        override fun getItemCount(): Int = data.size
    }

    /**
     * Wraps the single ImageView created in onCreateViewHolder and exposes it to onBindViewHolder.
     */
    class ImageViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
