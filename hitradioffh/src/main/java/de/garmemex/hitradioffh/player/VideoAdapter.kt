/*
 * Shows one page per Video with its image and title. setData replaces the whole list and rebinds
 * every page, and the page count equals the list size, so an empty list shows no pages.
 */
package de.garmemex.hitradioffh.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.garmemex.hitradioffh.R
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder =
        VideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video_page, parent, false))

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // position lies within getItemCount, so it is a valid index into videos.
        holder.itemView.findViewById<ImageView>(R.id.videoImageView).loadUrl(videos[position].image)
        holder.itemView.findViewById<TextView>(R.id.videoTitleTextView).text = videos[position].title
    }

    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
