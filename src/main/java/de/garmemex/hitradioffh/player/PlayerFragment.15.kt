package de.garmemex.hitradioffh.player

import android.content.res.Configuration
import android.os.Handler
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.slider.Slider
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.MessageFromCastMetaData
import de.garmemex.hitradioffh.chromecast.PlayerState
import de.garmemex.hitradioffh.chromecast.isAvailable
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.misc.OnBackPressed
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback,
    VideoCaptureCallback {

    private var isViewPagerScrolledProgrammatically: Boolean = false
    var isInChromecastVideoMode: Boolean = false
    private var isInPodcastMode: Boolean = false
    private var isIgnorePrerollCountdown: Boolean = false

    private fun doOnStopVideoMode() {
        Timber.d("doOnStopVideoMode")
        requireView().findViewById<ConstraintLayout>(R.id.webViewLayout).postDelayed( {
            // The 35 ms delay means the mode flag and views are read again when the runnable runs,
            // so the reset only happens if video mode is still active then.
            if (isInChromecastVideoMode && requireView().findViewById<TextView>(R.id.remainingTime) != null && requireView().findViewById<ConstraintLayout>(R.id.webViewLayout) != null && requireView().findViewById<ImageButton>(R.id.heartButton) != null && requireView().findViewById<ViewPager2>(R.id.viewPager) != null) {
                Timber.d("doOnStopVideoMode: executing real code in doOnStopVideoMode")
                isInChromecastVideoMode = false

                requireView().findViewById<TextView>(R.id.remainingTime).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.remainingTime).text = ""
                requireView().findViewById<Slider>(R.id.podcastSeekBar).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.heartButton).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.heartButton).alpha = 1f
                requireView().findViewById<ImageButton>(R.id.heartButton).isClickable = true
                requireView().findViewById<ImageButton>(R.id.heartButton).isFocusable = true

                val stations = playerFragmentViewModel.stationsUpdate.value!!.stationEntities
                val stationAdapter = StationAdapter()
                stationAdapter.setData(stations)
                stationAdapter.setHasStableIds(true)
                requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter = stationAdapter
                Timber.d("doOnStopVideoMode: viewPager?.adapter is set to StationAdapter")

                val sp = PreferenceManager.getDefaultSharedPreferences(activity)
                // stations[0] is read only when no key is stored. An empty station list would fail
                // at that point.
                val lastKnownStationKey = sp.getString("last_station_key", null) ?: stations[0].key

                // Both branches yield the current station's key, which may be null. Then no
                // station matches and pos falls back to 0.
                val key = if (playerFragmentViewModel.viewState.value?.currentStation?.key != lastKnownStationKey)
                    playerFragmentViewModel.viewState.value?.currentStation?.key
                else
                    lastKnownStationKey
                var pos = stations.indexOfFirst { it.key == key }
                if (pos < 0)
                    pos = 0

                // The adapter's item index differs from the index in the station list, so the list
                // position is converted before paging.
                val stationListPosition = stationAdapter.convertStationListPositionToCurrentItem(pos)
                // Raised before setCurrentItem so the flag is already set when the resulting page
                // change is reported.
                isViewPagerScrolledProgrammatically = true

                requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(stationListPosition, false)
            }
        }, 35 )

    }

    private fun doOnStopPodcastMode() {
        Timber.d("doOnStopPodcastMode")
        // Returns early when podcast mode is already off, so repeated calls do nothing.
        if (!isInPodcastMode)
            return
        // Returns early if the layout has no web view container.
        requireView().findViewById<ConstraintLayout>(R.id.webViewLayout) ?: return
        Timber.d("doOnStopPodcastMode: executing real code in doOnStopPodcastMode")

        // Cleared before openFullScreenPlayer, which checks isInPodcastMode. With the flag false
        // it shows the full-screen player instead of reopening the podcast dialog.
        isInPodcastMode = false
        if ((activity as? MainHostActivity)?.isPodcastFragmentVisible() == true) {
            openFullScreenPlayer(withTransition = false)
            (activity as? MainHostActivity)?.dismissPodcastDialogFragment(animateUp = false)
        }
        requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.setAnimation(R.raw.lottie_play_button)
        requireView().findViewById<LottieAnimationView>(R.id.playButton)?.setAnimation(R.raw.lottie_play_button)
        requireView().findViewById<TextView>(R.id.remainingTime).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.remainingTime).text = ""
        requireView().findViewById<Slider>(R.id.podcastSeekBar).visibility = View.GONE

        requireView().findViewById<ImageButton>(R.id.heartButton).visibility = View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.heartButton).alpha = 1f
        requireView().findViewById<ImageButton>(R.id.heartButton).isClickable = true
        requireView().findViewById<ImageButton>(R.id.heartButton).isFocusable = true
        val stations = playerFragmentViewModel.stationsUpdate.value!!.stationEntities
        val stationAdapter = StationAdapter()
        stationAdapter.setData(stations)
        stationAdapter.setHasStableIds(true)
        requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter = stationAdapter
        Timber.d("doOnStopPodcastMode: viewPager?.adapter is set to StationAdapter")
        val sp = PreferenceManager.getDefaultSharedPreferences(activity)
        val lastKnownStationKey = sp.getString("last_station_key", null) ?: stations[0].key

        val key = if (playerFragmentViewModel.viewState.value?.currentStation?.key != lastKnownStationKey)
            playerFragmentViewModel.viewState.value?.currentStation?.key
        else
            lastKnownStationKey
        var pos = stations.indexOfFirst { it.key == key }
        if (pos < 0)
            pos = 0

        val stationListPosition = stationAdapter.convertStationListPositionToCurrentItem(pos)
        isViewPagerScrolledProgrammatically = true

        requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(stationListPosition, false)
        Timber.d("doOnStopPodcastMode: setCurrentItem $stationListPosition")
        Timber.d("doOnStopPodcastMode: change to $key")
        resetSongMetaAndLike()
    }

    fun doOnTransitionCompleted() {
        // The preroll countdown is re-enabled only when the current ad has a sound URL.
        if (!playerFragmentViewModel.viewState.value?.adsWizzAd?.soundUrl.isNullOrBlank())
            isIgnorePrerollCountdown = false
        // Runs one second later. The state is checked then, not when the transition finished.
        Handler().postDelayed({
            if (!isInPodcastMode && !isInChromecastVideoMode) {
                if (playerFragmentViewModel.chromeCastState.value.isConnected())
                    if (playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PLAYING) {
                        // Cast metadata is shown only if it belongs to the station in the view
                        // state, so stale metadata from another station is ignored.
                        val metadataIsViewstate = playerFragmentViewModel.metadataFromCast.value?.media?.contentID ==
                                playerFragmentViewModel.viewState.value?.currentStation?.key
                        if (metadataIsViewstate) {
                            Timber.d("doOnTransitionCompleted:" + playerFragmentViewModel.metadataFromCast.value.toString())
                            showMetadataFromCast(playerFragmentViewModel.metadataFromCast.value as MessageFromCastMetaData?)
                        }
                    }
            }
        }, 1000)
    }

    // A color counts as dark below a relative luminance of 0.25
    private fun isDark(color: Int): Boolean {
        return ColorUtils.calculateLuminance(color) < 0.25
    }

    fun showLightStatusBar() {
        // The status bar is left alone while the auto mode or podcast fragment is visible.
        if (!this.isAdded || activity == null || (activity as? MainHostActivity)?.isAutoModeFragmentVisible() == true || (activity as? MainHostActivity)?.isPodcastFragmentVisible() == true) {
            Timber.e("StatusBar - Fragment not added! OR is in auto mode OR podcast fragment visible")
            return
        }

        Timber.d("StatusBar - light status bar & dark text")
        val currentWindow = requireActivity().window ?: return
        // A light status bar background goes with dark status bar icons.
        WindowCompat.getInsetsController(currentWindow, currentWindow.decorView).isAppearanceLightStatusBars = true
    }

    fun showDarkStatusBar() {
        if (!this.isAdded || activity == null) {
            Timber.e("StatusBar - Fragment not added!")
            return
        }
        Timber.d("StatusBar - dark status bar & dark text")
        val currentWindow = requireActivity().window ?: return
        WindowCompat.getInsetsController(currentWindow, currentWindow.decorView).isAppearanceLightStatusBars = false
    }

    private fun getAnimationForFullScreenPlayer(): Transition {
        // Slides in from the start edge in landscape and from the bottom in portrait.
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Slide(Gravity.START)
        } else {
            Slide(Gravity.BOTTOM)
        }.apply {
            duration = 330L
            startDelay = -1
            // Only the full-screen player is animated. The other children change without the
            // slide.
            addTarget(requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer))
        }
    }

    private fun openFullScreenPlayer(withTransition: Boolean = true) {

        if (withTransition) {
            val transition = getAnimationForFullScreenPlayer()
            // The transition has to begin before the visibility change below, so that change is
            // animated.
            TransitionManager.beginDelayedTransition(
                requireView().findViewById<ConstraintLayout>(R.id.playerFragmentLayout) as ViewGroup,
                transition
            )
        }
        // In podcast mode the podcast dialog is shown in place of the full-screen player.
        if (isInPodcastMode) {
            (activity as? MainHostActivity)?.openPodcastDialogFragment(animateUp = false)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)?.visibility = View.VISIBLE
        }
        hideMiniPlayerVotingNotification()
        Handler().postDelayed({
            // Callbacks run only if the fragment is still attached after the delay.
            if (isAdded && activity != null) {
                doOnExpanded()
                doOnTransitionCompleted()
            }
        }, 200)
        Handler().postDelayed({
            // The overlay is shown only if the full-screen player is still visible after 500 ms
            // and a cast device is available.
            if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer) != null
                && requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)?.visibility == View.VISIBLE
                && playerFragmentViewModel.chromeCastState.value.isAvailable()
            ) {
                showIntroductoryOverlay()
            }
        }, 500)

    }

    private fun closeFullScreenPlayer() {
        val transition = getAnimationForFullScreenPlayer()
        TransitionManager.beginDelayedTransition(
            requireView().findViewById<ConstraintLayout>(R.id.playerFragmentLayout) as ViewGroup,
            transition
        )

        requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)?.visibility = View.GONE
        hideFullPlayerVotingNotification()
        // Collapse callbacks wait 150 ms and are skipped if the fragment has been detached.
        Handler().postDelayed({
            if (isAdded && activity != null) {
                doOnCollapsed()
                doOnTransitionCompleted()
            }
        }, 150)
    }
}
