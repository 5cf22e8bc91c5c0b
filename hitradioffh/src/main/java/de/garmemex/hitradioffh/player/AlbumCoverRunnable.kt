/*
 * Shows the current ad image in the station adapter's album slot, then refreshes the page and
 * colours that belong to it. run rereads the ad URL and the current station from the fragment's
 * live view state rather than using captured values, so it reflects whatever state holds when it
 * runs. The page change and gradient redraw happen only when the adapter accepts the new album
 * data.
 */
package de.garmemex.hitradioffh.player

import androidx.viewpager2.widget.ViewPager2

import de.garmemex.hitradioffh.R

import timber.log.Timber

class AlbumCoverRunnable(
    private val position: Int?,
    private val fragment: PlayerFragment,
    private val stationAdapter: StationAdapter?,
    private val viewState: PlayerFragmentViewModel.ViewState,
    private val imageClickUrl: String?) : Runnable
{
    override fun run() {
        Timber.d("renderAlbumCoverIfRequired: ad thread ${Thread.currentThread().name} ${Thread.currentThread().id}")
        Timber.d("renderAlbumCoverIfRequired: render ad, " +
                "position: ${position} " +
                "rawPosition: ${fragment.view!!.findViewById<ViewPager2>(R.id.viewPager)!!.currentItem}")

        if (stationAdapter != null) {
            // Read at run time, so an ad cleared since this runnable was queued yields null here.
            val currentAdUrl =
                fragment.playerFragmentViewModel.viewState.value?.adsWizzAd?.imageAdUrl
            // The check reads the current view state; the URL set below is the same one that
            // was checked.
            val hasValidUrl = !currentAdUrl.isNullOrBlank()

            // A null or blank URL leaves the adapter and the page untouched.
            if (hasValidUrl) {
                // Notify and redraw only when setAlbumData returns true.
                if (
                    stationAdapter.setAlbumData(position,
                        currentAdUrl,
                        AlbumCoverAction(fragment),
                        ImageClickAction(imageClickUrl, fragment))) {
                    // The page shown right now is refreshed, which can differ from the position
                    // passed in.
                    stationAdapter.notifyItemChanged(fragment.view!!
                        .findViewById<ViewPager2>(R.id.viewPager)!!.currentItem)

                    val station =
                        fragment.playerFragmentViewModel.viewState.value?.currentStation
                    // Without a current station the gradient is not redrawn, though the album data
                    // is already set.
                    if (station != null) {
                        fragment.renderCurrentGradient(
                            fragment.playerFragmentViewModel.viewState.value, station
                        )
                    }
                }
            }
        }
    }
}
