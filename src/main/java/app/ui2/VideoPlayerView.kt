/*
 * Shows a looping video from the app's assets, with a thumbnail image over it until frames render.
 * The player is built when the view is constructed and bound to the inflated PlayerView. setMedia
 * loads the thumbnail and prepares the video, which starts on its own because playWhenReady is
 * set. Playback pauses and resumes with window visibility, and the player is released when the
 * view leaves the window.
 */
package app.ui2

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.widget.FrameLayout
import android.widget.ImageView
import app.res.LayoutRes
import app.res.ViewIds
import app.ui.AssetPaths
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.ui.PlayerView

@SuppressLint("ViewConstructor")
class VideoPlayerView(context: Context) : FrameLayout(context) {
    private val thumbnail: ImageView
    /**
     * This is initialized before the init block, so the listener below refers to thumbnail before
     * it is assigned. It only reads thumbnail when a frame renders, which happens after init has
     * run.
     */
    private val player: ExoPlayer = createPlayer(context)

    init {
        inflate(context, LayoutRes.videoPlayerView, this)
        thumbnail = findViewById(ViewIds.thumbnail)!!
        findViewById<PlayerView>(ViewIds.playerView)!!.player = player
    }

    private fun createPlayer(context: Context): ExoPlayer {
        return ExoPlayer.Builder(context).build().apply {
            addAnalyticsListener(object : AnalyticsListener {
                override fun onRenderedFirstFrame(
                    eventTime: AnalyticsListener.EventTime,
                    output: Any,
                    renderTimeMs: Long
                ) {
                    super.onRenderedFirstFrame(eventTime, output, renderTimeMs)
                    // Hiding the thumbnail only once a frame is rendered lets the image cover the
                    // view while the player prepares.
                    thumbnail.visibility = GONE
                }
            })
            playWhenReady = true
            // REPEAT_MODE_ONE restarts the same item each time it ends.
            repeatMode = Player.REPEAT_MODE_ONE
        }
    }

    fun setMedia(image: String, video: String) {
        thumbnail.let {
            Glide.with(it).load(AssetPaths.imagePath(image)).dontAnimate().into(it)
        }
        player.setMediaItem(MediaItem.fromUri(Uri.parse("asset:///${video}")))
        player.prepare()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Frees the player as soon as the view leaves the window.
        player.release()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Before setMedia there is no item, so visibility changes do nothing.
        if (player.mediaItemCount <= 0) {
            return
        }
        if (visibility == VISIBLE) {
            player.play()
        } else {
            player.pause()
        }
    }
}
