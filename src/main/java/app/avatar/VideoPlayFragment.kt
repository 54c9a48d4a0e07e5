/*
 * Plays one video passed in the fragment arguments with ExoPlayer, showing a cover image, time
 * labels, a seek bar with 1000 steps and bottom buttons to share, try the feature, and download or
 * save. onViewCreated reads the feature from the arguments, binds the views and builds the player
 * on a cached media source. The first rendered frame starts a coroutine that copies the playback
 * position into the seek bar. The nullable player, that polling job and a lazily created buffering
 * dialog are shared by all handlers, and a visible play icon marks a pause made by the user.
 * onDestroyView cancels polling and releases the player, so later callbacks find a null player and
 * do nothing.
 */
package app.avatar

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.SelneTix.tools.ViewUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.ui.PlayerView
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.avatar.VideoPlayBean
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.openPhotoCategory
import com.jalsario.soreal.tools.showActionDialog
import com.jalsario.soreal.tools.showVideoDialog
import com.jalsario.soreal.widgets.TitleLayoutView
import app.analytics.AnalyticsTracker
import app.pickphoto.getPickPhotoAction
import app.res.ColorIds
import app.res.R
import app.ui.BaseFragment
import app.ui.DurationFormatter
import app.ui.EnableViewRunnable
import app.ui.TypeMarker
import app.ui.addTitleIcon
import app.ui.cacheDownload
import app.ui.requestStoragePermission
import app.ui.createCachedFactory
import app.ui.createEnabledDisabledDrawable
import app.ui.createShadowDrawable
import app.ui.downloadWithProgressDialog
import app.ui.getWorkspaceDir
import app.ui3.createGradientDrawable
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

@TypeMarker
class VideoPlayFragment : BaseFragment(R.layout.fragment_video_play) {

    /**
     * Seek bar range: a position maps to duration * progress / 1000, so progress 250 on a 20 000
     * ms video means 5 000 ms.
     */
    private val maxProgress = 1000
    /**
     * Built on first use from the module dependency; it is shown while the player buffers, and
     * both the polling loop and the tap toggle check whether it is showing.
     */
    private val downloadDialog: Dialog? by lazy {
        getModuleDependency()?.createDialog(requireContext())
    }

    private var player: ExoPlayer? = null
    private var videoBean: VideoPlayBean? = null
    private var updateJob: Job? = null
    private lateinit var controlView: ImageView
    private lateinit var coverView: ImageView
    private lateinit var currentTimeView: TextView
    private lateinit var totalTimeView: TextView
    private lateinit var seekBar: SeekBar
    private lateinit var sourceIntent: AiFeature

    /**
     * Reads the lateinit sourceIntent, so it must not be touched before onViewCreated assigns it,
     * or the lateinit access throws.
     */
    private val isLocalSource by lazy(LazyThreadSafetyMode.NONE) {
        sourceIntent == AiFeature.TimeMachine2
    }

    private fun showPlayIcon() {
        controlView.setImageResource(R.drawable.icon_play_video)
        controlView.visibility = View.VISIBLE
    }

    /**
     * Because the icon stays visible after this, onResume and onStopTrackingTouch will not restart
     * playback on their own.
     */
    private fun pauseAndShowIcon(exoPlayer: ExoPlayer) {
        exoPlayer.pause()
        showPlayIcon()
    }

    /**
     * Disables the view for one second to drop repeated taps; inside the permission callback it
     * gives up if there is no video URL, otherwise it pauses playback and starts the download with
     * a progress dialog.
     */
    private fun downloadVideo(v: View) {
        v.isEnabled = false
        requestStoragePermission(v.context, childFragmentManager) {
            val videoUrl = videoBean?.video ?: return@requestStoragePermission
            player?.takeIf { it.isPlaying }?.let { pauseAndShowIcon(it) }
            downloadWithProgressDialog(this, videoUrl, true)
        }
        v.postDelayed(EnableViewRunnable(v), 1000)
    }

    /**
     * A negative current time hides both labels, which happens when a drag ends. The total label
     * is written only while it is hidden, so it is set once at the start of a drag and then kept.
     */
    private fun updateTimeLabels(current: Long, duration: Long) {
        if (current < 0) {
            ViewUtils.setVisibility(View.GONE, currentTimeView, totalTimeView)
        } else {
            currentTimeView.text = DurationFormatter.formatDuration(current) + " "
            if (totalTimeView.getVisibility() != View.VISIBLE) {
                totalTimeView.text = "/ ${DurationFormatter.formatDuration(duration)}"
            }
            ViewUtils.setVisibility(View.VISIBLE, currentTimeView, totalTimeView)
        }
    }

