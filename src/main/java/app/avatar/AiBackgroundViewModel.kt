/*
 * Drives a ViewPager2 of styled avatar photos. The user can keep a generated background, swipe to
 * discard it, or tap the photo to open an editor. attachFragment must run first, because it stores
 * the pager, root view and result launcher that every other method reads. A tap is mapped into
 * image coordinates and tested against a mask. Edit requests download three images in parallel and
 * pass their paths to a share intent. The launcher's result sets aiInfo, which back presses and
 * horizontal swipes then treat as unsaved work. On first use a face-detection hint overlay is
 * shown for five seconds.
 */
package app.avatar

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewConfigurationCompat
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.arcsoft.perfect365.common.ServiceLocator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalsario.soreal.beans.AvatarLikePack
import com.jalsario.soreal.getModuleDependency
import app.log.EventLogger
import app.res.DrawableRes
import app.res.ShapeRes
import app.res.StringRes
import app.res.ViewIds
import app.model.StyleInfo
import androidx.lifecycle.viewModelScope
import app.ui.downloadImageWithGlide
import app.ui.getWorkspaceDir
import app.ui.DialogUtils
import app.ui.styleMessageText
import app.ui3.ActivityTracker
import app.ui3.MmkvStore
import app.ui3.createGradientDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max

/**
 * Also serves as the click listener for the use and edit buttons, so both clicks reach onClick.
 */
class AiBackgroundViewModel : ViewModel(), View.OnClickListener  {
    private lateinit var viewPager: ViewPager2

    /**
     * A non-null value means a generated result is shown on the current page, and back presses and
     * swipes then ask before discarding it.
     */
    var aiInfo: StyleInfo? = null

    private var avatarPack: AvatarLikePack? = null

    /**
     * Stays null once the stored used-flag is true, so the face hint is offered only until an edit
     * has launched successfully.
     */
    var glideListener: RequestListener<Bitmap>? = null
        private set
    private var intentLauncher: ActivityResultLauncher<Intent>? = null
    private var rootView: View? = null

