package de.garmemex.hitradioffh.player

import android.view.View
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.slider.Slider
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.main.DrawerRemoteControl
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackWebradioPlayerMini
import kotlinx.coroutines.Job
import org.matomo.sdk.Tracker
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback, VideoCaptureCallback {

    private var delayedCoverDisplayJob: Job? = null

    private var isInChromecastVideoMode = false
    internal var isInPodcastMode = false

    internal var isStatusBarTextColorBlack = false

    fun doOnCollapsed() {
        // allow drawer opening on collapsed state
        if (activity is DrawerRemoteControl) {
            (activity as DrawerRemoteControl).enableSwipeForDrawer()
        }
        // Status bar text colour follows the stored flag.
        if (isStatusBarTextColorBlack) {
            showLightStatusBar()
        } else {
            showDarkStatusBar()
        }
        val tracker: Tracker? = (activity?.application as App).tracker

        showMiniPlayer()

        Timber.d("doOnCollapsed: hideAdsWizzAd called")
        // The ad is hidden first; the mini-player version is rendered later, only in radio mode
        // and only with a non-blank image URL.
        hideAdsWizzAd()

        // Cancels any pending cover display so it cannot show after collapsing.
        delayedCoverDisplayJob?.cancel()
        requireView().findViewById<TextView>(R.id.remainingTime).visibility = View.GONE
        requireView().findViewById<Slider>(R.id.podcastSeekBar).visibility = View.GONE
        requireView().findViewById<View>(R.id.viewPagerOverlay).contentDescription = getString(R.string.viewpager_miniplayer_content_description)

        // The ad is shown only in plain radio mode, never in podcast or Chromecast video mode.
        if ((!isInPodcastMode && !isInChromecastVideoMode)) {
            val adsWizzAd = getPlayerFragmentViewModel().viewState.value?.adsWizzAd
            Timber.d("doOnCollapsed: collapsed/adsWizzAdd.imageAdUrl: " + adsWizzAd?.imageAdUrl)

            adsWizzAd?.imageAdUrl?.let { adImageUrl ->
                val imageUrl = adImageUrl
                if (imageUrl.isBlank()) {
                    return@let
                }
                // do not display the ad if in podcast mode
                requireView().findViewById<ConstraintLayout>(R.id.webViewLayout).postDelayed({
                    // Podcast mode is checked again when the delayed task runs, because it may
                    // have changed during the 35 ms wait.
                    if (isInPodcastMode || requireView().findViewById<ViewPager2>(R.id.viewPager) == null) {
                        return@postDelayed
                    }
                    renderAdsWizzAdInMiniPlayer(adsWizzAd!!)
                }, 35)
            }
        }
        if (!isInPodcastMode && !isInChromecastVideoMode && requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter != null && requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter is StationAdapter) {
            val adapter = requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter as StationAdapter
            // Posting the album reset defers it until after the current message on the view's
            // queue.
            requireView().findViewById<ViewPager2>(R.id.viewPager).post {
                Timber.d("onTransitionCompleted: collapsed, setAlbumData reset")
                // Only when setAlbumData returns true is the current page redrawn and its gradient
                // re-rendered; otherwise nothing is refreshed.
                if (adapter.setAlbumData(null, null, null)) {
                    adapter.notifyItemChanged(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
                    // Assumes the view state already holds a value; a null value throws here.
                    getPlayerFragmentViewModel().viewState.value!!.let { pl ->
                        pl.currentStation?.let {
                            renderCurrentGradient(getPlayerFragmentViewModel().viewState.value, it)
                        }
                    }
                }
            }
        }

        if (tracker != null) {
            if (!isInPodcastMode && !isInChromecastVideoMode) {
                getPlayerFragmentViewModel().viewState.value.let {
                    // An empty name is tracked when there is no current station.
                    trackWebradioPlayerMini(
                        tracker,
                        it?.currentStation?.name ?: ""
                    )
                }
            } else if (!isInChromecastVideoMode && isInPodcastMode) {
                (activity?.application as App).tracker
                val podcast = getPlayerFragmentViewModel().viewState.value?.podcastEvent
                if (podcast != null && podcast.podcasts.isNotEmpty() && podcast.podcasts.size > podcast.position) {
                    val currentPodcast = podcast.podcasts[podcast.position]
                }
            }
        }

        // After 350 ms both artist image views are hidden and the fake view's drawable is cleared.
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView)?.postDelayed({
            requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.setImageDrawable(null)
            requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility = View.GONE
        }, 350)

        if (activity is DrawerRemoteControl) {
            (activity as DrawerRemoteControl).enableSwipeForDrawer()
        }

        val newColor = ContextCompat.getColor(requireContext(), android.R.color.transparent)
        requireActivity().window.statusBarColor = newColor

        Timber.d("doOnCollapsed: viewPager.isVisible ${requireView().findViewById<ViewPager2>(R.id.viewPager).visibility == View.VISIBLE}")
        Timber.d("doOnCollapsed: viewPager.alpha ${requireView().findViewById<ViewPager2>(R.id.viewPager).alpha}")
        Timber.d("doOnCollapsed: viewPager?.adapter.itemCount ${requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter?.itemCount}")
    }
}
