/*
 * Ties a TextureVideoView's background playback to a lifecycle owner. The URI is set and playback
 * starts on create, playback pauses and resumes with the owner, and it stops on stop.
 */
package com.jalsario.ai.activity.subscribe

import android.net.Uri
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.jalsario.ai.photo.widgets.videoview.TextureVideoView

class SubscribeBgVideoLifecycle(private val videoUrl: String, private val videoView: TextureVideoView) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        videoView.setVideoURI(Uri.parse(videoUrl))
        videoView.start()
    }

    /**
     * Paired with onPause, this pauses and resumes playback without setting the URI again.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        videoView.resume()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        videoView.pause()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        videoView.stopPlayback()
    }
}
