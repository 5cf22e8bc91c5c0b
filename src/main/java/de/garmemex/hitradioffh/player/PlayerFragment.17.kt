package de.garmemex.hitradioffh.player

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.preference.PreferenceManager
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ImageButton
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.slider.Slider
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.isNotConnected
import de.garmemex.hitradioffh.main.DrawerRemoteControl
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackPodcast
import de.garmemex.hitradioffh.tracking.trackWebradioPlayerFullsize
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback, VideoCaptureCallback {

    private var isInChromecastVideoMode = false
    private var isInPodcastMode = false
    private var isIgnorePrerollCountdown = false

    private var shouldForceUpdateAlbumCover = false

    /**
     * Prepares the expanded player for the current mode (live radio, podcast or Chromecast video).
     * It sets control visibility, ads, tracking, the artwork and the background gradient.
     */
    private fun doOnExpanded() {
        Timber.d("doOnExpanded")
        // Set before any cover rendering below, so renderAlbumCoverIfRequired redraws even an
        // unchanged cover.
        shouldForceUpdateAlbumCover = true
        showDarkStatusBar()
        requireView().findViewById<View>(R.id.viewPagerOverlay).contentDescription = ""
        (activity as? DrawerRemoteControl)?.disableSwipeForDrawer()
        // A missing value maps to -1 and hides the timer. A value of 0 still shows it.
        val sleepTimerSeconds = playerFragmentViewModel.sleepTimerSeconds.value ?: -1
        requireView().findViewById<TextView>(R.id.sleepTimerView).visibility = if(sleepTimerSeconds >= 0) View.VISIBLE else View.GONE

        Timber.d("doOnExpanded: hideAdsWizzAds")
        hideAdsWizzAd()

        // Views keep their state across mode switches, so each branch sets every control it
        // touches. The else branch re-enables what podcast or video mode turned off.
        if (isInPodcastMode || isInChromecastVideoMode) {
            requireView().findViewById<TextView>(R.id.remainingTime).visibility = View.VISIBLE
            requireView().findViewById<Slider>(R.id.podcastSeekBar).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.heartButton).visibility = View.INVISIBLE
            requireView().findViewById<ImageButton>(R.id.heartButton).isClickable = false // disable clicks on heart button in podcast and video mode
            requireView().findViewById<ImageButton>(R.id.heartButton).isFocusable = false // disable clicks on heart button in podcast and video mode
            if(isInChromecastVideoMode) {
                requireView().findViewById<ImageButton>(R.id.playRightButton).isEnabled = false
            }
        } else {
            requireView().findViewById<TextView>(R.id.remainingTime).visibility = View.GONE
            requireView().findViewById<Slider>(R.id.podcastSeekBar).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.heartButton).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.heartButton).isClickable = true // enable clicks on heart button (may have been disabled in podcast or video mode)
            requireView().findViewById<ImageButton>(R.id.heartButton).isFocusable = true // enable clicks on heart button (may have been disabled in podcast or video mode)
            requireView().findViewById<ImageButton>(R.id.playLeftButton).isEnabled = true
            requireView().findViewById<ImageButton>(R.id.playRightButton).isEnabled = true

            val currentViewState = playerFragmentViewModel.viewState.value
            // detect adsWizzAds
            val adsWizzAd = currentViewState?.adsWizzAd
            Timber.d("doOnExpanded: collapsed/adsWizzAdd.imageAdUrl: ${adsWizzAd?.imageAdUrl}")


            // Only ads with a non-blank sound URL reset the preroll countdown flag. Image-only ads
            // leave it as it is.
            if (adsWizzAd?.soundUrl?.isNotBlank() == true) {
                isIgnorePrerollCountdown = false

                val currentPlaybackState = currentViewState?.playbackState?.state
                // A missing playback state counts as paused, so no image ad cover is rendered
                // then.
                if (!isAudioPaused(currentPlaybackState ?: PlaybackStateCompat.STATE_PAUSED)) {
                    if(playerFragmentViewModel.viewState.value?.adsWizzAd?.imageAdUrl.isNullOrBlank().not()) {
                        Timber.d("doOnExpanded: image ad found, renderAlbumCoverIfRequired call")
                        renderAlbumCoverIfRequired(
                            viewState = playerFragmentViewModel.viewState.value!!
                        )
                    }
                }


            }
        }

        // check if help overlay was shown already
        val settings = PreferenceManager.getDefaultSharedPreferences(context)
        val firstRun =  settings.getBoolean("player_help_overlay_was_shown", false)
        // The preference defaults to false, so the help overlay stays visible until something
        // stores true.
        requireView().findViewById<ImageView>(R.id.playerHelpOverlay).visibility = if(firstRun) View.GONE  else View.VISIBLE


        // track when opening the fullsize player
        val tracker = (activity?.application as App).tracker
        if (tracker != null) {
            // track radio or podcast but no videos
            if(isInPodcastMode || isInChromecastVideoMode) {
                //todo track for video
                if(!isInChromecastVideoMode && isInPodcastMode) {
                    val podcastEvent = playerFragmentViewModel.viewState.value?.podcastEvent
                    // Guards the index lookup so that position stays below the list size.
                    if(podcastEvent != null && podcastEvent.podcasts.isNotEmpty() && podcastEvent.podcasts.size > podcastEvent.position) {
                        val currentPodcast = podcastEvent.podcasts[podcastEvent.position]
                        // Fullsize podcast views during a cast session are tagged "chromecast" so
                        // they are counted apart from local playback.
                        if (castManager.chromeCastState.value.isNotConnected()) {
                            tracker.trackPodcast("player-fullsize", currentPodcast.artist, currentPodcast.title)
                        } else {
                            tracker.trackPodcast("player-fullsize", currentPodcast.artist, currentPodcast.title, "chromecast")
                        }
                    }
                }
            } else {
                // With no current station, an empty name is tracked.
                val weblinkName = playerFragmentViewModel.viewState.value?.currentStation?.name ?: ""
                tracker.trackWebradioPlayerFullsize(weblinkName)
            }
        }

        // re-enable swiping in the expanded player
        requireView().findViewById<ViewPager2>(R.id.viewPager).setUserInputEnabled(true)

        if(!isInPodcastMode && !isInChromecastVideoMode) {
            // only run artist image slideshows on regular live radio stations
            // if the wifi-only setting is enabled, check if the current connection is a wifi connection
            val slideShowOnlyInWifi = settings.getBoolean("slideShowOnlyInWLANEnabled", false)
            val currentViewState = playerFragmentViewModel.viewState.value
            // This is equivalent to !slideShowOnlyInWifi || isDeviceOnWifi(): images are allowed
            // when the setting is off, or when it is on and the device is on Wi-Fi.
            val shouldRenderArtistImages = if((slideShowOnlyInWifi && isDeviceOnWifi()) || slideShowOnlyInWifi.not()) {
                true
            } else {
                false
            }

            val images = currentViewState
                ?.currentEventMetadata
                ?.images
            // The slideshow starts only if at least one aspect-ratio list is non-empty and the
            // switcher is not already visible. This keeps an expand from restarting a running
            // slideshow.
            if(shouldRenderArtistImages &&
                ((images?.fourToThree.isNullOrEmpty() &&
                    images?.nineToSixteen.isNullOrEmpty() &&
                    images?.sixteenToNine.isNullOrEmpty()).not()) &&
                requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility != View.VISIBLE
            ) {
                // only start the slideshow if the wifi-only setting is satisfied and it isn't showing yet, otherwise show the album cover
                Timber.d("doOnExpanded: launches startTimerForArtistImages")
                startTimerForArtistImages()
            } else if(currentViewState != null) {
                Timber.d("doOnExpanded: no artist images, renderAlbumCoverIfRequired call")
                renderAlbumCoverIfRequired(viewState = currentViewState)
            }

            val currentStation = playerFragmentViewModel.viewState.value?.currentStation
            if (currentStation != null) {
                val stationStartColorString = currentStation.startColor
                Timber.d("doOnExpanded: stationStartColorString $stationStartColorString")

                val stationEndColorString = currentStation.endColor
                Timber.d("doOnExpanded: stationEndColorString $stationEndColorString")

                val coverStartColorString = playerFragmentViewModel.viewState.value?.currentEventMetadata?.images?.coverStartColor
                Timber.d("doOnExpanded: coverStartColorString $coverStartColorString")

                val coverEndColorString = playerFragmentViewModel.viewState.value?.currentEventMetadata?.images?.coverEndColor
                Timber.d("doOnExpanded: coverEndColorString $coverEndColorString")

                // update the background gradient with the colors of the station or of the album cover
                val viewPager: ViewPager2? = requireView().findViewById<ViewPager2>(R.id.viewPager)
                val stationPager = viewPager?.adapter as? StationAdapter
                val stationPagerIndex = stationPager?.run { this.stations.indexOfFirst { it.key == currentStation.key } }
                // When the pager has no StationAdapter, both sides are null and compare equal, so
                // this is true. When the station key is not in the list, indexOfFirst gives -1,
                // which matches only an album position of -1.
                val isPositionShowingAlbumCover = stationPager?._albumPosition == stationPagerIndex
                Timber.d("doOnExpanded: isPositionShowingAlbumCover=$isPositionShowingAlbumCover")
                // Cover colors are used only as a pair. If either one is blank, both start and end
                // fall back to the station colors, so the gradient never mixes the two sources.
                val startColorString = if(isPositionShowingAlbumCover && coverStartColorString.isNullOrBlank().not() && coverEndColorString.isNullOrBlank().not()) {
                    coverStartColorString
                } else {
                    stationStartColorString
                }
                // Color.parseColor throws IllegalArgumentException for a blank or malformed
                // string, so the chosen station or cover color must be a valid color string such
                // as "#RRGGBB".
                val toColor = Color.parseColor(startColorString)

                val endColorString = if(isPositionShowingAlbumCover && coverStartColorString.isNullOrBlank().not() && coverEndColorString.isNullOrBlank().not()) {
                    coverEndColorString
                } else {
                    stationEndColorString
                }
                val endColor = Color.parseColor(endColorString)

                // blend both colors 20% towards black
                val gradient = requireView().findViewById<View>(R.id.background).background as GradientDrawable
                // Each color is moved 20% of the way toward black. For example, white 0xFFFFFFFF
                // becomes 0xFFCCCCCC, because 255 * 0.8 = 204.
                gradient.colors = arrayOf(
                    ColorUtils.blendARGB(toColor, Color.BLACK, 0.2f),
                    ColorUtils.blendARGB(endColor, Color.BLACK, 0.2f),

                ).toIntArray()
                Timber.d("doOnExpanded: radio station background for $startColorString - $endColorString")
                requireView().findViewById<View>(R.id.background).background = gradient
            }
        }

        // render the current video in chromecast video mode
        if (isInChromecastVideoMode && playerFragmentViewModel.viewState.value?.videoEvent != null) {
            val video = playerFragmentViewModel.viewState.value?.videoEvent
                ?.video
                ?.get(0)
            if (video != null) {
                renderCurrentVideo(
                    video = video,
                    forceUpdate = true
                )
            }
        }
    }



    fun isPlaying(): Boolean {
        // Buffering and connecting count as playing. A missing controller or state returns false.
        val acceptedStates = listOf(PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_CONNECTING)
        val currentState = activity?.mediaController?.playbackState?.state
        return acceptedStates.contains(currentState)
    }


    /**
     * Scans the installed packages visible to this app for an exact "com.whatsapp" name match.
     */
    fun isWhatsAppAvailable(): Boolean {
        val ctx = requireActivity().applicationContext
        val pm: PackageManager = ctx.packageManager
        val packages: List<PackageInfo> = pm.getInstalledPackages(0)
        for (i in packages.indices) {
            val p = packages[i]
            val packageName = p.packageName
            if (packageName == "com.whatsapp") {
                return true
            }
        }
        return false
    }




}
