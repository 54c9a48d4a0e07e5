package com.jalsario.videos.widgets.timeline.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import video.clip.VideoFrameData

/**
 * One cell per timeline frame: the clip's picture at the frame's time, as wide as the frame.
 */
class VideoFrameAdapter(val data: List<VideoFrameData>, private val frameWidth: Int) :
    RecyclerView.Adapter<VideoFrameAdapter.FrameHolder>() {

    class FrameHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FrameHolder {
        val image = ImageView(parent.context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.layoutParams = RecyclerView.LayoutParams(frameWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        return FrameHolder(image)
    }

    override fun onBindViewHolder(holder: FrameHolder, position: Int) {
        val frame = data[position]
        holder.image.layoutParams.width = frame.frameWidth
        // A first frame shows its picture shifted left by the part that lies before the clip start.
        holder.image.scrollX = frame.offsetX
        Glide.with(holder.image)
            .load(frame.videoClip.originalFilePath)
            .apply(RequestOptions.frameOf(frame.frameClipTime * 1000))
            .into(holder.image)
    }

    override fun getItemCount() = data.size
}
