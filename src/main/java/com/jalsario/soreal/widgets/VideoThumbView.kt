/*
 * Shows a still image over a looping video played from app assets, and hides the image once the
 * first video frame is drawn. setMedia loads the image with Glide and hands the video to the
 * player, which starts playing when ready. The player is released on detach and built again on the
 * next attach with the remembered media item. While the view is attached, playback follows window
 * visibility.
 */
package com.jalsario.soreal.widgets

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.analytics.AnalyticsListener
import app.res.StyleableIds
import app.ui.AssetPaths

class VideoThumbView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * A var because each reattach after a detach replaces the released player with a new one.
     */
    private var player: ExoPlayer
    private val playerView: PlayerView
    private val thumbView: ImageView
    /**
     * Kept so a rebuilt player can be given the same video.
     */
    private var media: MediaItem? = null

    init {
        val array = context.obtainStyledAttributes(attrs, StyleableIds.videoThumbView)
        // -1 marks an absent radius attribute; only then are the corners left unclipped.
        val radius = array.getDimension(StyleableIds.videoThumbViewCornerRadius, -1f)
        array.recycle()
        if (radius != -1f) {
            outlineProvider = RoundedOutlineProvider(radius)
            clipToOutline = true
        }
        player = createPlayer(context)
        playerView = PlayerView(context).apply {
            setPlayer(this@VideoThumbView.player)
            useController = false
        }
        addView(playerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        thumbView = AppCompatImageView(context)
        // Added after the player view, so the image draws above the video until it is hidden.
        addView(thumbView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun createPlayer(context: Context): ExoPlayer {
        val player = ExoPlayer.Builder(context).build()
        player.addAnalyticsListener(object : AnalyticsListener {
            override fun onRenderedFirstFrame(
                eventTime: AnalyticsListener.EventTime,
                output: Any,
                renderTimeMs: Long
            ) {
                super.onRenderedFirstFrame(eventTime, output, renderTimeMs)
                // The still image is hidden once the first video frame is drawn.
                thumbView.visibility = View.GONE
            }
        })
        // Starts playback as soon as prepare finishes, and loops the single item.
        player.setPlayWhenReady(true)
        player.setRepeatMode(ExoPlayer.REPEAT_MODE_ONE)
        return player
    }

    fun setMedia(image: String, video: String) {
        Glide.with(thumbView)
            .load(AssetPaths.imagePath(image))
            .dontAnimate()
            .into(thumbView)
        player.setMediaItem(MediaItem.fromUri(Uri.parse("asset:///${video}")).also { media = it })
        player.prepare()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A player released at an earlier detach is built again, with the media it had.
        if (playerView.player == null) {
            player = createPlayer(context)
            playerView.player = player
            media?.let { player.setMediaItem(it); player.prepare() }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        player.release()
        playerView.player = null
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // No media item means setMedia hasn't given the player anything to play yet.
        if (player.mediaItemCount > 0) {
            if (visibility == View.VISIBLE) {
                player.play()
            } else {
                player.pause()
            }
        }
    }
}
