/*
 * Shows one avatar order pack as a two-column grid in which each style group gets a full-width
 * header followed by its thumbnail cells. Headers let the user like or dislike a style, and
 * thumbnails open a viewer over the pack's whole flattened image list. onViewCreated reads the
 * pack from the arguments, flattens it through buildListItems into Items and hands them to
 * StyleAdapter, whose holders read the fragment's pack, pickPhotoAction and surveyJob. A save-all
 * action downloads either the big images or HD URLs, with missing HD URLs filled from a local
 * cache and then a request. Unless already recorded, a survey dialog is scheduled once the last
 * item is on screen, and any like or dislike tap cancels it.
 */
package app.avatar

import com.jalsario.soreal.getModuleDependency
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.data.HdRepository
import app.res.ColorIds
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.log.EventLogger
import app.ui.ApiHeaders
import app.ui.HttpRequest
import app.ui.BaseFragment
import app.ui.DrawableStyle
import app.ui.HeaderGridDecoration
import app.ui.RedGradientStyle
import app.ui.createCustomGradientDrawable
import app.ui.createThemedButtonDrawable
import app.ui.createThemedRoundedDrawable
import app.ui.enableWindowBlur
import app.ui.requestStoragePermission
import app.ui.roundCorners
import app.ui.setTextSizeAndMaxLines
import app.ui3.createGradientDrawable
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jalsario.soreal.trackAigcStep
import app.ui3.MmkvStore
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import com.arcsoft.perfect365.common.ServiceLocator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.gson.reflect.TypeToken
import com.jalsario.soreal.avatar.ImageExtra
import com.jalsario.soreal.avatar.StyledImage
import com.jalsario.soreal.beans.AvatarLikePack
import com.jalsario.soreal.getSourceTrackingIntent
import com.jalsario.soreal.tools.IdBean
import com.jalsario.soreal.tools.showActionDialogById
import com.jalsario.soreal.tools.showLikeDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.seconds

