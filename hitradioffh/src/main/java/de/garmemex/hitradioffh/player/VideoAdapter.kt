package de.garmemex.hitradioffh.player

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import de.garmemex.hitradioffh.audio.repository.Video
import de.garmemex.hitradioffh.glide.loadUrl

/**
 * Pager of the cast video mode: the image of each video.
 */
class VideoAdapter : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    private var videos: List<Video> = emptyList()

    fun setData(videos: List<Video>) {
        this.videos = videos
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val imageView = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return VideoViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        (holder.itemView as ImageView).loadUrl(videos[position].image)
        holder.itemView.contentDescription = videos[position].title
    }

    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
