/*
 * Submits a new image-generation order built from the fragment arguments, or picks up an existing
 * order passed in as "pack". It then shows a countdown until the order's finish time, checks the
 * order once, and falls back to periodic polling. Once an order is done, it is published on the
 * FlowBus channel chosen by busKey(pickPhotoAction), and the fragment replaces itself with
 * AvatarListFragment. pickPhotoAction decides the submit endpoint, the title and the bus channel.
 * The notification-settings button appears only while notifications are off and is checked again
 * on every resume.
 */
package app.avatar

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.garretec.GarreTecFetcherProvider
import app.analytics.AnalyticsTracker
import app.log.EventLogger
import app.payment.keyForIndex
import app.payment.submitTaskEvent
import app.pickaction.busKey
import app.pickaction.titleResForAction
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.ApiHeaders
import app.ui.BaseFragment
import app.ui.HttpRequest
import app.ui.createGradientToggleDrawable
import app.ui.getAvatarLikeDetailById
import app.ui.AssetPaths
import android.graphics.Typeface
import app.ui.uploadFiles
import app.ui3.MmkvStore
import com.SelneTix.tools.BitmapUtils
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.FileToolkit
import com.arcsoft.perfect365.tools.FlowBus
import com.google.gson.reflect.TypeToken
import com.jalsario.soreal.avatar.ImageExtra
import com.jalsario.soreal.avatar.UserProfile
import com.jalsario.soreal.avatar.widgets.CountDownGradientProgressView
import com.jalsario.soreal.beans.AvatarLikePack
import com.jalsario.soreal.beans.AvatarPack
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.trackEvent
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AvatarCreateCommitFragment : BaseFragment(LayoutRes.avatarCreateCommit), View.OnClickListener {

    /**
     * Set from arguments in onViewCreated. Value 1 or 3 sends the order through
     * commitFashionAiLikeOrder; any other value, including the default 0, uses avatar/generate.
     */
    private var pickPhotoAction = 0
    private lateinit var indicatorView: CountDownGradientProgressView
    private lateinit var notificationPermissionBtn: TextView
    /**
     * Target spacing between the starts of consecutive status requests in pollOrderStatus; 5 s
     * becomes 5000 ms there.
     */
    private val pollIntervalSeconds = 5L

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val actionButton = view.findViewById<TextView>(ViewIds.actionButton)
        val textView = view.findViewById<TextView>(ViewIds.actionText)
        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // Missing arguments or a missing key both give 0, so the avatar/generate branch is used.
        pickPhotoAction = arguments?.getInt("pickPhotoAction") ?: 0
        textView.setText(titleResForAction(pickPhotoAction))
        actionButton.setOnClickListener(this)
        val token = arguments?.getString("imageToken")
        val styleTokens = arguments?.getStringArrayList("styleCodes")
        // A "pack" argument means the order already exists and no submit happens. API 33+ uses the
        // typed getParcelable; older versions cast, and a value of another type becomes null.
        val order = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("pack", AvatarLikePack::class.java)
            } else {
                it.getParcelable<Parcelable>("pack") as? AvatarLikePack
            }
        }
        val profile = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("userProfile", UserProfile::class.java)
            } else {
                it.getParcelable<Parcelable>("userProfile") as? UserProfile
            }
        }
        val enabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        val notifyBtn = view.findViewById<TextView>(ViewIds.notificationPermissionBtn)
        // When notifications are already enabled the button is hidden and gets no click listener.
        if (enabled) {
            notifyBtn.visibility = View.GONE
        } else {
            notifyBtn.background = createGradientToggleDrawable()
            notifyBtn.setOnClickListener(this)
        }
        // Stored in a field because onResume reads it; lateinit means it must be set here before
        // onResume runs.
        notificationPermissionBtn = notifyBtn
        val changeBtn = view.findViewById<TextView>(ViewIds.changeButton)
        changeBtn.setOnClickListener(this)
        indicatorView = view.findViewById(ViewIds.indicatorView)
        val title = view.findViewById<TextView>(ViewIds.titleView)
        val desc = view.findViewById<TextView>(ViewIds.descView)
        // The tip stays hidden until showCountDown makes it visible.
        indicatorView.countDownTipView?.visibility = View.INVISIBLE
        indicatorView.setLoadingStatus(true)
        // With no existing order, a new one is submitted. The action and change buttons stay
        // hidden while the request runs, so the user cannot leave mid-submit.
        if (order == null) {
            actionButton.visibility = View.GONE
            changeBtn.visibility = View.INVISIBLE
            desc.visibility = View.GONE
            title.setText(StringRes.loading)
            trackEvent(submitTaskEvent(keyForIndex(pickPhotoAction)))
            lifecycleScope.launch {
                val modelId = arguments?.getString("keyAvatarModelId")
                val result = when (pickPhotoAction) {
                    1 -> commitFashionAiLikeOrder("AIFashion/submit", styleTokens)
                    3 -> commitFashionAiLikeOrder("instantAIBackground/submit", styleTokens)
                    else -> {
                        val request = HttpRequest(ApiHeaders.buildUrl("avatar/generate"))
                        val params = request.queryParams
                        // The key's default covers a missing key, and the elvis covers null
                        // arguments; both give 50.
                        params["count"] = arguments?.getInt("keySkuCostGarreTec", 50) ?: 50
                        params["styles"] = styleTokens
                        // Optional parameters are added only when present, so absent arguments are
                        // never sent as null values.
                        if (token != null) {
                            params["pictures"] = token
                        }
                        if (modelId != null) {
                            params["modelNo"] = modelId
                        }
                        if (profile != null) {
                            params["userProfile"] = profile
                        }
                        request.responseType = object : TypeToken<AvatarLikePack>() {}.type
                        // The second element of the returned pair is the parsed order; a null
                        // there is treated below as a failed submit.
                        request.request<AvatarLikePack>().second
                    }
                }
                // Both buttons come back whether or not the submit worked, so the user can reach
                // the picker again after a failure.
                indicatorView.setLoadingStatus(false)
                actionButton.visibility = View.VISIBLE
                changeBtn.visibility = View.VISIBLE
                if (result == null) {
                    EventLogger.getInstance().toast(StringRes.commitFailed)
                } else {
                    MmkvStore.putBoolean("configFile", "isAvatarOrderPurchased", true)
                    if (pickPhotoAction == 0) {
                        AnalyticsTracker.getInstance().track("avatar_create", "step", "commit")
                    }
                    // Publishes the new order to listeners for this action before the countdown
                    // starts.
                    FlowBus.getBus<AvatarLikePack>(busKey(pickPhotoAction)).tryEmit(result)
                    showCountDown(title, desc, result)
                    observeLayoutHeight(view)
                    // Clean up the downloaded images once the order is submitted
                    launch(Dispatchers.IO) {
                        // Runs on IO as a child of the lifecycle coroutine. requireActivity throws
                        // if the fragment is no longer attached when this executes.
                        FileToolkit.deleteFile(File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "images"))
                    }
                    GarreTecFetcherProvider.getGarreTecFetcher().refresh()
                }
            }
        } else {
            // An existing order skips submission and goes straight to the countdown.
            showCountDown(title, desc, order)
        }
        // Adjusts the indicator's top margin once the layout has been measured.
        observeLayoutHeight(view)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both buttons lead to the same picker screen.
            ViewIds.actionButton, ViewIds.changeButton -> openPhotoPicker()
            ViewIds.notificationPermissionBtn -> AssetPaths.openNotificationSettings(requireContext())
        }
    }

    override fun onResume() {
        super.onResume()
        // The button is only ever hidden here, never shown again. The user may have enabled
        // notifications in the settings screen that the button opened.
        if (notificationPermissionBtn.visibility == View.VISIBLE && NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            notificationPermissionBtn.visibility = View.GONE
        }
    }

    /**
     * Forwards the same pickPhotoAction so the list screen works with the same action.
     */
    private fun openPhotoPicker() {
        replaceFragmentAndFinish(this, AvatarListFragment::class.java) {
            it.putInt("pickPhotoAction", arguments?.getInt("pickPhotoAction") ?: 0)
        }
    }

    /**
     * reviseNextTime is an epoch time in milliseconds; the first request waits until then. If that
     * time is already past, it fires at once.
     */
    private fun pollOrderStatus(orderId: Long, reviseNextTime: Long) {
        lifecycleScope.launch {
            // The block is cancelled when the fragment leaves RESUMED and restarts on the next
            // resume. The loop then starts over with isProcessing true and the initial wait
            // recomputed.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                var isProcessing = true
                val initialDelay = reviseNextTime - System.currentTimeMillis()
                if (initialDelay > 0) {
                    delay(initialDelay)
                }
                // Poll the order until it is done, keeping a fixed interval between requests
                while (isProcessing) {
                    val pollingIntervalMs = TimeUnit.SECONDS.toMillis(pollIntervalSeconds)
                    val startTime = System.currentTimeMillis()
                    val result = getAvatarLikeDetailById(orderId, pickPhotoAction)
                    // A null response leaves isProcessing true, so the same order is requested
                    // again after the interval.
                    if (result != null) {
                        if (!ApiHeaders.isProduction()) {
                            EventLogger.getInstance().log("${context?.getString(StringRes.progressLabel)}:${result.progress}%")
                        }
                        // A finished order is published and the screen leaves for the picker.
                        // Returning false ends the loop.
                        isProcessing = if (result.isOrderDone()) {
                            FlowBus.getBus<AvatarLikePack>(busKey(pickPhotoAction)).tryEmit(result)
                            openPhotoPicker()
                            false
                        } else {
                            true
                        }
                    }
                    // Example: a request taking 1200 ms leaves a 3800 ms wait. One taking 6000 ms
                    // leaves no wait, so the next request starts at once.
                    val elapsed = System.currentTimeMillis() - startTime
                    val remainingDelay = pollingIntervalMs - elapsed
                    // No delay follows completion, so the loop exits right after navigating.
                    if (remainingDelay > 0 && isProcessing) {
                        delay(remainingDelay)
                    }
                }
            }
        }
    }

    /**
     * Registers a one-shot pre-draw listener that pulls the indicator upward when little vertical
     * space is left.
     */
    private fun observeLayoutHeight(view: View) {
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed first so the calculation runs only on the first draw after each
                // registration.
                view.viewTreeObserver.removeOnPreDrawListener(this)
                // Free space is the root's measured height, minus the indicator height, minus the
                // value sumMarginedHeights returns for the listed views.
                val totalHeight = view.measuredHeight - indicatorView.height -
                    sumMarginedHeights(
                        view,
                        ViewIds.topSpace,
                        ViewIds.titleView,
                        ViewIds.changeButton,
                        ViewIds.notificationPermissionBtn,
                        ViewIds.descView
                    )
                // Example: if 60 dp remains, below the 84 dp threshold, the indicator's top margin
                // becomes that 60 dp in pixels. A negative remainder gives a negative top margin.
                if (totalHeight < DensityUtils.dipToPx(context, 84F)) {
                    (indicatorView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        setMargins(leftMargin, totalHeight, rightMargin, bottomMargin)
                        indicatorView.layoutParams = this
                    }
                }
                // Returning true lets the current frame draw.
                return true
            }
        })
    }

    private fun showCountDown(title: TextView, desc: TextView, order: AvatarLikePack) {
        // Captured by the coroutine below so the finally block can dismiss it even when the detail
        // request throws.
        var loadingDialog: Dialog? = null
        title.setText(StringRes.processing)
        val countDownTipView = indicatorView.countDownTipView
        countDownTipView?.visibility = View.VISIBLE
        // The callback runs when the countdown from the order's start time to its finish time
        // ends, and checks the order once.
        indicatorView.startCountDown(order.startTime, order.finishTime) {
            lifecycleScope.launch {
                val context = requireContext()
                // No dialog is shown when getModuleDependency or createDialog returns null.
                loadingDialog = getModuleDependency()?.createDialog(context)?.apply { show() }
                val currentOrder = try {
                    getAvatarLikeDetailById(order.orderId, pickPhotoAction)
                } finally {
                    loadingDialog?.dismiss()
                }
                // A failed or unfinished check resets the indicator and switches to polling,
                // passing the order's start time as the first allowed request time.
                if (currentOrder == null || !currentOrder.isOrderDone()) {
                    indicatorView.reset()
                    pollOrderStatus(order.orderId, order.startTime)
                } else {
                    FlowBus.getBus<AvatarLikePack>(busKey(pickPhotoAction)).tryEmit(currentOrder)
                    openPhotoPicker()
                }
            }
        }
        desc.visibility = View.VISIBLE
        // Fills the description with the order's image count.
        desc.text = getString(StringRes.imagesCount, order.imagesCount)
    }

    /**
     * Uploads the source and mask images, then submits to the given endpoint. It returns null when
     * either path argument is missing, either upload throws, or the request yields no order.
     */
    private suspend fun commitFashionAiLikeOrder(endpoint: String, styleTokens: ArrayList<String>?): AvatarLikePack? = coroutineScope {
        val args = arguments
        val sourcePath = args?.getString("fashionAiSourceImage")
        val maskPath = args?.getString("fashionAiMaskImage")
        if (sourcePath == null || maskPath == null) {
            return@coroutineScope null
        }

        // Both uploads run concurrently on IO. Each exception is caught and becomes null for that
        // file, so awaitAll does not fail because of a thrown upload.
        val tokens = listOf(sourcePath, maskPath).map { path ->
            async(Dispatchers.IO) {
                try {
                    uploadFiles(arrayOf(File(path)))
                } catch (e: Exception) {
                    null
                }
            }
        }.awaitAll()
        // map keeps list order, so index 0 is the source upload and index 1 the mask upload.
        val bgToken = tokens[0]
        val maskToken = tokens[1]
        if (bgToken == null || maskToken == null) return@coroutineScope null

        // The source image's width and height are sent as "extra". If reading them throws, the
        // parameter is left out.
        val extra = try {
            BitmapUtils.decodeBoundsOptions(sourcePath).let { opts ->
                ImageExtra(opts.outWidth, opts.outHeight)
            }
        } catch (e: Exception) {
            null
        }

        val request = HttpRequest(ApiHeaders.buildUrl(endpoint))
        val params = request.queryParams
        // Here the default count is 20, not the 50 used by the avatar/generate request.
        params["count"] = arguments?.getInt("keySkuCostGarreTec", 20) ?: 20
        params["styles"] = styleTokens
        params["maskImg"] = maskToken
        params["bgImg"] = bgToken
        if (extra != null) params["extra"] = extra
        request.responseType = object : TypeToken<AvatarLikePack>() {}.type
        request.request<AvatarLikePack>().second
    }
}
