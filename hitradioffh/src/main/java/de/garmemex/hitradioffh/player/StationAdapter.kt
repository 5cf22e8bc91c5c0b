package de.garmemex.hitradioffh.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.repository.StationEntity
import de.garmemex.hitradioffh.glide.loadUrl

/**
 * Station pager: the station logos in an endless circle (the pager starts in the middle of
 * LOOPS rounds). One page at a time, the album position, shows an album cover or image ad
 * instead of the logo.
 */
class StationAdapter : RecyclerView.Adapter<StationAdapter.StationViewHolder>() {

    var stations: List<StationEntity> = emptyList()
        private set

    /** Station list position that shows the album image, or null. */
    var _albumPosition: Int? = null
        private set
    private var albumUrl: String? = null
    private var albumAction: (() -> Unit)? = null
    private var albumClickAction: (() -> Unit)? = null

    fun setData(stations: List<StationEntity>) {
        this.stations = stations
        notifyDataSetChanged()
    }

    fun convertCurrentItemToStationListPosition(currentItem: Int): Int =
        if (stations.isEmpty()) 0 else Math.floorMod(currentItem, stations.size)

    fun convertStationListPositionToCurrentItem(position: Int): Int = stations.size * (LOOPS / 2) + position

    /**
     * Shows url at the station list position (null: no album page). action runs once the image
     * is shown, clickAction on a tap on it. True when the album data changed.
     */
    fun setAlbumData(position: Int?, url: String?, action: (() -> Unit)?, clickAction: (() -> Unit)? = null): Boolean {
        val changed = position != _albumPosition || url != albumUrl
        _albumPosition = position
        albumUrl = url
        albumAction = action
        albumClickAction = clickAction
        return changed
    }

    override fun getItemCount(): Int = stations.size * LOOPS

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder =
        StationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_station_page, parent, false))

    override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
        val stationPosition = convertCurrentItemToStationListPosition(position)
        val logo = holder.itemView.findViewById<ImageView>(R.id.stationLogoImageView)
        val album = holder.itemView.findViewById<ImageView>(R.id.albumCoverImageView)
        logo.loadUrl(stations[stationPosition].imageUrl)
        logo.contentDescription = stations[stationPosition].name
        if (stationPosition == _albumPosition && !albumUrl.isNullOrBlank()) {
            album.visibility = View.VISIBLE
            logo.visibility = View.INVISIBLE
            album.loadUrl(albumUrl, onSuccess = albumAction)
            album.setOnClickListener(albumClickAction?.let { action -> View.OnClickListener { action() } })
        } else {
            album.visibility = View.GONE
            logo.visibility = View.VISIBLE
            album.setOnClickListener(null)
        }
    }

    class StationViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private const val LOOPS = 1000
    }
}