    /**
     * Returns this so the call can be chained. It must be called before any other method, since
     * viewPager is lateinit and rootView and intentLauncher stay null until set here.
     */
    fun attachFragment(baseFragment: AvatarVisualFragment, view: View, viewPager: ViewPager2): AiBackgroundViewModel {
        baseFragment.isLightStatusBar()
        rootView = view
        (view as ViewGroup).clipChildren = false
        // The launcher callback stores the returned style info and shows its resultUrl on the page
        // that is current when the result arrives.
        intentLauncher = getModuleDependency()?.registerResultLauncher(baseFragment) { info ->
            aiInfo = info
            loadImageIntoView(info?.resultUrl)
        }
        avatarPack = ServiceLocator.get<AvatarLikePack>("skuIdInstanceAiBackground")
        this.viewPager = viewPager
        // The hint listener is installed only while the flag is false, and goToEditSuspend sets it
        // to true after downloads succeed.
        if (!MmkvStore.getBoolean("configFile", "syviTecBackgroundUsed", false)) {
            glideListener = GlideBitmapListener(this, baseFragment, view, viewPager)
        }

        // One drawable instance is shared as the background of both buttons.
        val shape = createGradientDrawable {
            colors = intArrayOf(-1589134)
            cornerRadius = 12f
            cornerFlags = 15
        }

        view.findViewById<View>(ViewIds.BTN_USE).apply {
            background = shape
            setOnClickListener(this@AiBackgroundViewModel)
        }

        view.findViewById<View>(ViewIds.BTN_EDIT).apply {
            background = shape
            setOnClickListener(this@AiBackgroundViewModel)
        }
        // The paging touch slop is the threshold that separates a tap from a swipe in
        // TouchSwipeListener.
        val minDistance = ViewConfigurationCompat.getScaledPagingTouchSlop(
            ViewConfiguration.get(viewPager.context),
        )
        // Child 0 of a ViewPager2 is its internal RecyclerView, so touches are watched on the
        // pages themselves.
        viewPager.getChildAt(0).setOnTouchListener(
            TouchSwipeListener(minDistance, this, viewPager)
        )

        // Registering with the fragment as lifecycle owner removes the callback when the fragment
        // is destroyed.
        baseFragment.activity?.onBackPressedDispatcher?.addCallback(baseFragment, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handleBackPressed(baseFragment)
        })
        return this
    }

    /**
     * With no generated result the activity finishes at once. Otherwise it finishes only if the
     * user confirms the discard dialog, and cancel keeps the screen.
     */
    fun handleBackPressed(fragment: AvatarVisualFragment) {
        if (aiInfo == null) {
            fragment.finishActivity()
        } else {
            DialogUtils.buildDialog(viewPager.context) {
                setMessageResId(StringRes.DISCARD_CHANGES)
                setButtonResIds(StringRes.DIALOG_CONFIRM, StringRes.DIALOG_CANCEL)
                setCancelable(false)
                setButtonListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        fragment.finishActivity()
                    }
                }
            }.styleMessageText()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The use button passes true and the edit button passes false as showInfo to the share
            // intent.
            ViewIds.BTN_USE -> {
                goToEdit(true)
            }
            ViewIds.BTN_EDIT -> {
                goToEdit(false)
            }

        }
    }

    private fun goToEdit(showInfo: Boolean) {
        // Nothing happens if no AppCompatActivity is currently resumed.
        val activity = ActivityTracker.resumedActivityRef?.get() as? AppCompatActivity ?: return
        viewModelScope.launch {
            // The progress dialog stays up for the whole download and intent step and is dismissed
            // afterwards. goToEditSuspend catches its own exceptions, so the dismiss is reached
            // when it throws.
            val pd = getModuleDependency()?.createDialog(activity)?.apply { this.show() }
            goToEditSuspend(showInfo)
            pd?.dismiss()
        }
    }

    private suspend fun goToEditSuspend(showInfo: Boolean) {
        // Two catch layers are needed. The inner one catches the exception thrown by await, but a
        // failed async child also cancels the coroutineScope, which rethrows that failure when it
        // completes, and the outer catch takes it.
        try {
        coroutineScope<Unit> {
            try {
                // Any missing mask, activity or pager adapter ends the attempt without a message.
                val maskImage = getCurrentMask() ?: return@coroutineScope
                val activity = ActivityTracker.resumedActivityRef?.get() as? AppCompatActivity ?: return@coroutineScope
                val adapter = viewPager.adapter as? AvatarVisualFragment.PhotoPagerAdapter ?: return@coroutineScope
                val styledImage = adapter.data[viewPager.currentItem]
                val file = getWorkspaceDir()
                // A null backgroundImage throws at the !!, and this is caught like a download
                // failure. The three downloads run concurrently on IO, so the awaits return once
                // the slowest one finishes.
                val deferredBack = async(Dispatchers.IO) { downloadImageWithGlide(activity, styledImage.backgroundImage!!, file) }
                val deferredBody = async(Dispatchers.IO) { downloadImageWithGlide(activity, maskImage, file) }
                val deferredBig = async(Dispatchers.IO) { downloadImageWithGlide(activity, styledImage.bigImage, file) }
                val bodyImagePath = deferredBody.await()?.absolutePath
                val bigImagePath = deferredBig.await()?.absolutePath
                val backImagePath = deferredBack.await()?.absolutePath

                // A missing or empty path for any of the three images aborts with a toast-like
                // message before the used-flag is written.
                if (backImagePath.isNullOrEmpty() || bodyImagePath.isNullOrEmpty() || bigImagePath.isNullOrEmpty()) {
                    EventLogger.getInstance().show(StringRes.DOWNLOAD_FAILED)
                    return@coroutineScope
                }
                MmkvStore.putBoolean(
                    "configFile",
                    "syviTecBackgroundUsed",
                    true
                )
                val intent = getModuleDependency()?.createShareIntent(
                    activity,
                    aiInfo?.styleId,
                    bigImagePath,
                    backImagePath,
                    bodyImagePath,
                    showInfo,
                ) ?: return@coroutineScope
                // The intent is launched through the launcher, so its result returns to the
                // callback set in attachFragment.
                intentLauncher?.launch(intent)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds an overlay with a pulsing dot on the detected face and a bobbing hint label above it.
     * It returns quietly if the root is not a ConstraintLayout or the current page view is
     * missing.
     */
    private fun showHintOverlay(faceImageRect: Rect, view: View, viewPager: ViewPager2) {
        val rootLayout = view as? ConstraintLayout ?: return
        val rvChild = viewPager.getChildAt(0)
        val itemView = (rvChild as RecyclerView).layoutManager?.findViewByPosition(viewPager.currentItem) as? ImageView ?: return

        val overlay = FrameLayout(rootLayout.context).apply {
            id = ViewIds.OVERLAY_HINT
            clipChildren = false
        }
        val dot = AppCompatImageView(overlay.context).apply {
            setImageResource(DrawableRes.ANIM_DOT)
        }
        FrameLayout.LayoutParams(52, 52).apply {
            // The initial array contents are overwritten by mapPoints, which converts the face
            // centre from bitmap to view coordinates using the ImageView's matrix.
            val xy = floatArrayOf(faceImageRect.centerY().toFloat(), faceImageRect.centerY().toFloat())
            itemView.imageMatrix.mapPoints(xy, floatArrayOf(faceImageRect.centerX().toFloat(), faceImageRect.centerY().toFloat()))
            // Subtracting 25 roughly centres the 52-pixel dot on the point, and the top margin is
            // clamped at 0. For example, a mapped point (300, 10) gives margins left 275 and top
            // 0.
            setMargins((xy[0]).toInt() - 25, max(0, (xy[1].toInt()) - 25), 0, 0)
            overlay.addView(dot, this)
        }
        val text = AppCompatTextView(overlay.context).apply {
            setTextColor(Color.WHITE)
            setText(StringRes.AI_BACKGROUND_HINT)
            textSize = 14f
            setBackgroundResource(ShapeRes.AI_HINT_BACKGROUND)
            val params = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            val xy = floatArrayOf(faceImageRect.centerX().toFloat(), faceImageRect.top.toFloat())
            itemView.imageMatrix.mapPoints(xy, floatArrayOf(faceImageRect.centerX().toFloat(), faceImageRect.top.toFloat()))
            // the text size is only known after layout, so it is positioned later
            post { animateHintText(xy, this, params) }
            overlay.addView(this, params)
        }

        // The overlay spans from the pager's top to the content's bottom, so margins measured in
        // page coordinates line up with the photo.
        val constraintRef = ConstraintLayout.LayoutParams(MATCH_PARENT, 0).apply {
            topToTop = ViewIds.VIEW_PAGER
            bottomToBottom = ViewIds.CONTENT
            leftToLeft = ViewIds.ROOT
        }
        rootLayout.addView(overlay, constraintRef)

        // Passing true makes the children share the set's interpolator. The 1000 ms duration set
        // on the set applies to both the scale and the alpha child.
        val dotAnim = AnimationSet(true).apply {
            // The dot scales from 1x to 2x about its own centre while its alpha moves between 0.7
            // and 1, and both reverse forever.
            addAnimation(ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
            })
            duration = 1000
            addAnimation(AlphaAnimation(0.7f, 1.0f).apply {
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
            })
        }
        // Posting delays the start until the dot has been attached and laid out.
        dot.post { startDotAnimation(dot, dotAnim) }
    }

    /**
     * Centres the label horizontally on the face top and sits its bottom edge there. For example,
     * x 300, width 200, y 150 and height 40 give left 200 and top 110.
     */
    private fun animateHintText(xy: FloatArray, text: AppCompatTextView, params: FrameLayout.LayoutParams) {
        params.setMargins((xy[0].toInt()) - (text.measuredWidth shr 1), (xy[1].toInt()) - text.measuredHeight, 0, 0)
        text.requestLayout()
        // The label moves up by its own height and back again, without end.
        val textAnim = TranslateAnimation(0.0f, 0.0f, 0.0f, -text.measuredHeight.toFloat()).apply {
            duration = 1000
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
            interpolator = AccelerateDecelerateInterpolator()
        }
        text.startAnimation(textAnim)
    }

    private fun startDotAnimation(dot: AppCompatImageView, dotAnim: AnimationSet) {
        dot.startAnimation(dotAnim)
    }

    /**
     * On confirm, the pager jumps one page forward without animation. The page it left gets its
     * original bigImage back, and the generated result is dropped. On cancel, the pager snaps back
     * to the current page.
     */
    private fun confirmDelete(viewPager: ViewPager2) {
        DialogUtils.buildDialog(viewPager.context) {
            setMessageResId(StringRes.DISCARD_CHANGES)
            setButtonResIds(StringRes.DIALOG_CONFIRM, StringRes.DIALOG_CANCEL)
            setCancelable(false)
            setButtonListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val currentItem = viewPager.currentItem
                    aiInfo = null
                    viewPager.setCurrentItem(currentItem + 1, false)
                    val adapter = this@AiBackgroundViewModel.viewPager.adapter as? AvatarVisualFragment.PhotoPagerAdapter
                    if (adapter != null) {
                        val styledImage = adapter.data[currentItem]
                        loadImageIntoView(styledImage.bigImage, currentItem)
                    }
                    clearInfo()
                } else {
                    viewPager.setCurrentItem(viewPager.currentItem, false)
                }
            }
        }.styleMessageText()
    }

    /**
     * Does nothing for a null URL or when the page at that position is not currently laid out. The
     * position defaults to the current page.
     */
    private fun loadImageIntoView(imageUrl: String?, position: Int = viewPager.currentItem) {
        imageUrl ?: return
        val itemView = viewPager.getChildAt(0).let { child ->
            (child as RecyclerView).layoutManager?.findViewByPosition(position) as? ImageView
        } ?: return
        Glide.with(itemView)
            .load(imageUrl).dontAnimate().format(DecodeFormat.PREFER_ARGB_8888).into(itemView)
    }

    /**
     * Walks the result groups, adding up their image counts, and returns the mask of the group
     * that contains the current page. For example, with group sizes 3 and 4, page 5 falls in the
     * second group because the running totals are 3 and then 7. A page beyond every group gives
     * null.
     */
    private fun getCurrentMask(): String? {
        val currentItem = viewPager.currentItem
        var total = 0
        avatarPack?.imagesResult?.forEach {
            total += it.images.size
            if (currentItem < total) {
                return it.maskImage
            }
        }
        return null
    }

    @SuppressLint("ClickableViewAccessibility")
    private inner class TouchSwipeListener(
        private val minDistance: Int,
        private val vm: AiBackgroundViewModel,
        private val viewPager: ViewPager2,
    ) : View.OnTouchListener {
        private val down = PointF(0.0f, 0.0f)

        /**
         * ACTION_DOWN is consumed so its position can be stored. Other events, and UP swipes made
         * with no generated result, return false and go on to the RecyclerView's own handling.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            event ?: return false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> down.set(event.x, event.y)
                MotionEvent.ACTION_UP -> {
                    val deltaX = abs(event.x - down.x)
                    val deltaY = abs(event.y - down.y)
                    // Movement within the slop on both axes counts as a tap. For example, with a
                    // slop of 16, moving 10 and 5 calls checkPosition, while moving 40 and 10 with
                    // a result present calls confirmDelete.
                    if (minDistance >= deltaX && minDistance >= deltaY) {
                        vm.checkPosition(event)
                    } else if (vm.aiInfo != null) {
                        if (deltaX > deltaY) {
                            confirmDelete(viewPager)
                        } else {
                            // A mostly vertical swipe only snaps the pager back to its current
                            // page.
                            viewPager.setCurrentItem(viewPager.currentItem, false)
                        }
                    } else {
                        return false
                    }
                }
                else -> return false
            }
            return true
        }
    }

    private inner class GlideBitmapListener(
        val vm: AiBackgroundViewModel,
        val baseFragment: AvatarVisualFragment,
        val view: View,
        private val viewPager: ViewPager2
    ) : RequestListener<Bitmap> {
        /**
         * Set only after a face is found, so a load with no detected face lets a later load try
         * again.
         */
        private var showInfo = false

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide deliver the failure to the target as usual.
            return false
        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Each ready bitmap, until a face is found, shows a progress dialog and runs face
            // detection on it.
            if (!showInfo) {
                vm.viewModelScope.launch {
                    val delayMillis = TimeUnit.SECONDS.toMillis(5)
                    val pd = getModuleDependency()?.createDialog(baseFragment.requireContext())?.apply { this.show() }
                    val faceImageRect = getModuleDependency()?.detectFace(resource)
                    pd?.dismiss()
                    if (faceImageRect == null) {
                        return@launch
                    }
                    showInfo = true
                    vm.showHintOverlay(faceImageRect, view, viewPager)
                    // The overlay is removed by its id after five seconds, if the root view still
                    // contains it.
                    kotlinx.coroutines.delay(delayMillis)
                    (vm.rootView as? ViewGroup)?.let { group ->
                        group.findViewById<View>(ViewIds.OVERLAY_HINT)?.let {
                            group.removeView(it)
                        }
                    }
                }
            }
            // Returning false lets Glide still set the bitmap on the target.
            return false
        }
    }

    /**
     * Maps the tap into image space and loads the mask, using the generated one if present and
     * otherwise the group mask. The pixel under the tap then decides showInfo for goToEditSuspend.
     */
    private fun checkPosition(event: MotionEvent) {
        val recyclerView = viewPager.getChildAt(0) as RecyclerView
        val itemView = recyclerView.layoutManager?.findViewByPosition(viewPager.currentItem) as? ImageView ?: return
        // map the touch point into the image's own coordinates
        val viewToImage = Matrix().apply {
            // Inverting the image matrix turns view coordinates back into bitmap coordinates, the
            // reverse of the mapping used for the hint overlay.
            itemView.imageMatrix.invert(this)
        }
        val xy = floatArrayOf(0.0f, 0.0f)
        viewToImage.mapPoints(xy, floatArrayOf(event.x, event.y))
        viewModelScope.launch {
            val pd = getModuleDependency()?.createDialog(itemView.context)?.apply { show() }
            val mask = withContext(Dispatchers.IO) {
                try {
                    // The blocking get is why this runs on Dispatchers.IO. The mask is decoded at
                    // the page view's width and height, and any load error yields null, so nothing
                    // happens after the tap.
                    Glide.with(itemView.context)
                        .asBitmap()
                        .dontAnimate()
                        .load(aiInfo?.maskUrl ?: getCurrentMask())
                        .submit(itemView.width, itemView.height)
                        .get()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            if (mask != null) {
                val pixel = withContext(Dispatchers.Default) {
                    try {
                        // A point outside the bitmap makes getPixel throw, and this is caught to
                        // give null, so no editor opens.
                        mask.getPixel(xy[0].toInt(), xy[1].toInt())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }

                if (pixel != null) {
                    // a non-transparent mask pixel means the subject was tapped
                    goToEditSuspend(pixel.and(0xFF shl 24) != 0)
                }
            }
            pd?.dismiss()
        }
    }

    private fun clearInfo() {
        this.aiInfo = null
    }
}
