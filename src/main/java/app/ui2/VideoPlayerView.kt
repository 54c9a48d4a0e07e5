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
import com.google.android.exoplayer2.k_2
import com.google.android.exoplayer2.ui.PlayerView
import l6.b_2

@SuppressLint("ViewConstructor")
class VideoPlayerView(context: Context) : FrameLayout(context) {
    private val thumbnail: ImageView
    /**
     * Built before init runs. The listener reads thumbnail only when it fires, and by then init
     * has assigned it.
     */
    private val player: k_2 = createPlayer(context)

    init {
        inflate(context, LayoutRes.videoPlayerView, this)
        thumbnail = findViewById(ViewIds.thumbnail)
        findViewById<PlayerView>(ViewIds.playerView).player = player
    }

    private fun createPlayer(context: Context): k_2 {
        return k_2.b_2(context).k().apply {
            b(object : b_2 {
                override fun v(
                    eventTime: b_2.a_2,
                    output: Any,
                    renderTimeMs: Long
                ) {
                    super.v(eventTime, output, renderTimeMs)
                    // Hidden when this callback fires. setMedia does not make the thumbnail
                    // visible again.
                    thumbnail.visibility = GONE
                }
            })
            D(true)
            Q(1)
        }
    }

    fun setMedia(image: String, video: String) {
        thumbnail.let {
            Glide.with(it).load(AssetPaths.imagePath(image)).m().into(it)
        }
        player.m(MediaItem.fromUri(Uri.parse("asset:///${video}")))
        player.prepare()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Released on detach, so this view's player cannot be reused after being attached again.
        player.release()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (player.y() <= 0) {
            return
        }
        if (visibility == VISIBLE) {
            player.f()
        } else {
            player.pause()
        }
    }
}
