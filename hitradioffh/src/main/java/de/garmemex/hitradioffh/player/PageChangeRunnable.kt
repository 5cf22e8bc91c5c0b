/*
 * Clears the ad's album data after the pager changes page. When the view state still holds an ad,
 * it clears the adapter's album data, refreshes the page that was shown before, and redraws the
 * gradient for the current station.
 */
package de.garmemex.hitradioffh.player

import androidx.viewpager2.widget.ViewPager2

import de.garmemex.hitradioffh.R

import timber.log.Timber

class PageChangeRunnable(
    private val fragment: PlayerFragment, private val stationAdapter: StationAdapter? ,
    private val oldCurrentItem: Int): Runnable {

    override fun run() {
        Timber.d("onPageSelected: setAlbumData reset")
        var viewPager = fragment.view!!.findViewById<ViewPager2>(R.id.viewPager)
        if (viewPager != null)
        {
            // With no ad in the view state there is nothing to clear.
            if (fragment.playerFragmentViewModel.viewState.value?.adsWizzAd != null) {
                // Passing nulls clears the album data; the check against true also handles a null
                // adapter.
                if (stationAdapter?.setAlbumData(null, null, null) == true) {
                    // The page that was shown before the change is the one that carried the ad.
                    stationAdapter.notifyItemChanged(oldCurrentItem)
                    fragment.playerFragmentViewModel.viewState.value!!.currentStation?.let {
                        fragment.renderCurrentGradient(
                            fragment.playerFragmentViewModel.viewState.value,
                            it
                        ) }
                }
            }
        }
    }
}
