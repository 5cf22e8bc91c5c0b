package de.garmemex.hitradioffh.player

import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.slider.Slider
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.isNotConnected
import de.garmemex.hitradioffh.misc.EnergySaverWarningDialogFragment
import de.garmemex.hitradioffh.misc.OnBackPressed
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback, VideoCaptureCallback{

    private var isInChromecastVideoMode: Boolean = false
    var isInPodcastMode: Boolean = false

    private var saveContstraint: Float = 0f

    //////////////////// like/dislike votings
    private fun hideMiniPlayerVotingNotification(){
        // The voting buttons are re-enabled only if the notification was showing. The views are
        // hidden either way.
        if(requireView().findViewById<View>(R.id.miniPlayerVotingView).let { v -> v.visibility == View.VISIBLE }){
            requireView().findViewById<ImageButton>(R.id.miniPlayerThumbsUp)?.let { it.isEnabled = true }
            requireView().findViewById<ImageButton>(R.id.miniPlayerThumbsDown)?.let { it.isEnabled = true }
        }
        requireView().findViewById<View>(R.id.miniPlayerVotingView)?.let { it.visibility = View.GONE }
        requireView().findViewById<ImageView>(R.id.miniPlayerVotingIcon)?.let { it.visibility = View.GONE }
        requireView().findViewById<TextView>(R.id.miniPlayerVotingText)?.let { it.visibility = View.GONE }
    }

    private fun hideFullPlayerVotingNotification(){
        // Same rule as the mini player: re-enable the buttons only when the notification was
        // visible.
        if(requireView().findViewById<View>(R.id.votingNotificationView).let { v -> v.visibility == View.VISIBLE }){
            requireView().findViewById<ImageButton>(R.id.thumbsUpButton).let { it.isEnabled = true }
            requireView().findViewById<ImageButton>(R.id.heartButton).let { it.isEnabled = true }
            requireView().findViewById<ImageButton>(R.id.thumbsDownButton).let { it.isEnabled = true }
        }
        requireView().findViewById<View>(R.id.votingNotificationView).let { it.visibility = View.GONE }
        requireView().findViewById<ImageView>(R.id.votingNotificationIcon).let { it.visibility = View.GONE }
        requireView().findViewById<TextView>(R.id.votingNotificationText).let { it.visibility = View.GONE }
    }

//////////////////// start/play stations
fun playStation(stationKey: String) {
    Timber.d("playStation: $stationKey")
    // The work runs 35 ms later, so the fragment may have been detached by then; the first block
    // checks this before it touches the player.
    requireView().findViewById<ViewPager2>(R.id.viewPager).postDelayed({
        if(activity != null && isAdded && requireView().findViewById<ViewPager2>(R.id.viewPager) != null) {
            resetSongMetaAndLike()
            Timber.d("playStation: onChangeCurrentStation $stationKey")
            playerFragmentViewModel.onChangeCurrentStation(stationKey)
            activity?.mediaController?.transportControls?.playFromMediaId(stationKey, null)
            if (EnergySaverWarningDialogFragment.hasEnergySaverWarning(requireActivity())) {
                EnergySaverWarningDialogFragment().show(requireFragmentManager(), TAG_ENERGY_SAVER_WARNING_DIALOG_FRAGMENT)
            }

            // The start animation and start event are used only for local playback, not while a
            // Chromecast session is connected.
            if(playerFragmentViewModel.chromeCastState.value.isNotConnected()){
                animateStartPlaying()
                playerFragmentViewModel.onPlayerStartEvent()
            }
        }
        // This is outside the attach check above and runs whenever neither podcast nor Chromecast
        // video mode is set.
        if(!isInPodcastMode && !isInChromecastVideoMode) {
            val launchUrl =
                requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter?.let {
                    if (it is StationAdapter) {
                        val station =
                            it.stations.find { station -> station.key == stationKey }

                        if (station != null) {
                            station.launch
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
            // launchUrl is null when the adapter is not a StationAdapter or no station has this
            // key. Blank URLs are skipped, and the WebView is only changed when the URL differs
            // from the one it already shows.
            if (launchUrl != null && launchUrl.isNotBlank()) {
                if (launchUrl != requireView().findViewById<WebView>(R.id.webView).url) {
                    Timber.d("playButton: launchUrl $launchUrl")
                    playerFragmentViewModel.onChangeWebView(launchUrl)
                }
            }
        }
    }, 35)

}

//////////////////// keyboard/mini player visibility changes
private fun onKeyboardVisibilityChanged(isOpen: Boolean) {
    Timber.d("onKeyboardVisibilityChanged: $isOpen")
    if (isOpen) {
        hideMiniPlayer()
    } else {
        showMiniPlayer()
    }
}

private fun hideMiniPlayer() {
    Timber.d("hideMiniPlayer")
    requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)?.also { it.visibility = View.GONE }
    requireView().findViewById<View>(R.id.miniPlayerBackground)?.also { it.visibility = View.GONE }
    requireView().findViewById<ImageButton>(R.id.miniPlayerThumbsDown)?.also { it.visibility = View.GONE }
    requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.also { it.visibility = View.GONE }
    requireView().findViewById<ImageButton>(R.id.miniPlayerThumbsUp)?.also { it.visibility = View.GONE }
    requireView().findViewById<ImageView>(R.id.miniPlayerCover)?.also { it.visibility = View.GONE }
    requireView().findViewById<View>(R.id.viewPagerOverlay)?.also { it.visibility = View.GONE }
    requireView().findViewById<TextView>(R.id.miniPlayerStationName)?.also { it.visibility = View.GONE }
    requireView().findViewById<TextView>(R.id.miniPlayerArtist)?.also { it.visibility = View.GONE }
    // INVISIBLE rather than GONE, so the title keeps its layout space.
    requireView().findViewById<TextView>(R.id.miniPlayerTitle)?.also { it.visibility = View.INVISIBLE }
    requireView().findViewById<View>(R.id.bottomTapAreaForExpandingToFullPlayer)?.also { it.visibility = View.GONE }

    // remember the divider position, then move the divider to the bottom
    val params: ViewGroup.LayoutParams? = requireView().findViewById<Guideline>(R.id.tab_menu_divider)?.layoutParams
    // A layout that is not a ConstraintLayout records 0, which showMiniPlayer reads as "nothing
    // saved". A second hide in a row records the 1.0 set below.
    saveContstraint = (params as? ConstraintLayout.LayoutParams)?.guidePercent ?: 0.0f
    requireView().findViewById<Guideline>(R.id.tab_menu_divider)?.setGuidelinePercent(1.0f)
    requireView().findViewById<ImageView>(R.id.dottedLine)?.also { it.visibility = View.GONE }
    requireView().findViewById<ImageView>(R.id.arrowForwardImage)?.also { it.visibility = View.GONE }

}

private fun showMiniPlayer() {
    Timber.d("showMiniPlayer")
    requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)?.also { it.visibility = View.VISIBLE }
    requireView().findViewById<View>(R.id.miniPlayerBackground)?.also { it.visibility = View.VISIBLE }
    requireView().findViewById<ImageButton>(R.id.miniPlayerThumbsDown)?.also { it.visibility = View.VISIBLE }
    requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.also { it.visibility = View.VISIBLE }
    requireView().findViewById<ImageButton>(R.id.miniPlayerThumbsUp)?.also { it.visibility = View.VISIBLE }
    requireView().findViewById<ImageView>(R.id.miniPlayerCover)?.also { it.visibility = View.VISIBLE }
    requireView().findViewById<View>(R.id.viewPagerOverlay)?.also { it.visibility = View.VISIBLE }
    requireView().findViewById<TextView>(R.id.miniPlayerStationName)?.also { it.visibility = View.VISIBLE }
    requireView().findViewById<TextView>(R.id.miniPlayerArtist)?.also { it.visibility = View.VISIBLE }
    requireView().findViewById<TextView>(R.id.miniPlayerTitle)?.also { it.visibility = View.VISIBLE }
    requireView().findViewById<View>(R.id.bottomTapAreaForExpandingToFullPlayer)?.also { it.visibility = View.VISIBLE }

    // Zero means no divider position was saved, so the divider, dotted line and arrow are left as
    // they are.
    if (saveContstraint != 0.0f) {
        requireView().findViewById<Guideline>(R.id.tab_menu_divider)?.setGuidelinePercent(saveContstraint)
        requireView().findViewById<ImageView>(R.id.dottedLine)?.also { it.visibility = View.VISIBLE }
        requireView().findViewById<ImageView>(R.id.arrowForwardImage)?.also { it.visibility = View.VISIBLE }
    }

}

var isIgnorePrerollCountdown = false

private val prerollRemainingSecondsObserver = Observer<Int> { remainingSeconds ->
    if(isIgnorePrerollCountdown) {
        Timber.d("prerollRemainingSecondsObserver: ignore")
        return@Observer
    }
    val stationNameTextView = requireView().findViewById<TextView>(R.id.songTitleTextView)
    // Splits seconds into m:ss with a zero-padded seconds part. For example, 125 becomes 2:05 and
    // 9 becomes 0:09.
    val minutes = remainingSeconds / 60
    val seconds = remainingSeconds - minutes * 60
    val remainingTime = "${minutes}:${if(seconds < 10) "0" else ""}${seconds}"
    // The title is only overwritten while it is visible, the countdown is not negative and an ad
    // is present.
    if(stationNameTextView.visibility == View.VISIBLE && remainingSeconds >= 0 && playerFragmentViewModel.viewState.value?.adsWizzAd != null) {
        Timber.d("prerollRemainingSecondsObserver: ${requireView().findViewById<TextView>(R.id.stationNameTextView).text} timeSuffix $remainingTime")

        stationNameTextView.post{
            Timber.d("prerollRemainingSecondsObserver: playerFragmentViewModel.viewState.value?.adsWizzAd} ${playerFragmentViewModel.viewState.value?.adsWizzAd?.title}")
            // Visibility is checked again because it can change before the posted runnable runs.
            if(stationNameTextView.visibility == View.VISIBLE) stationNameTextView.text = getString(R.string.preroll_remaining_time_prefix) + " ${remainingTime}"
        }
    }
    if(remainingSeconds >= 0 && playerFragmentViewModel.viewState.value?.adsWizzAd!= null)requireView().findViewById<TextView>(R.id.miniPlayerTitle)?.post{
        requireView().findViewById<TextView>(R.id.miniPlayerTitle).text = getString(R.string.preroll_remaining_time_prefix) + " ${remainingTime}"
    }
    // Without a current ad, the ad views are hidden on every tick.
    if (playerFragmentViewModel.viewState.value?.adsWizzAd ?: null == null) {
        hideAdsWizzAd()
    }
}

/**
 * The value is ignored. Each tick clears the title and hides the web view top bar, but only when
 * no ad is showing.
 */
var sleepTimerRemainingSecondsObserver = Observer<Int> { _ ->
    if (playerFragmentViewModel.viewState.value?.adsWizzAd == null) {
        requireView().findViewById<TextView>(R.id.songTitleTextView).text  = ""
        requireView().findViewById<LinearLayout>(R.id.webviewTopbar)?.isVisible = false
    }
}

//////////////////// podcast videos
private val videoPastMillisecondsObserver = Observer<Int> { pastMilliseconds ->
    val mediaController = MediaControllerCompat.getMediaController(requireActivity())
    mediaController?.playbackState?.let {
        Timber.d("videoPastMillisecondsObserver" + pastMilliseconds.toString());
        // The playback state is forwarded only when the media controller has one.
        playerFragmentViewModel.onPlaybackStateChanged(mediaController?.playbackState)
    }

    updateVideoSeekbar(pastMilliseconds)
}

private fun updateVideoSeekbar(pastMilliseconds: Int) {
    // The time label and slider are updated only in Chromecast video mode.
    if (isInChromecastVideoMode) {
        // For example, 83500 ms gives 1 minute and 23 seconds, shown as 1:23.
        val pastMinutes = pastMilliseconds / 1000 / 60
        val pastSeconds = pastMilliseconds / 1000 - (pastMinutes * 60)
        val pastText = "${pastMinutes}:${if (pastSeconds < 10) "0" else ""}${pastSeconds}"
        requireView().findViewById<TextView>(R.id.remainingTime)?.text = pastText


        playerFragmentViewModel.viewState.value?.videoEvent?.let { videoEvent ->
            if (videoEvent.video.isNotEmpty()) {
                val totalDuration = videoEvent.video[0].durationInSeconds
                val duration = pastMilliseconds / 1000f
                // The slider runs from 0 to 500. For example, 30000 ms of a 120 s video gives 30 /
                // 120 * 500 = 125. Values past the end are capped at 500. A zero total makes the
                // quotient infinite, which also ends at 500.
                val seekerValue = (duration / totalDuration * 500f).toInt()
                requireView().findViewById<Slider>(R.id.podcastSeekBar).value =
                    if (seekerValue <= 500) seekerValue.toFloat() else 500f
            }
        }
    }
}
}
