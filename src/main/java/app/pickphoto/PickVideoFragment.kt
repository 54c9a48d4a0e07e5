/*
 * Shows the device's videos in a three-column grid and turns a tapped video into an upscale order.
 * After the view is created it asks for media read permission. Once any permission is granted, a
 * VideoLoader is built, and each list it delivers either creates the ImageAdapter or refreshes it.
 * The album button opens a BucketPopupWindow, built once from the loader's buckets, and the chosen
 * bucket filters the loader and retitles the screen. A cell tap reaches a coroutine that reads
 * metadata in getParameter and passes the result to commitUpscaleVideoOrder, while isProcessing
 * blocks other taps.
 */
package app.pickphoto

import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.ui3.createGradientDrawable
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.AssetPaths
import app.ui.BaseFragment
import app.ui.SpacingDecoration2
import app.ui.commitUpscaleVideoOrder
import com.SelneTix.tools.DensityUtils
import com.bumptech.glide.Glide
import com.jalsario.soreal.avatar.UpscaleVideoParameterForServer
import com.jalsario.soreal.getModuleDependency
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToInt

class PickVideoFragment : BaseFragment(LayoutRes.fragmentPickVideo) {
    /**
     * Set on a cell tap and cleared when the order coroutine ends or when canOpenFile answers
     * true; while it is set, further taps return at once, so only one order runs at a time.
     */
    private var isProcessing = false
    /**
     * Falls back to 4 below; it is only passed to AnalyticsTracker.logEvent as the event's first
     * value.
     */
    private var pickPhotoAction = 0
    private lateinit var stateView: ImageView
    private lateinit var titleText: TextView
    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null until the loader's first list arrives; that list creates it and attaches it to
     * recyclerView.
     */
    private var adapter: ImageAdapter? = null
    /**
     * Built lazily on the first album tap that finds buckets, then reused for every later tap.
     */
    private var popupWindow: BucketPopupWindow? = null
    /**
     * Assigned only after a permission is granted, so album taps before then find no buckets and
     * do nothing.
     */
    private var imageSource: VideoLoader? = null
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        SelectionStyler.applySelectionStyle(view, isLightStatusBar())
        // getInt's default covers a missing key and the elvis covers null arguments; both give 4.
        pickPhotoAction = arguments?.getInt("pickPhotoAction", 4) ?: 4
        stateView = view.findViewById(ViewIds.stateImage)
        titleText = view.findViewById<TextView>(ViewIds.titleText).apply {
            setText(StringRes.defaultAlbumTitle)
        }
        // Both buttons use this fragment's onClick, which tells them apart by view id.
        view.findViewById<View>(ViewIds.backButton).setOnClickListener(this)
        view.findViewById<View>(ViewIds.albumSwitch).setOnClickListener(this)
        recyclerView = view.findViewById(ViewIds.videoList)
        recyclerView.addItemDecoration(SpacingDecoration2(requireContext()))
        // Three columns, matching the division by 3 in ImageAdapter.itemWidth.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        // ✅ Determine permissions
        val permissions = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
                arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
            else ->
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // ✅ Register permission launcher
        val permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            onPermissionResult(results)
        }

        // ✅ Launch permission request
        permissionLauncher.launch(permissions)
    }
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == ViewIds.backButton) {
            finishActivity()
            return
        }
        if (id == ViewIds.albumSwitch) {
            // Read first so that a tap while the popup is visible closes it instead of showing it
            // again.
            val isShown = popupWindow?.isShowing == true
            setStateSelected(true)
            if (isShown) {
                popupWindow?.dismiss()
                return
            }
            if (popupWindow == null) {
                // Returns without a popup while the loader has no buckets yet (null) or an empty
                // list; the popup is then built on a later tap.
                val buckets = imageSource?.buckets ?: return
                if (buckets.isEmpty()) {
                    return
                }
                val cardAdapter = CardAdapter(buckets, false)
                val listener = object : BucketSelectListener {
                    override fun onBucketSelected(bucket: ImageBucket?) {
                        // The state icon is cleared even for a null bucket, before the null check
                        // returns.
                        setStateSelected(false)
                        if (bucket == null) return
                        // Passes the bucket id to the loader and shows the bucket's name as the
                        // title; the adapter itself is not touched here.
                        imageSource?.setFilter(bucket.id)
                        titleText.text = bucket.name
                        popupWindow?.dismiss()
                    }
                }
                popupWindow = BucketPopupWindow(
                    requireContext(),
                    cardAdapter,
                    listener
                )
            }
            popupWindow?.showAsDropDown(view, 0, 0, Gravity.BOTTOM)
        }
    }

    private fun setStateSelected(selected: Boolean) {
        stateView.isSelected = selected
    }

    private fun initImageSource() {
        // The callback can run more than once: the first list builds the adapter and its tap
        // listener, and later lists go to updateImages, which may ignore them (see isDifferent).
        imageSource = VideoLoader(this) { list ->
            val adapterLocal = adapter
            if (adapterLocal == null) {
                adapter = ImageAdapter(requireContext(), list, object : ItemClickListener {
                    override fun onItemClick(view: View, imageItem: ImageItem, position: Int) {
                        if (isProcessing) return
                        isProcessing = true
                        AnalyticsTracker.logEvent(pickPhotoAction, "step", "selected_video")
                        // Items without their own uri get a content uri built from the video
                        // collection and the item id, so the later steps always receive a non-null
                        // uri.
                        val uri = imageItem.uri ?: Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageItem.id)
                        val bridge = getModuleDependency()
                        // A null dependency counts as "cannot open", so the order path runs; only
                        // a true answer skips it and frees the tap guard at once.
                        val canOpen = bridge?.canOpenFile(requireContext(), uri, imageItem.path) == true
                        if (!canOpen) {
                            // Runs in lifecycleScope, so the metadata read and the order are
                            // cancelled with the fragment's lifecycle.
                            lifecycleScope.launch {
                                val appBridge = getModuleDependency()
                                val dialog = appBridge?.createDialog(requireContext())
                                dialog?.show()
                                try {
                                    val parameter = getParameter(imageItem, uri)
                                    commitUpscaleVideoOrder(
                                        requireActivity() as AppCompatActivity,
                                        parameter,
                                        uri,
                                        false
                                    )
                                } finally {
                                    // Dismissed in finally, so the dialog closes even when
                                    // getParameter or commitUpscaleVideoOrder throws.
                                    dialog?.dismiss()
                                }
                                isProcessing = false
                            }
                        } else {
                            isProcessing = false
                        }
                    }
                })
                recyclerView.adapter = adapter
            } else {
                adapterLocal.updateImages(list)
            }
        }
    }

    private fun onPermissionResult(result: Map<String, Boolean>) {
        // If any permission granted → init image source
        if (result.values.any { it }) {
            initImageSource()
            return
        }

        // Handle denied permission
        val denied = result.keys.firstOrNull { key -> result[key] != true }
        // Only the first denied permission is checked. If it may still be asked for, the
        // screen closes; otherwise the settings dialog is offered.
        if (denied != null && shouldShowRequestPermissionRationale(denied)) {
            finishActivity()
            return
        }

        // Otherwise show the settings dialog
        AssetPaths.showSettingsDialog(requireActivity(), true)
    }
    private suspend fun getParameter(
        item: ImageItem,
        uri: Uri
    ): UpscaleVideoParameterForServer {
        // Runs the retriever off the main thread; the block yields fps, which stays null when the
        // frame count is unavailable, the API level is below 28, or any step throws.
        val frameRate = withContext(Dispatchers.Default) {
            var fps: Int? = null
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(requireContext(), uri)

                // Width and height are read from the file only when they are 0, and are written
                // back into item.info, so the item itself changes and later calls skip this read.
                if (item.info.width == 0) {
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        ?.let { item.info.width = it.toInt() }
                }

                if (item.info.height == 0) {
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        ?.let { item.info.height = it.toInt() }
                }

                // This duration, in milliseconds, only feeds the frame rate; the duration sent on
                // comes from item.info below.
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()

                // The frame count key exists from API 28; older devices get no fps and the default
                // of 30 below.
                if (Build.VERSION.SDK_INT >= 28) {
                    val frames =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)?.toLong()
                    // Example: 301 frames over 10000 ms gives 30.1, which ceil raises to 31; 300
                    // frames gives exactly 30.
                    if (duration != null && frames != null) {
                        // frames per second from total frame count and duration in milliseconds
                        fps = ceil(frames * 1000.0f / duration).roundToInt()
                    }
                }
            } catch (e: Exception) {
                // Non-numeric metadata makes toInt or toLong throw; it is caught here, leaving fps
                // null, though a width or height already set stays set.
                e.printStackTrace()
            } finally {
                // Released whether or not reading failed.
                retriever.release()
            }
            fps
        }

        // Bytes to megabytes with two decimals in the default locale, e.g. 5242880 bytes gives
        // "5.00", and a locale with a decimal comma gives "5,00".
        val size = String.format(
            Locale.getDefault(),
            "%.2f",
            item.info.size * 1.0f / (1024 * 1024)
        )

        val name = item.name
        val duration = item.info.duration
        val width = item.info.width
        val height = item.info.height
        // Takes everything after the last dot, so "a.b.mp4" gives "mp4". A name with no dot is
        // used whole, because lastIndexOf returns -1.
        val format = name.substring(name.lastIndexOf(".") + 1)

        // Arguments are positional: duration, frame rate (30 when unknown), height, width, size,
        // format; height and width are both Int, so swapping them would still compile.
        return UpscaleVideoParameterForServer(
            duration,
            frameRate ?: 30,
            height,
            width,
            size,
            format
        )
    }
    /**
     * Shows each ImageItem as a square cell with its thumbnail and duration text, and reports taps
     * through listener with the item and its position.
     */
    class ImageAdapter(
        private val context: Context,
        private var images: ArrayList<ImageItem>,
        private val listener: ItemClickListener
    ) : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {
        /**
         * Cell side in pixels: screen width minus two 2 dp gaps, split over three columns; e.g. a
         * 1080 px screen where 2 dp is 6 px gives (1080 - 12) / 3 = 356.
         */
        private val itemWidth: Int =
            (context.resources.displayMetrics.widthPixels - DensityUtils.dpToPx(context, 2.0f) * 2) / 3

        /**
         * One drawable per adapter, set as the shadow background of every cell, fading from
         * transparent at the top to translucent black at the bottom.
         */
        private val gradient: GradientDrawable = createGradientDrawable {
            colors = intArrayOf(0, 0x66000000)
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
        }

        @SuppressLint("NotifyDataSetChanged")
        fun updateImages(data: ArrayList<ImageItem>) {
            if (isDifferent(data)) {
                // The list reference is kept, not copied, and the whole grid is redrawn.
                images = data
                notifyDataSetChanged()
            }
        }

        private fun isDifferent(list: ArrayList<ImageItem>): Boolean {
            // Only size and the first item are compared: lists differ if sizes differ, the current
            // list is empty, or the first items differ in bucketId or id, so a same-size list with
            // the same first item is ignored even if later items changed. list[0] is reached only
            // when sizes match and images is non-empty, so it stays in range.
            return images.size != list.size ||
                    images.isEmpty() ||
                    !TextUtils.equals(images[0].bucketId, list[0].bucketId) ||
                    !TextUtils.equals(images[0].id, list[0].id)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val imageItem = images[position]
            Glide.with(context)
                .load(imageItem.uri)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(DrawableRes.placeholder)
                .override(itemWidth)
                .into(holder.imageView)
            holder.titleView.text = imageItem.info.durationText
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes.itemPickVideo, parent, false)
            return ImageViewHolder(view, gradient)
        }

        override fun getItemCount(): Int = images.size

        /**
         * Inner, so the holder can read itemWidth, images and listener from the adapter.
         */
        inner class ImageViewHolder(v: View, gradient: GradientDrawable) :
            RecyclerView.ViewHolder(v), View.OnClickListener {

            val imageView: ImageView = itemView.findViewById(ViewIds.itemImage)
            val titleView: TextView = itemView.findViewById(ViewIds.itemTitle)

            init {
                itemView.findViewById<View>(ViewIds.itemShadow).background = gradient
                itemView.setOnClickListener(this)
                // Makes each cell itemWidth by itemWidth.
                itemView.layoutParams = AbsListView.LayoutParams(itemWidth, itemWidth)
            }

            override fun onClick(view: View?) {
                if (view == null) return
                val position = absoluteAdapterPosition
                // NO_POSITION occurs while the holder is being removed or is not yet bound; such
                // taps are dropped instead of indexing images.
                if (position == RecyclerView.NO_POSITION) return
                // images is read at tap time, so after updateImages the item comes from the new
                // list.
                listener.onItemClick(view, images[position], position)
            }
        }
    }
}