class AvatarPackDetailFragment :
    BaseFragment(LayoutRes.v) {

    /**
     * Rows of the grid. buildListItems emits each group as one StyleItem followed by that group's
     * ThumbItems, and the adapter chooses the view type and span from the subclass.
     */
    sealed class Item {
        /**
         * position is the index inside its group; index counts across all groups in the same order
         * getAllStyledImages flattens them, so it can be passed straight to the viewer; isLast
         * marks cells in the group's final grid row.
         */
        class ThumbItem(
            val thumbUrl: String,
            val position: Int,
            val index: Int,
            val isLast: Boolean
        ) : Item()

        /**
         * likeCount holds the saved choice: 1 for like, 0 for dislike and -1 for none. It is a var
         * so saveLike can update it and a later rebind shows the new icons.
         */
        class StyleItem(
            var title: String,
            var likeCount: Int,
            val styleId: Long
        ) : Item()
    }

    /**
     * Assigned in onViewCreated only after the argument parsed; if parsing fails the method
     * returns first, so nothing after that point may touch it.
     */
    private lateinit var pack: AvatarLikePack

    /**
     * The pending survey coroutine. showSurveyDialog replaces it, it is cleared once the dialog is
     * shown, and updateLikeStatus cancels it.
     */
    private var surveyJob: Job? = null

    /**
     * Read by showSurveyDialog to compare the last visible position with the adapter's last
     * position.
     */
    private lateinit var currentAdapter: StyleAdapter

    /**
     * Comes from the "pickPhotoAction" argument and defaults to 0. It selects the survey key, the
     * save-all flow and whether orderId is passed to the viewer.
     */
    private var pickPhotoAction: Int = 0

    /**
     * One inner list of big-image URLs per group, keeping group order; null when the pack has no
     * imagesResult.
     */
    private fun getGroupedBigImageUrls(): List<List<String>>? =
        pack.imagesResult?.map { group ->
            group.images.map { it.bigImage }
        }

    /**
     * Flattens all groups in order into one list, empty when imagesResult is null. The 50 only
     * sets the initial capacity.
     */
    private fun getAllStyledImages(pack: AvatarLikePack): ArrayList<StyledImage> {
        val images = ArrayList<StyledImage>(50)
        pack.imagesResult?.run {
            for (group in this) {
                images.addAll(group.images)
            }
        }
        return images
    }

    /**
     * Lazy, so the key is fixed on first read. That first read must come after pickPhotoAction is
     * set in onViewCreated, or the key would stay at the default branch. Actions 1 and 3 have
     * their own keys, and every other value shares one.
     */
    private val uploadRecordKey: String by lazy {
        when (pickPhotoAction) {
            1 -> "aiFashionSurveyUploadRecord"
            3 -> "instanceBackgroundSurveyUploadRecord"
            else -> "avatarSurveyUploadRecord"
        }
    }

    /**
     * Order matters here: pack and pickPhotoAction are assigned before uploadRecordKey is first
     * read and before the adapter and survey logic use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = requireArguments()
        // On API 33 and newer the typed getParcelable is used; older releases use the deprecated
        // form plus a safe cast, so a value of the wrong type also becomes null.
        val pack = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable(
                "pack",
                AvatarLikePack::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelable<Parcelable>("pack") as? AvatarLikePack
        }
        // A missing or unreadable pack closes the host activity and skips all setup, leaving the
        // lateinit pack unassigned.
        if (pack == null) {
            finishActivity()
            return
        }

        // Bundle.getInt returns 0 when the key is absent, so 0 is the default either way.
        pickPhotoAction = this.arguments?.getInt("pickPhotoAction") ?: 0
        this.pack = pack
        ThemeHelper.styleTitle(view, isLightStatusBar()).apply {
            text = pack.orderSn
        }
        // Reads a per-order flag, keyed by orderId, under the action-specific key. The same key
        // goes to showActionDialogById, and when the flag is true no survey is scheduled at all.
        val uploaded = MmkvStore.getBoolean(
            uploadRecordKey,
            pack.orderId.toString(),
            false
        )
        val context = context
        // Two spans. StyleAdapter.onAttachedToRecyclerView makes headers take both spans and
        // thumbnails one.
        val manager = androidx.recyclerview.widget.GridLayoutManager(
            context,
            2
        )
        val items = buildListItems(pack)
        view.findViewById<RecyclerView>(ViewIds.r1).run {
            setHasFixedSize(true)
            // With the item animator removed, changes to rows are applied without animation.
            itemAnimator = null
            layoutManager = manager
            addItemDecoration(
                HeaderGridDecoration(18f, 10f, 10f)
            )
            val adapter = StyleAdapter(
                context = requireContext(),
                list = items,
                extra = pack.extra,
                fullWidth = false,
            ).also {
                currentAdapter = it
            }
            this.adapter = adapter
            // Two survey triggers are set up. One is the immediate delayed check below, for when
            // the list already fits on screen. The other is this listener, for when the user
            // scrolls to the end.
            if (!uploaded) {
                // onScrolled sets scrolled, and the idle callback checks it, so a settle that
                // followed no forward movement does not count.
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    private var scrolled = false
                    val lastIndex = items.size - 1
                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView,
                        newState: Int
                    ) {
                        // 检查滚动状态从滚动变为停止
                        if (scrolled && newState == RecyclerView.SCROLL_STATE_IDLE) {
                            scrolled = false
                            val lastVisibleItem = manager.findLastVisibleItemPosition()

                            if (lastVisibleItem == lastIndex) {
                                // Removed before showing, so this listener can fire the survey at
                                // most once.
                                recyclerView.removeOnScrollListener(this)
                                showSurveyDialog(false, manager)
                            }
                        }
                    }

                    // Only positive deltas count, so only scrolling toward the end of the list can
                    // arm the check.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (dx > 0 || dy > 0) {
                            scrolled = true
                        }
                    }
                })
                // afterDelay is true here, so the survey goes ahead only if, 500 ms later, the
                // last position is already visible without scrolling.
                showSurveyDialog(true, manager)
            }
        }
        // Both clicks go to this fragment's onClick. ViewIds.C2 is handled there, and ViewIds.y2
        // falls through to super.onClick.
        view.findViewById<TextView>(ViewIds.C2).setOnClickListener(this)
        view.findViewById<View>(ViewIds.y2).setOnClickListener(this)

        trackAigcStep(
            pickPhotoAction,
            "step", "view_pack_detail"
        )
    }

    /**
     * Runs in lifecycleScope, so the wait and the dialog are cancelled together with the view's
     * lifecycle. A new call overwrites surveyJob without cancelling the earlier job.
     */
    private fun showSurveyDialog(afterDelay: Boolean, manager: LinearLayoutManager) {
        surveyJob = lifecycleScope.launch {
            if (afterDelay) {
                // The visibility check runs after 500 ms. If the last position is not on screen,
                // the job ends and only the scroll listener can trigger the survey. With an empty
                // adapter both sides are -1, so it proceeds.
                delay(500)
                val lastVisibleItem = manager.findLastVisibleItemPosition()
                val lastItemCount = currentAdapter.itemCount - 1
                if (lastVisibleItem != lastItemCount) {
                    return@launch
                }
            }
            // The 3-second wait is the window in which a like or dislike tap can still cancel the
            // survey.
            delay(3.seconds)
            showActionDialogById(
                requireActivity(),
                pickPhotoAction, pack.orderId, uploadRecordKey
            )
            // Cleared so a later updateLikeStatus has nothing to cancel.
            surveyJob = null
        }
    }


    /**
     * Worked example: groups of 3 and 2 images give [Style, T0, T1, T2, Style, T3, T4]. The
     * numbers are the global index values, and T2, T3 and T4 are marked isLast.
     */
    private fun buildListItems(pack: AvatarLikePack): List<Item> {
        val size = pack.imagesCount
        val items = ArrayList<Item>(size)
        // Runs over every group's images, so each ThumbItem.index equals its position in
        // getAllStyledImages' output.
        var globalIndex = 0
        pack.imagesResult?.forEach { group ->
            items.add(
                Item.StyleItem(
                    title = group.style?.title ?: "",
                    likeCount = group.like?.toInt() ?: -1,
                    styleId = group.style?.id ?: 0L
                )
            )
            // For a two-column grid: 6 images give len 4, so indices 4 and 5 are last; 5 images
            // give len 4, so only index 4 is last; 1 image gives len 0.
            val size = group.images.size
            // thumbnails from this position on belong to the group's last row
            val len = if (size % 2 == 0) {
                size - 2
            } else {
                size - 1
            }
            group.images.forEachIndexed { index, bean ->
                items.add(
                    Item.ThumbItem(
                        thumbUrl = bean.thumb,
                        position = index,
                        index = globalIndex,
                        isLast = index >= len
                    )
                )
                globalIndex++
            }
        }
        return items
    }

    /**
     * Handles only ViewIds.C2 here; every other id goes to BaseFragment.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.C2 -> {
                val button = v
                // All saving runs in the callback passed to requestStoragePermission; this code
                // does not handle the case where permission is refused.
                requestStoragePermission(requireContext(), childFragmentManager) {
                    // Disabled at the start and enabled again at the end of this same callback, so
                    // it stays disabled only while the block runs.
                    button.isEnabled = false
                    if (pickPhotoAction == 0) {
                        AnalyticsTracker.getInstance().logEvent("soreal_avatar_pack", "click", "save_all")
                        val context = requireContext()
                        // hdImage is true only when the dependency exists and reports a VIP user,
                        // so a null getModuleDependency() counts as non-VIP.
                        val hdImage = getModuleDependency()?.isVipUser() == true
                        // The direct save needs isDebugBuild() to be exactly false. With a null
                        // dependency the comparison is false, so the flow falls into the dialogs
                        // below. For example, a non-VIP with no dependency gets the upgrade
                        // dialog.
                        if (getModuleDependency()?.isDebugBuild() == false) {
                            saveAllImages(hdImage, button.context)
                        } else if (hdImage) {
                            // Captured by the listener and assigned after show(). Clicks can only
                            // happen once the dialog is visible, so dismiss finds it set.
                            var dialog: Dialog? = null
                            val listener = View.OnClickListener { clicked ->
                                when (clicked?.id) {
                                    ViewIds.c3 -> saveAllImages(true, button.context)
                                    ViewIds.d3 -> saveAllImages(false, button.context)
                                }
                                // Runs after either choice, so the dialog closes whichever button
                                // was pressed.
                                dialog?.dismiss()
                            }
                            val paddingHorizontal = DensityUtils.dip2px(context, 22.5f)
                            val textColor = ContextCompat.getColor(context, ColorIds.j)
                            val layout = LinearLayout(context)
                            val paddingVertical = DensityUtils.dip2px(context, 28f)
                            layout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                            layout.orientation = LinearLayout.VERTICAL
                            val titleView = AppCompatTextView(context)
                            titleView.setTextColor(textColor)
                            titleView.textSize = 16f
                            titleView.setText(StringRes.m1)
                            titleView.gravity = Gravity.CENTER
                            val titleParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            layout.minimumHeight = DensityUtils.dip2px(context, 58f)
                            layout.addView(titleView, titleParams)
                            val buttonParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                DensityUtils.dip2px(context, 90f)
                            )
                            buttonParams.setMargins(
                                0, DensityUtils.dip2px(context, 26f), 0,
                                DensityUtils.dip2px(context, 15f)
                            )
                            val drawable = createGradientDrawable(RedGradientStyle::configure)
                            val hdButton = AppCompatTextView(context)
                            hdButton.id = ViewIds.c3
                            hdButton.gravity = Gravity.CENTER
                            hdButton.setOnClickListener(listener)
                            hdButton.setTextColor(Color.WHITE)
                            hdButton.setTextSizeAndMaxLines(17f)
                            hdButton.setText(StringRes.n1)
                            hdButton.background = drawable
                            layout.addView(hdButton, buttonParams)
                            val normalButton = AppCompatTextView(context)
                            normalButton.id = ViewIds.d3
                            normalButton.setTextSizeAndMaxLines(17f)
                            normalButton.gravity = Gravity.CENTER
                            normalButton.setTextColor(context.getColor(ColorIds.e))
                            normalButton.setText(StringRes.q1)
                            normalButton.background = createThemedButtonDrawable(context)
                            normalButton.setOnClickListener(listener)
                            layout.addView(
                                normalButton,
                                LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    DensityUtils.dip2px(context, 44f)
                                )
                            )
                            val alertDialog = AlertDialog.Builder(context).setView(layout).create()
                            // window is nullable here; this call is made before show(), and the
                            // sizing below is done after it.
                            alertDialog.window.enableWindowBlur()
                            alertDialog.show()
                            // Size and background are applied after show() so the dialog's own
                            // layout on showing does not replace them: 310dp wide, height wrapping
                            // content.
                            alertDialog.window?.let { window ->
                                window.setLayout(
                                    DensityUtils.dip2px(context, 310f),
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                window.setBackgroundDrawable(createThemedRoundedDrawable(context, 35f))
                            }
                            dialog = alertDialog
                        } else {
                            // Non-VIP variant: same structure as the dialog above, but the
                            // ViewIds.c3 view is a two-line upgrade button instead of an HD save.
                            var dialog: Dialog? = null
                            val listener = View.OnClickListener { clicked ->
                                when (clicked?.id) {
                                    ViewIds.c3 -> {
                                        // When getSourceTrackingIntent returns null nothing
                                        // starts, but the dialog is still dismissed below.
                                        val intent = getSourceTrackingIntent(context, "")
                                        if (intent != null) {
                                            context.startActivity(intent)
                                        }
                                    }

                                    ViewIds.d3 -> saveAllImages(false, button.context)
                                }
                                dialog?.dismiss()
                            }
                            val paddingHorizontal = DensityUtils.dip2px(context, 22.5f)
                            val textColor = ContextCompat.getColor(context, ColorIds.j)
                            val layout = LinearLayout(context)
                            val paddingVertical = DensityUtils.dip2px(context, 28f)
                            layout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                            layout.orientation = LinearLayout.VERTICAL
                            val titleView = AppCompatTextView(context)
                            titleView.setTextColor(textColor)
                            titleView.textSize = 16f
                            titleView.setText(StringRes.r1)
                            titleView.gravity = Gravity.CENTER
                            val titleParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            layout.minimumHeight = DensityUtils.dip2px(context, 58f)
                            layout.addView(titleView, titleParams)
                            val buttonParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                DensityUtils.dip2px(context, 90f)
                            )
                            buttonParams.setMargins(
                                0, DensityUtils.dip2px(context, 26f), 0,
                                DensityUtils.dip2px(context, 15f)
                            )
                            val drawable = createGradientDrawable(RedGradientStyle::configure)
                            val upgradeButton = LinearLayout(context)
                            upgradeButton.id = ViewIds.c3
                            upgradeButton.setOnClickListener(listener)
                            upgradeButton.orientation = LinearLayout.VERTICAL
                            upgradeButton.gravity = Gravity.CENTER
                            upgradeButton.background = drawable
                            val upgradeTitle = AppCompatTextView(context)
                            upgradeTitle.gravity = Gravity.CENTER
                            upgradeTitle.setTextColor(Color.WHITE)
                            upgradeTitle.setTextSizeAndMaxLines(17f)
                            upgradeTitle.setText(StringRes.o1)
                            upgradeButton.addView(
                                upgradeTitle,
                                LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                            val upgradeSubtitle = AppCompatTextView(context)
                            upgradeSubtitle.gravity = Gravity.CENTER
                            upgradeSubtitle.setTextColor(Color.WHITE)
                            upgradeSubtitle.setTextSizeAndMaxLines(15f, 2)
                            upgradeSubtitle.setText(StringRes.p1)
                            upgradeButton.addView(
                                upgradeSubtitle,
                                LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                            layout.addView(upgradeButton, buttonParams)
                            val normalButton = AppCompatTextView(context)
                            normalButton.id = ViewIds.d3
                            normalButton.setTextSizeAndMaxLines(17f)
                            normalButton.gravity = Gravity.CENTER
                            normalButton.setTextColor(context.getColor(ColorIds.e))
                            normalButton.setText(StringRes.q1)
                            normalButton.background = createThemedButtonDrawable(context)
                            normalButton.setOnClickListener(listener)
                            layout.addView(
                                normalButton,
                                LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    DensityUtils.dip2px(context, 44f)
                                )
                            )
                            val alertDialog = AlertDialog.Builder(context).setView(layout).create()
                            alertDialog.window.enableWindowBlur()
                            alertDialog.show()
                            alertDialog.window?.let { window ->
                                window.setLayout(
                                    DensityUtils.dip2px(context, 310f),
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                window.setBackgroundDrawable(createThemedRoundedDrawable(context, 35f))
                            }
                            dialog = alertDialog
                        }
                    } else {
                        // Any action other than 0 skips the dialogs and always saves the big
                        // images group by group.
                        downloadGroupedImages(
                            lifecycleScope,
                            button.context,
                            this@AvatarPackDetailFragment::getGroupedBigImageUrls
                        )
                    }
                    button.isEnabled = true
                }
            }

            else -> {
                super.onClick(v)
            }
        }
    }

    /**
     * Selects which URL source downloadGroupedImages uses: big-image URLs, or HD URLs resolved
     * through the cache and the server.
     */
    private fun saveAllImages(hdImage: Boolean, context: Context) {
        downloadGroupedImages(lifecycleScope, context) {
            if (!hdImage) {
                getGroupedBigImageUrls()
            } else {
                fetchUhdImageUrls(pack)
            }
        }
    }

    /**
     * Fills missing hd values in the pack's images from the local cache and returns the tokens
     * still missing. It does a database read, which is why it runs inside
     * withContext(Dispatchers.IO) in fetchUhdImageUrls. Example: three images, one with hd, one
     * cached and one not, give a single token.
     */
    private fun collectTokensMissingHd(
        orderId: Long,
        pack: AvatarLikePack
    ): ArrayList<String> {
        val cachedPhotos = HdRepository.instance.hdDao().getByOrderId(orderId)
        // Sorted by token so binarySearch can use the same comparison that is applied to each
        // image token.
        val list = cachedPhotos.sortedBy { it.token }
        val tokens = ArrayList<String>(100)
        pack.imagesResult?.forEach { group ->
            group.images.forEach { image ->
                if (image.hd.isNullOrEmpty()) {
                    // A negative result means the token is not cached, so it must be requested.
                    val index = list.binarySearch { it.token.compareTo(image.token!!) }
                    if (index < 0) {
                        tokens.add(image.token!!)
                    } else {
                        // Writes into the pack's own image object, so later reads of image.hd in
                        // fetchUhdImageUrls see the cached value.
                        image.hd = list.getOrNull(index)?.hd
                    }
                }
            }
        }
        return tokens
    }


    /**
     * Returns one inner list per group, in the same shape as getGroupedBigImageUrls, or null when
     * the request gives no response.
     */
    private suspend fun fetchUhdImageUrls(pack: AvatarLikePack): List<List<String>>? =
        withContext(Dispatchers.IO) {
            val tokens = collectTokensMissingHd(pack.orderId, pack)
            // No tokens missing means every image with an empty hd was filled from the cache, and
            // the non-null assertion below depends on that.
            if (tokens.isEmpty()) {
                return@withContext pack.imagesResult?.map { group ->
                    group.images.map { it.hd!! }
                }
            }
            // The response is sorted so the per-image lookup below can binary search by token.
            val response = requestSpecialHdImages(
                pack.orderId,
                tokens
            )?.sortedBy { it.token } ?: return@withContext null
            // Non-empty existing or cached hd values take precedence. A token absent from the
            // response gives a negative search result, getOrNull returns null, and that image's
            // URL becomes an empty string.
            pack.imagesResult?.map { group ->
                group.images.map { image ->
                    image.hd?.takeIf { it.isNotEmpty() } ?: response.getOrNull(
                        response.binarySearch { it.token.compareTo(image.token!!) }
                    )?.hd ?: ""
                }
            }
        }

    /**
     * Holds both row types. Cell size and the Glide options are computed once in init from the
     * screen width and the pack's ImageExtra. As an inner class it reaches the fragment's pack,
     * pickPhotoAction, surveyJob and lifecycleScope.
     */
    inner class StyleAdapter(
        context: Context,
        list: List<Item>,
        private val extra: ImageExtra?,
        private val fullWidth: Boolean
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Read by position for view types, binding and item count; the adapter never adds or
         * removes rows.
         */
        val styles: List<Item> = list


        private val thumbType = 0


        private val styleType = 1


        /**
         * Thumbnail cell. Its view is the ConstraintLayout built in onCreateViewHolder, which
         * holds the image with id ViewIds.J0.
         */
        inner class ImageHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
            private val imageView: ImageView = view.findViewById(ViewIds.J0)

            private var item: Item.ThumbItem? = null

            init {
                view.setOnClickListener(this)
            }

            /**
             * Stores the item for onClick. Glide loads the thumbnail using the adapter's
             * requestOptions, so it is decoded at cell size.
             */
            fun bind(style: Item.ThumbItem) {
                item = style
                Glide.with(imageView)
                    .load(style.thumbUrl)
                    .apply(requestOptions)
                    .into(imageView)
            }

            /**
             * Opens AvatarVisualFragment on the whole flattened list, starting at this cell's
             * global index. That index is 0 if clicked before bind.
             */
            override fun onClick(v: View?) {
                val fragment = this@AvatarPackDetailFragment
                val allStyledImages = getAllStyledImages(fragment.pack)
                val bundle = Bundle()
                // Only action 0 passes orderId.
                if (fragment.pickPhotoAction == 0) {
                    bundle.putLong("orderId", fragment.pack.orderId)
                }
                bundle.putParcelableArrayList(
                    "images", allStyledImages
                )
                bundle.putInt("index", item?.index ?: 0)
                bundle.putInt("pickPhotoAction", fragment.pickPhotoAction)
                // For action 3 on a background-capable pack, the pack itself is handed over
                // through ServiceLocator rather than the bundle, and a flag is set.
                if (3 == fragment.pickPhotoAction && fragment.pack.isSyviTecBackground) {
                    ServiceLocator.put("skuIdInstanceAiBackground", fragment.pack)
                    bundle.putBoolean("isThisOrderSupportSyviTecBackground", true)
                }
                fragment.goToFragment(AvatarVisualFragment::class.java, bundle)

                trackAigcStep(
                    pickPhotoAction,
                    "step", "view_result_images"
                )
            }
        }


        /**
         * Style header row with a title and like and dislike icons; taps send the choice to the
         * server via saveLike.
         */
        inner class LabHolder(view: View)
            : RecyclerView.ViewHolder(view), View.OnClickListener {
            private val titleView: TextView =
                view.findViewById(ViewIds.t1)
            private val likeView: ImageView =
                view.findViewById(ViewIds.Y0)
            private val dislikeView: ImageView =
                view.findViewById(ViewIds.X0)

            private var item: Item.StyleItem? = null

            init {
                likeView.setOnClickListener(this)
                dislikeView.setOnClickListener(this)
            }

            /**
             * Three icon pairs: 0 for dislike, 1 for like, and any other value, including -1 for
             * no choice.
             */
            private fun setLikeIcon(status: Int) {
                when (status) {
                    0 -> {
                        likeView.setImageResource(DrawableRes.m)
                        dislikeView.setImageResource(DrawableRes.f)
                    }

                    1 -> {
                        likeView.setImageResource(DrawableRes.l)
                        dislikeView.setImageResource(DrawableRes.g)
                    }

                    else -> {
                        likeView.setImageResource(DrawableRes.m)
                        dislikeView.setImageResource(DrawableRes.g)
                    }
                }
            }

            /**
             * Sends 1 for the like icon and 0 for the dislike icon. Tapping the current choice
             * sends -1 to clear it: with likeCount 1, the like icon sends -1, while the dislike
             * icon sends 0.
             */
            private fun updateLikeStatus(like: Int) {
                // Any like or dislike tap stops a pending survey dialog for the rest of this
                // view's life, unless the scroll listener schedules another.
                surveyJob?.cancel()
                surveyJob = null

                var newLikeCount = like
                // tapping the current choice again clears it
                if (item?.likeCount == like) {
                    newLikeCount = -1
                }
                // Null only before bind, and then no request is made.
                val styleId = item?.styleId
                if (styleId != null) {
                    lifecycleScope.launch {
                        saveLike(newLikeCount, styleId, this@LabHolder)
                    }
                }
            }

            /**
             * Icons are set from the stored likeCount, so a rebind after saveLike shows the saved
             * state.
             */
            fun bind(title: Item.StyleItem) {
                titleView.text = title.title
                setLikeIcon(title.likeCount)
                item = title
            }

            override fun onClick(v: View?) {
                when (v?.id) {
                    ViewIds.Y0 -> {
                        updateLikeStatus(1)
                    }

                    ViewIds.X0 -> {
                        updateLikeStatus(0)
                    }
                }
            }

            /**
             * Sends orderId, styleId and isLike. The icons and likeCount change only after a
             * non-null result, so a failed request leaves the row as it was.
             */
            private suspend fun saveLike(
                like: Int, styleId: Long, holder: LabHolder
            ) {
                val surveyActivity = requireActivity()
                // The loading dialog is null when getModuleDependency() returns null, and the request
                // still runs.
                val loadingDialog = getModuleDependency()?.createDialog(surveyActivity)
                loadingDialog?.show()
                val request = HttpRequest(ApiHeaders.buildUrl("userStyleLike/set"))
                val params = request.queryParams
                params["orderId"] = pack.orderId
                params["styleId"] = styleId
                params["isLike"] = like
                request.responseType = object : TypeToken<IdBean>() {}.type
                // The finally dismisses the loading dialog even if request throws, and the
                // exception then propagates out of the coroutine.
                val (code, requestResult) = try {
                    request.request<IdBean>()
                } finally {
                    loadingDialog?.dismiss()
                }
                // A code of -1 shows the StringRes.Y0 message; a null result shows it too.
                if (code == -1) {
                    EventLogger.getInstance().show(StringRes.Y0)
                }
                if (requestResult != null) {
                    holder.setLikeIcon(like)
                    // Updates the shared Item so a later bind shows the same icons.
                    holder.item?.likeCount = like
                    // The like dialog follows only a like or dislike, not a clear (-1).
                    if (like >= 0)
                        showLikeDialog(
                            requireActivity(), like, requestResult.id, isLightStatusBar()
                        )
                } else {
                    EventLogger.getInstance().show(StringRes.Y0)
                }
            }
        }


        /**
         * Set in init after the nested holder classes are declared. Holders are created only after
         * construction, so bind never sees them unset.
         */
        private val requestOptions: RequestOptions
        private val width: Int
        private val height: Int

        /**
         * Example: a 1080 px screen at density 3 gives 1080 - 138 = 942 px, halved to 471 when not
         * fullWidth. With an extra of 512 by 768, height is 768 * 471 / 512 = 706 after integer
         * division.
         */
        init {
            var totalWidth = ScreenUtils.getScreenWidth() - DensityUtils.dip2px(context, 46f)

            // A right shift by one halves the width for the two-column layout.
            if (!fullWidth) {
                totalWidth = totalWidth shr 1
            }
            width = totalWidth
            // The product check skips scaling when either dimension is zero, which also avoids
            // dividing by zero; the cell is then square.
            height = if (
                extra != null &&
                extra.width * extra.height > 0
            ) {
                extra.height * totalWidth / extra.width
            } else {
                totalWidth
            }
            // Images are decoded at exactly the cell size in RGB_565, which uses two bytes per
            // pixel instead of four. Source data is cached on disk, and the placeholder follows
            // the status bar theme.
            requestOptions = RequestOptions().placeholder(
                createCustomGradientDrawable(
                    20f, isLightStatusBar()
                )
            ).diskCacheStrategy(DiskCacheStrategy.DATA).roundCorners(
                20f
            ).override(width, height).format(
                DecodeFormat.PREFER_RGB_565
            )
        }

        /**
         * The span lookup is installed only when the manager is a GridLayoutManager; here it is
         * the two-span one from onViewCreated.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)

            val layoutManager = recyclerView.layoutManager
            if (layoutManager is GridLayoutManager) {
                // Headers return 2, the full span count, so each group starts on a new row.
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // style headers span both columns
                        return if (getItemViewType(position) == styleType) 2 else 1
                    }
                }
            }
        }

        override fun getItemCount(): Int = styles.size

        /**
         * Types come from the Item subclass: StyleItem gives styleType (1), and anything else
         * gives thumbType (0).
         */
        override fun getItemViewType(position: Int): Int = if (styles[position] is Item.StyleItem) {
            styleType
        } else {
            thumbType
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Thumbnail cells are built in code at the computed size; headers are inflated from
            // LayoutRes.R.
            return if (viewType == thumbType) {
                val thumbHolder = ConstraintLayout(parent.context).apply {
                    // In fullWidth mode the cell fills the row's width but keeps the computed
                    // height.
                    layoutParams = if (fullWidth) {
                        ViewGroup.MarginLayoutParams(
                            ViewGroup.MarginLayoutParams.MATCH_PARENT,
                            this@StyleAdapter.height
                        )
                    } else {
                        ViewGroup.LayoutParams(
                            this@StyleAdapter.width,
                            this@StyleAdapter.height
                        )
                    }
                }
                val imageView = AppCompatImageView(parent.context).apply {
                    // The image is pinned to the parent's left, top and right at width by height,
                    // centred horizontally when the cell is wider.
                    layoutParams = ConstraintLayout.LayoutParams(
                        this@StyleAdapter.width, this@StyleAdapter.height
                    ).apply {
                        // constraints to the parent (id 0)
                        leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    }

                    scaleType = ImageView.ScaleType.CENTER_CROP

                    // ImageHolder finds the image by this id.
                    id = ViewIds.J0
                }
                thumbHolder.addView(imageView)
                ImageHolder(thumbHolder)
            } else {
                LabHolder(
                    LayoutInflater.from(parent.context).inflate(
                        LayoutRes.R, parent, false
                    )
                )
            }
        }

        /**
         * Ids equal positions. The fragment never calls setHasStableIds, so this has no effect
         * there.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A holder is bound only when its type matches the item's type; a mismatched pair is left
         * unbound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val style = styles[position]
            if (holder is ImageHolder && style is Item.ThumbItem) {
                holder.bind(style)
            } else if (holder is LabHolder && style is Item.StyleItem) {
                holder.bind(style)
            }
        }
    }
}