    /**
     * Cancels any earlier loop so that only one poller runs, and hides the cover because a frame
     * is now on screen.
     */
    private fun startProgressUpdates() {
        val currentPlayer = player ?: return
        updateJob?.cancel()
        coverView.visibility = View.INVISIBLE
        updateJob = lifecycleScope.launch {
            // 约每秒 30 次刷新，时长较长时按进度步长刷新
            val frameDuration = maxOf(
                ceil(1000f / 30).toLong(),
                currentPlayer.duration / maxProgress
            )

            // 进度条走满后停止轮询
            while (true) {
                val shouldStop = if (downloadDialog?.isShowing == false && currentPlayer.isPlaying) {
                    // For example, 15 000 ms played of 60 000 ms gives progress 250. While paused
                    // or buffering, the loop keeps ticking without updating the bar.
                    val progress = (currentPlayer.currentPosition * maxProgress / currentPlayer.duration).toInt()
                    seekBar.setProgress(progress, false)
                    progress >= maxProgress
                } else {
                    false
                }
                // The delay is also the point where cancelling updateJob ends the loop. The check
                // for a full bar comes after it, so the final progress update stays visible.
                delay(frameDuration)
                if (shouldStop) break
            }
        }
    }

    /**
     * The job is cancelled before release so that no loop reads a released player, and nulling the
     * player turns the remaining listeners and clicks into no-ops.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        updateJob?.cancel()
        updateJob = null
        downloadDialog?.dismiss()
        player?.apply {
            setPlayWhenReady(false)
            release()
        }
        player = null
    }

    override fun onResume() {
        super.onResume()
        // Resumes only if the play icon is hidden, meaning the user did not pause the video.
        if (controlView.getVisibility() != View.VISIBLE) {
            player?.play()
        }
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to UpscaleVideo when the arguments carry no pick-photo action.
        sourceIntent = arguments?.getPickPhotoAction() ?: AiFeature.UpscaleVideo

        if (isLocalSource) {
            // Only local mode shows the back title.
            view.findViewById<TitleLayoutView>(R.id.avatar_tab_back).apply {
                setOnClickListener(this@VideoPlayFragment)
                addTitleIcon()
            }
        }
        currentTimeView = view.findViewById(R.id.video_position)
        totalTimeView = view.findViewById(R.id.video_duration)
        currentTimeView.setTextColor(Color.WHITE)
        // 设置渐变背景
        view.findViewById<View>(R.id.video_gradient).background = createGradientDrawable {
            colorResIds = intArrayOf(
                ColorIds.videoGradientStart,
                ColorIds.videoGradientEnd,
            )
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
        }
        seekBar = view.findViewById<SeekBar>(R.id.video_seekbar).also {
            it.max = maxProgress
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, i: Int, fromUser: Boolean) {
                    if (fromUser) {
                        player?.let { exoPlayer ->
                            val newPosition = exoPlayer.duration * i / maxProgress
                            updateTimeLabels(newPosition, exoPlayer.duration)
                            exoPlayer.seekTo(newPosition)
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Pausing during the drag stops the poller overwriting the thumb, since the
                    // poller only updates while the player is playing.
                    player?.pause()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Resumes unless the user had paused, then hides the time labels.
                    if (controlView.getVisibility() != View.VISIBLE) {
                        player?.play()
                    }
                    updateTimeLabels(-1, -1)
                }
            })
        }
        controlView = view.findViewById(R.id.video_play)
        coverView = view.findViewById(R.id.video_cover)
        view.findViewById<TextView>(R.id.btn_bottom_download).also {
            it.background = createEnabledDisabledDrawable()
            if (isLocalSource) {
                it.setText(R.string.btn_save_video)
            }
        }.setOnClickListener(this)
        // Uses the typed getParcelable from API 33 and the deprecated untyped call with a safe
        // cast below it.
        val videoArg = arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable("video", VideoPlayBean::class.java)
            } else {
                args.getParcelable<Parcelable>("video") as? VideoPlayBean
            }
        }
        // The let block returns the view when a VideoPlayBean was passed and null otherwise. The
        // null case closes the activity and skips the share setup below.
        if (videoArg?.let {
            videoBean = it
            val tryView = view.findViewById<ImageView>(R.id.btn_bottom_tryit)
            tryView.setOnClickListener(this)
            // 加载封面
            Glide.with(this).load(it.cover)
                .format(DecodeFormat.PREFER_RGB_565)
                .dontAnimate().into(coverView)
            // 播放监听
            val listener = object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            downloadDialog?.show()
                        }

                        Player.STATE_READY -> {
                            downloadDialog?.dismiss()
                        }

                        // At the end the video rewinds, pauses, shows the play icon and resets the
                        // bar. Three seconds later the action dialog opens for the bean's orderId;
                        // this coroutine is tied to lifecycleScope, so it is dropped if the
                        // fragment goes away first.
                        Player.STATE_ENDED -> {
                            player?.apply {
                                seekTo(0)
                                pause()
                                showPlayIcon()
                                seekBar.setProgress(0, true)
                            }
                            activity?.let { activity ->
                                lifecycleScope.launch {
                                    delay(TimeUnit.SECONDS.toMillis(3))
                                    showActionDialog(activity, sourceIntent, it.orderId)
                                }
                            }
                        }
                    }
                }
            }
            // 初始化播放
            view.findViewById<PlayerView>(R.id.video_view).apply {
                setOnClickListener(this@VideoPlayFragment)
            }.also { playerView ->
                // 初始化播放器
                ExoPlayer.Builder(requireContext()).build().also { exoPlayer ->
                    player = exoPlayer
                    val cache = createCachedFactory(requireContext())
                    // Loads the media through the cached factory, and the second argument resets
                    // the start position.
                    exoPlayer.setMediaSource(cache.createMediaSource(MediaItem.fromUri(it.video)), true)
                    exoPlayer.addListener(listener)
                    exoPlayer.addAnalyticsListener(object : AnalyticsListener {

                        // Polling waits for the first real frame, so the cover stays up until the
                        // video is actually drawing.
                        override fun onRenderedFirstFrame(
                            eventTime: AnalyticsListener.EventTime,
                            output: Any,
                            position: Long
                        ) {
                            super.onRenderedFirstFrame(eventTime, output, position)
                            startProgressUpdates()
                        }
                    })
                    // playWhenReady is set before prepare, so playback starts on its own once the
                    // player is ready.
                    exoPlayer.setPlayWhenReady(true)
                    exoPlayer.prepare()
                    playerView.setPlayer(exoPlayer)
                }
            }
            bindBackPressClick(tryView, view, R.id.btn_bottom_tryit)
            view
        } == null) {
            // With no video argument there is nothing to play, so the host activity is closed.
            finishActivity()
            return
        }
        val shareView = view.findViewById<View>(R.id.rl_bottom_share)
        shareView.setOnClickListener(this)
        shareView.background = createShadowDrawable()
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.rl_bottom_share -> {
                player?.takeIf { it.isPlaying }?.let { pauseAndShowIcon(it) }
                showVideoDialog(
                    activity = requireActivity(),
                    videoUrl = videoBean?.video.orEmpty(),
                    bitmap = null,
                    isTransparent = false
                )
            }

            R.id.video_view -> {
                // A tap toggles playback only when the buffering dialog is not showing and the
                // player is not idle.
                player?.takeIf {
                            downloadDialog?.isShowing != true && it.playbackState != Player.STATE_IDLE
                        }?.let { exoPlayer ->
                            if (exoPlayer.isPlaying) {
                                pauseAndShowIcon(exoPlayer)
                            } else {
                                // Hiding the icon clears the user-pause mark. Polling restarts
                                // because the previous loop may have stopped at a full bar after
                                // the video ended and rewound.
                                controlView.visibility = View.INVISIBLE
                                exoPlayer.play()
                                startProgressUpdates()
                            }
                        }
            }

            R.id.btn_bottom_tryit -> {
                // The same one-second tap debounce as the download button.
                v.isEnabled = false
                openPhotoCategory(this, sourceIntent)
                v.postDelayed(EnableViewRunnable(v), 1000)
            }

            R.id.video_download -> downloadVideo(v)

            // In local mode the file is cached into the workspace directory behind its own dialog,
            // and finally dismisses that dialog even if the download throws. A null path skips the
            // permission request that carries the file path and feature code.
            R.id.btn_bottom_download -> if (isLocalSource) {
                val videoUrl = videoBean?.video ?: return
                v.isEnabled = false
                lifecycleScope.launch {
                    val context = v.context
                    val dialog = getModuleDependency()?.createDialog(context)
                    dialog?.show()
                    val savePath = try {
                        cacheDownload(videoUrl, getWorkspaceDir())
                    } finally {
                        dialog?.dismiss()
                    }
                    savePath?.let {
                        getModuleDependency()?.requestPermission(requireActivity(), it.absolutePath, sourceIntent.code)
                    }
                }
                v.postDelayed(EnableViewRunnable(v), 1000)
            } else {
                // Outside local mode the button works like the download action and also logs an
                // analytics step.
                downloadVideo(v)
                AnalyticsTracker.getInstance().logEvent("upscale_video", "step", "download_video")
            }
        }
    }
}
