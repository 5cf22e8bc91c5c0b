package de.garmemex.hitradioffh.player

import androidx.viewpager2.widget.ViewPager2

import de.garmemex.hitradioffh.R

import timber.log.Timber

/**
 * Runs when the station pager has shown the album cover or image ad of the current page.
 */
class AlbumCoverAction(private val fragment: PlayerFragment) : () -> Unit {
    override fun invoke() {
        Timber.d("album cover shown at ${fragment.view?.findViewById<ViewPager2>(R.id.viewPager)?.currentItem}")
    }
}
