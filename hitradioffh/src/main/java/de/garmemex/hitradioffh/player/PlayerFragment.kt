package de.garmemex.hitradioffh.player

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.media.MediaRecorder
import android.media.session.PlaybackState
import android.net.ConnectivityManager
import android.net.MailTo
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.view.DisplayCutout
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.webkit.GeolocationPermissions
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.browser.customtabs.CustomTabsIntent
import androidx.car.app.connection.CarConnection
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import androidx.core.os.postDelayed
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.children
import androidx.core.view.forEach
import androidx.core.view.isVisible
import androidx.core.view.postDelayed
import androidx.drawerlayout.widget.DrawerLayout
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.mediarouter.app.MediaRouteButton
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.airbnb.lottie.LottieAnimationView
import com.beust.klaxon.Klaxon
import com.beust.klaxon.json
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.slider.Slider
import com.mikhaellopez.ratebottomsheet.RateBottomSheet
import com.mikhaellopez.ratebottomsheet.RateBottomSheetManager
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.alarmclock.AlarmClockEntryListActivity
import de.garmemex.hitradioffh.audio.AudioPlayerService
import de.garmemex.hitradioffh.audio.api.playlistEvent.Image
import de.garmemex.hitradioffh.audio.repository.Podcast
import de.garmemex.hitradioffh.audio.repository.PodcastItemAction
import de.garmemex.hitradioffh.audio.repository.StationsUpdate
import de.garmemex.hitradioffh.audio.repository.Video
import de.garmemex.hitradioffh.chromecast.ChromeCastManager
import de.garmemex.hitradioffh.chromecast.ChromeCastPlayerState
import de.garmemex.hitradioffh.chromecast.ChromeCastState
import de.garmemex.hitradioffh.chromecast.MediaRouteActionProviderThemeLight
import de.garmemex.hitradioffh.chromecast.MessageFromCastMetaData
import de.garmemex.hitradioffh.chromecast.MessageFromCastMusicVote
import de.garmemex.hitradioffh.chromecast.PlayerState
import de.garmemex.hitradioffh.chromecast.isAvailable
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.chromecast.isNotAvailable
import de.garmemex.hitradioffh.chromecast.isNotConnected
import de.garmemex.hitradioffh.glide.loadUrl
import de.garmemex.hitradioffh.main.DrawerRemoteControl
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.menu.api.TabItem
import de.garmemex.hitradioffh.menu.repository.RefreshWorker
import de.garmemex.hitradioffh.menu.view.TabMenuLayout
import de.garmemex.hitradioffh.misc.AdsWizzAd
import de.garmemex.hitradioffh.misc.EnergySaverWarningDialogFragment
import de.garmemex.hitradioffh.misc.Event
import de.garmemex.hitradioffh.misc.NavGraphViewModel
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.prefs.PrivacyPreferencesActivity
import de.garmemex.hitradioffh.tracking.Direction
import de.garmemex.hitradioffh.tracking.TrackingApi
import de.garmemex.hitradioffh.tracking.trackBuy
import de.garmemex.hitradioffh.tracking.trackChromeCast
import de.garmemex.hitradioffh.tracking.trackInterstitialInApp
import de.garmemex.hitradioffh.tracking.trackOverflowMenuItem
import de.garmemex.hitradioffh.tracking.trackPlayerIcon
import de.garmemex.hitradioffh.tracking.trackPodcast
import de.garmemex.hitradioffh.tracking.trackTabBar
import de.garmemex.hitradioffh.tracking.trackWebradioMusicVote
import de.garmemex.hitradioffh.tracking.trackWebradioPlayerFullsize
import de.garmemex.hitradioffh.tracking.trackWebradioPlayerMini
import de.garmemex.hitradioffh.tracking.trackWebradioShare
import de.garmemex.hitradioffh.tracking.trackWebradioStart
import de.garmemex.hitradioffh.tracking.trackWebradioStop
import de.garmemex.hitradioffh.tracking.trackWebradioSwipe
import de.garmemex.hitradioffh.utils.createPodcastFromJson
import de.garmemex.hitradioffh.voting.VotingApi
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.util.Date
import kotlin.Unit
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.matomo.sdk.Tracker
import timber.log.Timber

/**
 * Player screen that also handles back presses and receives audio recording, picture capture and
 * video capture callbacks.
 *
 * Player screen that binds to AudioPlayerService through a MediaBrowser and mirrors its stations
 * and playback state.
 *
 * Hosts the player WebView and acts as the native side of its JavaScript bridge. It also serves as
 * the audio, picture and video capture callback and handles back presses.
 *
 * Hosts the mini player and the full-screen player in one view. It reacts to three LiveData
 * streams from playerFragmentViewModel: one-shot view effects, view state, and station list
 * updates.
 *
 * The suppression covers android.preference.PreferenceManager and the Handler constructor that
 * takes no Looper.
 */
@Suppress("TooManyFunctions", "DEPRECATION")
class PlayerFragment : Fragment(),
    OnBackPressed,
    AudioRecordingCallback,
    PictureCaptureCallback,
    VideoCaptureCallback {

    companion object {
        /**
         * Time for the Lottie progress to run the whole range from 0 to 1; the durations below
         * scale this by the fraction of that range still to cover.
         */
        private val PLAY_BUTTON_ANIMATION_LOOP_IN_MS = 4000L

        // tag of energy saver warning dialog fragment
        private const val TAG_ENERGY_SAVER_WARNING_DIALOG_FRAGMENT = "energySaverWarningDialogFragment"

        // Message codes handled by jsEventHandlerCallback
        private val MSG_JS_EVENT_PLAYER_STATUS = ViewCompat.generateViewId()
        /**
         * Each generateViewId call returns a new id, so the six codes differ from one another.
         * They are only compared inside this process and are never stored.
         */
        private val MSG_JS_EVENT_PLAYER_POSITION = ViewCompat.generateViewId()
        private val MSG_JS_EVENT_CAST_DEVICE_CONNECTED = ViewCompat.generateViewId()
        private val MSG_JS_EVENT_CAST_DEVICE_DISCONNECTED = ViewCompat.generateViewId()
        private val MSG_JS_EVENT_CAST_DEVICES_AVAILABLE = ViewCompat.generateViewId()
        private val MSG_JS_EVENT_CAST_DEVICES_NOT_AVAILABLE = ViewCompat.generateViewId()

        /**
         * Applies one ViewState to the fragment. The order matters: podcast and video mode changes
         * come first, so the later checks of isInPodcastMode and isInChromecastVideoMode see the
         * updated mode.
         */
        private fun viewStateObserver(
            fragment: PlayerFragment,
            viewState: PlayerFragmentViewModel.ViewState,
        ) {
            Timber.d("viewState: WebViewURL :: " + viewState.webViewUrl)

            val sharedPref = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())

            if (viewState.adsWizzAd == null) {
                fragment.hideAdsWizzAd()
            }

            // An auto podcast event counts as podcast mode even when podcastEvent is null or says
            // otherwise.
            val autoPodcastModeTrigger = viewState.autoPodcastEvent?.isAutoPodcast() == true

            if ((viewState.podcastEvent?.isPodcastMode() == true || autoPodcastModeTrigger) && !fragment.isInPodcastMode) {
                fragment.doOnStartPodcastMode()
            } else if (viewState.podcastEvent?.isPodcastMode() == true && autoPodcastModeTrigger && fragment.isInPodcastMode) {
                Timber.d("AndroidAuto :: Special case - doOnStartPodcastMode")
                fragment.doOnStartPodcastMode()
            }
            // Podcast mode ends only when podcastEvent is non-null and reports false and there is
            // no auto trigger. A null podcastEvent never ends it.
            if (viewState.podcastEvent?.isPodcastMode() == false && !autoPodcastModeTrigger && fragment.isInPodcastMode) {
                // Playback is stopped before doOnStopPodcastMode, on the device when no cast
                // session is connected, otherwise on the cast receiver.
                if (viewState.podcastEvent?.action == PodcastItemAction.DELETE_ITEM_PLAYER_STOP) {
                    if (fragment.playerFragmentViewModel.chromeCastState.value.isNotConnected()) {
                        fragment.activity?.mediaController?.transportControls?.stop()
                    } else {
                        fragment.playerFragmentViewModel.stopChromeCastMedia()
                    }
                }
                fragment.doOnStopPodcastMode()
            }
            if (viewState.videoEvent?.isVideoMode() == true && !fragment.isInChromecastVideoMode) {
                Timber.d("viewState:doOnStartVideoMode")
                fragment.doOnStartVideoMode()
            }
            if (viewState.videoEvent?.isVideoMode() == false && fragment.isInChromecastVideoMode) {
                fragment.playerFragmentViewModel.stopChromeCastMedia()
                fragment.doOnStopVideoMode()
            }

            // While video mode stays on, new video data goes into the existing pager adapter. If
            // that adapter is not a VideoAdapter, nothing is updated.
            if (viewState.videoEvent?.isVideoMode() == true && fragment.isInChromecastVideoMode) {
                Timber.d("Fragment isInVideoMode :: ${fragment.isInChromecastVideoMode} <=> ViewState videoEvent isInVideoMode ${viewState.videoEvent.isVideoMode()}")
                val viewPager = fragment.requireView().findViewById<ViewPager2>(R.id.viewPager)
                val adapter: VideoAdapter? = viewPager?.adapter as? VideoAdapter
                adapter?.setData(viewState.videoEvent.video)
            }

            if ((viewState.podcastEvent?.isPodcastMode() == true || autoPodcastModeTrigger) && fragment.isInPodcastMode) {
                Timber.d("Fragment isInPodcastMode :: ${fragment.isInPodcastMode} <=> ViewState PodcastEvent isInPodcastMode ${viewState.podcastEvent?.isPodcastMode()}")
                Timber.d("Fragment isInPodcastMode :: ${fragment.isInPodcastMode} <=> ViewState AutoPodcastEvent isInPodcastMode ${autoPodcastModeTrigger}")

                // podcastStartPlaying is a one-shot flag. It is cleared with commit(), which
                // writes synchronously, so a following emission no longer sees it set.
                if (viewState.podcastEvent?.isPodcastMode() == true && sharedPref.getBoolean("podcastStartPlaying", false) && viewState.podcastEvent.podcasts.isNotEmpty()) {
                    if (fragment.playerFragmentViewModel.chromeCastState.value.isNotConnected()) {
                        fragment.activity?.mediaController?.transportControls?.play()
                        viewState.podcastEvent.podcasts[viewState.podcastEvent.position].playbackPosition
                    } else {
                        fragment.playFromCast()
                    }
                    sharedPref.edit().putBoolean("podcastStartPlaying", false).commit()
                }

                if (viewState.podcastEvent?.isPodcastMode() == true) {
                    when (viewState.podcastEvent.action) {
                        PodcastItemAction.DELETE_ITEM_PLAYER_STOP -> {
                            if (fragment.playerFragmentViewModel.chromeCastState.value.isNotConnected()) {
                                fragment.activity?.mediaController?.transportControls?.stop()
                            } else {
                                fragment.playerFragmentViewModel.stopChromeCastMedia()
                            }
                        }

                        PodcastItemAction.INSERT_ITEM_INDEX_PLAY_CURR_ITEM,
                        PodcastItemAction.UPDATE_CURR_REPLACE -> {
                            if (fragment.playerFragmentViewModel.chromeCastState.value.isNotConnected()) {
                                fragment.activity?.mediaController?.transportControls?.stop()
                                // Local playback restarts only when the host is a MainHostActivity
                                // whose auto mode fragment is not visible. Any other host leaves
                                // playback stopped.
                                if ((fragment.activity as? MainHostActivity)?.isAutoModeFragmentVisible() == false) {
                                    fragment.activity?.mediaController?.transportControls?.play()
                                }
                            } else {
                                fragment.playFromCast()
                            }

                            // The playback position is multiplied by 1000 and truncated, so 12.5
                            // becomes 12500.
                            val seekPosition =
                                (viewState.podcastEvent.podcasts[viewState.podcastEvent.position].playbackPosition * 1000).toLong()
                            // Seeking is done only on a connected cast session, and a position of
                            // 0 is never sent.
                            if (seekPosition > 0 && fragment.playerFragmentViewModel.chromeCastState.value.isNotConnected().not()) {
                                fragment.playerFragmentViewModel.seekToCast(seekPosition)
                            }
                        }

                        PodcastItemAction.UPDATE_CURR_META -> {
                            // If the current item is no longer playing, local transport is stopped
                            // and the view model is told about the stop.
                            if (!viewState.podcastEvent.podcasts[viewState.podcastEvent.position].isPlaying()) {
                                fragment.activity?.mediaController?.transportControls?.stop()
                                fragment.playerFragmentViewModel.onPlayerStopEvent()
                            }
                        }

                        else -> {}
                    }
                    // The action is reset so the same action is not handled again on the next
                    // emission. The session is then sent the custom command "publishQueue".
                    if (viewState.podcastEvent.action != PodcastItemAction.NONE) {
                        fragment.playerFragmentViewModel.resetViewStatePodcastEventAction()
                        val mediaController = MediaControllerCompat.getMediaController(fragment.requireActivity())
                        mediaController?.sendCommand("publishQueue", Bundle.EMPTY, null)
                    }
                }
            }
            if (viewState.podcastEvent?.isPodcastMode() == true) {
                fragment.requireView().findViewById<ImageButton>(R.id.playLeftButton).isEnabled = true
                // The right button stays enabled only if there is a next item. With position 2 and
                // size 3, 3 < 3 is false, so it is disabled.
                fragment.requireView().findViewById<ImageButton>(R.id.playRightButton).isEnabled =
                    viewState.podcastEvent.position + 1 < viewState.podcastEvent.podcasts.size
            } else if (autoPodcastModeTrigger) {
                fragment.requireView().findViewById<ImageButton>(R.id.playLeftButton).isEnabled = false
                fragment.requireView().findViewById<ImageButton>(R.id.playRightButton).isEnabled = false
            }
            // This runs after the podcast branch, so video mode settings win when both modes
            // report true.
            if (viewState.videoEvent?.isVideoMode() == true) {
                fragment.requireView().findViewById<ImageButton>(R.id.playLeftButton).isEnabled = true
                fragment.requireView().findViewById<ImageButton>(R.id.playRightButton).isEnabled = false
            }
            // Both events must be non-null and false. When either is null, the buttons keep their
            // previous state.
            if (viewState.videoEvent?.isVideoMode() == false && viewState.podcastEvent?.isPodcastMode() == false) {
                fragment.requireView().findViewById<ImageButton>(R.id.playLeftButton).isEnabled = true
                fragment.requireView().findViewById<ImageButton>(R.id.playRightButton).isEnabled = true
            }

            // check if currentSong changed
            val newId = viewState.currentEventMetadata?.playlistEventId
            // Without a playlist event id, both ids are cleared, and the bookmark check below is
            // then skipped.
            if (newId == null) {
                fragment.songMasterId = null
                fragment.songId = null
            } else {
                val newResponse = viewState.currentEventMetadata?.playlistEventResponse
                val currentSongId = newResponse?.current?.dminfos?.id
                // current song changed
                if (fragment.songId != currentSongId) {
                    fragment.playerFragmentViewModel.onNewSongPlayed(currentSongId)
                }
                val currentMasterId = newResponse?.current?.dminfos?.masterid
                fragment.songMasterId = currentMasterId
                fragment.songId = currentSongId
            }
            // This runs after songId and songMasterId are updated, so it works on the current
            // song.
            fragment.greyOutVoteAndBookmarkIfNecessary()

            // The heart icon is set only when both ids are non-blank. Otherwise it keeps whatever
            // it showed before.
            if (!fragment.songMasterId.isNullOrBlank()) {
                if (!fragment.songId.isNullOrBlank()) {
                    // check if current song is bookmarked
                    val wasBookmarked = fragment.playerFragmentViewModel.isBookmarked(fragment.songId ?: "", fragment.songMasterId ?: "")

                    Timber.d("viewState: wasBookmarked $wasBookmarked ")
                    if (wasBookmarked) {
                        fragment.requireView().findViewById<ImageButton>(R.id.heartButton).setImageResource(R.drawable.ic_heart_filled)
                    } else {
                        fragment.requireView().findViewById<ImageButton>(R.id.heartButton).setImageResource(R.drawable.ic_heart_outline)
                    }
                }
            }

            // Landscape uses the 16:9 images. Every other orientation uses the 9:16 images.
            val artistImageUrls = if (fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                viewState.currentEventMetadata?.images?.sixteenToNine
            } else {
                viewState.currentEventMetadata?.images?.nineToSixteen
            }
            Timber.d("viewState: ${viewState.currentStation?.name} ad ${viewState.adsWizzAd?.soundUrl != null }")

            // The preroll countdown is honoured only while the ad has a sound URL.
            if (viewState.adsWizzAd?.soundUrl != null) {
                fragment.isIgnorePrerollCountdown = false
            } else {
                fragment.isIgnorePrerollCountdown = true
            }

            val mediaController = MediaControllerCompat.getMediaController(fragment.requireActivity())
            mediaController?.playbackState?.let { fragment.renderPlayButtonState(it) }

            // The station is re-rendered only when its name differs from the text on screen. The
            // remembered cover and ad URLs are cleared so they do not carry over from the previous
            // station.
            if (!fragment.isInChromecastVideoMode && !fragment.isInPodcastMode && viewState.currentStation != null && viewState.currentStation.name != fragment.requireView().findViewById<TextView>(R.id.stationNameTextView).text) {
                Timber.d("viewState: renderCurrentStation from viewState due to new channel ${viewState.currentStation.name}")

                fragment.renderCurrentStation(viewState.currentStation, viewState)

                fragment.lastAlbumCoverViewStateAlbumCoverUrl = null
                fragment.lastAlbumCoverViewStateImageAdUrl = null
            }

            if (fragment.requireView().findViewById<ImageSwitcher>(R.id.artistImageView).isVisible) {
                if (viewState.currentEventMetadata?.playlistEventId == null) {
                    Timber.d("viewState render event id empty calls stopShowingArtistImages")
                    fragment.stopShowingArtistImages()
                }
            }

            if (fragment.requireView().findViewById<ImageSwitcher>(R.id.artistImageView).isVisible) {
                if (artistImageUrls.isNullOrEmpty()) {
                    Timber.d("viewState: No current artistImages calls renderAlbumCoverIfRequired")
                    fragment.renderAlbumCoverIfRequired(viewState)
                    if (viewState.currentEventMetadata?.images?.coverUrl.isNullOrBlank()) {
                        Timber.d("viewState: no artist images and no cover, stopShowingArtistImages call")
                        fragment.stopShowingArtistImages()
                    }
                }
            }

            // When Audio is paused, show album cover instead of artist images
            if (fragment.requireView().findViewById<ImageSwitcher>(R.id.artistImageView).isVisible) {
                // A missing playback state is treated as paused.
                if (fragment.isAudioPaused(viewState.playbackState?.state ?: PlaybackStateCompat.STATE_PAUSED)) {
                    Timber.d("viewState: artistImages visible and audio is paused, so stopShowingArtistImages")
                    fragment.stopShowingArtistImages()
                }
            }

            val slideShowOnlyInWLANEnabled = sharedPref.getBoolean("slideShowOnlyInWLANEnabled", false)

            // if slide show only in WLAN is enabled and device is not on WIFI
            if (fragment.requireView().findViewById<ImageSwitcher>(R.id.artistImageView).isVisible &&
                slideShowOnlyInWLANEnabled &&
                fragment.isDeviceOnWifi().not()
            ) {
                Timber.d("viewState: slideShowOnlyInWLANEnabled and device is not on wifi, stopShowingArtistImages")
                fragment.stopShowingArtistImages()
            }

            // The mini player ad is rendered only once, while its image is hidden. After that,
            // later emissions do not re-render it.
            if (!fragment.isInChromecastVideoMode && !fragment.isInPodcastMode && !fragment.requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage).isVisible && viewState.adsWizzAd?.imageAdUrl != null) {
                Timber.d("viewState: renderAdsWizzAdInMiniPlayer")
                fragment.renderAdsWizzAdInMiniPlayer(viewState.adsWizzAd)
            }

            if (fragment.requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage).isVisible && viewState.adsWizzAd == null) {
                Timber.d("viewState: hideAdsWizzAd because adsWizzAdd == null")
                fragment.hideAdsWizzAd()
            }

            // if audio is paused or there is no playlist event and no adsWizzAd, reset viewPager adapter
            if (!fragment.isInChromecastVideoMode && !fragment.isInPodcastMode && fragment.requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter != null && (fragment.isAudioPaused(viewState.playbackState?.state ?: PlaybackStateCompat.STATE_PAUSED) || viewState.currentEventMetadata != null && viewState.currentEventMetadata.playlistEventId == null && viewState.adsWizzAd == null)) {
                fragment.lastAlbumCoverViewStateAlbumCoverUrl = null
                fragment.lastAlbumCoverViewStateImageAdUrl = null
                val viewPager = fragment.requireView().findViewById<ViewPager2>(R.id.viewPager)
                if (viewPager != null) {
                    // Reassigning the same adapter makes ViewPager2 rebuild its pages. The 200 ms
                    // delay leaves the current pass to finish first.
                    viewPager.postDelayed(ViewPagerRefresh(fragment), 200)
                }
            }

            if (!fragment.isInChromecastVideoMode && !fragment.isInPodcastMode && !fragment.isAudioPaused(viewState.playbackState?.state ?: PlaybackStateCompat.STATE_PAUSED) && !viewState.adsWizzAd?.imageAdUrl.isNullOrBlank()) {
                Timber.d("viewState: no pause and ad, call renderAlbumCoverIfRequired")

                fragment.renderAlbumCoverIfRequired(viewState)
            }

            if (!fragment.isInChromecastVideoMode && !fragment.isInPodcastMode && !fragment.isAudioPaused(viewState.playbackState?.state ?: PlaybackStateCompat.STATE_PAUSED) && viewState.currentEventMetadata?.playlistEventId != null && viewState.adsWizzAd == null) {
                // This reduces to: slide show not limited to WLAN, or the device is on Wi-Fi.
                if (!artistImageUrls.isNullOrEmpty() && (slideShowOnlyInWLANEnabled.not() || (slideShowOnlyInWLANEnabled && fragment.isDeviceOnWifi()))) {
                    Timber.d("viewState: viewState.currentArtistImageUrls ${viewState.currentArtistImages}")
                    Timber.d("viewState: images: $artistImageUrls")

                    // For a new image list, the position goes back to 0 before the list is
                    // replaced. This happens only while the pager has an adapter.
                    if (viewState.currentArtistImages != artistImageUrls) {
                        Timber.d("New artist images")
                        if (fragment.requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter != null) {
                            fragment.playerFragmentViewModel.onChangeCurrentArtistImagePosition(0)
                            fragment.playerFragmentViewModel.onChangeCurrentArtistImages(artistImageUrls)
                        }
                    }

                    Timber.d("viewState: artistImageView.isVisible: ${fragment.requireView().findViewById<ImageSwitcher>(R.id.artistImageView).isVisible }")
                    Timber.d("viewState: webViewLayout.isVisible: ${fragment.requireView().findViewById<ConstraintLayout>(R.id.webViewLayout).isVisible}")
                    // The timer is started only while artist images are still hidden and the
                    // full-screen player is visible.
                    if ((!fragment.isInChromecastVideoMode && !fragment.isInPodcastMode && (!fragment.requireView().findViewById<ImageSwitcher>(R.id.artistImageView).isVisible) && fragment.requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer).isVisible)) {
                        Timber.d("viewState observer launches startTimerForArtistImages")
                        fragment.startTimerForArtistImages()
                    }
                } else {
                    Timber.d("viewState: no artist images or slide show only in wlan, renderAlbumCoverIfRequired")
                    fragment.renderAlbumCoverIfRequired(viewState)
                }
            }

            Timber.i("WebViewURL - viewStateObserver: webViewUrl.isNotBlank? = ${!viewState.webViewUrl.isBlank()}")
            // The WebView loads only when the URL is non-blank and differs from the one shown. The
            // reset is posted, so it runs after this pass and after layout, once sizes are
            // measured, even though loadUrl is called below it.
            if (fragment.requireView().findViewById<WebView>(R.id.webView).url != viewState.webViewUrl && !viewState.webViewUrl.isBlank()) {
                fragment.requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                    reloadWebViewAfterLayout(fragment)
                }

                Timber.d("viewState: WebViewURL changed! Load WebView!!")
                Timber.d("WebViewURL - (viewStateObserver):: ${viewState.webViewUrl}")
                val webView = fragment.requireView().findViewById<WebView>(R.id.webView)
                webView.loadUrl(viewState.webViewUrl)
            }

            if ((viewState.podcastEvent?.podcasts?.isNotEmpty() == true || autoPodcastModeTrigger) && fragment.isInPodcastMode) {
                Timber.d("viewState.observe: renderCurrentPodcast position ${viewState.podcastEvent?.position}")
                // This guards the index: position must be below the list size.
                if (viewState.podcastEvent != null && viewState.podcastEvent.isPodcastMode() && viewState.podcastEvent.podcasts.size > viewState.podcastEvent.position) {
                    fragment.renderCurrentPodcast(viewState.podcastEvent.podcasts[viewState.podcastEvent.position])
                } else if (autoPodcastModeTrigger && viewState.autoPodcastEvent != null && viewState.autoPodcastEvent.currentPodcast != null) {
                    fragment.renderCurrentPodcast(viewState.autoPodcastEvent.currentPodcast)
                }
            }

            // Only the first video in the list is rendered.
            if (fragment.isInChromecastVideoMode && viewState.videoEvent != null && viewState.videoEvent.video.isNotEmpty()) {
                val videoEvent = viewState.videoEvent
                Timber.d("viewState.observe: renderCurrentVideo position $videoEvent")
                if (videoEvent.video.isNotEmpty()) {
                    fragment.renderCurrentVideo(videoEvent.video[0])
                }
            }
        }

        private class ViewPagerRefresh(private val fragment : PlayerFragment):Runnable{
            /**
             * The pager is looked up once, when the runnable is created, and that instance is
             * reused when it runs.
             */
            private var viewPager = fragment.requireView().findViewById<ViewPager2>(R.id.viewPager)
            override fun run() {
                // A new adapter puts ViewPager2 back on page 0: the page shown stays
                val currentItem = viewPager.currentItem
                viewPager.adapter = viewPager.adapter
                fragment.isViewPagerScrolledProgrammatically = true
                viewPager.setCurrentItem(currentItem, false)
            }

        }

        /**
         * Restores a WebView left scaled or moved. It is reset when either scale lies outside 0.9
         * to 1.1, or when x, y, width or height exceeds 1.1. For example, a scale of 0.95 passes,
         * while 0.5 or an x of 2 triggers a reset.
         */
        private fun reloadWebViewAfterLayout(fragment: PlayerFragment) {
            val webView =
                fragment.requireView().findViewById<WebView>(R.id.webView)
            val view =
                fragment.requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)
            // reset a WebView that was left scaled or moved by a transition
            if (smallFloat(webView.scaleX) ||
                smallFloat(webView.scaleY) ||
                largeFloat(webView.x) ||
                largeFloat(webView.y) ||
                largeFloat(webView.width.toFloat()) ||
                largeFloat(webView.height.toFloat())
            ) {
                Timber.i(
                    "WebView: reset after transition webViewLayout.left:${view.left}," +
                        " webViewLayout.right:${view.right}, webViewLayout.bottom:${
                            view
                                .bottom
                        },"
                )
                webView.scaleX = 1f
                webView.scaleY = 1f
                webView.x = 0f
                webView.y = 0f
                // The WebView is made at least as tall as the bottom edge of its layout.
                webView.minimumHeight = view.bottom
                val params: ConstraintLayout.LayoutParams =
                    webView.layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
                // Width 0 in a ConstraintLayout means the width follows the constraints.
                params.width = 0
                webView.layoutParams = params
                Timber.i(
                    "WebView: reset after transition webView.left:${webView.left},webView.right:${
                        webView
                            .right
                    },webView.bottom:${webView.bottom}"
                )
                // Going back happens only when there is history and the current URL is non-blank.
                if (webView.canGoBack() && !webView.url.isNullOrBlank()) {
                    webView.goBack()
                }
            }
        }

        /**
         * True outside the band 0.9 to 1.1. The bounds themselves count as normal.
         */
        private fun smallFloat(variable: Float): Boolean {
            return variable < 0.9f || variable > 1.1f
        }

        private fun largeFloat(variable: Float): Boolean {
            // Only values above 1.1 count, so negative offsets never trigger a reset.
            return variable > 1.1f
        }

        /**
         * Does nothing when the fragment has no view.
         */
        private fun showWebViewProgress(fragment: PlayerFragment) {
            fragment.view?.findViewById<ProgressBar>(R.id.webViewProgress)?.visibility =
                View.VISIBLE
        }
    }

    /**
     * Scoped to this fragment, so its state is lost when the fragment is destroyed.
     */
    val playerFragmentViewModel by viewModel<PlayerFragmentViewModel>()

    /**
     * Scoped to the hosting activity and shared with other fragments of that activity.
     */
    private val navGraphViewModel by activityViewModel<NavGraphViewModel>()

    private val trackingApi by inject<TrackingApi>()
    private val glide by inject<RequestManager>()
    private var mediaBrowser: MediaBrowserCompat? = null
    private var isBound: Boolean = false

    /**
     * Koin resolves this lazily, so activity is read on first access. Accessing it before the
     * fragment is attached passes null.
     */
    private val castManager by inject<ChromeCastManager> { parametersOf(activity) }

    private var startStationKey: String? = null
    private var mIntroductoryOverlay: IntroductoryOverlay? = null
    private lateinit var mMediaRouteButton: MediaRouteButton
    private var musicVoteObserver: Observer<MessageFromCastMusicVote?>? = null

    /**
     * Guards addJavascriptInterface so the bridge is registered at most once per fragment
     * instance, even when initWebView runs again.
     */
    private var webviewInitDone = false

    private var hasBeenRotated: Boolean = false
    private var previousPlaybackState: PlaybackStateCompat? = null
    var isInChromecastVideoMode = false
    private var jsEventHandler: Handler? = null

    /**
     * true if the
     * player was started from a ChromecastBridge.
     */
    private var playFromCastBridge: Boolean = false

    private val podcastListForCast: MutableList<Podcast> = ArrayList()
    private var stationPlayForCast = ""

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

    var videoCastJson: JSONObject? = null
    internal var isInPodcastMode = false

    /**
     * This scope is not tied to the fragment lifecycle. The Job fields below keep launched work so
     * it can be cancelled or replaced on its own.
     */
    private val uiScope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    private var fadeOutVotingNotificationJob: Job? = null
    private var delayedCoverDisplayJob: Job? = null
    var songId: String? = null
    var songMasterId: String? = null
    private lateinit var votedEventReceiver: BroadcastReceiver
    private var publisherInterstitialAd: AdManagerInterstitialAd? = null
    private var recorder: MediaRecorder? = null

    /**
     * The image name is stored without an extension; the video and audio names are used as given.
     */
    internal lateinit var imageCaptureFileName: String
    private lateinit var audioRecordingFileName: String
    internal lateinit var videoCaptureFileName: String

    private var permissionToRecordAccepted = false
    private var permissionToAccessLocationAccepted = false
    private var permissionToReadExternalStorageForImageAccepted = false
    private var permissionToReadExternalStorageForVideoAccepted = false

    /**
     * Holds the WebView's pending geolocation answer while the runtime permission dialog is open.
     * It is invoked with the user's choice once the result for request code 205 arrives.
     */
    private var geolocationPermissionCallback: ((Boolean) -> Unit)? = null

    private var saveContstraint: Float = 0F

    // Top safe inset of notch devices in dp, based on the display cutout or the status bar height
    @Volatile
    private var safeAreaInsetTop = 0f

    private var startAudioRecordingPromiseId: String? = null

    /**
     * These hold the id of the JavaScript call waiting for a permission result, so the reply can
     * be sent once the result arrives.
     */
    private var startPictureCapturePromiseId: String? = null

    private var startVideoCapturePromiseId: String? = null
    var isIgnorePrerollCountdown = false

    // Items of the bottom tab menu
    internal var tabMenuItems: List<TabItem>? = null

    /**
     * Each string key maps to one view id, so putting an existing key again replaces its id.
     */
    internal val tabMenuViewIds: MutableMap<String, Int> = mutableMapOf()

    // Set's how the colors of the status bar text should be displayed (black or white text)
    internal var isStatusBarTextColorBlack = false

    /**
     * Status bar height in pixels; stays 0 if the system dimension is not found.
     */
    private var statusBarHeight = 0

    private var animator: ValueAnimator? = null
    private var animatorSet: AnimatorSet? = null
    private var artistImagesTimer: CountDownTimer? = null

    /**
     * Holds the last posted slideshow step so stopShowingArtistImages can cancel it.
     */
    private var loadNextArtistImageCallback: Runnable? = null

    private var carConnection: CarConnection? = null
    private var isChannelStarted: Boolean = false
    private var isFromSkip: Boolean = false
    private var isSkipByUser: Boolean = false

    /**
     * Last keyboard state that was reported. The layout listener only notifies when a pass flips
     * this value.
     */
    private var isKeyboardShowing = false

    /**
     * Together with isStationUpdateReceived, this decides when the nav graph observer is
     * registered. Both must be true, so whichever of the two arrives last triggers registration.
     */
    private var isMediaSubscriptionSetupFinished: Boolean = false

    private var isNavGraphObserverRegistered: Boolean = false
    private var isStationUpdateReceived: Boolean = false
    private var isThumbsDownSelected: Boolean = false
    private var isThumbsUpSelected: Boolean = false

    /**
     * Set to true just before each programmatic setCurrentItem on the station pager in
     * stationsUpdateObserver. It is set even when no position could be computed.
     */
    private var isViewPagerScrolledProgrammatically: Boolean = false

    /**
     * URLs from the last album cover render that was not skipped, used to skip repeated calls with
     * the same ad and cover.
     */
    private var lastAlbumCoverViewStateAlbumCoverUrl: String? = null

    private var lastAlbumCoverViewStateImageAdUrl: String? = null
    private var shouldForceUpdateAlbumCover: Boolean = false

    /**
      * A paused state clears the song meta and artist images. isChannelStarted becomes true only for
      * a new, non-paused state.
      */
    private val mediaControllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            Timber.d("onPlaybackStateChanged: ${state?.state}")
            if (state == null) {
                return
            }
            if (isAudioPaused(state.state)) {
                isChannelStarted = false
                Timber.d("onPlaybackStateChanged: stopping artist images")
                resetSongMetaAndLike()
                Timber.d("onPlaybackStateChanged: state ${state.state} stopShowingArtistImages call")
                stopShowingArtistImages()
            }
            // This is compared before the state is handed on at the end. A repeated state therefore
            // never sets isChannelStarted.
            val lastPlaybackState = playerFragmentViewModel.viewState.value?.lastPlaybackState
            if (lastPlaybackState != state) {
                if (!isAudioPaused(state.state)) {
                    isChannelStarted = true
                }
            }
            Timber.d("onPlaybackStateChanged: isChannelStarted $isChannelStarted")
            playerFragmentViewModel.onPlaybackStateChanged(state)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            Timber.d("onMetadataChanged $metadata")
            // While the cast receiver is playing, local metadata is ignored so the cast display is not
            // overwritten.
            val chromeCastState = castManager.chromeCastState.value
            if (chromeCastState.isConnected()) {
                val s = castManager.playerState.value
                if (s?.state == PlayerState.PLAYING) {
                    return
                }
            }
            val mediaController = MediaControllerCompat.getMediaController(requireActivity())
            val playbackState = mediaController?.playbackState
            // Handler() binds to the calling thread's looper. Rendering runs 35 ms later, not inside the
            // callback.
            val handler = Handler()
            handler.postDelayed({
                renderCurrentMediaState(metadata)
            }, 35L)
        }
    }

    private val startPlayingLoopAnimator: ValueAnimator = ValueAnimator()
        .apply {
            addUpdateListener {
                view!!.findViewById<LottieAnimationView>(R.id.playButton)?.progress =
                    it.animatedValue as Float
                view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.progress =
                    it.animatedValue as Float
            }
        }

    /**
     * One set is reused, so cancelling it stops whichever start animation is running.
     */
    private val startPlayingAnimatorSet = AnimatorSet()

    private val tabMenuClickListener = View.OnClickListener { view ->
        onTabMenuClick(view)
    }

    /**
      * Calls that touch views switch to the main thread through uiScope. Unknown overlay types do
      * nothing.
      */
    private val miscCallbacks = object : MiscCallbacks {
        override fun showOverlay(overlayType: String) {
            when (overlayType) {
                "votedown" -> {
                    showVotingNotification(VotingNotificationKind.DISLIKE)
                }
                "toooften" -> {
                    showVotingNotification(VotingNotificationKind.INFO, getString(R.string.voting_notification_only_once_per_day))
                }
                "voteup" -> {
                    showVotingNotification(VotingNotificationKind.LIKE)
                }
                "bookmarkadd" -> {
                    showVotingNotification(VotingNotificationKind.BOOKMARK_ADD)
                }
                "bookmarkdel" -> {
                    showVotingNotification(VotingNotificationKind.BOOKMARK_REMOVE)
                }
                "onlymusic" -> {
                    showVotingNotification(VotingNotificationKind.INFO, getString(R.string.voting_notification_no_song_running))
                }
            }
        }

        override fun getSafeAreaInsetTop(): Float {
            return safeAreaInsetTop
        }

        override fun openDrawer() {
            uiScope.launch {
                requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
            }
        }

        override fun closerDrawer() {
            uiScope.launch {
                requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
            }
        }

        override fun isDrawerOpen(): Boolean {
            return requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END)
        }

        override fun homeButton() {
            uiScope.launch {
                findNavController().navigate(R.id.playerFragment)
            }
        }

        override fun setStatusBarTextColor(color: String) {
            uiScope.launch {
                Timber.d("setStatusBarTextColor: color=$color")
                // Only "black", in any case, selects dark icons. Every other value takes the translucent
                // branch.
                isStatusBarTextColorBlack = color.lowercase() == "black"
                Timber.d("setStatusBarTextColor: isStatusBarTextColorBlack=$isStatusBarTextColorBlack")
                if (isStatusBarTextColorBlack) {
                    // The translucent flag is cleared first because statusBarColor has no effect while it is
                    // set.
                    requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requireActivity().window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        requireActivity().window.statusBarColor = Color.WHITE
                    }
                } else {
                    requireActivity().window.setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    )
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Clearing all visibility flags removes the light status bar flag, so icons turn
                        // light.
                        requireActivity().window.decorView.systemUiVisibility = 0
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        requireActivity().window.statusBarColor = Color.TRANSPARENT
                    }
                }
            }
        }
    }

    /**
      * Several web keys share the user tab, and unknown keys select the player tab. If the mapped key
      * has no view, every tab is dimmed.
      */
    private val tabMenuCallback = object : TabMenuCallback {
        override fun setActiveTabItem(tabKey: String) {
            uiScope.launch {
                Timber.d("setActiveTabItem: tabKey=$tabKey")
                val activeTabKey = when (tabKey) {
                    "news" -> "action_news"
                    "team" -> "action_user"
                    "add" -> "action_add"
                    "station" -> "action_station"
                    "auth" -> "action_user"
                    "reminder" -> "action_user"
                    "calendar" -> "action_calendar"
                    else -> "action_player"
                }
                tabMenuViewIds.forEach {
                    Timber.d("setActiveTabItem: id=${requireView().findViewById<View>(it.value).id}")
                    if (requireView().findViewById<View>(it.value).id == tabMenuViewIds[activeTabKey]) {
                        requireView().findViewById<View>(it.value).alpha = 1.0f
                    } else {
                        requireView().findViewById<View>(it.value).alpha = 0.5f
                    }
                }
            }
        }

        override fun setTabItemBadge(tabKey: String, showBadge: Boolean) {
            uiScope.launch {
                // tabKey must be a raw key in tabMenuViewIds, or !! throws. It is not mapped as it is in
                // setActiveTabItem.
                val button = requireView().findViewById<BadgedBottomNavigationOption>(tabMenuViewIds[tabKey]!!)
                if (showBadge) {
                    // A badge is shown only while the button has exactly one child. Hiding always goes
                    // through.
                    if (button.childCount == 1) {
                        button.setShowBadge(showBadge)
                    }
                } else {
                    button.setShowBadge(showBadge)
                }
                button.invalidate()
            }
        }
    }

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

    // shows the remaining sleep timer time as mm:ss
    private var sleepTimerRemainingSecondsObserver = Observer<Int?> {
        val sleepTimerView = requireView().findViewById<TextView>(R.id.sleepTimerView)
        // Null or zero seconds hides the view instead of showing "00:00".
        if (it != null && it > 0) {
            // Integer division and remainder split the seconds, e.g. 125 gives "02" and "05",
            // shown as "02:05".
            val minutes = "%02d".format(it / 60)
            val seconds = "%02d".format(it % 60)
            sleepTimerView.text = "$minutes:$seconds"
            sleepTimerView.visibility = View.VISIBLE
        } else {
            sleepTimerView.visibility = View.GONE
        }
    }

    private val viewEffectObserver = Observer<Event<PlayerFragmentViewModel.ViewEffect>> { observeViewEffect(it) }
    private val viewStateObserver = Observer<PlayerFragmentViewModel.ViewState> { viewStateObserver(this, it) }

    // ----------- on receive station list ------------
    private val stationsUpdateObserver = Observer<StationsUpdate> { it ->
        Timber.d("getStationsUpdate")
        // Updates are skipped when the list is empty, in podcast mode, or in Chromecast video
        // mode. A skipped update does not set isStationUpdateReceived, so it cannot trigger nav
        // graph registration.
        if (it.stationEntities.isNotEmpty() && !isInPodcastMode && !isInChromecastVideoMode) {
            Timber.d("getStationsUpdate: Creating new adapter")
            val stationAdapter = StationAdapter()
            stationAdapter.setData(it.stationEntities)

            // RecyclerView accepts setHasStableIds only before the adapter has observers, so this
            // must happen before the adapter is attached to the pager.
            stationAdapter.setHasStableIds(true)
            // the pending navigation effect is consumed once and then dispatched
            val navViewEffect = navGraphViewModel.viewEffect.value?.getContentIfNotHandled()
            if (navViewEffect is NavGraphViewModel.ViewEffect.PlayStation) {
                // The adapter is attached before the position conversion below, because that
                // conversion reads it back from the pager.
                view?.findViewById<ViewPager2>(R.id.viewPager)?.adapter = stationAdapter
                val stationKey = navViewEffect.stationKey

                // A linear search by key. If the key is not found, the index stays -1 and the
                // first station (index 0) is used instead.
                var stationIndex = -1
                for ((index, station) in it.stationEntities.withIndex()) {
                    if (station.key == stationKey) {
                        stationIndex = index
                        break
                    }
                }
                // This is null when the view is gone. In that case the pager is not scrolled, but
                // playback below still starts.
                val convertedPosition = (view?.findViewById<ViewPager2>(R.id.viewPager)?.adapter
                        as? StationAdapter)?.convertStationListPositionToCurrentItem(if (stationIndex < 0) 0 else stationIndex)
                Timber.d("getStationsUpdate: effect PlayStation setCurrentItem $convertedPosition")
                isViewPagerScrolledProgrammatically = true
                convertedPosition?.let {
                    requireView().findViewById<ViewPager2>(R.id.viewPager)
                        .setCurrentItem(it, false)
                }

                // press play on external controls
                if (playerFragmentViewModel.chromeCastState.value.isNotConnected()) {
                    val mediaController = MediaControllerCompat.getMediaController(requireActivity())
                    mediaController?.transportControls?.play()
                }
                // and set play button to play
                playStation(stationKey)
            } else if (navViewEffect is NavGraphViewModel.ViewEffect.SwitchToWeb) {
                view?.findViewById<ViewPager2>(R.id.viewPager)?.adapter = stationAdapter

                if (navViewEffect.shouldCollapseFullPlayer) {
                    // Collapses only a full player that is currently visible.
                    if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer).visibility == View.VISIBLE) {
                        closeFullScreenPlayer()
                    }
                }
                // A blank URL leaves the web view unchanged.
                if (navViewEffect.url.isNotBlank()) {
                    Timber.d("WebViewURL - stationsUpdateObserver:: SwitchToWeb ${navViewEffect.url}")
                    playerFragmentViewModel.onChangeWebView(navViewEffect.url)
                }

                // find last played station from settings
                val lastStation: String? =
                    PreferenceManager.getDefaultSharedPreferences(activity).getString(
                        "last_station_key", null
                    )
                var stationIndex = -1
                for ((index, station) in it.stationEntities.withIndex()) {
                    if (station.key == lastStation) {
                        stationIndex = index
                        break
                    }
                }

                val convertedPosition = (view?.findViewById<ViewPager2>(R.id.viewPager)?.adapter
                        as? StationAdapter)?.convertStationListPositionToCurrentItem(if (stationIndex < 0) 0 else stationIndex)

                // scroll to current station
                isViewPagerScrolledProgrammatically = true
                convertedPosition?.let {
                    requireView().findViewById<ViewPager2>(R.id.viewPager)
                        .setCurrentItem(it, false)
                }
                Timber.d("getStationsUpdate: SwitchToWeb setCurrentItem $convertedPosition")
                // update view model and media button
                Timber.d("getStationsUpdate: onChangeCurrentStation ${it.startStationKey}")
                // Reports startStationKey even when the pager was scrolled to the stored last
                // station.
                playerFragmentViewModel.onChangeCurrentStation(it.startStationKey)
            } else if (navViewEffect is NavGraphViewModel.ViewEffect.RefreshCurrentWebPage) {
                // This branch only attaches the adapter and reloads the page. It does not scroll
                // the pager or change the current station.
                view?.findViewById<ViewPager2>(R.id.viewPager)?.adapter = stationAdapter
                playerFragmentViewModel.onRefreshWebPage()
            } else {
                // find last played station from settings
                val lastStation: String? =
                    PreferenceManager.getDefaultSharedPreferences(activity).getString(
                        "last_station_key", null
                    )
                var stationIndex = -1
                for ((index, station) in it.stationEntities.withIndex()) {
                    if (station.key == lastStation) {
                        stationIndex = index
                        break
                    }
                }

                // Here the conversion uses the local adapter directly, so it can run before the
                // adapter is attached to the pager.
                val convertedPosition = (stationAdapter).convertStationListPositionToCurrentItem(if (stationIndex < 0) 0 else stationIndex)

                showCoverImageInViewPager(stationAdapter)

                // attach station adapter to viewPager
                view?.findViewById<ViewPager2>(R.id.viewPager)?.adapter = stationAdapter

                // scroll to current station
                isViewPagerScrolledProgrammatically = true
                convertedPosition?.let {
                    requireView().findViewById<ViewPager2>(R.id.viewPager)
                        .setCurrentItem(it, false)
                }
                Timber.d("getStationsUpdate: else setCurrentItem $convertedPosition")
                Timber.d("getStationsUpdate: else stationKey ${it.stationEntities.getOrNull(stationIndex)?.key}")

                // update view model and media button
                Timber.d("getStationsUpdate: else onChangeCurrentStation ${it.startStationKey}")
                // If the stored station was not found, getOrNull(-1) returns null and
                // startStationKey is used. For example, a stored key of a station that was removed
                // gives startStationKey.
                playerFragmentViewModel.onChangeCurrentStation(
                    it.stationEntities.getOrNull(stationIndex)?.key ?: it.startStationKey
                )
            }

            // Registration happens at most once. The flag is checked before registering, and media
            // subscription setup must already be finished.
            isStationUpdateReceived = true
            if (!isNavGraphObserverRegistered && isMediaSubscriptionSetupFinished) {
                registerNavGraphViewEffectObserver()
            }
        }
    }

    /**
     * Listener for button that starts/stops playback.
     */
    private val playButtonClickListener = View.OnClickListener {
        Timber.d("playButton: playbackState.state = ${activity?.mediaController?.playbackState?.state}")
        if (activity?.mediaController != null) {
            // The local controller path runs only while no cast session is connected. A missing
            // controller, a missing playback state or a connected cast skips this block and falls
            // through to the cast check below.
            if (activity?.mediaController?.playbackState != null && playerFragmentViewModel.chromeCastState.value.isNotConnected()) {

                val playingStates = listOf(
                    PlaybackState.STATE_CONNECTING,
                    PlaybackState.STATE_BUFFERING,
                    PlaybackState.STATE_PLAYING
                )
                // Connecting and buffering count as playing, so a tap while a stream is still
                // loading stops it instead of sending play again.
                if (activity?.mediaController?.playbackState?.state !in playingStates) {
                    Timber.d("playButton.setOnClickListener/play")

                    // The energy saver warning is informational only. Playback starts whether or
                    // not the dialog is shown.
                    if (EnergySaverWarningDialogFragment.hasEnergySaverWarning(requireActivity())) {
                        EnergySaverWarningDialogFragment().show(
                            requireFragmentManager(),
                            TAG_ENERGY_SAVER_WARNING_DIALOG_FRAGMENT
                        )
                    }
                    activity?.mediaController?.transportControls?.play()
                    animateStartPlaying()
                    val viewState: PlayerFragmentViewModel.ViewState? =
                        playerFragmentViewModel.viewState.value

                    // refresh original ad album cover
                    if (viewState?.adsWizzAd?.imageAdUrl.isNullOrBlank().not()) {
                        Timber.d("playButton: image ad found, renderAlbumCoverIfRequired call ")
                        // The check above is true only when the view state is non-null, so the
                        // album cover is re-rendered with the current ad image.
                        renderAlbumCoverIfRequired(playerFragmentViewModel.viewState.value!!)
                    }

                    // tracking, and loading the station's launch url
                    if (!isInPodcastMode) {
                        val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
                        val adapter = (viewPager?.adapter as? StationAdapter)
                        adapter?.let { it ->
                            val adapterPosition =
                                it.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(
                                    R.id.viewPager
                                ).currentItem)
                            trackWebradioStart(
                                (activity?.application as App).tracker,
                                it.stations[adapterPosition].name
                            )
                            it.stations[adapterPosition].launch?.let { webViewLaunchUrl ->
                                if (webViewLaunchUrl.isNotBlank() && webViewLaunchUrl != requireView().findViewById<WebView>(
                                        R.id.webView
                                    ).url
                                ) {
                                    Timber.d("playButton: launchUrl $webViewLaunchUrl")
                                    val webViewLayout =
                                        requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)
                                    // Posting defers the progress bar to the layout's message
                                    // queue, after this click has been handled.
                                    webViewLayout?.post {
                                        val webViewProgressBar =
                                            requireView().findViewById<ProgressBar?>(R.id.webViewProgress)
                                        webViewProgressBar?.visibility = View.VISIBLE
                                    }
                                    playerFragmentViewModel.onChangeWebView(webViewLaunchUrl)
                                }
                            }

                        }
                    } else {
                        val tracker = (activity?.application as App).tracker
                        playerFragmentViewModel.getCurrentPodcast()?.let {
                            trackPodcast(
                                tracker,
                                "start", it.artist, it.title
                            )
                        }
                    }
                    playerFragmentViewModel.onPlayerStartEvent()
                    return@OnClickListener
                }

                Timber.d("playButton.setOnClickListener/stop")
                // Live stations stop, while podcasts pause. Podcast playback additionally flags
                // user interaction and sends data before pausing.
                if (!isInPodcastMode) {
                    activity?.mediaController?.transportControls?.stop()
                } else {
                    if (isInPodcastMode) {
                        playerFragmentViewModel.setUserInteractionOccurred(true)
                        playerFragmentViewModel.onSendDataToFfhApi()
                    }
                    activity?.mediaController?.transportControls?.pause()
                }
                animatePause()
                // After stopping or pausing, the service is asked to remove its ongoing
                // notification.
                val serviceIntent =
                    Intent(requireContext(), AudioPlayerService::class.java).apply {
                        putExtra(
                            AudioPlayerService.EXTRAS_KEY_ACTION,
                            AudioPlayerService.ACTION_REMOVE_ONGOING_NOTIFICATION
                        )
                    }
                requireContext().startService(serviceIntent)

                playerFragmentViewModel.onPlayerStopEvent()


                // just for tracking
                if (!isInPodcastMode) {
                    val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
                    val adapter = (viewPager?.adapter as? StationAdapter)
                    adapter?.let { it ->
                        val adapterPosition =
                            it.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(
                                R.id.viewPager
                            ).currentItem)
                        trackWebradioStop(
                            (activity?.application as App).tracker,
                            it.stations[adapterPosition].name
                        )
                    }
                } else {
                    val tracker = (activity?.application as App).tracker
                    playerFragmentViewModel.getCurrentPodcast()?.let {
                        trackPodcast(
                            tracker,
                            "stop", it.artist, it.title
                        )
                    }
                }
                return@OnClickListener
            }
        }
        // This is reached only when the local branch above did not return, either because no
        // controller or playback state was available or because a cast session is connected.
        if (playerFragmentViewModel.chromeCastState.value.isConnected()) {
            // cast available
            if (playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PLAYING ||
                playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PAUSED
            ) {
                // Podcasts and cast video toggle between pause and resume. Live radio on cast
                // restarts through playFromCast() when paused and is stopped otherwise.
                if (isInPodcastMode || isInChromecastVideoMode) {
                    if (playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PAUSED) {
                        playerFragmentViewModel.resumeChromeCastMedia()
                    } else if (playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PLAYING ||
                        playerFragmentViewModel.castPlayerState.value?.state == PlayerState.BUFFERING
                    ) {
                        playerFragmentViewModel.pauseChromeCastMedia()
                    }
                } else
                    if (playerFragmentViewModel.castPlayerState.value?.state == PlayerState.STOPPED ||
                        playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PAUSED
                    ) {
                        playFromCast()
                    } else {
                        playerFragmentViewModel.stopChromeCastMedia()
                    }
            } else {
                // Any cast state other than playing or paused, including a missing state, starts
                // playback on the cast device.
                playFromCast()
            }
        }
    }

    private val playNextClickListener = View.OnClickListener {
        Timber.d("playRightButton tapped")
        if (activity?.mediaController != null) {
            isSkipByUser = true
            isFromSkip = true
            activity?.mediaController?.transportControls?.skipToNext()

            playerFragmentViewModel.onPlayerSkipForwardEvent()

            if (!isInPodcastMode) {
                val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
                val adapter = (viewPager?.adapter as? StationAdapter)

                adapter?.let { it ->
                    val adapterPosition =

                        it.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(
                            R.id.viewPager
                        ).currentItem + 1)

                    // The same rule as for play applies here: only a non-blank URL that differs
                    // from the current web view page is loaded.
                    it.stations[adapterPosition].launch?.let { webViewLaunchUrl ->
                        if (webViewLaunchUrl.isNotBlank() && webViewLaunchUrl != requireView().findViewById<WebView>(
                                R.id.webView
                            ).url
                        ) {
                            Timber.d("playRightButton: launchUrl $webViewLaunchUrl")
                            playerFragmentViewModel.onChangeWebView(webViewLaunchUrl)
                            val webViewLayout =
                                requireView().findViewById<ConstraintLayout?>(R.id.webViewLayout)

                            webViewLayout?.post {
                                val webViewProgressBar =
                                    requireView().findViewById<ProgressBar?>(R.id.webViewProgress)
                                webViewProgressBar?.visibility = View.VISIBLE
                            }

                            val viewState: PlayerFragmentViewModel.ViewState? =
                                playerFragmentViewModel.viewState.value
                            viewState?.currentStation
                        }
                    }
                }
            }
        }

    }

    private val playPrevClickListener = View.OnClickListener {
        Timber.d("playLeftButton tapped")
        // Every branch needs the media controller; without it the tap does nothing.
        if (activity?.mediaController != null) {
            isSkipByUser = true
            isFromSkip = true

            if (isInPodcastMode) {
                // Within the first 3 seconds go to the previous episode, otherwise restart the current one
                if (playerFragmentViewModel.podcastPastMilliseconds.value!! < 3000) {
                    // With no podcast event the position counts as 0, so the episode restarts
                    // instead of skipping.
                    val pos = playerFragmentViewModel.viewState.value?.podcastEvent?.position ?: 0
                    Timber.d("podcast position $pos")
                    if (pos != 0) {
                        activity?.mediaController?.transportControls?.skipToPrevious()
                        playerFragmentViewModel.onPlayerSkipBackwardEvent()
                    } else {
                        activity?.mediaController?.transportControls?.seekTo(0)
                    }
                } else {
                    activity?.mediaController?.transportControls?.seekTo(0)
                }
            } else if (!isInPodcastMode && !isInChromecastVideoMode) {
                activity?.mediaController?.transportControls?.skipToPrevious()
                playerFragmentViewModel.onPlayerSkipBackwardEvent()
                val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
                val stationAdapter = viewPager?.adapter as? StationAdapter
                if (stationAdapter != null) {
                    // The pager index is converted to a station-list index; minus one targets the
                    // station before the one shown.
                    val convertedPosition = stationAdapter.convertCurrentItemToStationListPosition(
                        requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem - 1
                    )
                    val launchUrl = stationAdapter.stations[convertedPosition].launch
                    // The web view reloads only when the station has a launch URL that differs
                    // from the page already loaded.
                    if (launchUrl.isNotBlank() && launchUrl != requireView().findViewById<WebView>(R.id.webView).url) {
                        Timber.d("playLeftButton: launchUrl $launchUrl")
                        // The progress bar is shown through post on the layout, so it runs on that
                        // view's message queue.
                        requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                            requireView().findViewById<ProgressBar>(R.id.webViewProgress)?.visibility =
                                View.VISIBLE
                        }
                        playerFragmentViewModel.onChangeWebView(launchUrl)
                    }
                }
            } else if (isInChromecastVideoMode) {
                playerFragmentViewModel.seekToCast(0L)
            }
        }
    }

    private val heartClickListener = View.OnClickListener {
        // Bookmarking needs a login; the dialog offers it and closes the full-screen player first
        // if it is visible.
        if (playerFragmentViewModel.loginResponse == null) {
            val dialog = AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.DialogTheme))
                .setTitle(getString(R.string.bookmark_not_logged_in_title))
                .setMessage(getString(R.string.bookmark_not_logged_in_message))
                .setPositiveButton(getString(R.string.bookmark_not_logged_in_login)) { _, _ ->
                    if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer).visibility == View.VISIBLE) {
                        closeFullScreenPlayer()
                    }
                    (requireActivity() as MainHostActivity).viewModel.onLoginTapped()
                }
                .setNegativeButton(getString(R.string.bookmark_not_logged_in_cancel), null)
            dialog.show()
        } else {
            // A cast bookmark needs a connected device, a playing state and both song ids, and it
            // is sent to the device as a message.
            if (playerFragmentViewModel.chromeCastState.value.isConnected()
                && playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PLAYING
                && !songMasterId.isNullOrBlank()
                && !songId.isNullOrBlank()
            ) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val rtffhCookie = preferences.getString("rtffh_cookie", "")
                // The access token is URL-encoded and stays null when absent; the cookie defaults
                // to an empty string.
                val accessToken = preferences.getString("access_token", null)?.let { URLEncoder.encode(it, "UTF-8") }
                val jsonObject = json(HeartClickJsonObject(rtffhCookie, accessToken, this@PlayerFragment))
                playerFragmentViewModel.messageToCastDevice(jsonObject.toJsonString())
            } else if (playerFragmentViewModel.chromeCastState.value.isConnected()) {
                showVotingNotification(VotingNotificationKind.INFO,
                    getString(R.string.voting_notification_no_song_running)
                )
            } else {
                // Locally, nothing happens until event metadata exists.
                if (playerFragmentViewModel.viewState.value?.currentEventMetadata != null) {
                    if (songMasterId.isNullOrBlank()) {
                        showVotingNotification(VotingNotificationKind.INFO,
                            getString(R.string.voting_notification_no_song_running)
                        )
                    }

                    if (!songMasterId.isNullOrBlank() && !songId.isNullOrBlank()) {
                        // The icon shows the state after the toggle: a bookmarked song gets the
                        // outline icon, then onBookmark is called.
                        if (playerFragmentViewModel.isBookmarked(songId ?: "",
                                songMasterId ?: ""
                            )
                        ) {
                            showVotingNotification(VotingNotificationKind.BOOKMARK_REMOVE)
                            requireView().findViewById<ImageButton>(R.id.heartButton)
                                .setImageResource(R.drawable.ic_heart_outline)
                        } else {
                            showVotingNotification(VotingNotificationKind.BOOKMARK_ADD)
                            requireView().findViewById<ImageButton>(R.id.heartButton)
                                .setImageResource(R.drawable.ic_heart_filled)
                        }
                        playerFragmentViewModel.onBookmark(songId ?: "",
                            songMasterId ?: ""
                        )
                    }
                }
            }
        }
    }

    // In podcast and cast video mode this button rewinds by ten seconds, otherwise it votes "like"
    private val thumbsUpListener = View.OnClickListener {
        if (isInPodcastMode) {
            playerFragmentViewModel.setUserInteractionOccurred(true)
            val podcastEvent = playerFragmentViewModel.viewState.value?.podcastEvent
            val autoPodcastEvent = playerFragmentViewModel.viewState.value?.autoPodcastEvent
            // Proceeds with an explicit episode list whose position is in range, or with an auto
            // podcast that has a current episode.
            if (podcastEvent != null && podcastEvent.podcasts.size > podcastEvent.position
                && podcastEvent.podcasts.isNotEmpty()
                || autoPodcastEvent != null && autoPodcastEvent.isAutoPodcast() && autoPodcastEvent.currentPodcast != null
            ) {
                // The explicit episode list is used only in podcast mode; otherwise the auto
                // podcast's current episode is used, and a null episode ends the tap.
                val podcastEpisode = (if (podcastEvent != null && podcastEvent.isPodcastMode()) {
                    podcastEvent.podcasts[podcastEvent.position]
                } else {
                    autoPodcastEvent?.currentPodcast
                }) ?: return@OnClickListener
                val mediaPosition = playerFragmentViewModel.podcastPastMilliseconds.value ?: 0
                // Integer division truncates to whole seconds before subtracting ten, so 25,700 ms
                // gives 15 and a seek to 15,000 ms; anything under ten seconds seeks to 0.
                val mediaPositionDiff = mediaPosition / 1000 - 10
                val forward = (if (mediaPositionDiff >= 0) { mediaPositionDiff.toLong() * 1000.toLong() } else { 0L })
                // A missing playback state counts as paused, so the slider and time label are
                // updated here directly.
                val isAudioPaused = isAudioPaused(playerFragmentViewModel.viewState.value?.playbackState?.state ?: PlaybackStateCompat.STATE_PAUSED)
                if (isAudioPaused) {
                    // Maps the target onto the slider's 0..500 scale, capped at 500: 15 s into a
                    // 300 s episode gives 500 * 15 / 300 = 25.
                    val progress = (500f * (forward / 1000f / podcastEpisode.durationInSeconds)).toInt()
                    Timber.d("podcastSeekBar.progress $progress")
                    requireView().findViewById<Slider>(R.id.podcastSeekBar).value = if (progress <= 500) progress.toFloat() else 500f
                    val secs = forward / 1000
                    val remainingSecs = secs % 60
                    // Formats m:ss with a zero-padded seconds part, so 65 s becomes "1:05" and 75
                    // s becomes "1:15".
                    val remainingTimeString = "${(secs / 60)}:${if (remainingSecs >= 10) "" else "0"}$remainingSecs"
                    requireView().findViewById<TextView>(R.id.remainingTime)?.text = remainingTimeString
                }
                activity?.mediaController?.transportControls?.seekTo(forward)
                if (!isPlaying()) {
                    playerFragmentViewModel.onSendDataToFfhApi(forward.toInt())
                }
                val tracker = (activity?.application as App).tracker
                // While casting, the seek is also sent to the cast device and the tracking call
                // carries the chromecast label.
                if (playerFragmentViewModel.chromeCastState.value.isConnected()) {
                    playerFragmentViewModel.seekToCast(forward)
                    trackPodcast(tracker, "back", podcastEpisode.artist, podcastEpisode.title, "chromecast")
                } else {
                    trackPodcast(tracker, "back", podcastEpisode.artist, podcastEpisode.title)
                }
            }
        } else if (isInChromecastVideoMode) {
            val videoEvent = playerFragmentViewModel.viewState.value?.videoEvent
            // Without a video there is no duration to seek within, so the tap is ignored.
            if (videoEvent == null || videoEvent.video.isEmpty()) {
                return@OnClickListener
            }
            val maxDuration = videoEvent.video[0].durationInSeconds
            val mediaPosition = playerFragmentViewModel.videoPastMilliseconds.value ?: 0
            val mediaPositionDiff = mediaPosition / 1000 - 10
            // The target is clamped to 0..maxDuration seconds: 25,700 ms gives 15,000 ms, and a
            // target past the end becomes the full duration.
            val forward: Long = if (mediaPositionDiff <= maxDuration) mediaPositionDiff.coerceAtLeast(0) * 1000L else (maxDuration * 1000L).toLong()
            val progress = (500f * (forward / 1000f / maxDuration)).toInt()
            Timber.d("videoSeekbar.progress $progress")
            requireView().findViewById<Slider>(R.id.podcastSeekBar).value = if (progress < 500) progress.toFloat() else 500f
            val secs = forward / 1000
            val remainingSecs = secs % 60
            val remainingTimeString = "${(secs / 60)}:${if (remainingSecs >= 10) "" else "0"}$remainingSecs"
            requireView().findViewById<TextView>(R.id.remainingTime)?.text = remainingTimeString
            playerFragmentViewModel.seekToCast(forward)
        } else {
            handleThumbsClick("like")
        }
    }

    // In podcast and chromecast video mode this button skips forward instead of voting
    private val thumbsDownListener = View.OnClickListener { onThumbsDownClick(this, it) }

    /**
      * Status events go through jsEventHandler, so page calls run on that handler's thread.
      */
    private val playerEventListener = object : PlayerEventListener {
        override fun onPlayerStatusEvent(eventType: String) {
            Timber.d("onPlayerStatusEvent :: $eventType")
            val msg = Message.obtain(jsEventHandler, MSG_JS_EVENT_PLAYER_STATUS, eventType)
            msg.obj = eventType
            jsEventHandler?.sendMessage(msg)
            // "start" replaces any pending position message with one due after 999 ms.
            if (eventType == "start") {
                Timber.d("onPlayerStatusEvent :: Sending PLAYER_POSITION_EVENT")
                jsEventHandler?.removeMessages(MSG_JS_EVENT_PLAYER_POSITION)
                jsEventHandler?.sendEmptyMessageDelayed(MSG_JS_EVENT_PLAYER_POSITION, 999)
            }
        }
        // A position event from the service replaces the pending one and fires after 5 ms.
        override fun onPlayerPositionEvent() {
            Timber.d("onPlayerPositionEvent :: delivered from PlayerService")
            jsEventHandler?.removeMessages(MSG_JS_EVENT_PLAYER_POSITION)
            jsEventHandler?.sendEmptyMessageDelayed(MSG_JS_EVENT_PLAYER_POSITION, 5)
        }
    }

    // Forwards player and Chromecast events to the JavaScript event receiver of the web view.
    private val jsEventHandlerCallback: Handler.Callback =
        Handler.Callback { msg ->
            if (msg.what == MSG_JS_EVENT_PLAYER_STATUS) {
                Timber.d("onPlayerStatusEvent :: jsEventHandlerCallback -> ${msg.obj}")
                (msg.obj as? String)
                    ?.takeIf { msgObj -> msgObj.isNotEmpty() }
                    ?.let { msgObj ->
                        val jsEventUrl =
                            "javascript:webapps.android.eventReceiver('playerStatus', '${playerFragmentViewModel.createDataJsonForPlayerEvent(msgObj)}')"
                        Timber.d("onPlayerStatusEvent :: jsEventHandlerCallback -> $jsEventUrl")
                        // Posting runs loadUrl on the WebView's thread. The view is looked up
                        // again inside the runnable, so the call is skipped if the fragment view
                        // is gone by then.
                        view?.findViewById<WebView>(R.id.webView)?.post {
                            view?.findViewById<WebView>(R.id.webView)?.loadUrl(jsEventUrl)
                        }
                    }
            } else if (msg.what == MSG_JS_EVENT_PLAYER_POSITION) {
                Timber.d("onPlayerPositionEvent :: jsEventHandlerCallback -> ${msg.what}")
                if (isInPodcastMode) {
                    // isPlaying is read once, so the check and the reschedule below use the same
                    // value.
                    val isPlayingNow = isPlaying()
                    if (isPlayingNow) {
                        val podcastEvent = playerFragmentViewModel.viewState.value?.podcastEvent
                        val positionIndex = podcastEvent?.position
                        val currentPlaybackPositionInSeconds =
                            (playerFragmentViewModel.podcastPastMilliseconds.value ?: 0) / 1000F
                        val jsonObject =
                            json {
                                obj(
                                    "positionIndex" to positionIndex,
                                    "currentPlaybackPosition" to currentPlaybackPositionInSeconds
                                )
                            }
                        val jsEventUrl =
                            "javascript:webapps.android.eventReceiver('playerPosition', '${jsonObject.toJsonString()}')"
                        view?.findViewById<WebView>(R.id.webView)?.post {
                            Timber.d(
                                "onPlayerPositionEvent :: eventReceiver - $jsEventUrl"
                            )
                            view?.findViewById<WebView>(R.id.webView)?.loadUrl(jsEventUrl)
                        }
                        // Dropping any pending tick before queueing the next keeps a single
                        // position loop alive, so it repeats roughly once a second. It stops by
                        // itself once podcast mode ends or playback pauses, because nothing is
                        // rescheduled then.
                        jsEventHandler?.removeMessages(MSG_JS_EVENT_PLAYER_POSITION)
                        jsEventHandler?.sendEmptyMessageDelayed(
                            MSG_JS_EVENT_PLAYER_POSITION,
                            999L
                        )
                    }
                }
            } else if (msg.what == MSG_JS_EVENT_CAST_DEVICE_CONNECTED) {
                Timber.d("onChromeCastConnectedEvent :: jsEventHandlerCallback -> ${msg.obj}")
                (msg.obj as? String)
                    ?.takeIf { msgObj -> msgObj.isNotEmpty() }
                    ?.let {
                        // This branch runs the JavaScript call through a coroutine on the main
                        // dispatcher instead of posting to the WebView.
                        uiScope.launch {
                            val jsonObject = json { obj("connected" to true) }
                            val jsEventUrl =
                                "javascript:webapps.android.eventReceiver('chromeCastStatus', '${jsonObject.toJsonString()}')"
                            view?.findViewById<WebView>(R.id.webView)?.loadUrl(jsEventUrl)
                        }
                    }
            } else if (msg.what == MSG_JS_EVENT_CAST_DEVICES_AVAILABLE) {
                Timber.d("onChromeCastAvailableEvent :: jsEventHandlerCallback -> ${msg.obj}")
                (msg.obj as? String)
                    ?.takeIf { msgObj -> msgObj.isNotEmpty() }
                    ?.let { msgObj ->
                        val jsonObject = json { obj("available" to true) }
                        val jsEventUrl =
                            "javascript:webapps.android.eventReceiver('chromeCastStatus', '${jsonObject.toJsonString()}')"
                        Timber.d("onChromeCastAvailableEvent :: jsEventHandlerCallback -> $jsEventUrl")
                        view?.findViewById<WebView>(R.id.webView)?.post {
                            view?.findViewById<WebView>(R.id.webView)?.loadUrl(jsEventUrl)
                        }
                    }
            } else if (msg.what == MSG_JS_EVENT_CAST_DEVICES_NOT_AVAILABLE) {
                Timber.d("onChromeCastAvailableEvent :: jsEventHandlerCallback -> ${msg.obj}")
                (msg.obj as? String)
                    ?.takeIf { msgObj -> msgObj.isNotEmpty() }
                    ?.let { msgObj ->
                        val jsonObject =
                            json { obj("available" to false) }
                        val jsEventUrl =
                            "javascript:webapps.android.eventReceiver('chromeCastStatus', '${jsonObject.toJsonString()}')"
                        Timber.d("onChromeCastAvailableEvent :: jsEventHandlerCallback -> $jsEventUrl")
                        view?.findViewById<WebView>(R.id.webView)?.post {
                            view?.findViewById<WebView>(R.id.webView)?.loadUrl(jsEventUrl)
                        }
                    }
            } else if (msg.what == MSG_JS_EVENT_CAST_DEVICE_DISCONNECTED) {
                Timber.d("onChromeCastDisconnectedEvent :: jsEventHandlerCallback -> ${msg.obj}")
                (msg.obj as? String)
                    ?.takeIf { msgObj -> msgObj.isNotEmpty() }
                    ?.let { msgObj ->
                        val jsonObject =
                            json { obj("connected" to false) }
                        val jsEventUrl =
                            "javascript:webapps.android.eventReceiver('chromeCastStatus', '${jsonObject.toJsonString()}')"
                        Timber.d("onChromeCastDisconnectedEvent :: jsEventHandlerCallback -> $jsEventUrl")
                        view?.findViewById<WebView>(R.id.webView)?.post {
                            view?.findViewById<WebView>(R.id.webView)?.loadUrl(jsEventUrl)
                        }
                    }
                // This runs for every disconnect message, even when the message payload is empty
                // or not a String.
                playerFragmentViewModel
                    .onLeaveVideoMode()
            } else {
                Timber.d("Unknown Message what ${msg.what}")
            }
            // Returning true marks every message as handled, including unknown codes.
            true
        }

    /**
     * Every connection type is only logged, and no state changes here.
     */
    private val carConnectionObserver: Observer<Int> = Observer { connectType ->
        when (connectType) {
            CarConnection.CONNECTION_TYPE_PROJECTION -> {
                Timber.d(
                    "AndroidAuto :: CarConnection.CONNECTION_TYPE_ANDROID_AUTO --" +
                        " ($connectType)"
                )
            }

            CarConnection.CONNECTION_TYPE_NOT_CONNECTED -> {
                Timber.d(
                    "AndroidAuto :: Car Mode is NOT ACTIVE" +
                        " ($connectType)"
                )
            }

            else -> {
                Timber.d(
                    "AndroidAuto :: Car Mode is NOT ACTIVE" +
                        " ($connectType)"
                )
            }
        }
    }

    private var pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(rawPosition: Int) {
            // The views this callback reads, looked up as in the rest of the class
            val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
            val fullScreenPlayer = requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
            val artistImageView = requireView().findViewById<ImageSwitcher>(R.id.artistImageView)
            val artistImageViewFake = requireView().findViewById<ImageView>(R.id.artistImageViewFake)
            val webView = requireView().findViewById<WebView>(R.id.webView)
            val webViewLayout = requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)
            val webViewProgress = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
            Timber.d("onPageSelected: rawPosition $rawPosition isViewPagerScrolledProgrammatically $isViewPagerScrolledProgrammatically")
            Timber.d("onPageSelected: isKeyboardShowing $isKeyboardShowing")
            if (viewPager == null) {
                return
            }
            val mediaController = MediaControllerCompat.getMediaController(requireActivity())
            // With the full-screen player hidden and input disabled, a page change not made by code is
            // undone. The page snaps back to the queued item, and the flag marks that snap as
            // programmatic.
            if (!fullScreenPlayer.isVisible && !viewPager.isUserInputEnabled && !isViewPagerScrolledProgrammatically) {
                val queueId = mediaController?.queue?.get(0)?.queueId ?: 0L
                viewPager.post {
                    Timber.d("onPageSelected: webViewLayout.isVisible !viewPager.isUserInputEnabled setCurrentItem $queueId")
                    isViewPagerScrolledProgrammatically = true
                    // Station mode maps the list position to a pager item through the adapter. Podcast and
                    // cast-video modes use the queue id as the item directly.
                    if (!isInPodcastMode && !isInChromecastVideoMode) {
                        val adapter = viewPager?.adapter as? StationAdapter
                        if (adapter != null) {
                            val currentItem = adapter.convertStationListPositionToCurrentItem(queueId.toInt())
                            viewPager.setCurrentItem(currentItem, false)
                        }
                    } else {
                        viewPager.setCurrentItem(queueId.toInt(), false)
                    }
                }
                return
            }
            artistImageView?.visibility = View.GONE
            artistImageViewFake?.visibility = View.GONE
            // In cast video mode a page change only resets the video action, posted to run after this
            // callback.
            if (isInChromecastVideoMode) {
                Handler().post {
                    playerFragmentViewModel.resetViewStateVideoEventAction()
                }
                return
            }
            resetSongMetaAndLike()
            Timber.d("onPageSelected: hideAdsWizzAd() 1")
            hideAdsWizzAd()
            Timber.d("onPageSelected: rawPosition $rawPosition")
            Timber.d("onPageSelected: Media Queue: ${mediaController?.queue?.map { it.description.mediaId }}")
            Timber.d("onPageSelected: Media Queue: ${mediaController?.queue?.map { it.queueId }}")
            Timber.d("onPageSelected: isViewPagerScrolledProgrammatically $isViewPagerScrolledProgrammatically")
            val stationAdapter = viewPager?.adapter as? StationAdapter
            if (stationAdapter != null) {
                val position = stationAdapter.convertCurrentItemToStationListPosition(rawPosition)
                Timber.d("onPageSelected: position $position stations.size ${stationAdapter.stations?.size}")
                Timber.d("onPageSelected: station key based on argument ${stationAdapter.stations?.getOrNull(position)?.key}")
                viewPager.post {
                    if (viewPager != null) {
                        val currentItem = viewPager.currentItem
                        // re-select the current page unless the album page is the selected station
                        if (stationAdapter._albumPosition != position) {
                            viewPager?.postDelayed(object : Runnable {
                                override fun run() {
                                    viewPager?.setCurrentItem(currentItem, false)
                                }
                            }, 135L)
                        }
                    }
                }
                val stations = stationAdapter.stations
                // In auto playlist mode the queue id is the index of the matching station key. If no
                // station has that key, indexOfFirst gives -1 and any page differs from it.
                val queueId: Long = if (playerFragmentViewModel.isAutoPlaylistMode) {
                    val currentAutoQueueItem = playerFragmentViewModel.currentAutoQueueItem
                    val stationKey = if (currentAutoQueueItem != null && currentAutoQueueItem.isPlayableStation) {
                        currentAutoQueueItem.key
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("last_station_key", null)
                    }
                    stations.indexOfFirst { it.key == stationKey }.toLong()
                } else {
                    mediaController?.queue?.get(0)?.queueId ?: 0L
                }
                // The first selection after a programmatic scroll always clears the flag. If the page does
                // not match the queue, nothing is started.
                if (isViewPagerScrolledProgrammatically && position.toLong() != queueId) {
                    Timber.d("onPageSelected: isViewPagerScrolledProgrammatically true position $position queue $queueId")
                    Timber.d("onPageSelected: set isViewPagerScrolledProgrammatically to false")
                    isViewPagerScrolledProgrammatically = false
                    return
                }
                // The programmatic page matches the queue, so the station change is announced as not
                // coming from a skip.
                if (isViewPagerScrolledProgrammatically && position.toLong() == queueId) {
                    Timber.d("onPageSelected: position $position, queue $queueId")
                    Timber.d("onPageSelected: set isViewPagerScrolledProgrammatically to false")
                    isViewPagerScrolledProgrammatically = false
                    val stationKey = stations[position].key
                    Timber.d("onPageSelected: isViewPagerScrolledProgrammatically onChangeCurrentStation $stationKey")
                    isFromSkip = false
                    playerFragmentViewModel.onChangeCurrentStation(stationKey)
                }
                // Only a user swipe to a page other than the queued one tracks, switches the station and
                // skips the controller to it.
                if (!isViewPagerScrolledProgrammatically) {
                    val stationPosition = position.toLong()
                    if (stationPosition != queueId) {
                        Timber.d("onPageSelected: position & queueId not the same -> position $position queue $queueId")
                        Timber.d("onPageSelected:second skipToQueueItem($stationPosition)")
                        val previousPosition = mediaController?.queue?.get(0)?.queueId?.toInt() ?: -1
                        val tracker = (activity?.application as App).tracker
                        if (tracker != null) {
                            val name = stations.getOrNull(previousPosition)?.name ?: ""
                            // Moving to a higher station index is tracked as LEFT and a lower one as RIGHT. For
                            // example, 2 to 3 is LEFT.
                            val direction = if (previousPosition < position) Direction.LEFT else Direction.RIGHT
                            if (castManager.chromeCastState.value.isNotConnected()) {
                                tracker.trackWebradioSwipe(direction, name)
                            } else {
                                tracker.trackWebradioSwipe(direction, name, "chromecast")
                            }
                        }
                        val stationKey = stations[position]?.key
                        Timber.d("onPageSelected: not isViewPagerScrolledProgrammatically onChangeCurrentStation $stationKey")
                        playerFragmentViewModel.onChangeCurrentStation(stationKey)
                        if (artistImageView.isVisible) {
                            if (playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventId == null) {
                                Timber.d("onPageSelected :: render event id empty calls stopShowingArtistImages")
                                stopShowingArtistImages()
                            }
                        }
                        // The second clause counts the wrap from the last station to the first as forward.
                        // With 10 stations, 9 to 0 is a forward swipe. A missing queue gives previousPosition
                        // -1, which also counts as forward.
                        if (previousPosition < position || (position == 0 && previousPosition == stations.size - 1)) {
                            playerFragmentViewModel.onPlayerSwipeForwardEvent()
                        } else if (previousPosition > position || (previousPosition == 0 && position == stations.size - 1)) {
                            playerFragmentViewModel.onPlayerSwipeBackwardEvent()
                        }
                        if (!isInPodcastMode) {
                            if ((viewPager?.adapter as? StationAdapter) != null) {
                                val station = stations[position]
                                if (station != null && !station.launch.isBlank() && station.launch != webView.url && isPlaying()) {
                                    Timber.d("onPageSelected: launchUrl ${station.launch}")
                                    webViewLayout?.post {
                                        webViewProgress?.visibility = View.VISIBLE
                                    }
                                    playerFragmentViewModel.onChangeWebView(station.launch)
                                }
                            }
                        }
                        isPlaying()
                        // This uses the station list position as the queue id, so queue ids must line up with
                        // station positions.
                        mediaController?.transportControls?.skipToQueueItem(stationPosition)
                    }
                }
            }
        }

        override fun onPageScrolled(rawPosition: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // The views this callback reads, looked up as in the rest of the class
            val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
            val fullScreenPlayer = requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
            val artistImageView = requireView().findViewById<ImageSwitcher>(R.id.artistImageView)
            val artistBottomBackground = requireView().findViewById<View>(R.id.artistBottomBackground)
            val artistCopyrightWrapper = requireView().findViewById<FrameLayout>(R.id.artistCopyrightWrapper)
            val artistCopyright = requireView().findViewById<TextView>(R.id.artistCopyright)
            val background = requireView().findViewById<View>(R.id.background)
            Timber.d("onPageScrolled: position $rawPosition positionOffset: $positionOffset")
            if (viewPager == null) {
                return
            }
            if (!isInPodcastMode) {
                if (viewPager?.adapter is StationAdapter) {
                    val stationAdapter = viewPager?.adapter!! as StationAdapter
                    if (!fullScreenPlayer.isVisible) {
                        Timber.d("onPageScrolled: fullScreenPlayer.isVisible ${fullScreenPlayer.isVisible}")
                        return
                    }
                    val position = stationAdapter.convertCurrentItemToStationListPosition(rawPosition)
                    val isMoveToTheLeft =
                        position < stationAdapter.convertCurrentItemToStationListPosition(viewPager.currentItem)
                    Timber.d("onPageScrolled: isMoveToTheLeft $isMoveToTheLeft")
                    // The next station wraps, so the last station blends into the first.
                    var nextPosition = position + 1
                    if (nextPosition >= stationAdapter.stations.size) {
                        nextPosition = 0
                    }
                    // Alpha follows the drag, as offset when moving left and 1 minus offset otherwise. At
                    // offset 0.25 moving right it is 0.75.
                    val artistAlpha = if (isMoveToTheLeft) positionOffset else 1 - positionOffset
                    Timber.d("onPageScrolled: artistAlpha=$artistAlpha")
                    if (artistImageView.isVisible) {
                        artistImageView.alpha = artistAlpha
                        artistBottomBackground.alpha = artistAlpha
                        artistCopyrightWrapper.alpha = artistAlpha
                        artistCopyright.alpha = artistAlpha
                    }
                    // The background must already be a GradientDrawable, or this cast throws. Its colors are
                    // changed in place.
                    val gradientDrawable = background.background as GradientDrawable
                    // Each station needs at least two color strings, and Color.parseColor throws on any it
                    // cannot parse.
                    var startColorString1 = stationAdapter.stations[position].color[0]
                    Timber.d("onPageScrolled: stationStartColorString1=$startColorString1")
                    var endColorString = stationAdapter.stations[position].color[1]
                    Timber.d("onPageScrolled: stationEndColorString=$endColorString")
                    val coverStartColorString =
                        playerFragmentViewModel.viewState.value?.currentEventMetadata?.images?.coverStartColor
                    Timber.d("onPageScrolled: coverStartColorString=$coverStartColorString")
                    val coverEndColorString =
                        playerFragmentViewModel.viewState.value?.currentEventMetadata?.images?.coverEndColor
                    Timber.d("onPageScrolled: coverEndColorString=$coverEndColorString")
                    val isAlbumPosition = stationAdapter._albumPosition == position
                    val isNextAlbumPosition = stationAdapter._albumPosition == nextPosition
                    var startColorString2 = stationAdapter.stations[nextPosition].color[0]
                    // the album page takes its colors from the current cover when both cover colors are set
                    if (isAlbumPosition && !coverStartColorString.isNullOrBlank() && !coverEndColorString.isNullOrBlank()) {
                        startColorString1 = coverStartColorString
                    }
                    val startColor1 = Color.parseColor(startColorString1)
                    Timber.d("onPageScrolled: startColorString1=$startColorString1")
                    if (isNextAlbumPosition && !coverStartColorString.isNullOrBlank() && !coverEndColorString.isNullOrBlank()) {
                        startColorString2 = coverStartColorString
                    }
                    Timber.d("onPageScrolled: startColorString2=$startColorString2")
                    val startColor2 = Color.parseColor(startColorString2)
                    if (isAlbumPosition && !coverStartColorString.isNullOrBlank() && !coverEndColorString.isNullOrBlank()) {
                        endColorString = coverEndColorString
                    }
                    Timber.d("onPageScrolled: endColorString=$endColorString")
                    val endColor = Color.parseColor(endColorString)
                    // Only the start color is interpolated toward the next station. The end color stays the
                    // current page's.
                    val startColor = ArgbEvaluator().evaluate(positionOffset, startColor1, startColor2) as Int
                    // Both stops are darkened 20% toward black. For example, #FFFFFF becomes #CCCCCC because
                    // 255 × 0.8 is 204.
                    gradientDrawable.setColors(
                        intArrayOf(
                            ColorUtils.blendARGB(startColor, Color.BLACK, 0.2f),
                            ColorUtils.blendARGB(endColor, Color.BLACK, 0.2f),
                        )
                    )
                    Timber.d("onPageScrolled: background $startColorString1 $startColorString2")
                    background.background = gradientDrawable
                    return
                }
            }
            Timber.d("onPageScrolled: isInPodcastMode")
        }
    }

    var url = ""

    /**
     * Bound to the main looper, so posted runnables always run on the UI thread, whatever thread
     * posts them.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each kind selects the icon and text of the voting notification. Both bookmark kinds use the
     * same icon.
     */
    enum class VotingNotificationKind {
        LIKE, DISLIKE, INFO, BOOKMARK_ADD, BOOKMARK_REMOVE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // if request is cancelled, the result arrays are empty.
        when (requestCode) {
            200 -> {
                // A cancelled request returns empty arrays and counts as denied.
                permissionToRecordAccepted = (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                if (permissionToRecordAccepted) {
                    Timber.d ("onRequestPermissionsResult: onRequestPermissionsResult true")
                    startRealAudioRecording()
                }
                else {
                    Timber.d ("onRequestPermissionsResult: Permission to record audio not granted")

                    // A denial still resolves the page's promise, with successful = false. Without
                    // this reply the JavaScript call stays pending.
                    val response = mapOf(
                            "successful" to false
                    )
                    val payload = Klaxon().toJsonString(response)

                    val js = "javascript:webapps.android.resolvePromise(\"$startAudioRecordingPromiseId\", $payload)"
                    Timber.d ("url: $js")
                    // Posting queues loadUrl on the WebView's message queue instead of running it
                    // inside the permission callback.
                    requireView().findViewById<WebView>(R.id.webView).post {requireView().findViewById<WebView>(R.id.webView).loadUrl(js)}
                }
            }
            201 -> {
                permissionToReadExternalStorageForImageAccepted = (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                if (permissionToReadExternalStorageForImageAccepted) {
                    Timber.d ("onRequestPermissionsResult: permissionToReadExternalStorageForImageAccepted true")
                    startRealChoosePicture()
                }
                else {
                    Timber.d ("onRequestPermissionsResult: Permission to read external storage not granted")
                    val response = mapOf(
                            "successful" to false
                    )
                    val payload = Klaxon().toJsonString(response)

                    val js =
                            "javascript:webapps.android.resolvePromise(\"$startPictureCapturePromiseId\", $payload)"
                    Timber.d ("url: $js")
                    requireView().findViewById<WebView>(R.id.webView).post {requireView().findViewById<WebView>(R.id.webView).loadUrl(js)}
                }
            }
            202 -> {
                permissionToReadExternalStorageForVideoAccepted = (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                if (permissionToReadExternalStorageForVideoAccepted) {
                    Timber.d ("onRequestPermissionsResult: permissionToReadExternalStorageForVideoAccepted true")
                    startRealChooseVideo()
                }
                else {
                    Timber.d ("onRequestPermissionsResult: Permission to read external storage not granted")
                    val response = mapOf(
                            "successful" to false
                    )
                    val payload = Klaxon().toJsonString(response)

                    val js =
                            "javascript:webapps.android.resolvePromise(\"$startPictureCapturePromiseId\", $payload)"
                    Timber.d ("url: $js")
                    requireView().findViewById<WebView>(R.id.webView).post {requireView().findViewById<WebView>(R.id.webView).loadUrl(js)}
                }
            }
            205 -> {
                // When more than one permission was requested, either grant is enough. getOrNull
                // turns a cancelled request (empty results) into false instead of an index error.
                permissionToAccessLocationAccepted = if (permissions.size > 1) {
                    (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) || (grantResults.getOrNull(1) == PackageManager.PERMISSION_GRANTED)
                } else {
                    (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED)
                }
                // The callback also runs on denial, with false, so the waiting caller always gets
                // an answer. If no callback is set, the result is only stored.
                geolocationPermissionCallback?.invoke(permissionToAccessLocationAccepted)
            }
        }
    }

    /**
     * JS replies are constructed by defining a globally available function which contains on the one hand
     * the promiseId as an identifier from the call and on the other hand the payload of the JS reply.
     *
     * Example of a JSBridge integration:
     * ```
     *        var webapps = {
     *           "android": {
     *               resolvePromises: {},
     *               calls: {},
     *               resolvePromise: function (promiseId, payload) {
     *                   this.resolvePromises[promiseId](payload);
     *               }
     *           }
     *       }
     * ```
     * Building an individual reply for each call whether we should call;
     * ```
     * javascript:webapps.android.resolvePromise("$promiseId", $payload)
     * ```
     * Here: promiseId payloadString
     * Result for a `getDeviceId()` call could look like:
     * ```
     * javascript:webapps.android.resolvePromise("c975fc227da4a00a019", { "deviceId" : "25F1FE7AD7B31E5A1EE7A4F2033E60F3B79708BACCF7A83A3A341284FE41FC1F"} )
     * ```
     * The JS I/O can be inspected with the devtools: https://developers.google.com/web/tools/chrome-devtools
     */
    fun replyJSBridgeWithPayload(promiseId: String, jsonResponse: String) {
        // promiseId is wrapped in double quotes, so it must not contain one. jsonResponse is
        // inserted unquoted as a JavaScript expression, so it must already be valid JSON, e.g.
        // {"successful":false}.
        val js =
            "javascript:webapps.android.resolvePromise(\"$promiseId\", $jsonResponse)"

        val webView = requireView().findViewById<WebView>(R.id.webView)

        webView?.post {
            val wv = requireView().findViewById<WebView>(R.id.webView)
            wv?.loadUrl(js)
        }
    }

    fun clearChromeCastList() {
        if (podcastListForCast.isNotEmpty()) {
            podcastListForCast.clear()
        }
    }

    /**
     * Error and none count as paused, as do stopped and paused.
     */
    internal fun isAudioPaused(state: Int): Boolean {
        return listOf(
                PlaybackStateCompat.STATE_STOPPED,
                PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.STATE_NONE,
                PlaybackStateCompat.STATE_ERROR).contains(state)
    }

    /**
     * Updates the play buttons only when the playback state changes. A repeated state returns
     * early and leaves previousPlaybackState untouched.
     */
    private fun renderPlayButtonState(nowPlayingMediaMetadata: PlaybackStateCompat?) {
        Timber.d("renderPlayButtonState: playbackState.state ${nowPlayingMediaMetadata?.state}")
        Timber.d("renderPlayButtonState: previousPlaybackState?.state  ${previousPlaybackState?.state}")

        if (nowPlayingMediaMetadata != null && nowPlayingMediaMetadata.state == PlaybackStateCompat.STATE_ERROR) {
            val errorMessage = nowPlayingMediaMetadata.errorMessage
            Timber.d("renderPlayButtonState: errorCode ${nowPlayingMediaMetadata.errorCode}")
            Timber.d("renderPlayButtonState: errorMsg $errorMessage")
        }

        // On the first state seen, the buttons jump straight to a fixed frame instead of playing a
        // transition. Only buffering or connecting starts the start-playing animation.
        if (previousPlaybackState == null) {
            // A null state matches no branch here, so previousPlaybackState stays null and the
            // next call is again treated as the first.
            when (nowPlayingMediaMetadata?.state) {
                PlaybackStateCompat.STATE_BUFFERING,
                PlaybackStateCompat.STATE_CONNECTING -> {
                    Timber.d("renderPlayButtonState: connecting or buffering, no prev state,  animateStartPlaying")
                    animateStartPlaying()
                }
                PlaybackStateCompat.STATE_PLAYING -> {
                    Timber.d("renderPlayButtonState 1")
                    requireView().findViewById<LottieAnimationView>(R.id.playButton).pauseAnimation()
                    requireView().findViewById<LottieAnimationView>(R.id.playButton).progress = 0.8f
                    // The mini player button may be absent from the layout, hence the safe calls.
                    requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.pauseAnimation()
                    requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.progress = 0.8f
                }
                PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.STATE_STOPPED,
                PlaybackStateCompat.STATE_ERROR,
                PlaybackStateCompat.STATE_NONE -> {
                    Timber.d("renderPlayButtonState 2")
                    startPlayingAnimatorSet.cancel()
                    requireView().findViewById<LottieAnimationView>(R.id.playButton).pauseAnimation()
                    requireView().findViewById<LottieAnimationView>(R.id.playButton).progress = 1f
                    requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.pauseAnimation()
                    requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.progress = 1f

                    Timber.d("renderPlayButtonState 2: stopShowingArtistImages call")
                    stopShowingArtistImages()
                }
            }
        } else if (previousPlaybackState?.state != nowPlayingMediaMetadata?.state) {
            // A change to a null state matches no branch but is still recorded below, so the
            // following call takes the first-state path again.
            when (nowPlayingMediaMetadata?.state) {
                // Coming from paused, none or error, buffering and connecting leave the button as
                // it is.
                PlaybackStateCompat.STATE_BUFFERING,
                PlaybackStateCompat.STATE_CONNECTING -> {
                    // Only animate button if previous state was "STATE_STOPPED" or "STATE_PLAYING"
                    if (previousPlaybackState?.state == PlaybackStateCompat.STATE_STOPPED) {
                        Timber.d("renderPlayButtonState: stop, playing -> connecting or buffering, animateStartPlaying")
                        animateStartPlaying()
                    }
                    else if (previousPlaybackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                        Timber.d("renderPlayButtonState: stop, playing -> connecting or buffering, animateStartPlaying")
                        animateStartPlaying()
                    }
                }
                PlaybackStateCompat.STATE_PLAYING -> {
                    Timber.d("renderPlayButtonState 4")
                    animateBufferingFinished()
                }
                PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.STATE_STOPPED,
                PlaybackStateCompat.STATE_ERROR,
                PlaybackStateCompat.STATE_NONE -> {
                    Timber.d("renderPlayButtonState 3")


                    Timber.d("renderPlayButtonState 3: stopShowingArtistImages call")
                    stopShowingArtistImages()

                    // The running start animation is cancelled first so it does not run alongside
                    // the pause animation.
                    startPlayingAnimatorSet.cancel()
                    animatePause()
                }
            }
        } else {
            // same state as before: keep the previous state object
            return
        }
        // Recorded only after a real change, because the comparisons above rely on the last
        // differing state.
        previousPlaybackState = nowPlayingMediaMetadata
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Timber.d ("LifeCycle :: onSaveInstanceState = ${outState.size()}")
        // save webview history state
        val webViewHistory = Bundle()
        requireView().findViewById<WebView>(R.id.webView).saveState(webViewHistory)
        // The WebView history goes to the view model, not to outState, so it lasts only as long as
        // that view model.
        playerFragmentViewModel.saveWebViewHistory(webViewHistory)
        outState.putBoolean("IS_IN_PODCAST_MODE", isInPodcastMode)
        outState.putBoolean("IS_IN_VIDEO_MODE", isInChromecastVideoMode)
        val fullScreenPlayer = requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
        // Full-player mode is not held in a field and is read from the view's visibility at save
        // time.
        outState.putBoolean("IS_IN_FULLPLAYER_MODE", fullScreenPlayer.visibility == View.VISIBLE)
        outState.putBoolean("IS_STATUS_BAR_TEXT_BLACK", isStatusBarTextColorBlack)





        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // if app has been rotated, SavedInstance State is not null.
        if (savedInstanceState?.getBoolean("IS_IN_PODCAST_MODE") != null || savedInstanceState?.getBoolean("IS_IN_VIDEO_MODE") != null) {
            hasBeenRotated = true
        }
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Derives the thumbs and heart state for the current songMasterId and songId.
     */
    private fun renderLikeStateForSong() {
        val nowPlayingMediaId = songMasterId
        val action = nowPlayingMediaId?.let { VotingApi.getSavedVotingActionForSongMasterId(it) }

        Timber.d("renderLikeStateForSong: songMasterId $songMasterId action $action")

        // An unknown saved action leaves both thumbs as they were. No id or no saved vote clears
        // both.
        when (action) {
            "like" -> {
                isThumbsUpSelected = true
                isThumbsDownSelected = false
            }
            "dislike" -> {
                isThumbsUpSelected = false
                isThumbsDownSelected = true
            }
            null -> {
                isThumbsUpSelected = false
                isThumbsDownSelected = false
            }
            else -> {
                Timber.d("renderLikeStateForSong: songMasterId $songMasterId unknown action $action")
            }
        }

        renderThumbs()


        // The heart image is only changed when both ids are non-blank. Otherwise it keeps whatever
        // it showed before.
        if (!songMasterId.isNullOrBlank() && !songId.isNullOrBlank()) {

            // The fallbacks are never used after the blank check. They are needed because mutable
            // properties cannot be smart-cast to non-null.
            val isBookmarked = playerFragmentViewModel.isBookmarked(songId ?: "", songMasterId ?: "")



            if (isBookmarked) {
                requireView().findViewById<ImageButton>(R.id.heartButton).setImageResource(R.drawable.ic_heart_filled)
            } else {
                requireView().findViewById<ImageButton>(R.id.heartButton).setImageResource(R.drawable.ic_heart_outline)
            }
        }



        // While a cast session is connected, the tag is set to "outline" even when both ids are
        // present and the heart stayed filled.
        if (castManager.chromeCastState.value.isConnected()) {
            if (songMasterId.isNullOrBlank() && songId.isNullOrBlank()) {
                requireView().findViewById<ImageButton>(R.id.heartButton)
                        .setImageResource(R.drawable.ic_heart_outline)
            }
            requireView().findViewById<ImageButton>(R.id.heartButton)
                    .tag = "outline"
        }
    }

    private fun renderCurrentMediaState(metadata: MediaMetadataCompat?) {
        Timber.d("renderCurrentMediaState ${metadata}")
        Timber.d("renderCurrentMediaState ${metadata?.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION)}")
        if (requireView().findViewById<ViewPager2>(R.id.viewPager) == null) {
            return
        }

        // Votes are cleared on every render, so the previous song's thumbs never carry over.
        isThumbsUpSelected = false
        isThumbsDownSelected = false

        songMasterId = playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.masterid
        songId = playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.id
        Timber.d("renderCurrentMediaState: songMasterId: ${songMasterId}")
        // The like state needs a master id; without one, the heart falls back to its outline icon.
        if (songMasterId != null) {
            renderLikeStateForSong()
        } else {
            renderThumbs()
            requireView().findViewById<ImageButton>(R.id.heartButton)
                .setImageResource(R.drawable.ic_heart_outline)

            if (playerFragmentViewModel.viewState.value?.currentStation != null) {
                Timber.d("renderCurrentMediaState: renderCurrentStation for ${playerFragmentViewModel.viewState.value?.currentStation!!.key}")
            }
        }

        val mediaController = MediaControllerCompat.getMediaController(requireActivity())
        renderPlayButtonState(mediaController.playbackState)

        // The play button is updated before this check, so it is refreshed even when there is no
        // queue.
        if (mediaController?.queue == null) {
            Timber.d("renderCurrentMediaState: queue is empty")
            return
        }
        if (requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter == null) {
            Timber.d("renderCurrentMediaState: not yet set")
            return
        }

        if (isInPodcastMode) {
            return
        }

        // In cast video mode the pager is pinned to item 0, but only if video mode still holds 35
        // ms later.
        if (isInChromecastVideoMode) {
            renderThumbs()
            requireView().findViewById<ViewPager2>(R.id.viewPager)?.postDelayed({
                if (playerFragmentViewModel.viewState.value?.videoEvent != null && playerFragmentViewModel.viewState.value?.videoEvent?.isVideoMode() == true) {
                    requireView().findViewById<ViewPager2>(R.id.viewPager)
                        ?.setCurrentItem(0, false)
                }
            }, 35)

            return
        }

        // A podcast flag on the queue head while podcast mode is off means the session still holds
        // the old podcast queue, so nothing is rendered until it catches up.
        if (mediaController.queue?.get(0)?.description?.extras?.getBoolean("de.ellefen.app.android.radio.hitradioffh.is_podcast") == true && !isInPodcastMode) {
            Timber.d("renderCurrentMediaState: skipping inconsistent state after leaving podcast mode")
            return
        }

        val mediaQueue = requireView().findViewById<ViewPager2>(R.id.viewPager)
        val adapter = mediaQueue?.adapter as? StationAdapter
        Timber.d("renderCurrentMediaState: Media Queue: ${mediaController.queue?.map { it.description.mediaId }}")
        Timber.d("renderCurrentMediaState: Media Queue: Podcast? ${mediaController.queue?.map { it.description.extras?.getBoolean("de.ellefen.app.android.radio.hitradioffh.is_podcast") }}")
        Timber.d("renderCurrentMediaState: Media Queue:queue Id ${mediaController.queue?.map { it.queueId }}")

        // In auto playlist mode the position is looked up by station key in the adapter
        val currentQueueId =
            if (playerFragmentViewModel.isAutoPlaylistMode) {
                // A playable auto queue item wins; otherwise the saved last_station_key is used,
                // which may also be null.
                val currentStationKey =
                    if (playerFragmentViewModel.currentAutoQueueItem?.isPlayableStation == true) {
                        playerFragmentViewModel.currentAutoQueueItem?.key
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(requireContext())
                            .getString("last_station_key", null)
                    }
                // Yields -1 when no station matches the key, and null when the adapter is missing
                // or not a StationAdapter.
                adapter?.stations?.indexOfFirst { it.key == currentStationKey }
            } else {
                // Outside auto playlist mode, the head item's queueId is treated as the station
                // list position, with 0 when it is missing.
                mediaController.queue?.get(0)?.queueId ?: 0L
            }

        Timber.d("renderCurrentMediaState: convertStationListPositionToCurrentItem ${adapter?.convertStationListPositionToCurrentItem(currentQueueId!!.toInt())}")
        Timber.d("renderCurrentMediaState: currentQueueId: ${currentQueueId}")
        Timber.d("renderCurrentMediaState: viewPager.currentItem ${requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem}")

        // Scroll the pager to the current station if it does not show it yet, otherwise render the metadata
        if (adapter != null && (currentQueueId == null || adapter.convertCurrentItemToStationListPosition(
                requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem
            ) != currentQueueId.toInt())
        ) {
            Timber.d("renderCurrentMediaState: viewPager: setCurrentItem = ${currentQueueId}")
            Timber.d("renderCurrentMediaState: set isViewPagerScrolledProgrammatically to true")
            // Set before the scroll is posted, so the flag is already true when the pager changes
            // page.
            isViewPagerScrolledProgrammatically = true
            val convertStationListPositionToCurrentItem =
                adapter.convertStationListPositionToCurrentItem(currentQueueId!!.toInt())

            // The scroll runs 35 ms later, so podcast mode is checked again when it fires, not
            // only when it was posted.
            requireView().findViewById<ViewPager2>(R.id.viewPager)?.postDelayed({
                if (playerFragmentViewModel.viewState.value?.podcastEvent != null && playerFragmentViewModel.viewState.value?.podcastEvent?.isPodcastMode() == true) {
                    return@postDelayed
                }

                requireView().findViewById<ViewPager2>(R.id.viewPager)
                    ?.setCurrentItem(convertStationListPositionToCurrentItem, false)
            }, 35)
            return
        } else {
            Timber.d("renderCurrentMediaState: renderMetadata called")
            // Metadata is rendered only once the pager already shows the current station; a
            // mismatch scrolls and returns first.
            if (metadata != null) {
                renderMetadata(metadata)
            }
        }
    }

    fun getViewState(): PlayerFragmentViewModel.ViewState? {
        return playerFragmentViewModel.viewState.value
    }

    private fun renderMetadata(metadata: MediaMetadataCompat) {
        // The event artist comes first. With a station set, its name follows; with none, the
        // metadata artist does. A station whose name is null gives "".
        val artistToRender = playerFragmentViewModel.viewState.value?.currentEventMetadata?.artist
            ?: playerFragmentViewModel.viewState.value?.currentStation.let {
                if (it != null) it.name else metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
            }
            ?: ""
        val songTitleToRender = playerFragmentViewModel.viewState.value?.currentEventMetadata?.songTitle
            ?: ""
        // The station name falls back to the compilation key, then to "".
        val stationNameToRender = playerFragmentViewModel.viewState.value?.currentStation?.name
            ?: metadata.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION)
            ?: ""

        Timber.d("renderMetadata: artistTextView ${artistToRender}")
        requireView().findViewById<TextView>(R.id.artistTextView).text =
            artistToRender

        requireView().findViewById<TextView>(R.id.miniPlayerArtist)
            ?.setText(artistToRender);

        Timber.d("renderMetadata: playerFragmentViewModel.viewState.value?.adsWizzAd == null ${playerFragmentViewModel.viewState.value?.adsWizzAd == null}")
        // While an ad is present, the song title fields keep their current text.
        if (playerFragmentViewModel.viewState.value?.adsWizzAd == null) {
            Timber.d("renderMetadata: updating songTitle")
            requireView().findViewById<TextView>(R.id.songTitleTextView).text =
                songTitleToRender

            requireView().findViewById<TextView>(R.id.miniPlayerTitle)
                ?.setText(songTitleToRender);
        }
        Timber.d("renderMetadata: artist $artistToRender songTitle: $songTitleToRender")
        Timber.d("renderMetadata: stationName $stationNameToRender")
        requireView().findViewById<TextView>(R.id.stationNameTextView).text =
            stationNameToRender

        requireView().findViewById<TextView>(R.id.miniPlayerStationName)
            ?.setText(stationNameToRender);
    }

    private fun renderCurrentStation(
        station: PlayerFragmentViewModel.Station,
        viewState: PlayerFragmentViewModel.ViewState?,
        forceUpdate: Boolean = false
    ) {
        Timber.d("renderCurrentStation: $station forceUpdate $forceUpdate")
        Timber.d("renderCurrentStation: isSkipByUser $isSkipByUser")
        // After a user skip, updates still showing the same station name return early and keep the
        // flag set. The first update with a different name clears it and renders.
        if (isSkipByUser) {
            if (requireView().findViewById<TextView>(R.id.stationNameTextView).text == station.name) {
                return
            }

            isSkipByUser = false
        }

        // Podcast and Chromecast video own the screen, and a pager without an adapter has no
        // stations to match against.
        if (isInChromecastVideoMode || isInPodcastMode || activity == null ||
            requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter == null
        ) {
            Timber.d("renderCurrentStrenderCurrentStationation: isInPodcastMode or videoMode...")
            return
        }

        val mediaController = MediaControllerCompat.getMediaController(requireActivity())
        if (mediaController == null) {
            Timber.d("renderCurrentStation: mediaController null")
            return
        }
        // The id of the first queue item is the position of the current station in the adapter
        val itemCount = mediaController.queue?.get(0)?.queueId?.toInt() ?: 0
        // getOrNull gives a null key when the queue id is outside the adapter's station list. That
        // key then differs from station.key, so rendering needs wasStopped or forceUpdate.
        val currentKey = requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter?.let {
            (it as? StationAdapter)?.stations?.getOrNull(itemCount)?.key
        }

        // wasStopped is true only when playback is paused now and its state differs from
        // previousPlaybackState. A missing state is read as 0.
        val wasStopped = if (isAudioPaused(activity?.mediaController?.playbackState?.state ?: 0)) {
            previousPlaybackState?.state != activity?.mediaController?.playbackState?.state
        } else {
            false
        }

        Timber.d("renderCurrentStation: wasStopped $wasStopped")
        // Rendering goes ahead only for a paused transition, a station that matches the queue
        // position, or a forced update.
        if (!wasStopped && currentKey != station.key && !forceUpdate) {
            Timber.d("renderCurrentStation: currentKey $currentKey")
            Timber.d("renderCurrentStation: station.key ${station.key}")
            Timber.d("renderCurrentStation: return because no forceUpdate")
            return
        }

        // Only use the event metadata if nothing is paused
        val playbackState = mediaController.playbackState
        // && binds tighter than ||, so metadata is dropped when the state is paused, or whenever
        // viewState is null.
        val currentEventMetadata = if (playbackState != null &&
            isAudioPaused(playbackState.state) ||
            viewState == null
        ) {
            null
        } else {
            viewState.currentEventMetadata
        }

        Timber.d("renderCurrentStation: currentEventMetadata ${viewState?.currentEventMetadata}")

        renderCurrentGradient(viewState, station)

        requireView().findViewById<TextView>(R.id.stationNameTextView).text = station.name
        requireView().findViewById<TextView>(R.id.miniPlayerStationName)?.let {
            it.text = station.name
        }
        requireView().findViewById<ImageView>(R.id.playlistImageView)?.let {
            it.visibility =
                if (station.playlist.isNotBlank()) View.VISIBLE else View.GONE
        }

        requireView().findViewById<TextView>(R.id.artistTextView).text =
            currentEventMetadata?.artist ?: station.name
        requireView().findViewById<TextView>(R.id.miniPlayerArtist)?.let {
            it.text = currentEventMetadata?.artist ?: station.name
        }
        Timber.d(
            "renderCurrentStation: artistTextView = ${
                requireView().findViewById<TextView>(
                    R.id.artistTextView
                ).text
            }"
        )

        // Song titles stay untouched until the preroll countdown is ignored. hideAdsWizzAd sets
        // that flag.
        if (isIgnorePrerollCountdown) {
            Timber.d("renderCurrentStation: updating song title")
            requireView().findViewById<TextView>(R.id.songTitleTextView).text =
                currentEventMetadata?.songTitle ?: ""
            requireView().findViewById<TextView>(R.id.miniPlayerTitle)?.let {
                it.text = currentEventMetadata?.songTitle ?: ""
            }
        }

        requireView().findViewById<ImageView>(R.id.miniPlayerCover)?.let {
            it.loadUrl(station.logo)
        }
    }

    internal fun renderCurrentGradient(
        viewState: PlayerFragmentViewModel.ViewState?,
        station: PlayerFragmentViewModel.Station,
        shouldRenderCover: Boolean = false
    ) {
        // From renderCurrentStation this is called without shouldRenderCover, so the cover stays
        // null and both colors fall back to the station's own colors.
        val cover = if (shouldRenderCover) {
            if (!isAudioPaused(activity?.mediaController?.playbackState?.state ?: 0)) {
                viewState?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.cover
            } else {
                null
            }
        } else {
            null
        }

        Timber.d("renderCurrentGradient: cover $cover")
        Timber.d("renderCurrentGradient: isAudioPause: ${isAudioPaused(activity?.mediaController?.playbackState?.state ?: 0)}")

        // Landscape uses the 16:9 slideshow images and portrait the 9:16 ones. Missing lists
        // become empty.
        val images = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewState?.currentEventMetadata?.images?.sixteenToNine.orEmpty()
        } else {
            viewState?.currentEventMetadata?.images?.nineToSixteen.orEmpty()
        }
        val slideShowOnlyInWLANEnabled = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getBoolean("slideShowOnlyInWLANEnabled", false)

        // Cover colors are used only when a cover exists, no image ad is shown, and no slideshow
        // will run: either there are no images, or slides are WLAN-only and the device is off
        // wifi. A null or blank cover color also falls back to the station color.
        val startColor = viewState?.currentEventMetadata?.images?.coverStartColor.takeIf { !it.isNullOrBlank() }
            ?.let {
                if (!cover.isNullOrBlank() && viewState?.adsWizzAd?.imageAdUrl.isNullOrBlank()) {
                    if (images.isNotEmpty() &&
                        (!slideShowOnlyInWLANEnabled || isDeviceOnWifi())
                    ) {
                        station.startColor
                    } else {
                        it
                    }
                } else {
                    station.startColor
                }
            } ?: station.startColor

        val endColor = viewState?.currentEventMetadata?.images?.coverEndColor.takeIf { !it.isNullOrBlank() }
            ?.let {
                if (!cover.isNullOrBlank() && viewState?.adsWizzAd?.imageAdUrl.isNullOrBlank()) {
                    if (images.isNotEmpty() &&
                        (!slideShowOnlyInWLANEnabled || isDeviceOnWifi())
                    ) {
                        station.endColor
                    } else {
                        it
                    }
                } else {
                    station.endColor
                }
            } ?: station.endColor

        Timber.d("renderCurrentStation:  renderCurrentBackgroundGradient")
        renderCurrentBackgroundGradient(
            startColor,
            endColor
        )
    }

    private fun renderAdsWizzAdInMiniPlayer(adsWizzAd: AdsWizzAd) {
        Timber.d("renderAdsWizzAdInMiniPlayer: imageAdUrl ${adsWizzAd.imageAdUrl}")
        if (adsWizzAd.imageAdUrl == null) {
            return
        }

        val gestureDetector = GestureDetector(
            requireActivity(), AdsWizzGestureListener(adsWizzAd, this)
        )

        // The detector's result is returned, so only touches it handles are consumed.
        val listener = View.OnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }

        requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage)?.let {
            // The ad view becomes visible only after its image has loaded. The click handling is
            // attached only while an activity exists and a click URL is present.
            it.loadUrl(adsWizzAd.imageAdUrl, onSuccess = {
                requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage)?.visibility = View.VISIBLE

                if (activity == null) return@loadUrl

                if (adsWizzAd.imageClickUrl != null) {
                    requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage)
                        ?.setOnTouchListener(listener)
                }
            }, onError = GlideExceptionPrinter)
        }
    }

    private fun hideAdsWizzAd() {
        Timber.d("hideAdsWizzAd")
        isIgnorePrerollCountdown = true
        requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage)?.setImageDrawable(null)
        // INVISIBLE rather than GONE keeps the ad's layout space reserved.
        requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage)?.visibility = View.INVISIBLE
    }

    private fun renderCurrentBackgroundGradient(startColorString: String?, endColorString: String?) {
        Timber.d("renderCurrentBackgroundGradient: $startColorString - $endColorString")
        // The background must already be a GradientDrawable, because this cast happens before the
        // try.
        val drawable = requireView().findViewById<View>(R.id.background).background as GradientDrawable
        Timber.d("renderCurrentBackgroundGradient startColor: $startColorString")
        Timber.d("renderCurrentBackgroundGradient endColor: $endColorString")
        // A null or unparsable color string throws here. The drawable then keeps its previous
        // colors.
        try {
            val startColor = Color.parseColor(startColorString)
            val endColor = Color.parseColor(endColorString)
            // Darken both colors by 20 percent
            drawable.colors = intArrayOf(
                ColorUtils.blendARGB(startColor, Color.BLACK, 0.2f),
                ColorUtils.blendARGB(endColor, Color.BLACK, 0.2f)
            )
        } catch (e: Throwable) {
            Timber.e(e)
        }
        requireView().findViewById<View>(R.id.background).background = drawable
    }

    private fun setupMediaBrowser() {
        mediaBrowser = MediaBrowserCompat(
                context,
                ComponentName(requireContext(), AudioPlayerService::class.java),
                object : MediaBrowserCompat.ConnectionCallback() {
                    override fun onConnected() {
                        Timber.d( "MediaBrowserCompat.ConnectionCallback/onConnected" )
                        isBound = true
                        mediaBrowser?.sessionToken?.also { token ->
                            var mediaController = MediaControllerCompat.getMediaController(requireActivity())
                            // Reuses the activity's controller only when it already belongs to
                            // this session token. Otherwise a new controller is built and
                            // installed, so the callback always ends up on the controller for this
                            // connection.
                            if ( mediaController?.sessionToken != token) {
                                Timber.w("MediaController for sessionToken is not found")
                                mediaController = MediaControllerCompat(activity, token)
                                MediaControllerCompat.setMediaController(requireActivity(), mediaController)
                                mediaController.registerCallback(mediaControllerCallback)
                            } else {
                                Timber.w("MediaController for sessionToken already exist")
                                mediaController?.registerCallback(mediaControllerCallback)
                            }
                            (activity as? MainHostActivity)?.onMediaControllerSet()
                            setupMediaBrowserSubscription()
                            sendPlayerPositionOnResume()
                            // The service is asked for the duration only in podcast mode when the
                            // current podcast reports 0 or less. Assumes position is a valid index
                            // into a non-empty podcasts list.
                            playerFragmentViewModel.viewState.value?.podcastEvent?.let { podcastEvent ->
                                if ( podcastEvent.isPodcastMode() &&
                                        podcastEvent.podcasts.isNotEmpty() &&
                                        podcastEvent.podcasts[podcastEvent.position].durationInSeconds <= 0 )  {
                                    MediaControllerCompat.getMediaController(requireActivity()).sendCommand(
                                            "updateCurrentPodcastDuration",
                                            Bundle.EMPTY,
                                            null
                                    )
                                }
                            }
                        }
                    }

                    override fun onConnectionSuspended() {
                        Timber.d( "MediaBrowserCompat.ConnectionCallback/onConnectionSuspended" )
                    }

                    override fun onConnectionFailed() {
                        Timber.d( "MediaBrowserCompat.ConnectionCallback/onConnectionFailed" )
                    }
                },
                null
        ).also {
            // connect() is asynchronous; setup continues in onConnected, and isBound stays false
            // until then.
            it.connect()
        }
    }

    // One explicit capture intent for every app that can take a photo
    private fun getCameraIntents(output: Uri): List<Intent> {
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no context this yields null, so no camera entries are offered.
        val listCam = context?.packageManager?.queryIntentActivities(takePhotoIntent, 0 )
        return if (listCam != null) {
            listCam.map { info ->
                val packageName = info.activityInfo.packageName
                // Each entry is a copy of the capture intent, made explicit with component and
                // package. The output extra tells the camera app to write the photo to the given
                // Uri.
                val intent = Intent( takePhotoIntent )
                intent.component = ComponentName( packageName, info.activityInfo.name )
                intent.setPackage ( packageName )
                intent.putExtra( MediaStore.EXTRA_OUTPUT, output)
                intent
            }
        } else {
            emptyList()
        }
    }

    private fun getImagePickIntent(output: Uri): Intent {
        val intent = Intent()
        intent.type = "image/jpeg"
        intent.action = Intent.ACTION_GET_CONTENT
        val listCameraIntent = getCameraIntents(output)
        // The chooser offers picking a JPEG, with every camera app listed as an extra initial
        // choice. With no camera apps the array is empty.
        val chooserIntent = Intent.createChooser( intent, getString(R.string.IMAGE_CHOOSER_TITLE))
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, listCameraIntent.toTypedArray())
        return chooserIntent
    }

    private fun setupMediaBrowserSubscription() {
        mediaBrowser?.also { mediaBrowser ->
            mediaBrowser.subscribe(
                    "media_browser_stations_id",
                    object : MediaBrowserCompat.SubscriptionCallback() {
                        override fun onChildrenLoaded(
                                parentId: String,
                                children: MutableList<MediaBrowserCompat.MediaItem>
                        ) {
                            // An empty list or a detached fragment leaves the stations, autoplay
                            // and playback state untouched.
                            if (children.isEmpty()) {
                                Timber.d("MediaBrowserCompat.SubscriptionCallback: onChildrenLoaded, no children found")
                            } else if (activity == null) {
                                Timber.d("MediaBrowserCompat.SubscriptionCallback: onChildrenLoaded no activity found")
                            } else {
                                // Missing title or extras become empty strings. The car mode
                                // colour falls back to "#FFFFFF".
                                val stations = children.map { child ->
                                    Timber.d("MediaBrowserCompat.SubscriptionCallback: onChildrenLoaded, ${child.mediaId}")
                                    PlayerFragmentViewModel.Station(
                                            child.mediaId ?: "",
                                            child.description.title?.toString() ?: "",
                                            child.description.extras?.getString("de.ellefen.app.android.radio.hitradioffh.logo_url", "") ?: "",
                                            child.description.extras?.getString("de.ellefen.app.android.radio.hitradioffh.launch_url", "") ?: "",
                                            child.description.extras?.getString("de.ellefen.app.android.radio.hitradioffh.playlist_url", "") ?: "",
                                            child.description.extras?.getString("de.ellefen.app.android.radio.hitradioffh.start_color", "") ?: "",
                                            child.description.extras?.getString("de.ellefen.app.android.radio.hitradioffh.end_color", "") ?: "",
                                            child.description.extras?.getString("de.ellefen.app.android.radio.hitradioffh.sharetext", "") ?: "",
                                            "${child.description.mediaUri}",
                                            child.description.extras?.getString("de.ellefen.app.android.radio.hitradioffh.car_mode_color", "#FFFFFF") ?: "#FFFFFF"
                                    )
                                }
                                // In auto playlist mode, the current queue item's key wins only if
                                // it is a playable station. Otherwise the last saved key is used.
                                // The result is null when there is no key or no station matches
                                // it.
                                val station = if (playerFragmentViewModel.isAutoPlaylistMode) {
                                    val currentPlayingItem = playerFragmentViewModel.currentAutoQueueItem
                                    val currentPlayingKey = when {
                                        ( currentPlayingItem?.isPlayableStation ?: false ) -> currentPlayingItem?.key
                                        else -> PreferenceManager.getDefaultSharedPreferences( requireContext() )
                                                .getString("last_station_key", null)
                                    }
                                    currentPlayingKey?.let { key ->
                                        stations.find { it.key == key }
                                    }
                                } else {
                                    PreferenceManager.getDefaultSharedPreferences( requireContext() )
                                            .getString("last_station_key", null)?.let { key ->
                                                stations.find { it.key == key }
                                            }
                                }

                                playerFragmentViewModel.onStationsReceived(stations, station)

                                isMediaSubscriptionSetupFinished = true
                                // The nav graph observer is registered at most once. It needs the
                                // station list to be loaded, plus either a station update or a
                                // rotation.
                                if (
                                        !isNavGraphObserverRegistered &&
                                        ( isStationUpdateReceived || hasBeenRotated )
                                ) {
                                    Timber.d("setupMediaBrowserSubscription: registerNavGraphViewEffectObserver")
                                    registerNavGraphViewEffectObserver()
                                }
                                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                                val app = requireActivity().application as App
                                // Autoplay needs both the saved preference and the App flag.
                                // Clearing the flag afterwards keeps it from firing again for the
                                // same App instance, such as on a later reconnect.
                                if (
                                        sharedPreferences.getBoolean("radioPlaysAtStartupEnabled", false) &&
                                        app.shouldPlayAtStartup
                                ) {
                                    Timber.d("setupMediaBrowserSubscription: radioPlaysAtStartupEnabled true")
                                    // The energy saver warning does not block playback: play() is
                                    // still sent right after showing it.
                                    if (EnergySaverWarningDialogFragment.hasEnergySaverWarning(requireActivity())) {
                                        val energySaverWarningDialogFragment = EnergySaverWarningDialogFragment()
                                        energySaverWarningDialogFragment.show(fragmentManager!!, TAG_ENERGY_SAVER_WARNING_DIALOG_FRAGMENT)
                                    }
                                    activity?.mediaController?.transportControls?.play()
                                    Timber.d("setupMediaBrowserSubscription: animateStartPlaying due to radioPlaysAtStartupEnabled true")
                                    animateStartPlaying()
                                    app.shouldPlayAtStartup = false
                                } else {
                                    Timber.d("setupMediaBrowserSubscription: radioPlaysAtStartupEnabled false")
                                }
                                // Pushes the current playback state into the view model, since it
                                // may have changed before the subscription delivered.
                                MediaControllerCompat.getMediaController(requireActivity())?.playbackState?.let { state ->
                                    playerFragmentViewModel.onPlaybackStateChanged(state)
                                }
                            }
                        }

                        override fun onError(parentId: String) {
                            Timber.d("MediaBrowserCompat.SubscriptionCallback: onError for $parentId")
                        }
                    }
            )
        }
        // Asks the service to resend metadata to its clients. This is sent even when mediaBrowser
        // is null.
        requireContext().startService( Intent( requireContext(), AudioPlayerService::class.java ).apply {
            putExtra( AudioPlayerService.EXTRAS_KEY_ACTION, AudioPlayerService.ACTION_SEND_METADATA_TO_CLIENTS)
        } )
    }

    /**
     * Returns true only for the known smartlink schemes, so the caller can treat any other URL
     * itself.
     */
    private fun handleSmartLink(url: String): Boolean {
        return when (url) {
            "smartlink:webradio" -> {
                // Requires the fragment's view to exist. The full screen player is opened only
                // when it is not already visible.
                if (view!!.findViewById<ConstraintLayout>(R.id.fullScreenPlayer).visibility != View.VISIBLE) {
                    openFullScreenPlayer()
                }
                true
            }
            "smartlink:alert" -> {
                startActivity(Intent(activity, AlarmClockEntryListActivity::class.java))
                true
            }
            "smartlink:notification-settings" -> {
                playerFragmentViewModel.onWebPushSettings()
                true
            }
            "smartlink:privacy-settings" -> {
                startActivity( Intent(activity, PrivacyPreferencesActivity::class.java ) )
                true
            }
            "smartlink:webradio-settings" -> {
                playerFragmentViewModel.onWebPlayerSettings()
                true
            }
            else -> false
        }
    }

    /**
     * Returns false when there is no connectivity service, no active network or no capabilities.
     * Only a Wi-Fi transport counts.
     */
    private fun isDeviceOnWifi(): Boolean {
        val connectivityManager =
                requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                        ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    private fun setupWebViewClient() {

        val webView = view!!.findViewById<WebView>(R.id.webView)
        webView.webViewClient = object : WebViewClient() {

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                Timber.d("doUpdateVisitedHistory - URL (Reload? $isReload) :: $url")
            }

            // Stops the pull-to-refresh spinner and sets the content background once loading
            // completes.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Timber.d("WebViewURL - History - onPageFinished: $url")


                this@PlayerFragment.view!!.findViewById<SwipeRefreshLayout>(R.id.webViewSwipeRefresh)
                    ?.isRefreshing = false

                this@PlayerFragment.view!!.findViewById<WebView>(R.id.webView)
                    ?.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.content_bg
                        )
                    )
            }

            // Every page start is reported to the view model so its webViewUrl follows navigation
            // inside the WebView, including redirects.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Timber.d("WebViewURL - onPageStarted: $url")
                if (url != null) playerFragmentViewModel.onChangeWebView(url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                Timber.d("onReceivedError: failingUrl ${request?.url}")
                super.onReceivedError(view, request, error)

            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request gives the string "null" here, which matches no prefix and falls
                // through to the generic ACTION_VIEW branch.
                val url = request?.url.toString()

                if (handleSmartLink(url)) {
                    Timber.d("shouldOverrideUrlLoading: smartlink handled: $url")
                    return true
                }

                // Returning false keeps the load inside the WebView. This holds for home-site
                // links, matched case-insensitively, unless they carry newWindowFromApp=true, and
                // for data: URLs.
                context?.let { ctx ->
                    if ((url.startsWith(ctx.getString(R.string.home_page_prefix), true) && !url.contains(
                            "newWindowFromApp=true"
                        )) || url.startsWith("data", true)
                    ) {
                        playerFragmentViewModel.onChangeWebView(url)
                        return false
                    }
                }

                //handle mailto: URL scheme
                when {
                    url.startsWith("mailto:", true) -> {
                        val mailTo = MailTo.parse(url)
                        val i = Intent(Intent.ACTION_SENDTO)
                        i.type = "text/plain"
                        // Data of "mailto:" restricts ACTION_SENDTO to email apps; recipient,
                        // subject and body go in extras instead of the URI.
                        i.data = Uri.parse("mailto:")
                        i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                        i.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                        i.putExtra(Intent.EXTRA_TEXT, mailTo.body)
                        // When no app can handle the intent nothing is started, yet true is still
                        // returned, so the link is consumed without any effect.
                        if (i.resolveActivity(requireActivity().packageManager) != null) {
                            startActivity(i)
                        }
                        return true
                    }
                    // Prefix "http" also matches https links, so every web link outside the home
                    // site leaves the WebView.
                    url.startsWith("http", true) -> {

                        //handle http: URL scheme
                        val builder = CustomTabsIntent.Builder()
                        builder.addDefaultShareMenuItem()
                        builder.setShowTitle(true)
                        val customTabsIntent = builder.build()
                        Timber.d("shouldOverrideUrlLoading: url = $url")

                        Timber.d("shouldOverrideUrlLoading: webViewUrl = ${playerFragmentViewModel.viewState.value?.webViewUrl}")
                        Timber.d("shouldOverrideUrlLoading: webView.originalUrl = ${this@PlayerFragment.view!!.findViewById<WebView>(R.id.webView)
                            .originalUrl}")
                        Timber.d("WebViewURL - shouldOverrideUrlLoading: webView.originalUrl = ${this@PlayerFragment.view!!.findViewById<WebView>(R.id.webView)
                            .originalUrl}")

                        // Before the link opens in a Custom Tab, the view model is pointed at the
                        // page being left, or at the home page if the WebView has no original URL
                        // yet, so the in-app page stays where it was.
                        if (this@PlayerFragment.view!!.findViewById<WebView>(R.id.webView)
                                .originalUrl == null
                        ) playerFragmentViewModel.onChangeWebView(getString(R.string.home_page_url))
                        else playerFragmentViewModel.onChangeWebView(
                            this@PlayerFragment.view!!.findViewById<WebView>(R.id.webView)
                                .originalUrl!!
                        )

                        customTabsIntent.launchUrl(requireActivity(), Uri.parse(url))
                    }
                    else -> {
                        //handle all other URIs
                        try {
                            // Any other scheme goes to whatever app claims it. resolveActivity
                            // guards against a missing handler, and the catch covers a launch that
                            // still fails.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                            if (intent.resolveActivity(requireActivity().packageManager) != null)
                                startActivity(
                                    intent
                                )

                        } catch (e: Throwable) {

                            Timber.e(e)
                        }
                    }
                }

                return true
            }

            // String-based variant of the handler above, for platforms that call this overload.
            // The branches mirror the request-based version and must be kept in step with it.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                if (handleSmartLink(url)) {
                    Timber.d("shouldOverrideUrlLoading: smartlink handled: $url")
                    return true
                }

                context?.let { ctx ->
                    if ((url.startsWith(ctx.getString(R.string.home_page_prefix), true) && !url.contains(
                            "newWindowFromApp=true"
                        )) || url.startsWith("data", true)
                    ) {
                        playerFragmentViewModel.onChangeWebView(url)
                        return false
                    }
                }

                //handle mailto: URL scheme

                when {
                    url.startsWith("mailto:", true) -> {

                        val mailTo = MailTo.parse(url)
                        val i = Intent(Intent.ACTION_SENDTO)
                        i.type = "text/plain"
                        i.data = Uri.parse("mailto:")
                        i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                        i.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                        i.putExtra(Intent.EXTRA_TEXT, mailTo.body)
                        if (i.resolveActivity(requireActivity().packageManager) != null) {
                            startActivity(i)
                        }
                        return true
                    }
                    url.startsWith("http", true) -> {

                        //handle http: URL scheme

                        val builder = CustomTabsIntent.Builder()
                        builder.addDefaultShareMenuItem()
                        builder.setShowTitle(true)
                        val customTabsIntent = builder.build()
                        Timber.d("shouldOverrideUrlLoading: url = $url")

                        Timber.d("shouldOverrideUrlLoading: webViewUrl = ${playerFragmentViewModel.viewState.value?.webViewUrl}")
                        Timber.d("shouldOverrideUrlLoading: webView.originalUrl = ${webView.originalUrl}")

                        if (webView.originalUrl == null) playerFragmentViewModel.onChangeWebView(
                            getString(R.string.home_page_url)
                        )
                        else playerFragmentViewModel.onChangeWebView(webView.originalUrl!!)

                        customTabsIntent.launchUrl(requireActivity(), Uri.parse(url))
                    }
                    else -> {

                        //handle all other URIs
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                            if (intent.resolveActivity(requireActivity().packageManager) != null)
                                startActivity(
                                    intent
                                )

                        } catch (e: ActivityNotFoundException) {
                            Timber.e(e)
                        }
                    }
                }
                return true
            }

            // Serves captured media to the page from local files, but only for requests whose host
            // is appassets.androidplatform.net; any other request gets null so the WebView loads
            // it normally.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                try {
                    val host =
                        if (request?.url?.host == "appassets.androidplatform.net")
                            request.url
                        else
                            null
                    val scheme = host?.lastPathSegment


                    // audioRecordingFileName must be set before the page asks for
                    // audio-recording.aac; a null name makes the !! throw, and the catch below
                    // rethrows it to the WebView.
                    if (scheme == "audio-recording.aac") {

                        val f = File(audioRecordingFileName!!)
                        if (!f.exists()) {

                            // A missing file yields an empty text/plain response instead of null,
                            // so the request is answered here and is never sent on to the network.
                            return WebResourceResponse("text/plain", "UTF-8", null)
                        }

                        val targetStream = FileInputStream(audioRecordingFileName!!)

                        return WebResourceResponse(
                            "audio/mp4",
                            "null",
                            targetStream
                        )
                    }

                    val video =
                        if (request?.url?.host == "appassets.androidplatform.net")
                            request.url
                        else
                            null

                    val videoSegment = video?.lastPathSegment


                    if (videoSegment == "video.mpeg") {

                        val f = File(videoCaptureFileName!!)
                        if (!f.exists()) {

                            return WebResourceResponse("text/plain", "UTF-8", null)
                        }

                        val targetStream = FileInputStream(videoCaptureFileName!!)
                        return WebResourceResponse(
                            "video/mpeg",
                            "null",
                            targetStream
                        )
                    }
                    val image =
                        if (request?.url?.host == "appassets.androidplatform.net")
                            request.url
                        else
                            null

                    val imageSegment = image?.lastPathSegment


                    if (imageSegment == "image.jpg") {
                        // Unlike the audio and video names, imageCaptureFileName is kept without
                        // an extension, so ".jpg" is appended both here and when the stream is
                        // opened.
                        val f = File("$imageCaptureFileName.jpg")
                        if (!f.exists()) {

                            return WebResourceResponse("text/plain", "UTF-8", null)
                        }

                        val targetStream = FileInputStream("$imageCaptureFileName.jpg")
                        // A wildcard CORS header lets page scripts from the web origin read the
                        // image bytes, not just display them.
                        val responseHeaders = mapOf(
                            "Access-Control-Allow-Origin" to "*"
                        )

                        // Status and headers can only be passed through this longer constructor,
                        // which also needs an explicit reason phrase.
                        return WebResourceResponse(
                            "image/jpeg",
                            "null",
                            HttpURLConnection.HTTP_OK,
                            "OK",
                            responseHeaders,
                            targetStream
                        )
                    }

                    return null
                } catch (e: Throwable) {

                    throw e
                }
            }

        }
    }

    /**
     * Runs after a 35 ms delay on the layout's message queue, then restyles the full-player and
     * mini-player buttons together so both always show the same state.
     */
    private fun renderThumbs() {

        view!!.findViewById<ConstraintLayout>(R.id.playerFragmentLayout)
            ?.postDelayed(object : Runnable {


                override fun run() {
                    // If the view is gone or the layout holding the thumbs buttons is not
                    // inflated, nothing is changed.
                    if (view?.findViewById<ImageButton>(R.id.thumbsDownButton) == null) {
                        return
                    } else {
                        // In podcast or Chromecast video mode the thumbs buttons are reused as
                        // seek controls: thumbs up becomes 10 s back and thumbs down becomes 10 s
                        // forward, with matching content descriptions.
                        if (isInPodcastMode || isInChromecastVideoMode) {
                            view!!.findViewById<ImageButton>(R.id.thumbsUpButton)
                                ?.setImageResource(R.drawable.ic_10_sekunden_zurueck)

                            view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)
                                ?.setImageResource(R.drawable.ic_10_sekunden_zurueck)
                            view!!.findViewById<ImageButton>(R.id.thumbsUpButton)
                                .contentDescription =
                                getString(R.string.ten_seconds_back_content_description)
                            view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)
                                ?.contentDescription =
                                getString(R.string.ten_seconds_back_content_description)

                            view!!.findViewById<ImageButton>(R.id.thumbsDownButton)
                                ?.setImageResource(R.drawable.ic_10_sekunden_vor)

                            view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)
                                ?.setImageResource(R.drawable.ic_10_sekunden_vor)

                            view!!.findViewById<ImageButton>(R.id.thumbsDownButton)
                                .contentDescription =
                                getString(R.string.ten_seconds_forward_content_description)

                            view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)
                                .contentDescription =
                                getString(R.string.ten_seconds_forward_content_description)
                        } else {
                            view!!.findViewById<ImageButton>(R.id.thumbsDownButton)
                                .contentDescription =
                                getString(R.string.thumbs_down_content_description)
                            view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)
                                ?.contentDescription =
                                getString(R.string.thumbs_down_content_description)
                            view!!.findViewById<ImageButton>(R.id.thumbsUpButton)
                                .contentDescription =
                                getString(R.string.thumbs_up_content_description)
                            view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)
                                ?.contentDescription =
                                getString(R.string.thumbs_up_content_description)
                            // Outside those modes, the fill icon marks a selected rating and the
                            // strike icon an unselected one. Each button is driven only by its own
                            // flag.
                            if (isThumbsDownSelected) {
                                view!!.findViewById<ImageButton>(R.id.thumbsDownButton)
                                    ?.setImageResource(R.drawable.down_fill)

                                view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)
                                    ?.setImageResource(R.drawable.down_fill)
                            } else if (!isThumbsDownSelected) {
                                view!!.findViewById<ImageButton>(R.id.thumbsDownButton)
                                    ?.setImageResource(R.drawable.down_strike)

                                view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)
                                    ?.setImageResource(R.drawable.down_strike)
                            }

                            if (isThumbsUpSelected) {
                                view!!.findViewById<ImageButton>(R.id.thumbsUpButton)
                                    ?.setImageResource(R.drawable.up_fill)

                                view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)
                                    ?.setImageResource(R.drawable.up_fill)
                            } else if (!isThumbsUpSelected) {
                                view!!.findViewById<ImageButton>(R.id.thumbsUpButton)
                                    ?.setImageResource((R.drawable.up_strike))

                                view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)
                                    ?.setImageResource(R.drawable.up_strike)
                            }
                        }
                    }
                }
            }, 35)



    }

    fun animateStartPlaying() {
        Timber.d("animateStartPlaying")
        view!!.findViewById<LottieAnimationView>(R.id.playButton).pauseAnimation()
        val miniPlayer = view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)
        miniPlayer?.pauseAnimation()
        // Cancelling first stops an earlier intro or loop from still writing progress while the
        // new sequence runs.
        startPlayingAnimatorSet.cancel()
        val introAnim = ValueAnimator.ofFloat(0.2f, 0.29f)
            .apply {
                interpolator = LinearInterpolator()
                // 4000 * 0.29 gives 1160 ms for the short 0.2 to 0.29 intro.
                duration = (PLAY_BUTTON_ANIMATION_LOOP_IN_MS * 0.29f).toLong()
                addUpdateListener {
                    view!!.findViewById<LottieAnimationView>(R.id.playButton)?.progress =
                        it.animatedValue as Float
                    val miniPlayer =
                        view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)
                    miniPlayer?.progress = it.animatedValue as Float

                    Timber.d("animateStartPlaying: progress ${it.animatedValue}")
                }
            }
        // The loop animator only starts once the intro has finished.
        startPlayingAnimatorSet.playSequentially(introAnim, startPlayingLoopAnimator)
        startPlayingAnimatorSet.start()
    }

    private fun animateBufferingFinished() {
        Timber.d("animateBufferingFinished")
        startPlayingLoopAnimator.cancel()
        startPlayingAnimatorSet.cancel()
        view!!.findViewById<LottieAnimationView>(R.id.playButton).pauseAnimation()
        val miniPlayer = view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)
        miniPlayer?.pauseAnimation()
        animator?.cancel()
        animator = ValueAnimator.ofFloat(
            view!!.findViewById<LottieAnimationView>(R.id.playButton).progress,
            0.83f
        )
        animator?.let {
            it.interpolator = LinearInterpolator()
            // Keeps the speed of one full loop per 4000 ms wherever the button currently is. abs
            // covers progress already past 0.83; from 0.29 this is 0.54 * 4000 = 2160 ms.
            it.duration = (PLAY_BUTTON_ANIMATION_LOOP_IN_MS *
                    abs(
                        0.83f - view!!.findViewById<LottieAnimationView>(R.id.playButton).progress
                    )).toLong()
            it.addUpdateListener {
                view!!.findViewById<LottieAnimationView>(R.id.playButton)?.progress =
                    it.animatedValue as Float
                val miniPlayer =
                    view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)
                miniPlayer?.progress = it.animatedValue as Float
            }
        }
        animator?.start()
    }

    private fun animatePause() {
        Timber.d("animatePause")
        Timber.d("animatePause calls stopShowingArtistImages")
        stopShowingArtistImages()
        resetSongMetaAndLike()
        animator?.cancel()
        view!!.findViewById<LottieAnimationView>(R.id.playButton).pauseAnimation()
        val miniPlayer = view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)
        miniPlayer?.pauseAnimation()
        // Both loop animators are cancelled before the pause animation starts, otherwise they
        // would keep overwriting its progress.
        startPlayingLoopAnimator.cancel()
        startPlayingAnimatorSet.cancel()
        animator = ValueAnimator.ofFloat(
            view!!.findViewById<LottieAnimationView>(R.id.playButton).progress,
            1f
        )
        animator?.let {
            it.interpolator = LinearInterpolator()
            // From 0.83 the remaining 0.17 of the range takes 680 ms.
            it.duration = ((1 - view!!.findViewById<LottieAnimationView>(R.id.playButton).progress) *
                    PLAY_BUTTON_ANIMATION_LOOP_IN_MS).toLong()
            it.addUpdateListener {
                view!!.findViewById<LottieAnimationView>(R.id.playButton)?.progress =
                    it.animatedValue as Float
                val miniPlayer =
                    view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)
                miniPlayer?.progress = it.animatedValue as Float
            }
        }
        animator?.start()
    }

    private fun resetSongMetaAndLike() {
        songMasterId = null
        songId = null
        // The posted runnable runs later on the main thread, after the rendering calls below, so
        // the heart ends up as the outline icon; by then a rotation may have destroyed the view.
        view!!.findViewById<ConstraintLayout>(R.id.playerFragmentLayout)
            ?.postDelayed(
                {
                    view?.findViewById<ImageButton>(R.id.heartButton)
                        ?.setImageResource(R.drawable.ic_heart_outline)
                }, 35
            )
        greyOutVoteAndBookmarkIfNecessary()
        renderLikeStateForSong()
        val station = playerFragmentViewModel.viewState.value?.currentStation
        val state = playerFragmentViewModel.viewState.value
        station?.let {
            Timber.d("resetSongMetaAndLike: renderCurrentStation ${state?.currentStation?.name} forceUpdate = true")
            // The third argument forces a re-render even when the station has not changed.
            renderCurrentStation(it, state, true)
        }
    }

    /**
     * Blends 20% toward black, for example white 0xFFFFFFFF becomes 0xFFCCCCCC.
     */
    val Int.dark: Int get() = ColorUtils.blendARGB(this, Color.BLACK, 0.2f)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.d("PlayerFragment/onCreateView")

        Timber.d("LifeCycle :: onCreateView")

        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.d("LifeCycle :: onAttach")

        // These lateinit paths are set here, and must be set before any capture or recording
        // callback reads them.
        audioRecordingFileName =
            requireActivity().cacheDir.absolutePath + File.separator +
                    "audio-recording.aac"
        imageCaptureFileName =
            requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() +
                    File.separator + "image"
        videoCaptureFileName =
            requireActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() +
                    File.separator + "video.mpeg"
        val color = ContextCompat.getColor(requireContext(), android.R.color.black)
        requireActivity().window?.navigationBarColor = color
        requireActivity().window?.statusBarColor = Color.TRANSPARENT
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            AppCompatActivity.RESULT_OK -> {
                when (requestCode) {
                    // 203 is the picture request and 204 the video request. RESULT_OK with any
                    // other code is ignored.
                    203 -> {
                        onActivityResultForPictureCapture(data)
                    }
                    204 -> {
                        onActivityResultForVideoCapture(data)
                    }
                }
            }
            AppCompatActivity.RESULT_CANCELED -> {
                Timber.d("onActivitityResult: RESULT_CANCELED")
            }
            else -> {
                Toast.makeText(
                    activity, getString(R.string.IMAGE_CAPTURE_FAILED), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun onActivityResultForPictureCapture(data: Intent?) {
        // A missing result, a missing URI or the ACTION_IMAGE_CAPTURE action means the camera
        // wrote the image itself. Otherwise the result holds a picked content URI.
        val captureImage = data == null || data.data == null ||
                (data.action?.equals(
                    MediaStore.ACTION_IMAGE_CAPTURE
                ) ?: false)

        if (captureImage) {
            resizeCapturedImage()
        } else {
            // The non-null assertions hold here because captureImage is false only when data and
            // its URI are both present.
            val parcelFileDescriptor = try {
                activity?.contentResolver?.openFileDescriptor(data!!.data!!, "r")
            } catch (ex: FileNotFoundException) {
                Timber.e(ex)
                replyToChoosePictureNotSuccessful()
                return
            }
            // The descriptor is opened on the main thread, and only the processing runs on the IO
            // dispatcher.
            lifecycleScope.launch(Dispatchers.IO) {
                saveCapturedImage(parcelFileDescriptor)
            }
        }
    }

    private fun onActivityResultForVideoCapture(data: Intent?) {
        if (data?.data == null) {
            replyToChooseVideoNotSuccessful()
            return
        }
        val parcelFileDescriptor = try {
            activity?.contentResolver
                ?.openFileDescriptor(data.data!!, "r")
        } catch (ex: FileNotFoundException) {
            Timber.e(ex)
            replyToChooseVideoNotSuccessful()
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            VideoCaptureCopier(parcelFileDescriptor, this@PlayerFragment).run()
        }
    }

    internal fun replyToChooseVideoNotSuccessful() {
        val data = mapOf(
            "successful" to false
        )
        val json = Klaxon().toJsonString(data)
        // Without a stored promise id the reply is sent with an empty id.
        replyJSBridgeWithPayload(startVideoCapturePromiseId ?: "", json)
    }

    internal fun replyToChooseVideoSuccessful() {
        val data = mapOf(
            "path" to ("https://appassets.androidplatform.net/video.mpeg?time=" +
                    System.currentTimeMillis()),
            "successful" to true,
        )
        val json = Klaxon().toJsonString(data)

        // The JSON goes in unquoted, so the page receives an object and not a string.
        val url = "javascript:webapps.android.resolvePromise(\"" +
                "$startVideoCapturePromiseId\", $json)"
        Timber.d("url: $url")
        // loadUrl runs on the WebView's thread through post, so this reply can also be sent from a
        // background thread.
        view!!.findViewById<WebView>(R.id.webView).post {
            view!!.findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }

    internal fun replyToChoosePictureNotSuccessful() {
        val data = mapOf(
            "successful" to false
        )
        val json = Klaxon().toJsonString(data)
        replyJSBridgeWithPayload(startPictureCapturePromiseId ?: "", json)
    }

    private fun replyToChoosePictureSuccessful() {
        val data = mapOf(
            "path" to ("https://appassets.androidplatform.net/image.jpg?time=" +
                    System.currentTimeMillis()),
            "successful" to true,
        )
        val json = Klaxon().toJsonString(data)

        val url = "javascript:webapps.android.resolvePromise(\"" +
                "$startPictureCapturePromiseId\", $json)"
        Timber.d("url: $url")
        view!!.findViewById<WebView>(R.id.webView).post {
            view!!.findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }

    // Largest power-of-two sample size that keeps both decoded dimensions at or above the requested ones
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        // Images already at or below the requested size keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Worked example: a 4000x3000 image with a 1000x750 request gives halves of 2000x1500;
            // size 2 still fits (1000x750), size 4 gives 500x375 and stops the loop, so 2 is
            // returned and the decode is 2000x1500.
            while (halfHeight / inSampleSize >= reqHeight &&
                halfWidth / inSampleSize >= reqWidth
            ) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    override fun choosePicture(promiseId: String) {
        // The promise id is stored before the permission check, so a reply after the permission
        // request can still resolve it.
        startPictureCapturePromiseId = promiseId
        var permission = Manifest.permission.READ_EXTERNAL_STORAGE
        // From API 33 on, image access needs READ_MEDIA_IMAGES and not READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 33) {
            permission = Manifest.permission.READ_MEDIA_IMAGES
        }
        if (ContextCompat.checkSelfPermission(
                requireActivity(), permission
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 201 marks this permission request. The picker is not opened on this
            // path.
            requestPermissions(
                arrayOf(permission),
                201
            )
        } else {
            startRealChoosePicture()
        }
    }

    /**
     * The id is stored before the permission check so it is still available if recording starts
     * after the grant.
     */
    override fun startAudioRecording(promiseId: String) {
        startAudioRecordingPromiseId = promiseId
        val permissionStatus1 = ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.RECORD_AUDIO
        )
        if (permissionStatus1 != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 200)
        } else
            startRealAudioRecording()
    }

    private fun startRealChoosePicture() {
        // Both the processed .jpg and the raw file are cleared so an earlier picture can't be
        // returned for this pick.
        val file = File("$imageCaptureFileName.jpg")
        if (file.exists()) file.delete()
        val file1 = File(imageCaptureFileName)
        if (file1.exists()) file1.delete()
        // getUriForFile throws IllegalArgumentException if this authority isn't a declared
        // FileProvider or the file lies outside its configured paths.
        val photoURI: Uri = FileProvider.getUriForFile(
            requireActivity(),
            "de.ellefen.app.android.radio.hitradioffh.provider",
            File(imageCaptureFileName)
        )
        startActivityForResult(getImagePickIntent(photoURI), 203)
    }

    override fun removePicture(promiseId: String) {
        val file = File("$imageCaptureFileName.jpg")
        if (file.exists()) {
            // A reply is sent only when the file existed, and its value is whatever delete()
            // returned.
            val resultMap = mapOf("successful" to file.delete())
            val result = Klaxon().toJsonString(resultMap)
            val url = "javascript:webapps.android.resolvePromise(" +
                    "\"$startPictureCapturePromiseId\", " +
                    "$result)"
            Timber.d("url: $url")
            // loadUrl is posted to the WebView so it runs on the UI thread, which matters when
            // this is reached from a background coroutine.
            requireView().findViewById<WebView>(R.id.webView)
                .post {
                    requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                }
        }
    }

    override fun chooseVideo(promiseId: String) {
        startVideoCapturePromiseId = promiseId
        // From API 33 READ_EXTERNAL_STORAGE no longer grants media access, so video needs
        // READ_MEDIA_VIDEO.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_VIDEO
        else
            Manifest.permission.READ_EXTERNAL_STORAGE
        val permissionStatus1 = ContextCompat.checkSelfPermission(requireActivity(), permission)
        if (permissionStatus1 != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(permission), 202)
        } else
            startRealChooseVideo()
    }

    private fun getVideoCameraIntents(output: Uri): List<Intent> {
        val cameraIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // With no context or no camera apps this yields an empty list, and the chooser then offers
        // only the gallery.
        val listCam = context?.packageManager?.queryIntentActivities(cameraIntent, 0)
        return listCam?.map { res ->
            val packageName = res.activityInfo.packageName
            val puneetIntent = Intent(cameraIntent)
            // Each camera app gets an explicit intent so it shows as its own entry next to the
            // gallery in the chooser.
            puneetIntent.component = ComponentName(packageName, res.activityInfo.name)
            puneetIntent.setPackage(packageName)
            // The limit is 20 seconds.
            puneetIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20)
            // The limit is 15 MiB, passed as a Long because EXTRA_SIZE_LIMIT is read as a long.
            puneetIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 15L * 1024 * 1024)
            puneetIntent
        } ?: listOf()
    }

    private fun getVideoPickIntent(output: Uri): Intent {
        val galleryIntent = Intent().apply {
            type = "video/mpeg"
            action = Intent.ACTION_GET_CONTENT
        }
        val listCam = getVideoCameraIntents(output)
        // Create a chooser from the galleryIntent intent
        val chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.VIDEO_CHOOSER_TITLE)).apply {
            // Add all other intents
            putExtra(Intent.EXTRA_INITIAL_INTENTS, listCam.toTypedArray())
        }
        return chooserIntent
    }

    private fun startRealChooseVideo() {
        val file = File(videoCaptureFileName)
        if (file.exists()) file.delete()
        val photoURI: Uri = FileProvider.getUriForFile(
            requireActivity(),
            "de.ellefen.app.android.radio.hitradioffh.provider",
            File(videoCaptureFileName)
        )
        startActivityForResult(getVideoPickIntent(photoURI), 204)
    }

    override fun removeVideo(promiseId: String) {
        val file = File(videoCaptureFileName)
        if (file.exists()) {
            val resultMap = mapOf("successful" to file.delete())
            val result = Klaxon().toJsonString(resultMap)
            val url = "javascript:webapps.android.resolvePromise(" +
                    "\"$startVideoCapturePromiseId\", " +
                    "$result)"
            Timber.d("url: $url")
            requireView().findViewById<WebView>(R.id.webView)
                .post {
                    requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                }
        }
    }

    private fun rotateImage(img: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        // The input is recycled, so callers must use only the returned bitmap afterwards.
        img.recycle()
        return rotatedImg
    }

    /**
     * Only the 90/180/270 tags rotate. Mirrored, undefined and other orientations return the
     * bitmap unchanged.
     */
    private fun rotateImageIfRequired(img: Bitmap, fileName: String): Bitmap {
        val ei = ExifInterface(fileName)
        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(img, 90)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(img, 180)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(img, 270)
            else -> img
        }
    }

    /**
     * Scales so the longer side equals maxLength. A square image takes the height branch. Sizes
     * are truncated by toInt(), and on any failure the source is returned unscaled.
     */
    private fun resizeBitmap(source: Bitmap, maxLength: Int): Bitmap {
        try {
            if (source.height >= source.width) {
                if (source.height <= maxLength) { // if image height already smaller than the required height
                    return source
                }
                val aspectRatio = source.width.toDouble() / source.height.toDouble()
                val targetWidth = (maxLength * aspectRatio).toInt()
                return Bitmap.createScaledBitmap(source, targetWidth, maxLength, false)
            } else {
                if (source.width <= maxLength) { // if image width already smaller than the required width
                    return source
                }

                val aspectRatio = source.height.toDouble() / source.width.toDouble()
                val targetHeight = (maxLength * aspectRatio).toInt()

                return Bitmap.createScaledBitmap(source, maxLength, targetHeight, false)
            }
        } catch (e: Exception) {
            return source
        }
    }

    internal fun resizeCapturedImage() {
        // Runs on IO so decoding and compression stay off the main thread. Any Throwable is logged
        // and answered as not successful.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val options = BitmapFactory.Options()
                // This pass fills only outWidth/outHeight and allocates no pixels, so the sample
                // size can be chosen before the real decode.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imageCaptureFileName, options)
                // The orientation is read from the original before it is deleted below, because
                // the re-encoded JPEG carries no EXIF of its own.
                val ei = ExifInterface(imageCaptureFileName)
                val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                options.inSampleSize = calculateInSampleSize(options, 2000, 2000)
                options.inJustDecodeBounds = false
                var bitmap = BitmapFactory.decodeFile(imageCaptureFileName, options)
                // Caps the longer side at 2000 and keeps the aspect ratio, e.g. 4000x3000 becomes
                // 2000x1500.
                bitmap = resizeBitmap(bitmap, maxOf(2000, 2000))
                val file = File("$imageCaptureFileName.jpg")
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                    out.flush()
                }
                // keep the original orientation on the scaled copy
                val exif = ExifInterface(file.absolutePath)
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
                exif.saveAttributes()
                // The raw capture is removed only after the .jpg copy and its EXIF are written, so
                // the .jpg is the lasting result.
                File(imageCaptureFileName).delete()
                replyToChoosePictureSuccessful()
                replyToChoosePictureSuccessful()
            } catch (e: Throwable) {
                Timber.e(e)
                replyToChoosePictureNotSuccessful()
            }
        }
    }

    fun onJSGetChannelList(promiseId: String) {
        playerFragmentViewModel.onJSGetChannelList(promiseId)
    }

    fun onJSGetTitleInfo(promiseId: String) {
        playerFragmentViewModel.onJSGetTitleInfo(promiseId)
    }

    override fun removeAudioRecording(promiseId: String) {
        val file = File(audioRecordingFileName)
        if (file.exists()) {
            val resultMap = mapOf("successful" to file.delete())
            val result = Klaxon().toJsonString(resultMap)
            val url = "javascript:webapps.android.resolvePromise(" +
                    "\"$startAudioRecordingPromiseId\", " +
                    "$result)"
            Timber.d("url: $url")
            requireView().findViewById<WebView>(R.id.webView)
                .post {
                    requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                }
        }
    }

    private fun startRealAudioRecording() {
        Timber.d("startRealAudioRecording")
        val mediaController = MediaControllerCompat.getMediaController(requireActivity())
        val mediaControls = mediaController.transportControls
        // Playback is paused before the microphone is taken. A null transportControls skips the
        // pause.
        mediaControls?.pause()
        if (recorder != null) {
            val successMap = mapOf("successful" to true)
            val result = Klaxon().toJsonString(successMap)
            val url = "javascript:webapps.android.resolvePromise(" +
                    "\"$startAudioRecordingPromiseId\", " +
                    "$result)"
            Timber.d("url: $url")
            requireView().findViewById<WebView>(R.id.webView)
                .post {
                    requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                }
        }
        // MediaRecorder needs this order: audio source, then output format, then encoder and
        // output file, all before prepare().
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(audioRecordingFileName)
            setAudioChannels(1)
            // The recording is mono, 44.1 kHz, 96 kbps HE-AAC in an MPEG-4 container.
            setAudioSamplingRate(44100)
            setAudioEncodingBitRate(96000)
            setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC)

            try {
                prepare()
                start()
                val successMap = mapOf("successful" to true)
                val result = Klaxon().toJsonString(successMap)
                val url = "javascript:webapps.android.resolvePromise(" +
                        "\"$startAudioRecordingPromiseId\", " +
                        "$result)"
                Timber.d("url: $url")
                requireView().findViewById<WebView>(R.id.webView)
                    .post {
                        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                    }
            } catch (e: IOException) {
                Timber.e("startRecording/prepare() failed $e")
                val failMap = mapOf("successful" to false)
                val result = Klaxon().toJsonString(failMap)
                val url = "javascript:webapps.android.resolvePromise(" +
                        "\"$startAudioRecordingPromiseId\", " +
                        "$result)"
                Timber.d("url: $url")
                requireView().findViewById<WebView>(R.id.webView)
                    .post {
                        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                    }
            }
        }
        // The start promise id is cleared once its reply has been posted.
        startAudioRecordingPromiseId = null
    }

    override fun stopAudioRecording(promiseId: String) {
        // Calling stop() without an active recorder does nothing, but the promise is still
        // resolved with the path.
        recorder?.apply {
            stop()
            release()
        }
        recorder = null
        val resultMap = mapOf(Pair("path", "https://appassets.androidplatform.net/audio-recording.aac"))
        val result = Klaxon().toJsonString(resultMap)
        val url = "javascript:webapps.android.resolvePromise(" +
                "\"$promiseId\", " +
                "$result)"
        Timber.d("url: $url")
        requireView().findViewById<WebView>(R.id.webView).post {
            requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("PlayerFragment/onViewCreated")
        Timber.d("LifeCycle :: onViewCreated = ${savedInstanceState?.size()}")

        super.onViewCreated(view, savedInstanceState)

        val window = requireActivity().window
        val decorView = window?.decorView
        decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

        // Setze Id von ViewPager RecyclerView
        val viewPager : ViewPager2 = this@PlayerFragment.requireView().findViewById(R.id.viewPager)
        // Gives the ViewPager2's inner RecyclerView a fixed id so it can be looked up by that id.
        for (child in viewPager.children) {
            if (child is RecyclerView) {
                child.id = R.id.ffhViewPagerRecyclerView
                Timber.d("ViewPager - RecyclerView Id = " + child.id)
            }
        }

        // The saved WebView history is restored only on recreation and cleared on both paths, so
        // it is applied at most once and never carried into a fresh start.
        if(savedInstanceState != null) {
            // Restore the WebView history saved before the view was recreated
            val webViewHistory = playerFragmentViewModel.webViewHistory
            if (!webViewHistory.isEmpty) {
                var webView: WebView? = requireView().findViewById(R.id.webView)
                webView?.restoreState(webViewHistory)
            }
            playerFragmentViewModel.clearWebViewHistory()
        } else {
            playerFragmentViewModel.clearWebViewHistory()
        }
        // Calculate statusbar offset for notch devices
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the system dimension does not exist; the guideline then
        // falls back to 24 dp.
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
            Timber.d("StatusBar - height = " + statusBarHeight)
            val statusBarGuideline = requireView().findViewById<Guideline>(R.id.topStartOfFullPlayer)
            statusBarGuideline.setGuidelineBegin(statusBarHeight)
        } else {
            val statusBarGuideline = requireView().findViewById<Guideline>(R.id.topStartOfFullPlayer)
            statusBarGuideline.setGuidelineBegin(convertDpToPixel(24))
        }

        // Reduktion der Safe Insets Area bei Notch Devices auf Basis des Densitys
        val rootView: View? = requireActivity().window?.decorView
        if (rootView != null) {
            // Window insets are only reliable once the decor view has been laid out; otherwise the
            // inset is read after the next layout pass.
            if (ViewCompat.isLaidOut(rootView) && !rootView.isLayoutRequested()) {
                // Nur Android 9.0 / API 28 oder größer
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val displaycutout: DisplayCutout? =
                        requireActivity().window?.decorView?.rootWindowInsets?.displayCutout
                    val dens = resources.displayMetrics.density
                    // Converts the top inset from pixels to dp; with no cutout the status bar
                    // height is used instead. Example: 96 px at density 3.0 gives 32 dp.
                    safeAreaInsetTop = ((displaycutout?.safeInsetTop ?: statusBarHeight) / dens)
                    Timber.d("DisplayCutout - Notch :: Safe inset top = " + displaycutout?.safeInsetTop)
                    Timber.d("DisplayCutout - Notch ::  Density = " + resources.displayMetrics.density)
                }
            } else {
                rootView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removed first so the inset is computed only once, not on every later
                        // layout change.
                        v.removeOnLayoutChangeListener(this)

                        // Nur Android 9.0 / API 28 oder größer
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val displaycutout: DisplayCutout? =
                                requireActivity().window?.decorView?.rootWindowInsets?.displayCutout
                            val dens = resources.displayMetrics.density
                            safeAreaInsetTop =
                                ((displaycutout?.safeInsetTop ?: statusBarHeight) / dens)
                            Timber.d("DisplayCutout - Notch :: Safe inset top = " + displaycutout?.safeInsetTop)
                            Timber.d("DisplayCutout - Notch ::  Density = " + resources.displayMetrics.density)
                        }
                    }
                })
            }
        }

        // Position of the refresh indicator
        // Top = 0.12 --> Start-Position = 12% des Bildschirms
        var maxTop = (resources.displayMetrics.heightPixels * 0.12).toInt()
        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.webViewSwipeRefresh)
        if (refresh != null) {
            // Both offsets are pixels: on a 2000 px tall screen the indicator starts at 240 px and
            // ends at 288 px.
            refresh.setProgressViewOffset(true, maxTop, maxTop + 48)
        }

        // Modes are restored from the saved state on recreation and start as false otherwise.
        isInPodcastMode = if (savedInstanceState != null) {
            // If the view is being recreated after a screen rotation, we have to restore the mode
            savedInstanceState.getBoolean("IS_IN_PODCAST_MODE")
        } else {
            false
        }
        isInChromecastVideoMode = if (savedInstanceState != null) {
            // If the view is being recreated after a screen rotation, we have to restore the mode
            savedInstanceState.getBoolean("IS_IN_VIDEO_MODE")
        } else {
            false
        }

        // Podcast mode takes precedence; video mode is only started when podcast mode was not
        // restored.
        if (isInPodcastMode) {
            Timber.d("onViewCreated: isInPodcastMode true -> doOnStartPodcastMode")
            doOnStartPodcastMode()
        }
        // Wenn podcast noch nicht auf true gesetzt war
        else if (isInChromecastVideoMode) {
            doOnStartVideoMode()
        }

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // Initialize the Cast button
        CastButtonFactory.setUpMediaRouteButton(requireContext(), requireView().findViewById(R.id.media_route_button))

        val bottomNavigation = requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)
        bottomNavigation?.elevation = 0f

        // Tabs are filled right away when items already exist; otherwise the menu is loaded off
        // the main thread and the buttons are updated on the UI scope afterwards, with an empty
        // list if items are still null.
        if(tabMenuItems.isNullOrEmpty().not()) {
            // Wir haben schon Tab Menu Items, deswegen können die Tabs bzw. Bottom Navigation jetzt gefüllt werden.
            updateTabMenuButtons(tabMenuItems ?: emptyList())
        }
        else {
            Timber.e("TabMenu - No Tab Menu Items... Load Now!")
            // Tab Menu laden und danach die Tabs im UI Scope aktualisieren
            lifecycleScope.launch(Dispatchers.IO) {
                playerFragmentViewModel.loadTabsMenu(requireContext())
                uiScope.launch {
                    tabMenuItems = playerFragmentViewModel.getTabItems(requireContext())
                    updateTabMenuButtons(tabMenuItems ?: emptyList())
                }
            }
        }

        val artworkImageView = view.findViewById<ImageView>(R.id.autoModeImageView)
        artworkImageView?.setOnClickListener {
            val viewPager = this@PlayerFragment.requireView().findViewById<ViewPager2>(R.id.viewPager)
            (viewPager?.adapter as? StationAdapter)?.let { adapter ->
                val currentPosition = adapter.convertCurrentItemToStationListPosition(this@PlayerFragment.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
                // The ViewPager position is converted to a station list position before it indexes
                // into the stations.
                trackPlayerIcon((activity?.application as App).tracker, "Auto Modus", adapter.stations[currentPosition].name)
            }
            startAutoMode(true)
        }
        // The static auto mode button for testing in emulator
        val staticAutoModeImageView = view.findViewById<View>(R.id.autoModeImageViewInvisible)
        staticAutoModeImageView?.setOnClickListener {
            startAutoMode(true)
        }

        // Navigation Methoden
        requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)
            ?.setOnItemSelectedListener { menuItem -> onTabItemSelected(menuItem) }
        requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)
            ?.setOnItemReselectedListener { menuItem -> onTabItemReselected(menuItem) }
        requireView().findViewById<SwipeRefreshLayout>(R.id.webViewSwipeRefresh)
            ?.setOnRefreshListener { onWebViewRefresh() }

        Timber.d("onViewCreated: artistTextView empty")
        requireView().findViewById<TextView>(R.id.artistTextView).text = ""
        requireView().findViewById<TextView>(R.id.songTitleTextView).text = ""
        requireView().findViewById<TextView>(R.id.stationNameTextView).text = ""
        requireView().findViewById<TextView>(R.id.miniPlayerArtist)?.text = ""
        requireView().findViewById<TextView>(R.id.miniPlayerTitle)?.text = ""
        requireView().findViewById<TextView>(R.id.miniPlayerStationName)?.text = ""

        requireView().findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = true
        requireView().findViewById<ViewPager2>(R.id.viewPager).isNestedScrollingEnabled = true

        requireView().findViewById<ImageSwitcher>(R.id.artistImageView)
            .setFactory { createWebViewPlaceholder() }

        // Fade in of the artist image; the fake image view is hidden once the new image is shown
        val fadeIn = AlphaAnimation(0f, 1f)
        // Once the 900 ms fade-in ends, the placeholder image is cleared and hidden so only the
        // switcher's image remains.
        fadeIn.duration = 900L
        fadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.setImageDrawable(null)
                requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}
        })
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).inAnimation = fadeIn
        // Both artist image views start hidden until an artist image is shown.
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.visibility = View.GONE

        // The artist bottom background stays visible only in landscape.
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<View>(R.id.artistBottomBackground).visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.artistCopyrightWrapper).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.artistCopyright).visibility = View.GONE

        val statusBarColor = ContextCompat.getColor(requireContext(), R.color.statusBar)
        // A transparent status bar plus the fullscreen layout flags set above lets the content
        // draw behind the status bar.
        requireActivity().window.statusBarColor = Color.TRANSPARENT
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Black status bar text is chosen for a light status bar color; after recreation the saved
        // choice wins, defaulting to the computed one.
        val isLightStatusBarColor = !isDark(statusBarColor)
        isStatusBarTextColorBlack = isLightStatusBarColor
        if (savedInstanceState != null) {
            isStatusBarTextColorBlack = savedInstanceState.getBoolean("IS_STATUS_BAR_TEXT_BLACK", isLightStatusBarColor)
        }
        if (isStatusBarTextColorBlack) {
            showLightStatusBar()
        } else {
            showDarkStatusBar()
        }

        Timber.d("WebViewURL - check for SwitchToWeb: onViewCreated")
        checkForSwitchToWebContent()

        // Paging by swipe ends disabled here, after the web content check.
        requireView().findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false

        Timber.d("onCreateView/setting transparent black for miniplayer")
        if (activity is DrawerRemoteControl) {
            (activity as DrawerRemoteControl).enableSwipeForDrawer()
        }

        // The full player is reopened only when it was open before recreation.
        if (savedInstanceState?.getBoolean("IS_IN_FULLPLAYER_MODE", false) == true) {
            requireView().findViewById<ImageButton>(R.id.heartButton).visibility = View.INVISIBLE
            openFullScreenPlayer()
        }

        // The presence of the key, whatever its value, marks a recreated view: the view state is
        // re-emitted and the rate sheet is shown only on a fresh start.
        if (savedInstanceState?.get("IS_IN_FULLPLAYER_MODE") != null) {
            Timber.d("onViewCreated: after rotate")
            playerFragmentViewModel.emitViewState()
        } else {
            showRateSheetIfRequired(sharedPrefs)
        }

        addCastObservers()

        mMediaRouteButton = view.findViewById(de.ellefen.app.android.radio.hitradioffh.R.id.media_route_button)
        mMediaRouteButton.setDialogFactory(MediaRouteActionProviderThemeLight(requireContext()).dialogFactory)
        CastButtonFactory.setUpMediaRouteButton(requireContext(), mMediaRouteButton)
    }

    /**
     * The auto mode dialog opens even when the pager has no StationAdapter; only the tracking call
     * is skipped then.
     */
    private fun onAutoModeSelected(view: View) {
        val adapter = requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter
            ?.let { it as? StationAdapter }

        adapter?.let {
            // Maps the pager's current item to an index into stations, so the tracked name matches
            // the visible station.
            val stationPosition = it.convertCurrentItemToStationListPosition(
                requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem
            )

            trackPlayerIcon((activity?.application as App).tracker, "Auto Modus", it.stations[stationPosition].name)
        }

        startAutoMode(true)
    }

    private fun onTabItemSelected(item: MenuItem): Boolean {
        Timber.d("TabMenu - onTabItemSelected :: ${item.title}")
        val tabItem = getTabItemFromViewId(item.itemId)
        val tracker = (activity?.application as App).tracker
        if (tabItem != null) {
            tracker.trackTabBar(tabItem.tabKey)
        }
        if (tabItem?.url?.startsWith("http") == true) {
            item.isChecked = true

            if (tabItem.enableAds) {
                showInterstitial()
            }

            // Posting the progress update queues it behind the current main-thread work, so
            // onChangeWebView below is issued before the bar becomes visible.
            requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                showWebViewProgress()
            }

            playerFragmentViewModel.onChangeWebView(tabItem.url)
        } else if (tabItem?.url?.startsWith("smarturl") == true && tabItem.url.split("//")[1].equals(
                "showMenu",
                ignoreCase = true
            )
        ) {
            // "smarturl://showMenu" opens the navigation drawer
            miscCallbacks.openDrawer()
        }

        // The item is checked manually above, so the selection itself is not consumed
        return false
    }

    private fun showWebViewProgress() {
        requireView().findViewById<ProgressBar>(R.id.webViewProgress)?.visibility = View.VISIBLE
    }

    private fun onTabItemReselected(item: MenuItem) {
        Timber.d("TabMenu - onTabItemReselected :: ${item.title}")

        val tabItem = getTabItemFromViewId(item.itemId)
        val tracker = (activity?.application as App).tracker
        if (tabItem != null) {
            tracker.trackTabBar(tabItem.tabKey)
        }
        if (tabItem != null) {
            val webView = requireView().findViewById<WebView>(R.id.webView)
            // StringUtils.equals is null-safe. When the tab's url is already loaded, the page is
            // scrolled to the top instead of being loaded again.
            if (StringUtils.equals(tabItem.url, webView.url)) {
                Timber.d("TabMenu - onTabItemReselected :: scrollToTop")
                webView.post { scrollWebViewToTop() }
            } else if (tabItem.url.startsWith("http")) {
                if (tabItem.enableAds) {
                    showInterstitial()
                }

                playerFragmentViewModel.onChangeWebView(tabItem.url)
            } else if (tabItem.url.startsWith("smarturl") && tabItem.url.split("//")[1].equals(
                    "showMenu",
                    ignoreCase = true
                )
            ) {
                miscCallbacks.openDrawer()
            }
        }
    }

    private fun scrollWebViewToTop() {
        requireView().findViewById<WebView>(R.id.webView).scrollTo(0, 0)
    }

    private fun onWebViewRefresh() {
        Timber.d("Refresh - onRefresh()")
        playerFragmentViewModel.onRefreshWebPage()
        requireView().findViewById<SwipeRefreshLayout>(R.id.webViewSwipeRefresh)?.isRefreshing =
            true
    }

    private fun createWebViewPlaceholder(): View {
        return ImageView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            adjustViewBounds = false
            cropToPadding = false
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

    }

    internal fun startAutoMode(openViaPlayer: Boolean) {
        (activity as? MainHostActivity)?.openAutoModeDialogFragment(openViaPlayer)
    }

    private fun onTabMenuClick(view: View?) {
        if (view == null) return
        // Views whose tag is not a TabItem are ignored, so only views added by addTabItem react to
        // clicks.
        val clickedTabItem = view.tag as? TabItem ?: return

        (activity?.application as App).tracker.trackTabBar(clickedTabItem.tabKey)

        // The tab menu layout keeps the active tab view as its tag
        val isReselected = requireView().findViewById<TabMenuLayout>(R.id.tabMenuLayout)?.tag == view
        if (isReselected) {
            Timber.d("TabMenu - onTabItemReselected :: ${clickedTabItem.tabTitle}")

            val webView = requireView().findViewById<WebView>(R.id.webView)
            if (StringUtils.equals(clickedTabItem.url, webView.url)) {
                Timber.d("TabMenu - onTabItemReselected :: scrollToTop")
                webView.post { scrollWebViewToTopOnClick() }
            } else {
                Timber.d("TabMenu - onTabItemReselected :: load URL")
                if (clickedTabItem.url.startsWith("http")) {
                    if (clickedTabItem.enableAds) {
                        showInterstitial()
                    }

                    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                        showProgressOnLoad()
                    }

                    playerFragmentViewModel.onChangeWebView(clickedTabItem.url)
                } else if (clickedTabItem.url.startsWith("smarturl") && clickedTabItem.url.split("//")[1].equals("showMenu", ignoreCase = true)) {
                    miscCallbacks.openDrawer()
                }
            }
        } else {
            Timber.d("TabMenu - onTabItemSelected :: ${clickedTabItem.tabTitle}")

            // Only http tabs become the active tab. A smarturl tab opens the drawer and leaves the
            // previous tab marked active.
            if (clickedTabItem.url.startsWith("http")) {
                if (clickedTabItem.enableAds) {
                    showInterstitial()
                }

                requireView().findViewById<TabMenuLayout>(R.id.tabMenuLayout)?.setActiveTab(view)

                requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                    showProgressOnSelect()
                }

                playerFragmentViewModel.onChangeWebView(clickedTabItem.url)
            } else if (clickedTabItem.url.startsWith("smarturl") && clickedTabItem.url.split("//")[1].equals("showMenu", ignoreCase = true)) {
                miscCallbacks.openDrawer()
            }
        }
    }

    private fun scrollWebViewToTopOnClick() {
        requireView().findViewById<WebView>(R.id.webView).scrollTo(0, 0)
    }

    private fun showProgressOnLoad() {
        requireView().findViewById<ProgressBar>(R.id.webViewProgress)?.visibility = View.VISIBLE
    }

    private fun showProgressOnSelect() {
        requireView().findViewById<ProgressBar>(R.id.webViewProgress)?.visibility = View.VISIBLE
    }

    internal fun updateTabMenuButtons(tabItemList: List<TabItem>) {
        Timber.d("TabMenu - updateTabMenuButtons :: ${tabItemList.size}")
        val bottomTabView = requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)
        val menu = bottomTabView?.menu

        if (menu != null) {
            // Keys are tab keys, so a duplicate tabKey keeps only the last generated id, and the
            // earlier item can no longer be looked up.
            tabMenuViewIds.clear()

            tabItemList.forEachIndexed { index, item ->
                val viewId = ViewCompat.generateViewId()
                tabMenuViewIds[item.tabKey] = viewId

                // The order is index + 1, so menu items keep the order of tabItemList.
                val menuItem = menu.add(0, viewId, index + 1, item.tabTitle)

                if (item.badge) {
                    requireView().findViewById<BottomNavigationView>(R.id.bottomTabView)
                        ?.getOrCreateBadge(menuItem.itemId)?.isVisible = true
                }

                // The tab whose url equals app_launch_url starts checked, matching the page that
                // is loaded at launch.
                if (StringUtils.equals(item.url, getString(R.string.app_launch_url))) {
                    menuItem.isChecked = true
                }

                // Icons arrive asynchronously and are set on the menu item only when the bitmap is
                // ready. Until then the item has no icon from this list.
                Glide.with(requireContext()).asBitmap().load(item.icon)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                            menuItem.icon = BitmapDrawable(resources, resource)
                        }

                        // Nothing is done on clear, so an icon that was already set stays on the
                        // item.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            }
        }

        val tabMenuLayout = requireView().findViewById<TabMenuLayout>(R.id.tabMenuLayout)

        if (tabMenuLayout != null) {
            // Existing tab views are removed first, so a repeated update replaces the tabs instead
            // of appending them.
            tabMenuLayout.removeAllViews()
            // This clears the ids generated for the bottom menu above, so when both views exist,
            // the map holds only the ids of the tab menu layout.
            tabMenuViewIds.clear()

            tabItemList.forEachIndexed { index, item ->
                val isActive = StringUtils.equals(
                    item.url, getString(
                        R.string.app_launch_url
                    )
                )
                val viewId = ViewCompat.generateViewId()

                tabMenuViewIds[item.tabKey] = viewId
                tabMenuLayout.addTabItem(item, viewId, index, tabMenuClickListener, isActive)
            }
        }
    }

    /**
     * Reverse lookup from a generated view id to its TabItem. Returns null if the id is unknown or
     * tabMenuItems is not set. If a tabKey is duplicated, associate keeps the last item.
     */
    private fun getTabItemFromViewId(viewId: Int): TabItem? {
        val tabKey = tabMenuViewIds.entries.find { it.value == viewId }?.key ?: return null
        val tabItems = tabMenuItems?.associate { it.tabKey to it } ?: return null

        return tabItems[tabKey]
    }

    private fun addCastObservers() {
        // These observers are bound to viewLifecycleOwner and are removed when the view is
        // destroyed.
        playerFragmentViewModel.chromeCastState.observe(viewLifecycleOwner, ::observeChromeCastState)
        playerFragmentViewModel.castPlayerState.observe(viewLifecycleOwner, ::observeChromeCastPlayerState)
        playerFragmentViewModel.metadataFromCast.observe(viewLifecycleOwner, ::observeCastMetadata)

        // collectLatest cancels the handling of a previous bookmark as soon as a newer one is
        // emitted. This collection runs in uiScope, not in viewLifecycleOwner's scope.
        uiScope.launch {
            playerFragmentViewModel.castBookmark.collectLatest { AddCastObserversBookmarkCollector(this@PlayerFragment).run(it) }
        }

        playerFragmentViewModel.castVolume.observe(viewLifecycleOwner, ::observeCastVolume)
    }

    private fun observeChromeCastState(chromecastState: ChromeCastState?) {
        // Null states are ignored.
        if (chromecastState == null) return
        Timber.d("playerFragmentViewModel.chromeCastState$chromecastState")
        when (chromecastState) {
            ChromeCastState.CONNECTED -> {
                trackCast("connect")
                sendMessageToJSBridge("castDeviceConnected", MSG_JS_EVENT_CAST_DEVICE_CONNECTED)

                // Playback that was already running locally is handed over to the cast device,
                // unless the cast bridge asked for the connection.
                if (!playFromCastBridge && isPlaying()) {
                    playFromCast()
                } else if (playFromCastBridge) {
                    // The flag is cleared first, so only this one connect uses the content queued
                    // by the bridge. A queued podcast list wins over a queued station. With
                    // neither queued, the current cast playback is synced instead.
                    playFromCastBridge = false
                    if (podcastListForCast.isNotEmpty()) {
                        (activity as? MainHostActivity)?.playerCallback?.playerPlaylist(podcastListForCast)
                    } else if (stationPlayForCast.isNotEmpty()) {
                        (activity as? MainHostActivity)?.playerCallback?.playStation(stationPlayForCast)
                    } else {
                        uiScope.launch { castPlaybackSync(this@PlayerFragment) }
                    }
                }
            }

            ChromeCastState.DISCONNECTED -> {
                if (!isPlaying()) {
                    animatePause()
                }

                // Video mode is left on disconnect, so the local player does not stay in cast
                // video layout.
                if (this.isInChromecastVideoMode) {
                    playerFragmentViewModel.onLeaveVideoMode()
                }
                trackCast("disconnect")
                sendMessageToJSBridge("castDeviceDisconnected", MSG_JS_EVENT_CAST_DEVICE_DISCONNECTED)
                // Cast song metadata and the like state no longer apply once the device is gone.
                resetSongMetaAndLike()
            }

            ChromeCastState.AVAILABLE -> {
                Timber.d("CastDeviceAvailable")
                // The introductory overlay is shown only while the full-screen player is visible.
                if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)?.visibility == View.VISIBLE) {
                    showIntroductoryOverlay()
                }
                sendMessageToJSBridge("castDevicesAvailable", MSG_JS_EVENT_CAST_DEVICES_AVAILABLE)
            }

            ChromeCastState.NOT_AVAILABLE -> {
                Timber.d("CastDeviceNotAvailable")
                sendMessageToJSBridge("none", MSG_JS_EVENT_CAST_DEVICES_NOT_AVAILABLE)
            }

            else -> {}
        }
    }

    private fun observeChromeCastPlayerState(appPlayerState: ChromeCastPlayerState?) {
        Timber.d("chromeCastStateObserver $appPlayerState")

        // Player state updates are ignored unless a cast device is connected. Every accepted
        // update clears the song metadata and like state first.
        if (playerFragmentViewModel.chromeCastState.value.isConnected()) {

            resetSongMetaAndLike()

            when (appPlayerState?.state) {

                is PlayerState.IDLE -> {
                    animatePause()

                    showStationLogoInViewPager()
                }

                is PlayerState.PLAYING -> {
                    Timber.d("CastStatePlaying")
                    animateBufferingFinished()
                    trackChromeCastPlay()

                    // In video mode a PLAYING state re-requests the queue, so the player side gets
                    // the current queue.
                    checkVideoMode()
                }

                is PlayerState.BUFFERING -> {
                    Timber.d("CastStateBuffering")
                    stopShowingArtistImages(true)
                    animateStartPlaying()
                }

                is PlayerState.ERROR, is PlayerState.UNKNOWN -> {
                    animatePause()
                    showStationLogoInViewPager()
                }

                is PlayerState.PAUSED, is PlayerState.STOPPED -> {
                    animatePause()
                    trackChromeCastStop()
                    stopShowingArtistImages(true)
                    showStationLogoInViewPager()
                }
                else -> {
                }
            }
        }
    }

    /*
     * in cast-video mode -> publishQueue
     */
    private fun checkVideoMode() {
        if (this.isInChromecastVideoMode) {
            // If the activity has no media controller, no command is sent.
            MediaControllerCompat.getMediaController(requireActivity())?.sendCommand("publishQueue", Bundle.EMPTY, null)
        }
    }

    private fun observeCastMetadata(metadata: MessageFromCastMetaData) {
        showMetadataFromCast(metadata)
    }

    // forwards the volume to the cast device
    private fun observeCastVolume(volume: Double?) {
        val sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext())
        val rtffhCookie = sharedPreferences.getString("rtffh_cookie", "")
        // The token is URL-encoded before it goes into the message. A missing token stays null,
        // while a missing cookie becomes an empty string.
        val accessToken = sharedPreferences.getString("access_token", null)?.let { URLEncoder.encode(it, "UTF-8") }
        val listenerId = playerFragmentViewModel.listenerId
        // Only non-podcast messages carry the listener id. The rest of the payload is the same in
        // both branches.
        val volumeMessage = if (isInPodcastMode) {
            json {
                obj(
                    "function" to "volume",
                    "rtffhcookie" to rtffhCookie,
                    "access_token" to accessToken,
                    "data" to obj("volume" to volume)
                )
            }
        } else {
            json {
                obj(
                    "function" to "volume",
                    "rtffhcookie" to rtffhCookie,
                    "access_token" to accessToken,
                    "listener_id" to listenerId,
                    "data" to obj("volume" to volume)
                )
            }
        }
        playerFragmentViewModel.messageToCastDevice(volumeMessage.toJsonString())
    }

    private fun showStationLogoInViewPager() {
        // The station logo is shown only for station playback that is not in cast video mode.
        // Podcast and video covers are left untouched.
        if (!this.isInPodcastMode) {
            if (!this.isInChromecastVideoMode) {
                val currentStation = playerFragmentViewModel.viewState.value?.currentStation

                showCoverImageInViewPagerFromCast(null, null, currentStation?.logo.toString())
            }
        }
    }

    private fun sendMessageToJSBridge(message: String, handlerMessage: Int) {
        // When jsEventHandler is null, the message is still obtained but never sent.
        val msg = Message.obtain(jsEventHandler, handlerMessage, message)
        msg.obj = message
        jsEventHandler?.sendMessage(msg)
    }

    private fun trackCast(castEvent: String) {
        val app = activity?.application as App
        trackChromeCast(app.tracker, castEvent)
    }

    private fun trackChromeCastStop() {
        if (!isInPodcastMode) {
            playerFragmentViewModel.viewState.value?.currentStation?.name?.let {
                trackWebradioStop((activity?.application as App).tracker, it, "chromecast")
            }
        } else {
            val podcastEvent = playerFragmentViewModel.viewState.value?.podcastEvent
            val tracker = (activity?.application as App).tracker
            // The empty check guards the index lookup. Position is used as stored in the view
            // state.
            if (podcastEvent != null && podcastEvent.podcasts.isNotEmpty()) {
                val podcast = podcastEvent.podcasts[podcastEvent.position]
                trackPodcast(tracker, "stop", podcast.artist, podcast.title, "chromecast")
            }
        }
    }

    private fun trackChromeCastPlay() {
        if (!isInPodcastMode) {
            playerFragmentViewModel.viewState.value?.currentStation?.name?.let {
                trackWebradioStart((activity?.application as App).tracker, it, "chromecast")
            }
        } else {
            val podcastEvent = playerFragmentViewModel.viewState.value?.podcastEvent
            val tracker = (activity?.application as App).tracker
            if (podcastEvent != null && podcastEvent.podcasts.isNotEmpty()) {
                val podcast = podcastEvent.podcasts[podcastEvent.position]
                trackPodcast(tracker, "start", podcast.artist, podcast.title, "chromecast")
            }
        }
    }

    // seekbar in podcast is used for video scrubbing
    private fun initPodcastSeekBar() {
        requireView().findViewById<Slider>(R.id.podcastSeekBar)
            .addOnChangeListener { _, value, fromUser ->
                if (this.isInChromecastVideoMode) {

                    // only change on user interaction
                    if (fromUser) {
                        val videoEvent = playerFragmentViewModel.viewState.value?.videoEvent
                        if (videoEvent != null && videoEvent.video.isNotEmpty()) {
                            val duration = videoEvent.video[0].durationInSeconds
                            // The slider value is scaled so that 500 marks the end of the video.
                            // For example, value 250 with a 600 s duration gives 300 s. The result
                            // is clamped to the duration and then converted to milliseconds.
                            val newCurrentTime = (value * duration / 500F).toLong()
                            val seekTo =
                                if (newCurrentTime <= duration) {
                                    newCurrentTime * 1000
                                } else {
                                    (duration * 1000).toLong()
                                }
                            playerFragmentViewModel.seekToCast(seekTo)

                            // Splits the millisecond position into m:ss with the seconds
                            // zero-padded. For example, 125000 ms becomes "2:05". Minutes are not
                            // wrapped into hours.
                            val seconds = (seekTo / 1000) % 60
                            val minutes = ((seekTo / 1000) - seconds) / 60
                            val timeString = StringBuilder().append(minutes).append(":")
                                .append(if (seconds < 10) "0" else "")
                                .append(seconds)
                                .toString()

                            requireView().findViewById<TextView>(R.id.remainingTime)?.text = timeString.toString()
                        }
                    }
                }
            }

        requireView().findViewById<Slider>(R.id.podcastSeekBar).setLabelFormatter {
            var currentTimeString = ""
            if (this.isInChromecastVideoMode) {
                val videoEvent = playerFragmentViewModel.viewState.value?.videoEvent
                if (videoEvent != null && videoEvent.video.isNotEmpty()) {
                    val duration = videoEvent.video[0].durationInSeconds
                    // Uses the same 500-based scaling and clamping as the change listener, so the
                    // label matches the position that is sent to the cast device.
                    val newCurrentTime = ((it * duration) / 500F).toLong()
                    val seekTo =
                        if (newCurrentTime <= duration) {
                            newCurrentTime * 1000
                        } else {
                            (duration * 1000).toLong()
                        }

                    val seconds = (seekTo / 1000) % 60
                    val minutes = ((seekTo / 1000) - seconds) / 60
                    currentTimeString = StringBuilder().append(minutes).append(":")
                        .append(if (seconds < 10) "0" else "")
                        .append(seconds)
                        .toString()
                }
            }
            // The label stays empty outside cast video mode or when no video is loaded.
            return@setLabelFormatter currentTimeString
        }
    }

    private fun initInterstitialAd() {

        // Get interstitial ad unit ID from settings
        val adUnitId =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("interstitials.inapp_zone", "")
        Timber.d("adUnitId: $adUnitId")

        // A blank or missing ad unit id skips the load entirely, so no ad request is made.
        if (adUnitId.isNullOrBlank()) {
            Timber.d("showInterstitial: adUnitId is empty or null, skipping interstitial")
            return
        }

        val publisherAdRequest = AdManagerAdRequest.Builder().build()
        Timber.d("showInterstitial: publisherAdRequest $publisherAdRequest")
        AdManagerInterstitialAd.load(
            requireContext(),
            adUnitId,
            publisherAdRequest,
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // A failed load clears any ad kept from an earlier load.
                    publisherInterstitialAd = null
                    Timber.e("domain: ${loadAdError.domain}, code: ${loadAdError.code}, message: ${loadAdError.message}")
                }

                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    publisherInterstitialAd = interstitialAd
                }
            }
        )
    }

    /**
     * Thresholds come from preferences, with defaults of 7 install days, 20 launches and a remind
     * interval of 5. monitor() runs before the show check so the current launch is counted.
     */
    private fun showRateSheetIfRequired(sharedPrefs: SharedPreferences )
    {
        val rateInstallDays = sharedPrefs.getInt("apprating_install_days", 7)
        val rateLaunchTimes = sharedPrefs.getInt("apprating_launch_times", 20)
        val rateRemindInterval = sharedPrefs.getInt("apprating_remind_interval", 5)

        RateBottomSheetManager(requireActivity())
            .setInstallDays(rateInstallDays)
            .setLaunchTimes(rateLaunchTimes)
            .setRemindInterval(rateRemindInterval)
            .monitor()

        // Show a dialog if meets conditions
        RateBottomSheet.showRateBottomSheetIfMeetsConditions(requireActivity() as AppCompatActivity)
    }

    /**
     * Needs the fragment's view to exist, because every step goes through requireView().
     */
    private fun initWebView() {

        PreferenceManager.getDefaultSharedPreferences(requireContext())
        requireView().findViewById<ConstraintLayout>(R.id.webViewLayout).isNestedScrollingEnabled = false
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.domStorageEnabled  = true
        requireView().findViewById<WebView>(R.id.webView).settings.textZoom           = 100
        // Blocks HTTP subresources on HTTPS pages.
        requireView().findViewById<WebView>(R.id.webView).settings.mixedContentMode  = WebSettings.MIXED_CONTENT_NEVER_ALLOW


        // Runs on every layout pass of the view tree, so the work here stays small and
        // change-driven.
        requireView().findViewById<WebView>(R.id.webView).viewTreeObserver.addOnGlobalLayoutListener {

            requireView().findViewById<WebView>(R.id.webView) ?: return@addOnGlobalLayoutListener

            // 1. Den sichtbaren Bereich des Fensters ermitteln
            val r = android.graphics.Rect()
            // r.bottom is the lowest visible pixel of the window. Anything between it and the root
            // view's height is covered.
            requireView().findViewById<WebView>(R.id.webView).getWindowVisibleDisplayFrame(r)

            // 2. Die tatsächliche Höhe des App-Fensters (Root View) messen
            val screenHeight = requireView().findViewById<WebView>(R.id.webView)?.rootView?.height ?: 0

            // 3. Den "unsichtbaren" Bereich berechnen
            // (Das ist meist die Höhe der Navigationsleiste ODER der Tastatur)
            val bottomInset = screenHeight - r.bottom


            // 4. PRÜFUNG: Navigationsleiste vs. Tastatur?
            //
            // Ein verdeckter Bereich über 15% der Höhe wird als Tastatur gewertet.

            if (bottomInset > (screenHeight * 0.15)) {
                // Es muss die TASTATUR sein!
                if (!isKeyboardShowing) {
                    // For example, a root height of 2000 and r.bottom of 1400 give an inset of
                    // 600. That is above the 300 threshold, so the keyboard counts as shown. A 130
                    // px navigation bar stays below the threshold.
                    isKeyboardShowing = true
                    // Fires only on transitions, not on every layout pass.
                    onKeyboardVisibilityChanged(isKeyboardShowing)
                }
            } else {
                // Es ist nur die NAVIGATIONSLEISTE (Gesten/Buttons).
                // Wir behandeln das so, als sei die Tastatur zu.
                if (isKeyboardShowing) {
                    isKeyboardShowing = false
                    onKeyboardVisibilityChanged(isKeyboardShowing)
                }
            }
        }
        val javaScriptInterface: ChromeCastCallBack = object : ChromeCastCallBack {
            // Answers the page's promise with "connected", "not_available" or "available". The
            // first matching branch wins, so a missing cast framework (NOT_AVAILABLE, also "not
            // connected") is "not_available". A state matching none of the checks sends no reply
            // for that promiseId.
            override fun getChromecastStatus(promiseId: String) {

                Timber.d("ChromecastState" + playerFragmentViewModel.chromeCastState.value)

                when {
                    playerFragmentViewModel.chromeCastState.value.isConnected()-> {
                        val chromecastStatus = json {
                            obj("chromecast" to "connected")
                        }
                        replyJSBridgeWithPayload(promiseId, chromecastStatus.toJsonString())
                    }
                    playerFragmentViewModel.chromeCastState.value.isNotAvailable() -> {
                        val chromecastStatus = json {
                            obj("chromecast" to "not_available")
                        }
                        replyJSBridgeWithPayload(promiseId, chromecastStatus.toJsonString())
                    }
                    playerFragmentViewModel.chromeCastState.value.isAvailable() ||
                    playerFragmentViewModel.chromeCastState.value.isNotConnected() -> {
                        val chromecastStatus = json {
                            obj("chromecast" to "available")
                        }
                        replyJSBridgeWithPayload(promiseId, chromecastStatus.toJsonString())
                    }
                    else -> {}
                }
            }

            // When cast is unavailable the request is dropped. When a device is available but not
            // connected, the request is stored and handed to playChromeCastUpdate. When connected,
            // it is played at once.
            override fun playChromeCast(data: JSONObject) {

                when {
                    playerFragmentViewModel.chromeCastState.value.isNotAvailable() -> {
                        // Chromecast nicht verfügbar -> nichts tun
                        return
                    }
                    playerFragmentViewModel.chromeCastState.value.isNotConnected() ||
                    playerFragmentViewModel.chromeCastState.value.isAvailable() -> {
                        // Marks that the stored request came from the bridge rather than from the
                        // native UI.
                        this@PlayerFragment.playFromCastBridge = true
                        when {
                            // Only one payload kind is handled per call. "playlist" takes
                            // precedence over "webradio", and anything else is kept whole as a
                            // video request.
                            data.has("playlist") -> {
                                val videoArray = data.getJSONArray("playlist")
                                for ( i in 0 until videoArray.length()) {
                                    val jsonObject = videoArray.getJSONObject(i)
                                        podcastListForCast.add(createPodcastFromJson(jsonObject, context = requireContext()))
                                }
                            }
                            data.has("webradio") -> {
                                val radio = data.optString("webradio")
                                // A blank "webradio" value leaves the previously stored station
                                // unchanged.
                                if (radio.isNotBlank()) {
                                    stationPlayForCast = radio
                                }
                            }
                            else -> {
                                videoCastJson = data
                            }
                        }
                        // The update is dispatched through uiScope instead of running in the
                        // bridge call.
                        uiScope.launch {
                            playChromeCastUpdate(this@PlayerFragment)
                        }
                    }
                    playerFragmentViewModel.chromeCastState.value.isConnected() -> {

                        when {
                            data.has("playlist") -> {
                                val videoArray = data.getJSONArray("playlist")
                                for ( i in 0 until videoArray.length()) {
                                    val jsonObject = videoArray.getJSONObject(i)
                                    podcastListForCast.add(createPodcastFromJson(jsonObject, context = requireContext()))
                                }
                                (activity as? MainHostActivity)?.playerCallback?.playerPlaylist(podcastListForCast)
                            }
                            data.has("webradio") -> {
                                val radio = data.optString("webradio")
                                if (radio.isNotBlank()) {
                                    stationPlayForCast = radio
                                }
                                (activity as? MainHostActivity)?.playerCallback?.playStation(stationPlayForCast)
                            }
                            else -> {
                               // Payloads that are neither playlist nor webradio go to the
                               // fallback with the raw JSON.
                               uiScope.launch {
                                   playChromeCastFallback(this@PlayerFragment, data)
                               }
                            }

                        }
                    }
                }
            }
        }


        val alarmClockCallback: AlarmClockCallback =
            object : AlarmClockCallback {
                override fun getAlarmClocks(promiseId: String) {
                    // The view model answers the page later, using the same promiseId.
                    playerFragmentViewModel.onJSGetAlerts(promiseId)
                }
            }

        val autoModeCallback: AutoModeCallback =
            object : AutoModeCallback {
                override fun showCarMode() {
                    uiScope.launch {
                        ShowCarModeCoroutine(this@PlayerFragment).run()
                    }
                }
            }

        val webViewCallback: WebViewCallback =
            object : WebViewCallback {
                override fun setCurrentUrl(url: String) {
                    uiScope.launch {
                        this@PlayerFragment.setCurrentUrl(url)
                    }
                }

                override fun startProgressIndicator() {
                    Timber.d("startProgressIndicator")
                    val webViewLayout = requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)
                    // View.post moves the visibility change onto the UI thread, since bridge
                    // callbacks may arrive on another thread.
                    webViewLayout?.post {
                        val webViewProgressView: ProgressBar? = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        webViewProgressView?.visibility = View.VISIBLE
                    }
                }

                override fun stopProgressIndicator() {
                    Timber.d("stopProgressIndicator")
                    val webViewLayout = requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)
                    webViewLayout?.post {
                        val webViewProgressView: ProgressBar? = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        webViewProgressView?.visibility = View.GONE
                    }
                }


            }
        when {
            // The bridge object is exposed to page scripts as window.androidJsBridge. WebView
            // makes an added interface visible to scripts from the next page load.
            activity is MainHostActivity && !webviewInitDone -> {
                val activityBridge = activity as MainHostActivity
                requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(
                    WebViewJavaScriptApi(
                        context = requireContext(),
                        mWebView = requireView().findViewById<WebView>(R.id.webView),
                        webViewCallback,
                        autoModeCallback,
                        miscFunctionsCallback = this,
                        playerCallBack = activityBridge.playerCallback,
                        alarmClockCallback,
                        pictureCaptureCallback = this,
                        videoCaptureCallback = this,
                        javaScriptInterface,
                        tabMenuCallback,
                        miscCallbacks
                    ),
                    "androidJsBridge"
                )
                webviewInitDone = true
                Timber.d("Webview Init Done")
            }
            else -> {
                Timber.d("Webview Init Not Done")
            }
        }

        // Unlike the bridge, the WebView client and chrome client are set on every call.
        setupWebViewClient()
        requireView().findViewById<WebView>(R.id.webView).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.content_bg))
        requireView().findViewById<WebView>(R.id.webView).setBackgroundResource(R.color.content_bg)

        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
                private var customView: View? = null
                private var customViewCallback: CustomViewCallback? = null
                private var fullscreenContainer: FullscreenHolder? = null
                private val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                // Consumes every touch, so taps on the fullscreen video never reach the views
                // underneath in the decor view.
                inner class FullscreenHolder : FrameLayout {
                    override fun onTouchEvent(evt: MotionEvent?): Boolean {
                        return true
                    }

                    constructor(ctx: Context) : super(ctx)

                    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs)

                    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(
                        ctx,
                        attrs,
                        defStyle
                    )
                }

                // Without fine location permission, the WebView's callback is parked and a runtime
                // request is made. Otherwise the origin is allowed directly. retain=false means
                // the origin is asked again on later requests.
                override fun onGeolocationPermissionsShowPrompt(
                    origin: String?,
                    callback: GeolocationPermissions.Callback?
                ) {
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        geolocationPermissionCallback = { granted -> callback?.invoke(origin, granted, false) }
                        // From Android 12, fine location has to be requested together with coarse,
                        // because the user may grant only approximate location.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // 205 must match the request code checked where the permission result
                            // is handled.
                            requestPermissions(
                                arrayOf(
                                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                                ),
                                205
                            )
                        } else {
                            requestPermissions(
                                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                                205
                            )
                        }

                    } else {
                        callback?.invoke(
                            origin, true, false
                        )
                    }
                }

                override fun getDefaultVideoPoster(): Bitmap {
                    // A fresh ARGB_8888 bitmap is fully transparent, so it replaces WebView's
                    // default poster with a blank 10×10 image.
                    return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
                }

                override fun onShowCustomView(
                    view: View?,
                    callback: CustomViewCallback?
                ) { // Maximize the Video
                    Timber.d("onShowCustomView")
                    val decor = requireActivity().window.decorView as ViewGroup
                    // A second show request first tears down the existing container and notifies
                    // its callback, so at most one fullscreen view overlays the decor.
                    if (fullscreenContainer != null) {
                        decor.removeView(fullscreenContainer)
                        fullscreenContainer = null
                        customView = null
                        customViewCallback?.onCustomViewHidden()
                        customViewCallback = null
                    }
                    fullscreenContainer = FullscreenHolder(requireActivity())
                    fullscreenContainer!!.setBackgroundColor(
                        ContextCompat.getColor(
                            this@PlayerFragment.requireContext(),
                            android.R.color.black
                        )
                    )
                    fullscreenContainer!!.addView(view, COVER_SCREEN_PARAMS)
                    // Added to the activity's decor view so the video covers the whole window, not
                    // only this fragment's layout.
                    decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS)
                    customView = view
                    setFullscreen(enabled = true)
                    customViewCallback = callback
                }

                override fun onShowCustomView(
                    view: View?,
                    requestedOrientation: Int,
                    callback: CustomViewCallback?
                ) {
                    super.onShowCustomView(view, callback)
                }

                override fun onHideCustomView() { // Hide the Video
                    // Ignores hide requests when nothing is shown, so onCustomViewHidden is not
                    // sent twice.
                    if (customView == null) return
                    setFullscreen(enabled = false)
                    val decor = requireActivity().window.decorView as ViewGroup
                    decor.removeView(fullscreenContainer)
                    fullscreenContainer = null
                    customView = null
                    // Told after the container is removed, so the WebView can restore its inline
                    // player.
                    customViewCallback?.onCustomViewHidden()
                    customViewCallback = null
                }

                // Toggles only FLAG_FULLSCREEN and leaves other window flags intact. The change
                // applies when the attributes are written back.
                private fun setFullscreen(enabled: Boolean) {
                    val window: Window  = requireActivity().window
                    val winParams: WindowManager.LayoutParams = window.attributes
                    val bits: Int = WindowManager.LayoutParams.FLAG_FULLSCREEN
                    if (enabled) {
                        winParams.flags = winParams.flags or bits
                    } else {
                        winParams.flags = winParams.flags and bits.inv()
                        // Clears any system UI flags left on the custom view when leaving
                        // fullscreen.
                        if (customView != null) customView!!.systemUiVisibility = 0
                    }
                    window.attributes = winParams
                }
            }
    }

    private fun renderCurrentPodcast(podcast: Podcast, forceUpdate: Boolean = false) {
        Timber.d("renderCurrentPodcast: ${podcast.title}")
        Timber.d("renderCurrentPodcast: ${podcast.startColor} - ${podcast.endColor}")

        // While an ad is in the view state, the artist line is left as it is so the podcast title
        // does not overwrite it.
        if (playerFragmentViewModel.viewState.value?.adsWizzAd == null) {
            requireView().findViewById<TextView?>(R.id.miniPlayerArtist)?.text = podcast.title
        }
        // In podcast mode the title line is blank and the station line shows the podcast artist.
        requireView().findViewById<TextView?>(R.id.miniPlayerTitle)?.text =
            ""
        requireView().findViewById<TextView?>(R.id.miniPlayerStationName)?.text =
            podcast.artist
        requireView().findViewById<ImageView?>(R.id.miniPlayerCover)
            ?.loadUrl(podcast.image)
    }

    private fun renderCurrentVideo(video: Video, forceUpdate: Boolean = false) {
        Timber.d("renderCurrentVideo: ${video.title}")
        Timber.d("renderCurrentVideo: ${video.startColor} - ${video.endColor}")

        requireView().findViewById<TextView?>(R.id.artistTextView)!!.text = video.artist
        requireView().findViewById<TextView?>(R.id.songTitleTextView)!!.text = video.title
        requireView().findViewById<TextView?>(R.id.stationNameTextView)!!.text = video.artist
        requireView().findViewById<ImageView?>(R.id.playlistImageView)
            ?.visibility = View.GONE

        requireView().findViewById<TextView?>(R.id.miniPlayerArtist)?.text = video.artist
        requireView().findViewById<TextView?>(R.id.miniPlayerTitle)?.text = video.title
        requireView().findViewById<TextView?>(R.id.miniPlayerStationName)?.text = ""
        requireView().findViewById<ImageView?>(R.id.miniPlayerCover)
            ?.loadUrl(video.image)


        Timber.d("renderCurrentVideo: 1 fullScreenPlayer.isVisible ${requireView().findViewById<ConstraintLayout?>(
            R.id.fullScreenPlayer
        )!!.visibility == View.VISIBLE}")

        // parseColor throws IllegalArgumentException if either color string cannot be parsed.
        val startColor = Color.parseColor(video.startColor)
        val endColor = Color.parseColor(video.endColor)
        Timber.d("renderCurrentVideo: 2 fullScreenPlayer.isVisible ${requireView().findViewById<ConstraintLayout?>(
            R.id.fullScreenPlayer
        )!!.visibility == View.VISIBLE}")
        Timber.d("renderCurrentVideo: background != null ${requireView().findViewById<View?>(
            R.id.background
        ) != null}")
        // The background must be a GradientDrawable; any other drawable makes this cast throw.
        val gradientDrawable = requireView().findViewById<View?>(R.id.background)!!.background as GradientDrawable
        // Each gradient end is darkened by 20% toward black, e.g. #FFFFFF becomes #CCCCCC (255 *
        // 0.8 = 204 per channel).
        gradientDrawable.colors = intArrayOf(
            ColorUtils.blendARGB(
                startColor,
                Color.BLACK,
                0.2f
            ),
            ColorUtils.blendARGB(
                endColor,
                Color.BLACK,
                0.2f
            )
        )
        Timber.d("renderCurrentVideo: setting background")
        requireView().findViewById<View?>(R.id.background)!!.background = gradientDrawable
    }

    private fun doOnStartVideoMode() {
        val video: List<Video>? = playerFragmentViewModel.viewState.value?.videoEvent?.video
        // A null list and an empty list both abort video mode.
        if (video == null || video.isEmpty()) {
            Timber.e("doOnStartVideoMode: videos are empty, should never happen")
            return
        }

        requireView().findViewById<ConstraintLayout?>(R.id.webViewLayout)!!.postDelayed({
            // test if is already detached, because this logic runs on handler with short delay, where the view could have already detached
            if (requireView().findViewById<ViewPager2?>(R.id.viewPager) == null) return@postDelayed
            // Once video mode is active and the pager already has an adapter, a repeated start
            // leaves the pager and its position untouched instead of rebuilding it.
            if (isInChromecastVideoMode && requireView().findViewById<ViewPager2?>(R.id.viewPager)?.adapter != null) {
                return@postDelayed
            } else {
                renderThumbs()
                requireView().findViewById<TextView?>(R.id.remainingTime)!!.visibility = View.VISIBLE
                requireView().findViewById<TextView?>(R.id.remainingTime)!!.text = "0:00"
                requireView().findViewById<Slider?>(R.id.podcastSeekBar)!!.visibility = View.VISIBLE
                requireView().findViewById<ImageButton?>(R.id.heartButton)!!.visibility = View.INVISIBLE
                requireView().findViewById<ImageButton?>(R.id.heartButton)!!.isClickable = false
                requireView().findViewById<ImageButton?>(R.id.heartButton)!!.isFocusable = false

                val adapter = VideoAdapter()
                adapter.setData(video)
                isInChromecastVideoMode = true
                requireView().findViewById<ViewPager2?>(R.id.viewPager)?.adapter = adapter
                // Set before setCurrentItem so the flag is already true when the page change
                // triggered by this jump is reported.
                isViewPagerScrolledProgrammatically = true
                requireView().findViewById<ViewPager2?>(R.id.viewPager)!!.setCurrentItem(0, false)
            }
        }, 35)
    }

    private fun doOnStartPodcastMode() {
        Timber.d("doOnStartPodcastMode")
        requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer).let {
            if (it.visibility == View.VISIBLE) {
                closeFullScreenPlayer()
                // The podcast dialog is opened only if it is not already showing.
                if (activity is MainHostActivity && !(activity as? MainHostActivity)?.isPodcastFragmentVisible()!!) {
                    (activity as? MainHostActivity)?.openPodcastDialogFragment(true)
                }
            }
        }

        requireView().findViewById<ConstraintLayout?>(R.id.webViewLayout)!!.postDelayed({
            // Set before the empty check, so podcast mode stays on even if nothing is rendered.
            isInPodcastMode = true

            renderThumbs()

            val viewState = playerFragmentViewModel.viewState
            val podcasts = mutableListOf<Podcast>().apply {
                addAll(
                    if (viewState.value?.podcastEvent?.isPodcastMode() == true) {
                        viewState.value?.podcastEvent?.podcasts
                            ?: listOf()
                    } else if (viewState.value?.autoPodcastEvent?.isAutoPodcast() == true) {
                        listOfNotNull(viewState.value?.autoPodcastEvent?.currentPodcast)
                    } else {
                        listOfNotNull()
                    }
                )
            }

            // Only an explicit podcast event carries a position; the auto-podcast list holds a
            // single entry, so it stays 0.
            var position = 0
            val podcastEvent = viewState.value?.podcastEvent
            if (viewState.value?.podcastEvent?.isPodcastMode() == true) {
                position = podcastEvent?.position ?: 0
            }

            if (podcasts.isEmpty()) {
                Timber.e("doOnStartPodcastMode: podcasts are empty, should never happen")
                return@postDelayed
            }
            requireView().findViewById<LottieAnimationView?>(R.id.miniPlayerPlayButton)
                ?.setAnimation(R.raw.lottie_play_button_audio)
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            // This is a one-shot request that is cleared below once handled, so playback is not
            // restarted on the next entry into podcast mode.
            if (sharedPreferences.getBoolean("podcastStartPlaying", false)) {
                // Play locally when no cast session is connected, otherwise hand playback to the
                // cast device.
                if (playerFragmentViewModel.chromeCastState.value.isNotConnected()) {
                    activity?.mediaController?.transportControls?.play()
                    // Seeking to 0 first means an item without a saved position starts from the
                    // beginning.
                    activity?.mediaController?.transportControls?.seekTo(0)
                    // playbackPosition is scaled by 1000 for seekTo, which takes milliseconds,
                    // e.g. 12.5 becomes 12500.
                    if (podcasts.isNotEmpty() && podcasts[position].playbackPosition > 0.0) {
                        activity?.mediaController?.transportControls?.seekTo((podcasts[position].playbackPosition * 1000).toLong())
                    }
                } else {
                    playFromCast()
                }

                sharedPreferences.edit().putBoolean("podcastStartPlaying", false).apply()
            }
        }, 35)
    }

    fun playFromCast() {
        // Local playback is stopped first so it does not keep running alongside the cast session.
        if (isPlaying()) {
            activity?.mediaController?.transportControls?.stop()
        }
        Timber.d("playFromCast")
        playerFragmentViewModel.playChromeCastMedia(isInPodcastMode, "playerPlay")
    }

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
        WindowCompat.getInsetsController(currentWindow, currentWindow.decorView)?.isAppearanceLightStatusBars = true
    }

    fun showDarkStatusBar() {
        if (!this.isAdded || activity == null) {
            Timber.e("StatusBar - Fragment not added!")
            return
        }
        Timber.d("StatusBar - dark status bar & dark text")
        val currentWindow = requireActivity().window ?: return
        WindowCompat.getInsetsController(currentWindow, currentWindow.decorView)?.isAppearanceLightStatusBars = false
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
            val adsWizzAd = playerFragmentViewModel.viewState.value?.adsWizzAd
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
                    playerFragmentViewModel.viewState.value!!.let { pl ->
                        pl.currentStation?.let {
                            renderCurrentGradient(playerFragmentViewModel.viewState.value, it)
                        }
                    }
                }
            }
        }

        if (tracker != null) {
            if (!isInPodcastMode && !isInChromecastVideoMode) {
                playerFragmentViewModel.viewState.value.let {
                    // An empty name is tracked when there is no current station.
                    trackWebradioPlayerMini(
                        tracker,
                        it?.currentStation?.name ?: ""
                    )
                }
            } else if (!isInChromecastVideoMode && isInPodcastMode) {
                (activity?.application as App).tracker
                val podcast = playerFragmentViewModel.viewState.value?.podcastEvent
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
                            trackPodcast(tracker, "player-fullsize", currentPodcast.artist, currentPodcast.title)
                        } else {
                            trackPodcast(tracker, "player-fullsize", currentPodcast.artist, currentPodcast.title, "chromecast")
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

    private fun onStartSleepTimer() {
        Timber.d("onStartSleepTimer: called")
        // Bound to viewLifecycleOwner, so updates stop by themselves when the view is destroyed.
        playerFragmentViewModel.sleepTimerSeconds.observe(viewLifecycleOwner, sleepTimerRemainingSecondsObserver)
    }

    private fun onStopSleepTimer() {
        val sleepTimerView = requireView().findViewById<TextView>(R.id.sleepTimerView)
        sleepTimerView.visibility = View.GONE
        // Hidden first, because once the observer is removed nothing else hides the last shown
        // time.
        playerFragmentViewModel.sleepTimerSeconds.removeObserver(sleepTimerRemainingSecondsObserver)
    }

    private fun showOverflowPopup(v: View) {
        val popup = PopupMenu(context, v)
        popup.inflate(R.menu.fullplayer_overview_menu)
        popup.menu.findItem(R.id.menu_item_whatsapp).isVisible = isWhatsAppAvailable()
        // Runs after the WhatsApp visibility is set, so a blank-titled item stays hidden whatever
        // came before.
        popup.menu.forEach { menuItem ->
            if (menuItem.title.isNullOrBlank()) menuItem.isVisible = false
        }
        // if amazon URL is not available -> hide amazon buy item
        if (playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.amazon.isNullOrBlank()) {
            popup.menu.findItem(R.id.menu_item_buy_amazon).isVisible = false
        }
        // The empty string keeps tracking calls working when no station is known yet.
        val channelName = playerFragmentViewModel.viewState.value?.currentStation?.name ?: ""

        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_item_alarmclock -> {
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Wecker", channelName)
                    startActivity(Intent(activity, AlarmClockEntryListActivity::class.java))
                }
                R.id.menu_item_sleeptimer -> {
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Sleep-Timer", channelName)
                    chooseSleepTimer()
                }
                R.id.menu_item_regionselect -> {
                    // select region
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Region wählen", channelName)
                    closeFullScreenPlayer()
                    playerFragmentViewModel.onRegionSelectSelected()
                    // show progress indicator
                    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                        val progressIndicator = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        progressIndicator?.visibility = View.VISIBLE
                    }
                }
                R.id.menu_item_webradiolist -> {
                    // station chooser
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Kanal wählen", channelName)
                    closeFullScreenPlayer()
                    playerFragmentViewModel.onStationChooserSelected()
                    // show progress indicator
                    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                        val progressIndicator = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        progressIndicator?.visibility = View.VISIBLE
                    }
                }
                R.id.menu_item_playlist -> {
                    // playlist for current station
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Playlist", channelName)
                    closeFullScreenPlayer()
                    playerFragmentViewModel.onPlaylistSelected()
                    // show progress indicator
                    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                        val progressIndicator = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        progressIndicator?.visibility = View.VISIBLE
                    }
                }
                R.id.menu_item_bookmarks -> {
                    // bookmarks
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Merkliste", channelName)
                    closeFullScreenPlayer()
                    playerFragmentViewModel.onBookmarksSelected()
                    // show progress indicator
                    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                        val progressIndicator = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        progressIndicator?.visibility = View.VISIBLE
                    }
                }
                R.id.menu_item_buy_amazon -> {
                    // buy from amazon
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Amazon", channelName)
                    buyCurrentSongFromAmazon()
                }
                R.id.menu_item_settings -> {
                    // show web player settings
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "Einstellungen", channelName)
                    closeFullScreenPlayer()
                    playerFragmentViewModel.onWebPlayerSettings()
                    // show progress indicator
                    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                        val progressIndicator = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        progressIndicator?.visibility = View.VISIBLE
                    }
                }
                R.id.menu_item_share -> {
                    // share current song
                    shareCurrentSong(false)
                }
                R.id.menu_item_whatsapp -> {
                    // share current song to whatsapp
                    val application = activity?.application
                    trackOverflowMenuItem((application as App).tracker!!, "WhatsApp", channelName)
                    shareCurrentSong(true)
                }
                else -> Timber.d("showOverflowPopup: unknown menu item")
            }
            // Every click counts as handled, including unknown items.
            true
        }
        popup.show()
    }

    private fun greyOutVoteAndBookmarkIfNecessary() {
        // grey out without a song master id, except in chromecast video mode or podcast mode
        var shouldGreyOut = !isInChromecastVideoMode && !isInPodcastMode && songMasterId.isNullOrBlank()

        // while chromecast is connected and playing, grey out only if the song master id is missing
        if (playerFragmentViewModel.chromeCastState.value.isConnected()
            && playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PLAYING
            && !isInPodcastMode && !isInChromecastVideoMode && songMasterId != null
        ) {
            // A non-null but blank id still ends up here, so while casting and playing it is not
            // greyed out, even though the first rule would grey it.
            shouldGreyOut = false
        }

        // 0.5f is the greyed look and 1f is fully opaque; these calls only change alpha and leave
        // the buttons clickable.
        requireView().findViewById<ImageButton>(R.id.thumbsDownButton).alpha = if (shouldGreyOut) 0.5f else 1f
        requireView().findViewById<ImageButton>(R.id.miniPlayerThumbsDown)?.alpha = if (shouldGreyOut) 0.5f else 1f
        requireView().findViewById<ImageButton>(R.id.thumbsUpButton).alpha = if (shouldGreyOut) 0.5f else 1f
        requireView().findViewById<ImageButton>(R.id.miniPlayerThumbsUp).alpha = if (shouldGreyOut) 0.5f else 1f
        requireView().findViewById<ImageButton>(R.id.heartButton).alpha = if (shouldGreyOut) 0.5f else 1f
    }

    /**
     * The chosen minutes are stored and the service's sleep timer is started with them
     * (SleepTimerResultCallback).
     */
    private fun chooseSleepTimer() {
        val sleeptimerValuesArray = resources.getStringArray(R.array.sleep_timer_values)
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val savedSleeptimerMinutes = defaultSharedPreferences.getInt("sleeptimer_minutes", 0)
        // indexOf gives -1 when the saved minutes match no entry, including the default of 0 if
        // "0" is not in the array.
        val currentIndex = sleeptimerValuesArray.indexOf(savedSleeptimerMinutes.toString())

        // single choice dialog
        MaterialDialog(requireActivity()).show {
            title(res = R.string.prefs_sleep_timer_title)
            listItemsSingleChoice(R.array.sleep_timer_entries,
                initialSelection = if (currentIndex != -1 ) currentIndex else 0,
                // Index comes from the sleep_timer_entries list but reads sleep_timer_values,
                // so both arrays must have the same length and order.
                selection = SleepTimerResultCallback(sleeptimerValuesArray, defaultSharedPreferences, this, this@PlayerFragment))
            // Ties the dialog to this fragment's lifecycle, so it is dismissed with the fragment.
            lifecycleOwner(this@PlayerFragment)
        }
    }

    private fun shareCurrentSong(onlyWhatsApp: Boolean) {
        Timber.d("shareCurrentSong: onlyWhatsApp $onlyWhatsApp")
        // Tracking only runs when event metadata exists, but sharing continues either way, with
        // empty strings for a missing station, artist or title.
        if (playerFragmentViewModel.viewState.value?.currentEventMetadata != null) {
            val tracker = (activity?.application as App).tracker
            trackWebradioShare(
                tracker!!,
                if (onlyWhatsApp) "whatsapp" else "other",
                playerFragmentViewModel.viewState.value?.currentStation?.name ?: "",
                playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.artist
                    ?: "",
                playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.title
                    ?: ""
            )
        }

        val dminfos =
            playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos

        val songTitle = dminfos?.title
        var sharetext = dminfos?.sharetext
        var landingpage = dminfos?.landingpage

        playerFragmentViewModel.onShareCurrentSong()



        // Without a song title or share text, the share falls back to the station shown in the
        // pager, using its share text and URL.
        if (songTitle == null || sharetext == null) {

            val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
            val stationAdapter = viewPager?.adapter as? StationAdapter

            val stationList = stationAdapter?.stations

            val station = if (stationAdapter != null && stationList != null) {
                // The pager position goes through convertCurrentItemToStationListPosition before
                // indexing the adapter's station list.
                stationList[stationAdapter.convertCurrentItemToStationListPosition(
                    requireView().findViewById<ViewPager2>(
                        R.id.viewPager
                    ).currentItem
                )]
            } else {
                null
            }



            sharetext = station?.sharetext
            landingpage = station?.url
            try {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    if (onlyWhatsApp) {
                        setPackage("com.whatsapp")
                    }
                    putExtra(Intent.EXTRA_TEXT, sharetext + " " + landingpage)
                    putExtra(Intent.EXTRA_TITLE, songTitle)
                }
                startActivity(Intent.createChooser(sendIntent, null))
            } catch (t: Throwable) {
                // The fallback share is guarded, but the main share path below is not, so a
                // failing chooser start there propagates.
                Timber.e(t, "shareCurrentSong: WhatsApp not available. Should never happen :-)")

            }
            return
        }

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            if (onlyWhatsApp) {
                setPackage("com.whatsapp")
            }
            putExtra(Intent.EXTRA_TEXT, sharetext + " " + landingpage)
            putExtra(Intent.EXTRA_TITLE, songTitle)
        }
        startActivity(Intent.createChooser(sendIntent, null))
    }

    private fun buyCurrentSongFromAmazon() {

        // The buy is tracked whenever metadata exists, even if the Amazon URL below is blank and
        // only the info notification is shown.
        if (playerFragmentViewModel.viewState.value?.currentEventMetadata != null) {
            val stationName = playerFragmentViewModel.viewState.value?.currentStation?.name ?: ""
            val artist =
                playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.artist
                    ?: ""
            val title =
                playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.title
                    ?: ""
            val tracker = (activity?.application as App).tracker
            trackBuy(
                tracker!!,
                "amazon",
                stationName,
                artist,
                title
            )
        }

        val url =
            playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.amazon

        // A null or blank URL shows an info notification instead of opening a custom tab.
        if (url.isNullOrBlank()) {
            showVotingNotification(
                VotingNotificationKind.INFO,
                getString(R.string.voting_notification_no_song_running)
            )
            return
        }

        val customTabsIntent = CustomTabsIntent.Builder().apply {
            addDefaultShareMenuItem()
            setShowTitle(true)
        }.build()
        customTabsIntent.launchUrl(requireActivity(), Uri.parse(url))
    }

    private fun registerNavGraphViewEffectObserver() {
        Timber.d("registerNavGraphViewEffectObserver: ${navGraphViewModel.viewEffect.value?.peekContent()}")
        Timber.d("registerNavGraphViewEffectObserver: hasBeenHandled ${navGraphViewModel.viewEffect.value?.hasBeenHandled}")

        // We need to check manually if there is an unhandled event
        if (navGraphViewModel.viewEffect.value != null) {
            this.handleViewEffectEvent(navGraphViewModel.viewEffect.value!!)
        }

        navGraphViewModel.viewEffect.observe(viewLifecycleOwner) { viewAction ->
            this.handleViewEffectEvent(viewAction)
        }

        // Records that the view effect observer is now attached.
        this.isNavGraphObserverRegistered = true
    }

    fun changeWebViewUrl(url: String) {
        playerFragmentViewModel.onChangeWebView(url)
    }

    private fun handleViewEffectEvent(event: Event<out NavGraphViewModel.ViewEffect>) {
        Timber.d("handleViewEffectEvent: ${event.peekContent()}")

        // When contentIfNotHandled yields null, no branch matches and nothing happens.
        when (val action = event.getContentIfNotHandled()) {
            is NavGraphViewModel.ViewEffect.PlayStation -> {
                Timber.d("handleViewEffectEvent: PlayStation")
                // Without a Chromecast connection, local playback is started through the media
                // controller before the station is selected. With a connection, only the station
                // is selected.
                if (playerFragmentViewModel.chromeCastState.value.isNotConnected()) {
                    MediaControllerCompat.getMediaController(requireActivity())?.transportControls?.play()
                    this.playStation(action.stationKey)
                } else {
                    this.playStation(action.stationKey)
                }
                return
            }

            is NavGraphViewModel.ViewEffect.SwitchToWeb -> {
                Timber.d("WebViewURL - handleViewEffectEvent: SwitchToWeb ${action.url}")
                Timber.d("handleViewEffectEvent: SwitchToWeb ${action.url} ${action.shouldCollapseFullPlayer}")
                // The full-screen player is closed only when asked to and only if it is currently
                // visible.
                if (action.shouldCollapseFullPlayer) {
                    val fullScreenPlayer =
                        requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                    if (fullScreenPlayer.visibility == View.VISIBLE) {
                        this.closeFullScreenPlayer()
                    }
                }
                playerFragmentViewModel.onChangeWebView(action.url)
                return
            }

            is NavGraphViewModel.ViewEffect.CloseFullScreenPlayer -> {
                this.closeFullScreenPlayer()
                return
            }

            is NavGraphViewModel.ViewEffect.RefreshCurrentWebPage -> {
                playerFragmentViewModel.onRefreshWebPage()
                return
            }

            is NavGraphViewModel.ViewEffect.OpenSleepTimerSettings -> {
                this.chooseSleepTimer()
                return
            }
            else -> {}
        }
    }

    fun showVotingNotification(kind: VotingNotificationKind, infoText: String? = null) {
        // The notification is posted 35 ms later. It is shown only if the pager is still found in
        // the view by then.
        requireView().findViewById<ConstraintLayout>(R.id.playerFragmentLayout).postDelayed(35) {
            // Only show the notification while the player views are still present
            if (requireView().findViewById<ViewPager2>(R.id.viewPager) != null) {
                this.realShowVotingNotification(kind, infoText)
            }
        }
    }

    private fun showAutoPlayingNotification(kind: VotingNotificationKind, infoText: String? = null) {
        // Same as showVotingNotification, but with a 30 ms delay.
        requireView().findViewById<ConstraintLayout>(R.id.playerFragmentLayout).postDelayed(30) {
            // Only show the notification while the player views are still present
            if (requireView().findViewById<ViewPager2>(R.id.viewPager) != null) {
                this.realShowVotingNotification(kind, infoText)
            }
        }
    }

    private fun realShowVotingNotification(kind: VotingNotificationKind, infoText: String? = null) {
        Timber.d("showVotingNotification")

        // The full-screen views are used while the full-screen player is visible, otherwise the
        // mini player views.
        val fullScreenPlayer = requireView().findViewById<ConstraintLayout?>(R.id.fullScreenPlayer)
        val isFullScreen = fullScreenPlayer != null && fullScreenPlayer.visibility == View.VISIBLE

        val notificationView = requireView().findViewById<View>(
            if (isFullScreen) R.id.votingNotificationView else R.id.miniPlayerVotingView
        )
        val notificationIcon = requireView().findViewById<ImageView>(
            if (isFullScreen) R.id.votingNotificationIcon else R.id.miniPlayerVotingIcon
        )
        val notificationText = requireView().findViewById<TextView>(
            if (isFullScreen) R.id.votingNotificationText else R.id.miniPlayerVotingText
        )

        // A previous fade may have left alpha at 0 and the view GONE, so both are reset before
        // reuse.
        notificationView.visibility = View.VISIBLE
        notificationView.alpha = 1f
        notificationIcon.visibility = View.VISIBLE
        notificationIcon.alpha = 1f
        notificationText.visibility = View.VISIBLE
        notificationText.alpha = 1f
        // Voting and bookmark buttons stay disabled until the fade-out finishes. The mini player
        // buttons may be absent, hence the null-safe calls.
        requireView().findViewById<ImageButton>(R.id.thumbsUpButton).isEnabled = false
        requireView().findViewById<ImageButton?>(R.id.miniPlayerThumbsUp)?.isEnabled = false
        requireView().findViewById<ImageButton?>(R.id.miniPlayerThumbsDown)?.isEnabled = false
        requireView().findViewById<ImageButton>(R.id.thumbsDownButton).isEnabled = false
        requireView().findViewById<ImageButton>(R.id.heartButton).isEnabled = false

        when (kind) {
            VotingNotificationKind.LIKE -> {
                notificationIcon.setImageResource(R.drawable.up_fill_big)
                notificationText.text = getString(R.string.voting_notification_like)
            }

            VotingNotificationKind.DISLIKE -> {
                notificationIcon.setImageResource(R.drawable.down_fill_big)
                notificationText.text = getString(R.string.voting_notification_dislike)
            }

            VotingNotificationKind.INFO -> {
                notificationIcon.setImageResource(R.drawable.info_fill_big)
                // A null infoText leaves whatever text the view already shows.
                if (infoText != null) {
                    notificationText.text = infoText
                }
            }

            VotingNotificationKind.BOOKMARK_ADD -> {
                notificationIcon.setImageResource(R.drawable.ic_heart_big_filled)
                notificationText.text = getString(R.string.bookmark_added)
            }

            VotingNotificationKind.BOOKMARK_REMOVE -> {
                notificationIcon.setImageResource(R.drawable.ic_heart_big_filled)
                notificationText.text = getString(R.string.bookmark_removed)
            }
        }

        // The scale is reset so that every call bounces from 1 to 1.3 over 500 ms instead of
        // starting from the last scale.
        notificationIcon.scaleX = 1f
        notificationIcon.scaleY = 1f

        notificationIcon.animate()
            .scaleX(1.3f)
            .scaleY(1.3f)
            .setInterpolator(BounceInterpolator())
            .setDuration(500)

        // Cancelling the pending job restarts the countdown, so the newest notification stays
        // fully visible for 3000 ms. The job runs in lifecycleScope and ends with the fragment.
        this.fadeOutVotingNotificationJob?.cancel()
        this.fadeOutVotingNotificationJob =
            lifecycleScope.launch {
                // Visible for 3000 ms, then faded over 1500 ms, so the buttons return about 4.5 s
                // after the last call.
                delay(3000)

                // Fade out to transparent
                notificationView.animate()
                    .alpha(0f)
                    .setDuration(1500)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setListener(object : android.animation.AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: android.animation.Animator) {
                            // Only once the fade has fully ended are the view hidden and the
                            // buttons enabled again.
                            notificationView.visibility = View.GONE
                            requireView().findViewById<ImageButton>(R.id.thumbsUpButton).isEnabled =
                                true
                            requireView().findViewById<ImageButton?>(R.id.miniPlayerThumbsUp)?.isEnabled =
                                true
                            requireView().findViewById<ImageButton?>(R.id.miniPlayerThumbsDown)?.isEnabled =
                                true
                            requireView().findViewById<ImageButton>(R.id.thumbsDownButton).isEnabled =
                        true
                            requireView().findViewById<ImageButton>(R.id.heartButton).isEnabled =
                        true


                        }
                    })
            }
    }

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

    /**
     * The lock is held on the fragment instance only for this call; the posted and launched blocks run
     * later, outside it.
     */
    @Synchronized
    private fun renderAlbumCoverIfRequired(viewState: PlayerFragmentViewModel.ViewState) {
        Timber.d("renderAlbumCoverIfRequired called")
        Timber.d("renderAlbumCoverIfRequired: start thread ${Thread.currentThread().name} ${Thread.currentThread().id}")
        Timber.d("renderAlbumCoverIfRequired: lastAlbumCoverViewStateImageAdUrl $lastAlbumCoverViewStateImageAdUrl")
        Timber.d("renderAlbumCoverIfRequired: lastAlbumCoverViewStateAlbumCoverUrl $lastAlbumCoverViewStateAlbumCoverUrl")

        Timber.d("renderAlbumCoverIfRequired: viewState.adsWizzAd?.imageAdUrl ${viewState.adsWizzAd?.imageAdUrl}")
        Timber.d("renderAlbumCoverIfRequired: viewState.currentEventMetadata?.images?.coverUrl ${viewState.currentEventMetadata?.images?.coverUrl}")

        // A missing media controller or playback state is passed on as STATE_PAUSED.
        if (isAudioPaused(this.activity?.mediaController?.playbackState?.state
                ?: PlaybackState.STATE_PAUSED)
        ) {
            return
        }
        // The forced flag skips the duplicate check; otherwise a call whose ad URL and cover URL
        // both match the last call does nothing.
        if (shouldForceUpdateAlbumCover.not()) {
            if (viewState.adsWizzAd?.imageAdUrl == lastAlbumCoverViewStateImageAdUrl && lastAlbumCoverViewStateAlbumCoverUrl == viewState.currentEventMetadata?.images?.coverUrl) {
                Timber.d("renderAlbumCoverIfRequired: ignore, due to call with same parameters")
                return
            }
        }

        // The URLs are cached before anything is drawn, so a later call with the same pair is
        // skipped even if this call drew nothing, for example while the full-screen player is
        // hidden. A call that returns early because playback is paused caches nothing.
        lastAlbumCoverViewStateImageAdUrl = viewState.adsWizzAd?.imageAdUrl
        lastAlbumCoverViewStateAlbumCoverUrl = viewState.currentEventMetadata?.images?.coverUrl

        // An image ad with a non-blank URL takes precedence over the track's cover metadata.
        if (viewState.adsWizzAd?.imageAdUrl?.isNotBlank() == true) {
            Timber.d("renderAlbumCoverIfRequired: show ad ${viewState.adsWizzAd?.imageAdUrl}")
            val imageClickUrl = viewState.adsWizzAd?.imageClickUrl
            Timber.d("renderAlbumCoverIfRequired: imageClickUrl $imageClickUrl")

            val stationAdapter: StationAdapter? =
                requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter as? StationAdapter
            // The station position is taken now, before the delay. The posted block still notifies
            // whichever pager item is current when it runs.
            val stationPosition =
                stationAdapter?.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)

            // Shows the image ad in place of the album cover
            requireView().findViewById<ViewPager2>(R.id.viewPager).postDelayed(300) {
                if (stationAdapter != null && stationPosition != null) {
                    if (stationAdapter.setAlbumData(stationPosition, viewState.adsWizzAd?.imageAdUrl, {}, ImageClickAction(imageClickUrl, this))) {
                        stationAdapter.notifyItemChanged(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
                    }
                }
            }
        } else if (viewState.currentEventMetadata != null) {
            Timber.d("renderAlbumCoverIfRequired: albumCoverUrl: ${viewState.currentEventMetadata?.images?.coverUrl}")
            val sixteenToNineImages: List<Image>? =
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) viewState.currentEventMetadata?.images?.sixteenToNine else
                    viewState.currentEventMetadata?.images?.nineToSixteen
            val slideShowOnlyInWLANEnabled =
                PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("slideShowOnlyInWLANEnabled", false)
            val isWebViewVisible = requireView().findViewById<ConstraintLayout>(R.id.webViewLayout).isVisible

            Timber.d("renderAlbumCoverIfRequired: webViewLayout.isVisible $isWebViewVisible")

            Timber.d(
                "renderAlbumCoverIfRequired: expanded? ${
                    requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                        ?.isVisible
                }"
            )

            if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                    .isVisible || shouldForceUpdateAlbumCover
            ) {
                // && binds tighter than ||, so the cover is shown when there are no slideshow
                // images for this orientation, or when the slideshow is limited to Wi-Fi and the
                // device is not on Wi-Fi.
                if (sixteenToNineImages.isNullOrEmpty() || slideShowOnlyInWLANEnabled && !isDeviceOnWifi()) {
                    if (isChannelStarted) {
                        Timber.d("renderAlbumCoverIfRequired: isChannelStarted true")
                        // Only one coroutine-based delayed display is kept pending at a time;
                        // lifecycleScope also cancels it when the fragment's lifecycle ends.
                        delayedCoverDisplayJob?.cancel()
                        delayedCoverDisplayJob = lifecycleScope.launch(Dispatchers.Main) {
                            delay(3000)
                            Timber.d("renderAlbumCoverIfRequired: after 3 sec delay (isChannelStarted true)")
                            isChannelStarted = false
                            showCoverImageInViewPager()
                        }
                    } else {
                        requireView().findViewById<ViewPager2>(R.id.viewPager).postDelayed({
                            Timber.d("renderAlbumCoverIfRequired: after 3 sec delay")
                            showCoverImageInViewPager()
                        }, 3000)
                    }
                } else {
                    Timber.d("renderAlbumCoverIfRequired: did not render album cover")
                }
            } else {
                Timber.d("renderAlbumCoverIfRequired: did not render album cover")
            }
            // The force flag is cleared only in this branch. After an ad, or when no event
            // metadata is present, it stays set for the next call.
            shouldForceUpdateAlbumCover = false
        }
    }

    private fun showCoverImageInViewPager(predefinedStationAdapter: StationAdapter? = null) {
        // Without a context the fragment is detached, and requireView() below would throw.
        if (context == null) {
            return
        }
        val slideShowOnlyInWLANEnabled =
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "slideShowOnlyInWLANEnabled", false
            )

        val stationAdapter: StationAdapter? = predefinedStationAdapter
            ?: requireView().findViewById<ViewPager2>(R.id.viewPager)?.let {
                it.adapter as? StationAdapter
            }
        if (stationAdapter != null) {
            val stationPosition =
                stationAdapter.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)

            val viewState = playerFragmentViewModel.viewState.value
            val sixteenToNineImages: List<Image>? =
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) viewState?.currentEventMetadata?.images?.sixteenToNine else
                    viewState?.currentEventMetadata?.images?.nineToSixteen
            val albumCoverUrl = viewState?.currentEventMetadata?.images?.coverUrl

            val delayedStationPosition =
                stationAdapter.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)

            // Conditions are checked again at display time, since the player may have collapsed or
            // an ad may have arrived during the 3 s delay.
            if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer).isVisible && viewState?.adsWizzAd == null) {
                if (sixteenToNineImages.isNullOrEmpty() || slideShowOnlyInWLANEnabled && !isDeviceOnWifi()) {
                    val didUpdateAlbumCover =
                        stationAdapter.setAlbumData(delayedStationPosition, albumCoverUrl, {
                            Timber.d("showCoverImageInViewPager: stopShowingArtistImages for delayedAlbumCoverUrl")
                            stopShowingArtistImages()
                        }, null)
                    if (didUpdateAlbumCover) {
                        stationAdapter.notifyItemChanged(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
                    }
                    Timber.d("showCoverImageInViewPager: setAlbumData $stationPosition $albumCoverUrl rawPosition: ${requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem}")
                    val currentStation = playerFragmentViewModel.viewState.value!!.currentStation
                    if (currentStation != null) {
                        renderCurrentGradient(
                            playerFragmentViewModel.viewState.value!!,
                            currentStation,
                            true
                        )
                    }
                }
            }
        }
    }

    /**
     * Non-negative values show a countdown and make the view fully opaque. For example, 125
     * seconds gives minutes 2, seconds 5 and "2:05", and 0 still shows "0:00".
     */
    private fun onSleepTimerRemainingSeconds(fragment: PlayerFragment, it: Int) {
        Timber.d("sleepTimerRemainingSecondsObserver: remainingSeconds $it")
        if (it >= 0) {
            fragment.requireView().findViewById<TextView>(R.id.sleepTimerView).isVisible = true
            fragment.requireView().findViewById<TextView>(R.id.sleepTimerView).alpha = 1f
        }
        if (it >= 0) {
            val minutes = it / 60
            val seconds = it - minutes * 60
            val timeSuffix = "${minutes}:${if (seconds < 10) "0" else ""}$seconds"
            Timber.d("sleepTimerRemainingSecondsObserver: timeSuffix $timeSuffix")
            // The text update is queued on the view's message queue rather than set directly.
            fragment.requireView().findViewById<TextView>(R.id.sleepTimerView)
                ?.post { showSleepTimerSuffix(fragment, timeSuffix) }
        }
        // A negative value means no timer is running: the view is hidden and the stored minutes
        // are reset to 0.
        if (it < 0) {
            fragment.requireView().findViewById<TextView>(R.id.sleepTimerView).isVisible = false
            PreferenceManager.getDefaultSharedPreferences(fragment.context).edit()
                .putInt("sleeptimer_minutes", 0).apply()
        }
    }

    private fun showSleepTimerSuffix(fragment: PlayerFragment, timeSuffix: String) {
        fragment.requireView().findViewById<TextView>(R.id.sleepTimerView)
            ?.apply {
                text = timeSuffix
            }
    }

    private fun showCoverImageInViewPagerFromCast(
        adapter: StationAdapter?,
        metadata: MessageFromCastMetaData?,
        currentlyUsedImage: String?
    ) {
        // With no context the fragment is detached, and requireView() below would throw.
        if (context == null) {
            return
        }


            val mAdapter = adapter ?: requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter as? StationAdapter

            if (mAdapter != null) {
                // The raw pager index is not the station list index; the adapter converts it,
                // while notifyItemChanged below takes the raw index.
                val currentPosition =
                    mAdapter.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)


                // without an image given, the first cover image of the cast metadata is used
                var coverImageFromCast = currentlyUsedImage
                if (coverImageFromCast.isNullOrEmpty()) {
                    // Only showMetadataFromCast calls this, and only when images is non-empty, so
                    // index 0 exists here.
                    coverImageFromCast = metadata?.media?.metadata?.images?.get(0)?.url
                }

                val layout = requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                // Album data is updated only while the full-screen player is visible.
                if (layout.visibility == View.VISIBLE) {
                    val changeHappened = mAdapter.setAlbumData(
                        currentPosition,
                        coverImageFromCast,
                        {
                            Timber.d(
                                "showCoverImageInViewPagerFromCastCallback: "
                            )
                        },
                        null
                    )
                    // Rebinding happens only when setAlbumData reports a change.
                    if (changeHappened) {
                        mAdapter.notifyItemChanged(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
                    }

                    val rawPosition = requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem

                    Timber.d(
                        "showCoverImageInViewPager: setAlbumData $currentPosition $coverImageFromCast rawPosition: $rawPosition"
                    )

                }

        }
    }

    internal fun showMetadataFromCast(metadata: MessageFromCastMetaData?) {

        if (metadata == null) {
            return
        }

        if (requireView().findViewById<TextView>(R.id.artistTextView) == null) {
            return
        }

        if (requireView().findViewById<TextView>(R.id.miniPlayerArtist) == null) {
            return
        }

        // The custom data fields win; the title and subtitle from the cast metadata are fallbacks.
        val song = metadata.media?.customData?.artist ?: metadata.media?.metadata?.title
        val artist = metadata.media?.customData?.title ?: metadata.media?.metadata?.subtitle
        val currentStation = playerFragmentViewModel.viewState.value?.currentStation

        val stationName = currentStation?.name

        requireView().findViewById<TextView>(R.id.artistTextView).text = song
        requireView().findViewById<TextView>(R.id.songTitleTextView).text = artist

        requireView().findViewById<TextView>(R.id.stationNameTextView).text = stationName

        requireView().findViewById<TextView>(R.id.miniPlayerStationName)?.text = stationName
        requireView().findViewById<TextView>(R.id.miniPlayerArtist)?.text = song
        requireView().findViewById<TextView>(R.id.miniPlayerTitle)?.text = artist

        val cover = metadata.media?.metadata?.images
        val songMasterId = metadata.media?.customData?.masterSong

        // Without a master song id both ids are cleared, so the like state of the previous song
        // does not carry over.
        if (!songMasterId.isNullOrEmpty() ) {
            this.songMasterId = songMasterId
            this.songId = metadata.media?.customData?.id
            renderLikeStateForSong()
        }else{
            this.songId = null
            this.songMasterId = null
            renderLikeStateForSong()
        }


        Timber.d("renderCurrentGradient: cover $cover")


        // The start colour comes from the song cover and the end colour from the station; each
        // falls back to the station colour.
        var fullScreenStartCover =
            metadata.media?.customData?.coverColor
        var fullScreenEndCover =
            currentStation?.endColor


        Timber.d("renderCurrentStationCast:  renderCurrentBackgroundGradient" + fullScreenStartCover + "::" + fullScreenEndCover)


        // fall back to the station colours
        if (fullScreenStartCover.isNullOrBlank()) {
            fullScreenStartCover = currentStation?.startColor
        }
        if (fullScreenEndCover.isNullOrBlank()) {
            fullScreenEndCover = currentStation?.endColor
        }

        // If either colour is still blank, no gradient is drawn and the previous one stays.
        if (!fullScreenEndCover.isNullOrBlank() && !fullScreenStartCover.isNullOrBlank()) {
            renderCurrentBackgroundGradient(
                fullScreenStartCover,
                fullScreenEndCover
            )
        }

        if (!cover.isNullOrEmpty()) {
            showCoverImageInViewPagerFromCast(null, metadata, null)
        }

        // Runs after the song ids above are updated, so it sees the current song.
        greyOutVoteAndBookmarkIfNecessary()
    }

    private fun showStationChooser() {


        val layout = requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
        if (layout.visibility == View.VISIBLE) {
            closeFullScreenPlayer()
        }

        // In car auto-playlist mode the chooser is blocked: only an info notification is shown,
        // with no tracking and no view model call.
        if (isCarConnected && playerFragmentViewModel.isAutoPlaylistMode)
        {
            showAutoPlayingNotification(VotingNotificationKind.INFO, getString(R.string.auto_player_usage_warning))
            return
        }

        val mAdapter = requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter as? StationAdapter

        if (mAdapter != null) {
            val currentPosition =
                mAdapter.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)

                val station = mAdapter.stations[currentPosition]

                // Tracking runs only when the pager has a StationAdapter, and before the view
                // model is told of the selection.
                trackPlayerIcon(
                    (activity?.application as App).tracker,
                    "Musik Home",
                    station.name
                )

        }

        playerFragmentViewModel.onStationChooserSelected()
    }

    private fun startTimerForArtistImages() {
        Timber.d("startTimerForArtistImages called")

        val isSlideshowOnlyInWLANEnabled = PreferenceManager
            .getDefaultSharedPreferences(this.context).getBoolean("slideShowOnlyInWLANEnabled", false)

        // The pending callback and timer are cancelled before the Wi-Fi check, so turning on the
        // Wi-Fi-only setting stops a running slideshow.
        if (loadNextArtistImageCallback != null) {
            handler.removeCallbacks(loadNextArtistImageCallback!!)
        }

        artistImagesTimer?.cancel()

        if (isSlideshowOnlyInWLANEnabled && !isDeviceOnWifi()){
            Timber.d("startTimerForArtistImages: device is not on wifi and slideShowOnlyInWLANEnabled is true")
            return
        }


        // Interval equals duration, so this is one 2-second delay before the slideshow starts;
        // onTick does nothing.
        artistImagesTimer = object : CountDownTimer(2000, 2000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                val artistImageView = requireView().findViewById<ImageSwitcher>(R.id.artistImageView)
                if (artistImageView != null) {
                    startShowingArtistImages()

                    // The reference is cleared only when the image view was found.
                    this@PlayerFragment.artistImagesTimer = null
                }


            }
        }.start()

    }

    private fun observeViewEffect(event: Event<*>) {
        // Each event is delivered once, so observing again after a configuration change does not
        // replay it.
        event.getContentIfNotHandled()?.let { screenEvent ->
            when (screenEvent) {
                is PlayerFragmentViewModel.ViewEffect.GetAlertsPayload -> {
                    // The three payload effects resolve the JS bridge promise with the given id.
                    replyJSBridgeWithPayload(screenEvent.promiseId, screenEvent.jsonResponse)
                }
                is PlayerFragmentViewModel.ViewEffect.GetChannelListPayload -> {
                    replyJSBridgeWithPayload(screenEvent.promiseId, screenEvent.jsonResponse)
                }
                is PlayerFragmentViewModel.ViewEffect.GetTitleInfoPayload -> {
                    replyJSBridgeWithPayload(screenEvent.promiseId, screenEvent.jsonResponse)

                }
                is PlayerFragmentViewModel.ViewEffect.RefreshCurrentWebPage -> {
                    Timber.d("RefreshCurrentWebPage event: webView.reload()")
                    requireView().findViewById<WebView>(R.id.webView).reload()


                }

                is PlayerFragmentViewModel.ViewEffect.RefreshBookmarkIcon -> {

                    Timber.d("RefreshBookmarkIcon")

                    // This return leaves observeViewEffect entirely, so the heart icon keeps its
                    // current image when no song is known.
                    if (songMasterId.isNullOrBlank() || songId.isNullOrBlank()) {
                        return
                    }

                    // The blank check above makes both ids non-null here; the empty fallbacks only
                    // satisfy the non-null parameters.
                    val wasBookmarked = playerFragmentViewModel.isBookmarked(songId ?: "", songMasterId ?: "")

                    Timber.d("viewEffect: RefreshBookmarkIcon: wasBookmarked $wasBookmarked ")


                    if (wasBookmarked) {
                        requireView().findViewById<ImageButton>(R.id.heartButton).setImageResource(R.drawable.ic_heart_filled)
                    } else {
                        requireView().findViewById<ImageButton>(R.id.heartButton).setImageResource(R.drawable.ic_heart_outline)
                        requireView().findViewById<ImageButton>(R.id.heartButton).tag = "outline"
                    }

                }
            }
        }

    }

    /**
     * Observers bound to viewLifecycleOwner are removed automatically when the view is destroyed.
     * This requires the view to exist. Observing the same observer instance with a different owner
     * throws.
     */
    private fun registerViewModelObserver() {
        playerFragmentViewModel.getViewEffect().observe(viewLifecycleOwner, viewEffectObserver)
        playerFragmentViewModel.viewState.observe(viewLifecycleOwner, viewStateObserver)
        playerFragmentViewModel.stationsUpdate.observe(viewLifecycleOwner, stationsUpdateObserver)
    }

    /**
     * Removes all three observers at once, regardless of which owner they were bound to.
     */
    private fun unregisterViewModelObserver() {
        playerFragmentViewModel.getViewEffect().removeObserver(viewEffectObserver)
        playerFragmentViewModel.viewState.removeObserver(viewStateObserver)
        playerFragmentViewModel.stationsUpdate.removeObserver(stationsUpdateObserver)
    }

    // Send to collapse player on tap to top tap area
    // Send to expand player on tap to bottom tap area
    private fun registerTransitionAndGestureListeners() {
        GestureDetector(requireActivity(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                Timber.d("onCollapseGestureDetector: onSingleTapConfirmed")
                if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer).visibility == View.VISIBLE) {
                    closeFullScreenPlayer()
                }
                // The tap is consumed even when the player is already collapsed.
                return true
            }

            // The `onDown()` callback is triggered as soon as the user touches the
            // screen and is needed in order for `onSingleTapConfirmed()` to trigger
            override fun onDown(event: MotionEvent): Boolean {
                return true
            }
        }).let { gestureDetector ->
            requireView().findViewById<View>(R.id.topTapAreaForCollapsingToMiniPlayer)
                .setOnTouchListener { _, event ->
                    gestureDetector.onTouchEvent(event)
                }
        }

        GestureDetector(
            requireActivity(),
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                    Timber.d("onExpandGestureDetector: onSingleTapConfirmed")
                    // While a car is connected in auto playlist mode, tapping shows an info notice
                    // instead of expanding the player.
                    if (isCarConnected && playerFragmentViewModel.isAutoPlaylistMode) {
                        showAutoPlayingNotification(
                            VotingNotificationKind.INFO,
                            getString(R.string.auto_player_usage_warning)
                        )

                        return true
                    } else {
                        openFullScreenPlayer()
                        return true
                    }
                }

                // As with the top area, returning false here would prevent onSingleTapConfirmed
                // from ever firing.
                override fun onDown(event: MotionEvent): Boolean {
                    return true
                }
            }
        ).let { gestureDetector ->
            requireView().findViewById<View>(R.id.bottomTapAreaForExpandingToFullPlayer)
                .setOnTouchListener { _, event ->
                    gestureDetector.onTouchEvent(event)
                }
        }
    }

    /**
     * onClickListeners for the view elements.
     */
    private fun registerUIClickListener() {
        // The view must exist and all lateinit listeners must already be assigned. If not, the
        // first access throws.
        view!!.findViewById<View>(R.id.viewPagerOverlay)
            .setOnClickListener {
                Timber.d("viewPagerOverlay tapped")
                val mainMediaController = view!!.findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                // Opens the full-screen player only when it is not already shown. The arrow below
                // closes it only when it is shown.
                if (mainMediaController.visibility != View.VISIBLE) {
                    openFullScreenPlayer()
                }
            }

        view!!.findViewById<ImageView>(R.id.arrowDownImageView)
            .setOnClickListener {
                val mainMediaController = view!!.findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                if (mainMediaController.visibility == View.VISIBLE) {
                    closeFullScreenPlayer()
                }
            }


        // show the station playlist in the web view
        val playlistImageView = view!!.findViewById<ImageView>(R.id.playlistImageView)
        // The web view loads only when the station has a non-blank playlist. The full-screen
        // player still closes and the tap is still tracked even without one.
        playlistImageView?.setOnClickListener {
            val playlist = playerFragmentViewModel.viewState.value?.currentStation?.playlist
            val stationName = playerFragmentViewModel.viewState.value?.currentStation?.name
            if (!playlist.isNullOrBlank()) {
                val webViewLayout = view!!.findViewById<ConstraintLayout>(R.id.webViewLayout)
                webViewLayout?.post {
                    val webViewProgress = view!!.findViewById<ProgressBar>(R.id.webViewProgress)
                    webViewProgress?.visibility = View.VISIBLE
                }
                playerFragmentViewModel.onChangeWebView(playlist)
            }

            val mainMediaController = view!!.findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
            if (mainMediaController.visibility == View.VISIBLE) {
                closeFullScreenPlayer()
            }

            val tracker = (activity?.application as App).tracker
            trackPlayerIcon(tracker, "Playlist", stationName!!)
        }

        view!!.findViewById<ImageView>(R.id.stationChooserImageView)
            .setOnClickListener {
                showStationChooser()
            }

        view!!.findViewById<LottieAnimationView>(R.id.playButton)
            .setOnClickListener(playButtonClickListener)

        // The safe call skips the mini player when its button is not in the layout. The same
        // listener keeps both play buttons in step.
        view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.setOnClickListener(playButtonClickListener)

        view!!.findViewById<ImageButton>(R.id.playLeftButton)
            .setOnClickListener(playPrevClickListener)

        view!!.findViewById<ImageButton>(R.id.playRightButton)
            .setOnClickListener(playNextClickListener)

        view!!.findViewById<ImageButton>(R.id.thumbsDownButton)
            .setOnClickListener(thumbsDownListener)

        view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)?.setOnClickListener(thumbsDownListener)

        view!!.findViewById<ImageButton>(R.id.thumbsUpButton)
            .setOnClickListener(thumbsUpListener)

        view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)?.setOnClickListener(thumbsUpListener)


        // These three views all open the same overflow popup, anchored on overflowTopView.
        view!!.findViewById<ImageView>(R.id.overflowImageView).setOnClickListener {
            val overlayTopAnchor = view!!.findViewById<View>(R.id.overflowTopView)
            showOverflowPopup(overlayTopAnchor)
        }

        view!!.findViewById<View>(R.id.overflowInvisibleButton).setOnClickListener {
            val overlayTopAnchor = view!!.findViewById<View>(R.id.overflowTopView)
            showOverflowPopup(overlayTopAnchor)
        }

        view!!.findViewById<View>(R.id.overflowTopView).setOnClickListener {
            val overlayTopAnchor = view!!.findViewById<View>(R.id.overflowTopView)
            showOverflowPopup(overlayTopAnchor)
        }
        view!!.findViewById<ImageButton>(R.id.heartButton)
            .setOnClickListener(heartClickListener)
    }

    /**
     * Handles the thumbs-down button, which is shared by the full and mini player. In podcast mode
     * it skips a podcast ahead, in Chromecast video mode it skips the cast video ahead, and
     * otherwise it sends a "dislike" vote. Podcast mode is checked first, so it wins when both
     * flags are set.
     */
    private fun onThumbsDownClick(fragment: PlayerFragment, playView: View) {
        when {
            fragment.isInPodcastMode -> {
                fragment.playerFragmentViewModel.setUserInteractionOccurred(true)
                val podcastEvent = fragment.playerFragmentViewModel.viewState.value?.podcastEvent
                val autoPodcastEvent = fragment.playerFragmentViewModel.viewState.value?.autoPodcastEvent

                // Continue only if the chosen podcast index is inside the list, or an auto podcast
                // with a current episode exists.
                if ((podcastEvent != null && podcastEvent.podcasts.size > podcastEvent.position)
                    || (autoPodcastEvent != null && autoPodcastEvent.isAutoPodcast()
                            && autoPodcastEvent.currentPodcast != null)
                ) {

                    // The explicit podcast list is used only when isPodcastMode is true. Otherwise
                    // the auto podcast's current episode is used.
                    val podcast =
                        if (podcastEvent?.isPodcastMode() == true) {
                            podcastEvent.podcasts[podcastEvent.position]
                        } else {
                            autoPodcastEvent?.currentPodcast
                        }
                    podcast?.let { podcast ->
                        val checkValuePodcast = fragment.playerFragmentViewModel.podcastPastMilliseconds.value ?: 0
                        Timber.d("checkValuePodcast" + fragment.playerFragmentViewModel.podcastPastMilliseconds.value)
                        // skip 10 seconds forward, capped at the podcast's end
                        var seekPos =
                            ((checkValuePodcast / 1000) + 10).toLong()

                        // Whole seconds are used, so the partial second is dropped. Example:
                        // 65,400 ms gives 65 + 10 = 75 s, stored as 75,000 ms. With a 70 s podcast
                        // the target is capped to 70,000 ms.
                        if (seekPos <= podcast.durationInSeconds) {
                            seekPos *= 1000
                        } else {
                            seekPos = podcast.durationInSeconds * 1000L
                        }

                        val podcastState =
                            fragment.playerFragmentViewModel.viewState.value?.playbackState?.state
                        // The slider and time label are only set here while paused. A missing
                        // playback state counts as paused.
                        if (fragment.isAudioPaused(podcastState ?: PlaybackStateCompat.STATE_PAUSED)) {
                            // The slider runs from 0 to 500. Example: 75 s of a 300 s podcast
                            // gives 125. Values of 500 or more are clamped to 500. A zero duration
                            // makes a NaN, which toInt turns into 0.
                            val podcastSeekBar = (((seekPos / 1000f) / podcast.durationInSeconds) * 500f).toInt()
                            Timber.d("podcastSeekBar.progress $podcastSeekBar")
                            fragment.view!!.findViewById<Slider>(R.id.podcastSeekBar).value =
                                if (podcastSeekBar < 500) {
                                    podcastSeekBar.toFloat()
                                } else {
                                    500f
                                }
                            // Formats the seek target as m:ss, with the seconds padded to two
                            // digits. Example: 75 s gives "1:15" and 65 s gives "1:05".
                            val remainingSeconds = (seekPos / 1000)
                            val remainingMinutesTime = (remainingSeconds / 60)
                            val remainingSeconds2 = (remainingSeconds - remainingMinutesTime * 60)
                            val remainingTimeView =
                                "$remainingMinutesTime:" + (if (remainingSeconds2 < 10) "0" else "") + remainingSeconds2 + ""
                            fragment.view!!.findViewById<TextView>(R.id.remainingTime)?.text = remainingTimeView
                        }
                        // The local media session is always sought. The cast session is sought as
                        // well when it is connected.
                        fragment.activity?.mediaController?.transportControls?.seekTo(seekPos)

                        // The position is reported through onSendDataToFfhApi only when nothing is
                        // playing, and it is sent in milliseconds.
                        if (fragment.isPlaying().not()) {
                            fragment.playerFragmentViewModel.onSendDataToFfhApi(seekPos.toInt())
                        }
                        val tracker = (fragment.activity?.application as App).tracker

                        if (fragment.playerFragmentViewModel.chromeCastState.value.isConnected()) {
                            fragment.playerFragmentViewModel.seekToCast(seekPos)
                            trackPodcast(tracker, "forward", podcast.artist, podcast.title, "chromecast")
                        } else {
                            trackPodcast(tracker, "forward", podcast.artist, podcast.title)
                        }
                    }
                }
            }
            fragment.isInChromecastVideoMode -> {
                val videoEvent = fragment.playerFragmentViewModel.viewState.value?.videoEvent

                if (videoEvent != null) {
                    if (videoEvent.video.isNotEmpty()) {
                        // Only the first entry of the video list is skipped. Unlike podcasts, the
                        // slider and label are updated whatever the playback state is, and only
                        // the cast session is sought.
                        val video = videoEvent.video[0]
                        val checkValueVideo = fragment.playerFragmentViewModel.videoPastMilliseconds.value ?: 0
                        // skip 10 seconds forward, capped at the video's end
                        var seekPos =
                            ((checkValueVideo / 1000) + 10).toLong()

                        if (seekPos <= video.durationInSeconds) {
                            seekPos *= 1000
                        } else {
                            seekPos = video.durationInSeconds * 1000L
                        }

                        // Uses the same 0–500 slider scale as for podcasts. Example: 30 s of a 120
                        // s video gives 125.
                        val videoSeekBar = (((seekPos / 1000f) / video.durationInSeconds) * 500f).toInt()
                        Timber.d("videoSeekbar.progress $videoSeekBar")
                        fragment.view!!.findViewById<Slider>(R.id.podcastSeekBar).value =
                            if (videoSeekBar < 500) {
                                videoSeekBar.toFloat()
                            } else {
                                500f
                            }
                        val remainingSeconds = (seekPos / 1000)
                        val remainingMinutesTime = (remainingSeconds / 60)
                        val remainingSeconds2 = (remainingSeconds - remainingMinutesTime * 60)
                        val remainingTimeView =
                            "$remainingMinutesTime:" + (if (remainingSeconds2 < 10) "0" else "") + remainingSeconds2 + ""
                        fragment.view!!.findViewById<TextView>(R.id.remainingTime)?.text = remainingTimeView

                        fragment.playerFragmentViewModel.seekToCast(seekPos)
                    }
                }
            }
            else -> {
                fragment.handleThumbsClick("dislike")
            }
        }
    }

    // region Voting and Like Logic

    private fun handleThumbsClick(votingAction: String) {
        Timber.d("handleThumbsClick :: votingAction=$votingAction")

        // This is null when no songMasterId is set, so no saved action is looked up.
        val savedVotingAction = songMasterId?.let {
            VotingApi.getSavedVotingActionForSongMasterId(it)
        }
        // Showing a notice does not end the method. Tracking and the vote request below still run.
        if (songMasterId.isNullOrBlank()) {
            showVotingNotification(
                VotingNotificationKind.INFO,
                getString(R.string.voting_notification_no_song_running)
            )
        }

        if (!savedVotingAction.isNullOrBlank()) {
            renderLikeStateForSong()
            showVotingNotification(
                VotingNotificationKind.INFO,
                getString(R.string.voting_notification_only_once_per_day)
            )
        }

        // This needs an attached activity. With a null activity the cast throws.
        val tracker = (activity?.application as App).tracker

        val currentSong = playerFragmentViewModel
            .viewState.value?.currentEventMetadata
        // The artist falls back to the station name, then to an empty string.
        val currentArtist = currentSong?.artist
            ?: playerFragmentViewModel
                .viewState.value?.currentStation?.name ?: ""
        val currentTitle = currentSong?.songTitle ?: ""
        val stationName = playerFragmentViewModel
            .viewState.value?.currentStation?.name ?: ""

        // "nomusic" and "notplaying" separate a missing song id with and without playback. Any set
        // id reports "song".
        val votingResult = when {
            songMasterId.isNullOrBlank() -> if (isPlaying()) {
                "nomusic"
            } else {
                "notplaying"
            }
            else -> "song"
        }
        trackWebradioMusicVote(
            tracker,
            votingResult,
            stationName,
            currentArtist,
            currentTitle,
            votingAction,
            false
        )

        // Forward like/dislike to the connected Chromecast device
        if (playerFragmentViewModel.chromeCastState.value.isConnected()
            && playerFragmentViewModel.castPlayerState.value?.state
            == PlayerState.PLAYING
        ) {
            val rToken = playerFragmentViewModel.rtffhCookie
            // Only whether the cookie is present is logged, never its value.
            Timber.d("rtffhCookie: ${if (rToken.isNullOrEmpty()) "<empty>" else "<redacted>"}")
            // The token is URL-encoded before it goes into the JSON. A missing preference stays
            // null.
            val accessToken = PreferenceManager.getDefaultSharedPreferences(requireActivity())
                .getString("access_token", null)
                ?.let { URLEncoder.encode(it, "UTF-8") }
            val jsonData = json {
                obj(
                    "votingAction" to votingAction,
                    "songMasterId" to songMasterId,
                    "rtffhCookie" to rToken,
                    "accessToken" to accessToken
                )
            }
            playerFragmentViewModel
                .messageToCastDevice(jsonData.toJsonString())
        } else if (playerFragmentViewModel.chromeCastState.value.isConnected()) {
            showVotingNotification(
                VotingNotificationKind.INFO,
                getString(R.string.voting_notification_no_song_running)
            )
        }

        // Send the vote request via the ViewModel
        playerFragmentViewModel.onVoteRequest(
            votingAction,
            songMasterId ?: "",
            songId ?: ""
        ) {
            // This re-renders the like state after the vote request reports back.
            renderLikeStateForSong()
        }
    }

    // endregion

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        Timber.d("LifeCycle :: onViewStateRestored :: ${savedInstanceState?.size()}")
        super.onViewStateRestored(savedInstanceState)
    }

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("onCreate")
        Timber.d("LifeCycle :: onCreate")
        carConnection = CarConnection(requireContext())
        // observeForever is not tied to a lifecycle. The observer stays registered until it is
        // removed explicitly.
        carConnection?.type?.observeForever(carConnectionObserver)

        // Without an explicit Looper, the Handler binds to the calling thread's looper, so the
        // callback runs on the thread that runs onCreate.
        jsEventHandler =
            Handler(
                jsEventHandlerCallback
            )

        tabMenuItems = playerFragmentViewModel.getTabItems(requireContext())

        // This only logs five freshly generated ids. Each call uses up one id from the same
        // counter as the message codes.
        for (i in 0..4) {
            Timber.d("ViewCompat - Id = ${ViewCompat.generateViewId()}")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        Timber.d("LifeCycle :: onStart")
        Timber.d("AndroidAuto :: PlayerFragment - onStart")
        // The ad area is hidden whenever the view state holds no ad.
        if (playerFragmentViewModel.viewState.value?.adsWizzAd == null) {
            hideAdsWizzAd()
        }
        Timber.d(
            "WebViewURL - check for SwitchToWeb: onStart"
        )
        checkForSwitchToWebContent()
        super.onStart()
    }

    private fun checkForSwitchToWebContent() {
        Timber.d("WebViewURL - checkForSwitchToWebContent ")
        val effect = navGraphViewModel.viewEffect
            .value
            ?.peekContent()
        // peekContent checks the effect type without consuming it. getContentIfNotHandled then
        // marks it handled, so a repeated onStart switches the web view only once per effect.
        if (effect != null &&
            effect is NavGraphViewModel.ViewEffect.SwitchToWeb &&
            navGraphViewModel.viewEffect.value?.getContentIfNotHandled() != null
        ) {
            Timber.d("onViewCreated: SwitchToWeb ${effect.url}")
            Timber.d(
                "WebViewURL - checkForSwitchToWebContent: SwitchToWeb ${effect.url}"
            )
            // The wait flag is only logged here. The URL is applied either way.
            if (effect.shouldWaitForDeepLinkUrl) {
                Timber.d(
                    "WebViewURL - checkForSwitchToWebContent: (shouldWaitForDeepLinkUrl) URL " +
                        "${effect.url}"
                )
            }
            playerFragmentViewModel.onChangeWebView(effect.url)
        }
    }

    private fun sendPlayerPositionOnResume() {
        // Removing first prevents a second position loop when this runs while one is already
        // queued. The 99 ms delay starts the loop almost at once.
        jsEventHandler?.removeMessages(
            MSG_JS_EVENT_PLAYER_POSITION
        )
        jsEventHandler?.sendEmptyMessageDelayed(
            MSG_JS_EVENT_PLAYER_POSITION,
            99L
        )
    }

    // endregion

    /**
     * True when the device is projected via Android Auto or runs in car UI mode.
     */
    private val isCarConnected: Boolean
        get() {
            // Only projection counts here. A null connection, a null LiveData value or any other
            // type gives false, and then the UI mode decides.
            val isCarConnected = carConnection?.type?.value?.let { type ->
                type == CarConnection.CONNECTION_TYPE_PROJECTION
            } ?: false
            return isCarConnected || isCarUiMode(requireContext())
        }

    private fun isCarUiMode(context: Context): Boolean {
        return (context.getSystemService(Context.UI_MODE_SERVICE)
                as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_CAR
    }

    /**
     * Here we get the OS configuration changes when switching in and out off android auto mode.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.d("LifeCycle - onConfigurationChanged :: ${newConfig.orientation}")

        val uiMode = newConfig.uiMode
        Timber.d("AndroidAuto :: PlayerFragment - onConfigurationChanged - $uiMode")
        onCarConnectionStatus(uiMode and Configuration.UI_MODE_TYPE_CAR == Configuration.UI_MODE_TYPE_CAR)
    }

    private fun onCarConnectionStatus(isCarConnected: Boolean) {
        val isAutoPlaylistMode = playerFragmentViewModel.isAutoPlaylistMode
        Timber.d("AndroidAuto :: onCarConnectionStatus -> isCarConnected? = $isCarConnected, isAutoPlaylistMode? = $isAutoPlaylistMode")
        // In auto playlist mode a car connection triggers nothing.
        if (!isAutoPlaylistMode) {
            if (isCarConnected) {
                Timber.d("AndroidAuto :: Device entered CAR Mode")
                // The message differs by whether the activity already has a media controller.
                // showDebugToast only writes a log line.
                if (MediaControllerCompat.getMediaController(requireActivity()) == null) {
                    showDebugToast("Auto verbunden...")
                } else {
                    showDebugToast("Auto verbunden! \ud83d\ude98")
                }
            }
        }
    }

    private fun showDebugToast(text: String) {
        Timber.d("AndroidAuto :: showDebugToast - $text")
    }

    override fun onResume() {
        Timber.d("LifeCycle :: onResume")
        Timber.d(
            "AndroidAuto :: PlayerFragment - onResume"
        )

        // The ad view is hidden when the current state carries no ad.
        if (playerFragmentViewModel.viewState.value?.adsWizzAd == null) {
            hideAdsWizzAd()
        }

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Tapping the help overlay hides it and stores that it was shown.
        requireView().findViewById<ImageView>(R.id.playerHelpOverlay).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.playerHelpOverlay).visibility = View.GONE
            sharedPreferences.edit().putBoolean("player_help_overlay_was_shown", true).apply()
        }

        // init webView
        initWebView()

        // init Ad
        initInterstitialAd()

        initPodcastSeekBar()
        registerViewPagerListeners()

        // observers
        registerViewModelObserver()

        // transitions
        registerTransitionAndGestureListeners()
        registerUIClickListener()

        // init vars
        previousPlaybackState = null
        lastAlbumCoverViewStateAlbumCoverUrl = null
        lastAlbumCoverViewStateImageAdUrl = null

        // The hardware volume keys control the music stream while this activity is in front.
        requireActivity().volumeControlStream = AudioManager.STREAM_MUSIC
        votedEventReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                renderLikeStateForSong()
            }
        }
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            votedEventReceiver,
            IntentFilter(VotingApi.EVENT_VOTED)
        )

        val fullScreenPlayer = requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
        if (fullScreenPlayer.visibility == View.VISIBLE) {
            // fullscreen player is still visible: switch the status bar back to light icons
            requireActivity().window.decorView.let {
                it.systemUiVisibility = it.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            ContextCompat.getColor(requireContext(), android.R.color.black)
        }

        // metadata is only read when bound and a media controller exists, so the call does not run
        // against a missing controller.
        if (isBound && activity?.mediaController != null) {
            Timber.d("onResume and bound. renderCurrentMediaState")
            renderCurrentMediaState(MediaControllerCompat.getMediaController(requireActivity()).metadata)
        }

        setupMediaBrowser()

        val workManager = WorkManager.getInstance(requireActivity())
        // This is a one-time refresh, enqueued again on every resume.
        workManager.enqueue(OneTimeWorkRequest.from(RefreshWorker::class.java))

        onStartSleepTimer()
        playerFragmentViewModel.prerollCountdownSeconds.observe(viewLifecycleOwner, prerollRemainingSecondsObserver)
        playerFragmentViewModel.videoPastMilliseconds.observe(viewLifecycleOwner, videoPastMillisecondsObserver)
        // The fragment's listener is handed to the view model on each resume.
        playerFragmentViewModel.setPlayerEventListener(playerEventListener)
        sendPlayerPositionOnResume()

        // This runs 500 ms later on the main looper. By then the fragment may be detached, so the
        // inner block checks isAdded and activity before it touches the view.
        handler.postDelayed(500) {
            if (isCarConnected || playerFragmentViewModel.isAutoPlaylistMode) {
                Timber.d("AndroidAuto :: isCarUiMode or isAutoPlaylistMode")
                if (isAdded && activity != null) {
                    val fullScreenPlayer1 = requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                    if (fullScreenPlayer1.visibility == View.VISIBLE) {
                        Timber.d("AndroidAuto :: Hide Fullscreen player onResume")
                        closeFullScreenPlayer()
                    }
                }
            }
        }

        playerFragmentViewModel.addCastStateListener()
        // The buffering indicator is ended at once when the cast device is already playing.
        if (playerFragmentViewModel.chromeCastState.value.isConnected()) {
            if (playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PLAYING) {
                animateBufferingFinished()
            }
            // The cast position is read 1 s later. It goes to the podcast or video progress,
            // depending on the active mode.
            handler.postDelayed(1000) {
                if (isInPodcastMode) playerFragmentViewModel.updatePodcastPastMilliSec(castManager.currentCastPosition)
                if (isInChromecastVideoMode) playerFragmentViewModel.updateVideoPastMilliSec(castManager.currentCastPosition)
            }
        }

        super.onResume()
    }

    private fun registerViewPagerListeners() {
        // Unregistering first keeps one callback registered even though this runs on every
        // onResume. Unregistering a callback that was never added has no effect.
        requireView().findViewById<ViewPager2>(R.id.viewPager).unregisterOnPageChangeCallback(pageChangeCallback)
        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(pageChangeCallback)

    }

    /**
     * The order sets priority: auto mode dialog, then podcast dialog, then full-screen player,
     * then web history. Returning true consumes the back press, and false leaves it to the
     * activity.
     */
    override fun onBackPressed(): Boolean {
        if ((activity as? MainHostActivity)?.dismissAutoModeDialogFragment() == true) {
            return true
        }
        if ((activity as? MainHostActivity)?.dismissPodcastDialogFragment() == true) {
            return true
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer).visibility == View.VISIBLE) {
            closeFullScreenPlayer()
            return true
        }
        requireView().findViewById<WebView>(R.id.webView).let {
            if (it.canGoBack()) {
                val webBackForwardList: WebBackForwardList = it.copyBackForwardList()
                // The guard stops index -1 from being read. url is set to the previous history
                // entry before goBack() moves there.
                if (webBackForwardList.currentIndex > 0) {
                    url = webBackForwardList.getItemAtIndex(webBackForwardList.currentIndex - 1).url
                }
                showInterstitial()
                it.goBack()
                return true
            }
        }

        return false
    }

    private fun showCurrentArtistImageFromCast(metaData: MessageFromCastMetaData) {
        if (requireView().findViewById<ConstraintLayout>(R.id.webViewLayout) == null && metaData == null) {
            return
        }
        // With the full-screen player hidden, the artist images are hidden too, so the next check
        // returns early.
        if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer).visibility != View.VISIBLE) {
            if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility == View.VISIBLE) {
                requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.visibility = View.GONE
            }
        }
        if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility != View.VISIBLE) {
            return
        }
        // The position is 0 when there is no view state yet.
        val nextArtistImagePosition = playerFragmentViewModel.viewState.value?.currentArtistImagePosition ?: 0
        val images = metaData.media?.metadata?.images?.takeIf { it.isNotEmpty() }
        // The modulo wraps the position onto the list, so position 5 with 3 images picks index 2.
        // takeIf turns an empty list into null, which avoids a modulo by zero.
        val artistImage = images?.get(nextArtistImagePosition % images.size)?.url
        if (artistImage.isNullOrBlank()) {
            // no image for this song: do not schedule more image changes
            Timber.d("showCurrentArtistImage: image url null or blank, calls stopShowingArtistImages")
            stopShowingArtistImages()
            return
        }
        // The current image becomes the placeholder of the next view, so the switcher keeps
        // showing the old artist image while the new one loads.
        val oldDrawable = (requireView().findViewById<ImageSwitcher>(R.id.artistImageView).currentView as? ImageView)?.drawable
        (requireView().findViewById<ImageSwitcher>(R.id.artistImageView).nextView as? ImageView)?.let {
            it.loadUrl(artistImage,
                onSuccess = {
                    val imageSwitcher = requireView().findViewById<ImageSwitcher?>(R.id.artistImageView)
                    if (imageSwitcher != null && imageSwitcher.visibility == View.VISIBLE) {
                        fadeInArtistImageSurroundingsIfNecessary()
                    }
                },
                onError = {},
                placeholderDrawable = oldDrawable)
        }

    }

    private fun showCurrentArtistImage() {
        // With the switcher hidden, the fake view is cleared and the position is not advanced.
        if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility != View.VISIBLE) {
            requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.setImageDrawable(null)
            requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.visibility = View.GONE
            return
        }

        val currentArtistImagePosition =
            playerFragmentViewModel.viewState.value?.currentArtistImagePosition ?: 0
        val currentArtistImages =
            playerFragmentViewModel.viewState.value?.currentArtistImages
        // The position only ever grows, so the remainder wraps it onto the list. With 3 images,
        // position 7 gives index 1. A null list skips the lookup, leaving the image null.
        val currentArtistImage =
            currentArtistImages?.get(
                currentArtistImagePosition.rem(
                    currentArtistImages?.size
                        ?: 1
                )
            )

        // The position advances before the URL check and the load, so the next call moves on even
        // if this image fails or is blank.
        playerFragmentViewModel.onChangeCurrentArtistImagePosition(currentArtistImagePosition + 1)

        // A blank or missing URL ends the slideshow instead of showing an empty frame.
        if (currentArtistImage?.src.isNullOrBlank()) {
            Timber.d("showCurrentArtistImage: image url null or blank, calls stopShowingArtistImages")
            stopShowingArtistImages();
            return;
        }

        if (!currentArtistImage?.copyright.isNullOrBlank()){
            Timber.d("copyright: ${currentArtistImage?.copyright}")
            requireView().findViewById<TextView>(R.id.artistCopyright).text = currentArtistImage?.copyright ?: ""
        } else {
            requireView().findViewById<TextView>(R.id.artistCopyright).text = ""
        }

        // The drawable now on screen is copied into the fake view and used as the placeholder, so
        // the old picture stays visible while the next one loads.
        val drawable =
            (requireView().findViewById<ImageSwitcher>(R.id.artistImageView).currentView as? ImageView)?.drawable
        if (drawable != null) {
            requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.setImageDrawable(drawable)
            requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.visibility = View.VISIBLE
        }

        Glide.get(requireContext())
            .requestManagerRetriever
            .get(requireContext())
            .asDrawable()
            .placeholder(drawable)
            .load(currentArtistImage?.src)
            .listener(object : com.bumptech.glide.request.RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Timber.d("GlideLoadexception $e")
                    // Returning false lets Glide put the failure or error drawable into the target
                    // as usual.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Timber.d("GlideLoadresource $resource")
                    Timber.d("showCurrentArtistImage: onSuccess")
                    if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView) == null || requireView().findViewById<ImageSwitcher>(
                            R.id.artistImageView
                        ).visibility != View.VISIBLE
                    ) {
                        Timber.d("showCurrentArtistImage: onSuccess/artistImageView invisible")
                        // If the switcher was hidden while loading, nothing is scheduled and the
                        // slideshow stops.
                        return false
                    }

                    Timber.d("showCurrentArtistImage: onSuccess/artistImageView visible")
                    val sharedPreferences: SharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context)
                    // Display time per image in ms, 5000 when the preference is unset.
                    val delayBetweenArtistImagesInMs = sharedPreferences.getLong(
                        "artistImagesDisplayTime",
                            5000L
                    )

                    Timber.d("delayBetweenArtistImagesInMs: $delayBetweenArtistImagesInMs")


                    fadeInArtistImageSurroundingsIfNecessary()

                    // Schedule the next artist image of the slideshow
                    loadNextArtistImageCallback =
                        handler.postDelayed(delayBetweenArtistImagesInMs) {
                            showCurrentArtistImage()
                        }


                    // Returning false lets Glide set the loaded drawable into the target itself.
                    return false
                }
            }).into(
                requireView().findViewById<ImageSwitcher>(R.id.artistImageView)
                    .nextView as ImageView
            )
        // Flips the switcher to the view Glide is loading into.
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).showNext()
    }

    private fun fadeInArtistImageSurroundingsIfNecessary() {
        // Only the first image after a start fades the surroundings in. Later images find the
        // background already visible.
        if (requireView().findViewById<View>(R.id.artistBottomBackground).visibility == View.VISIBLE) {
            Timber.d("fadeInArtistImageSurroundingsIfNecessary: not necessary")
            return
        }

        requireView().findViewById<View>(R.id.artistBottomBackground).visibility = View.VISIBLE
        // The background starts transparent and the animator brings it to full opacity together
        // with the switcher.
        requireView().findViewById<View>(R.id.artistBottomBackground).alpha = 0F
        requireView().findViewById<FrameLayout>(R.id.artistCopyrightWrapper).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.artistCopyrightWrapper).alpha = 1F
        requireView().findViewById<TextView>(R.id.artistCopyright).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.artistCopyright).alpha = 1F

        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        // One millisecond, so the fade is effectively instant.
        animator.duration = 1
        animator.addUpdateListener { animation ->
            if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView) == null) {
               return@addUpdateListener
            }
            val value = animation.animatedValue as Float

            Timber.d("fadeInArtistImageSurroundingsIfNecessary: alpha $value")

            requireView().findViewById<ImageSwitcher>(R.id.artistImageView).alpha = value
            requireView().findViewById<View>(R.id.artistBottomBackground).alpha = value
        }
        animator.start()
    }

    private fun startShowingArtistImages() {
        Timber.d("startShowingArtistImages: images = ${playerFragmentViewModel.viewState.value?.currentArtistImages}")

        if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView) == null) {
            return;
        }

        // Artist images are shown only while the full-screen player is visible.
        if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                ?.let { it.visibility != View.VISIBLE } == true
        ) {
            return
        }

        // Old pictures are cleared so a previous artist's image never shows as the first
        // placeholder.
        requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.setImageDrawable(null)
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).setImageDrawable(null)
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility = View.VISIBLE
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).alpha = 1F
        showCurrentArtistImage()

        if (requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter != null && requireView().findViewById<ViewPager2>(
                R.id.viewPager
            )?.adapter is StationAdapter
        ) {
            val adapter =
                requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter as StationAdapter
            // Posted so it runs after the slideshow start on a later main-loop pass. A true result
            // from setAlbumData refreshes the current page and its gradient. Otherwise the whole
            // station is re-rendered.
            requireView().findViewById<ViewPager2>(R.id.viewPager).post {
                if (adapter.setAlbumData(null, null, null)) {
                    adapter.notifyItemChanged(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
                    playerFragmentViewModel.viewState.value!!.currentStation?.also {
                        renderCurrentGradient(
                            playerFragmentViewModel.viewState.value,
                            it
                        )
                    }

                } else {
                    playerFragmentViewModel.viewState.value!!.currentStation?.also {
                        renderCurrentStation(
                            it,
                            playerFragmentViewModel.viewState.value,
                            true
                        )
                    }
                }
            }
        }
    }

    private fun startShowingArtistImagesFromCast(metaData: MessageFromCastMetaData) {
        if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView) == null) {
            return;
        }

        // The cast slideshow is not started while the web view is shown.
        if (requireView().findViewById<ConstraintLayout>(R.id.webViewLayout).visibility == View.VISIBLE) {
            return
        }

        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility = View.VISIBLE
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).alpha = 1F
        showCurrentArtistImageFromCast(metaData)

    }

    private fun stopShowingArtistImages(updateViewState: Boolean = true) {
        Timber.d("stopShowingArtistImages: called")
        if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView) == null) {
            return;
        }
        // An already hidden switcher means the slideshow is stopped, so repeated calls do nothing.
        if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility != View.VISIBLE) {
            return;
        }

        // While isFromSkip is set, stop requests are ignored and the slideshow keeps running.
        if(isFromSkip) {
            Timber.d("stopShowingArtistImages: isFromSkip true")
            return
        }

        Timber.d("stopShowingArtistImages: renderAlbumCoverIfRequired call")
        renderAlbumCoverIfRequired(playerFragmentViewModel.viewState.value!!)

        // Removes the pending next-image callback, so no image appears after the stop.
        loadNextArtistImageCallback?.let { handler.removeCallbacks(it) }
        loadNextArtistImageCallback = null;

        artistImagesTimer?.cancel()
        artistImagesTimer = null

        // With updateViewState false, the images and position stay in the view state. The reset
        // only happens when there is a non-empty list to clear.
        if (updateViewState && playerFragmentViewModel.viewState.value?.currentArtistImages?.isNotEmpty() == true) {
            playerFragmentViewModel.onChangeCurrentArtistImagePosition(0)
            playerFragmentViewModel.onChangeCurrentArtistImages(null)
        }

        requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.setImageDrawable(null)
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility = View.GONE

        // In landscape the bottom background is left visible.
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<View>(R.id.artistBottomBackground).visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.artistCopyrightWrapper).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.artistCopyright).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.artistCopyright).text = ""

    }

    internal fun showInterstitial() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        // Defaults to 0 when no interstitial has been shown yet, so the capping check passes on
        // the first call.
        val lastInterstitialTime = sharedPref.getLong("last_interstitial_inapp_ms_since_epoch", 0)
        // Preference values are in seconds and multiplied by 1000 to get milliseconds. The default
        // 60 * 60 gives 3,600 s, or 3,600,000 ms, so one hour must pass between interstitials.
        val interstitialCappingInSec = 1000 * sharedPref.getLong("interstitials.inapp_capping_in_sec", 60 * 60)
        // Defaults to 0 when unset, so the start delay check passes at once.
        val appStartTimeMsSinceEpoch = sharedPref.getLong("app_start_ms_since_epoch", 0)
        val delayInterstitialInSec = 1000 * sharedPref.getLong("interstitials.inapp_delay_in_sec", 60 * 60)
        val currentTime = Date().time
        // Both windows must have elapsed. Example with defaults: app start at T needs now >= T +
        // 3,600,000 ms, and last show at L needs now >= L + 3,600,000 ms.
        if (
            (appStartTimeMsSinceEpoch + delayInterstitialInSec <= currentTime) && // interstitials are appropriately delayed
            (currentTime >= lastInterstitialTime + interstitialCappingInSec) // interstitials are appropriately capped
        ) {
            if (publisherInterstitialAd != null) {
                // The callback is attached before show() so that the show, dismiss and fail events
                // reach it.
                publisherInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Timber.d("Ad was dismissed")
                        publisherInterstitialAd = null
                        if (url.isNotBlank()) {
                            playerFragmentViewModel.onChangeWebView(url)
                        }
                        // Clearing the pending url after handing it over keeps a later dismissal
                        // from loading it again.
                        url = ""
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show.
                        Timber.d("Ad failed")
                        // The reference is dropped without storing a show time, so a failed show
                        // does not start the capping window.
                        publisherInterstitialAd = null
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        Timber.d("Ad showed")
                        publisherInterstitialAd = null
                        val editor = sharedPref.edit()
                        val currentTime = Date().time
                        editor.putLong("last_interstitial_inapp_ms_since_epoch", currentTime)
                        // commit() writes synchronously, so the capping timestamp is stored before
                        // any later showInterstitial() reads it.
                        editor.commit()
                        val tracker = (activity?.application as App).tracker
                        val inAppZone = sharedPref.getString("interstitials.inapp_zone", null)
                        // Tracking is skipped when no tracker exists or no in-app zone is
                        // configured.
                        if (tracker != null && inAppZone != null) {
                            tracker.trackInterstitialInApp(inAppZone)
                        }
                    }
                }
            } else {
                Timber.d("showInterstitial: The interstitial wasn't loaded yet.")
            }
            // Null-safe: this does nothing when no ad is loaded or a callback has already cleared
            // the reference.
            publisherInterstitialAd?.show(requireActivity())
        } else {
            Timber.d("Capping or delay prevented in app interstitial")
        }
    }

    override fun onPause() {
        super.onPause()
        Timber.d("LifeCycle :: onPause")
        Timber.d("AndroidAuto :: PlayerFragment - onPause")
        // Pending JS event messages are dropped so none are handled while the fragment is paused.
        jsEventHandler?.removeCallbacksAndMessages(null) // remove JS event callbacks
        playerFragmentViewModel.removePlayerEventListener() // remove player position/status event callbacks
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(votedEventReceiver)
        requireView().findViewById<LottieAnimationView>(R.id.playButton).pauseAnimation()
        // The mini player button is looked up null-safely because the layout may lack it. The main
        // play button is assumed present.
        requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.pauseAnimation()
        Timber.d("onPause calls stopShowingArtistImages")
        playerFragmentViewModel.prerollCountdownSeconds.removeObserver(prerollRemainingSecondsObserver)
        Timber.d("onPause: hideAdsWizzAd")
        delayedCoverDisplayJob?.cancel()
        hideAdsWizzAd()
        hideMiniPlayerVotingNotification()
        hideFullPlayerVotingNotification()
        animator?.pause()
        animatorSet?.pause()
        fadeOutVotingNotificationJob?.cancel()
        unregisterViewModelObserver()
        val controllerCompat =  MediaControllerCompat.getMediaController(requireActivity())
        controllerCompat?.unregisterCallback(mediaControllerCallback)
        mediaBrowser?.disconnect()
        onStopSleepTimer()
        (requireView().findViewById<ViewPager2>(R.id.viewPager)).unregisterOnPageChangeCallback(pageChangeCallback)
    }

    override fun onDetach() {
        super.onDetach()
        Timber.d("LifeCycle :: onDetach")
        Timber.d("onDetach")
        // The WebView is only destroyed while the fragment still has a view to look it up in.
        if (view?.findViewById<WebView>(R.id.webView) != null) {
            (view?.findViewById<WebView>(R.id.webView))?.destroy()
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.d("AndroidAuto :: PlayerFragment - onStop")
        Timber.d("LifeCycle :: onStop")
        jsEventHandler?.removeCallbacksAndMessages(null) // remove JS event callbacks
        hideAdsWizzAd()
        // stop() must come before release(). Nulling the field afterwards keeps a later onStop
        // from stopping or releasing the same recorder twice.
        recorder?.apply {
            stop()
            release()
        }
        recorder = null
    }

    override fun onDestroy() {
        Timber.d("LifeCycle :: onDestroy")
        carConnection?.type?.removeObserver(carConnectionObserver)
        carConnection = null
        // Removes every pending post on the main-thread handler so none runs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        jsEventHandler?.removeCallbacksAndMessages(null)
        jsEventHandler = null
        (view?.findViewById<WebView>(R.id.webView))?.destroy()
        tabMenuViewIds.clear()
        tabMenuItems = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        Timber.d("LifeCycle :: onDestroyView")
        Timber.d("onDestroyView")
        super.onDestroyView()
    }

    /**
     * Converts DP to pixel using the system display density.
     *
     * @param dp The value in dp to convert to pixel.
     * @return Returns the value in dp as pixel.
     */
    fun convertDpToPixel(dp: Int): Int {
        val resources = Resources.getSystem()
        val metrics = resources.displayMetrics
        // densityDpi / 160 is the scale factor. Example: 24 dp at 480 dpi gives 24 * 3 = 72 px,
        // and at 420 dpi gives 24 * 2.625 = 63 px. System resources are used, so this does not
        // depend on the fragment being attached.
        val px = (dp * (metrics.densityDpi / 160f)).roundToInt()
        return px
    }

    fun doOnTransitionStarted() {

    }

    private fun showIntroductoryOverlay() {
        if (mIntroductoryOverlay != null) {
            // Removes any overlay still on screen before a new one may be built.
            mIntroductoryOverlay?.remove()
        }
        val preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext())
        // This flag keeps the overlay to a single showing per installation, in addition to
        // setSingleTime().
        if (preferences.getBoolean("chrome_cast_intro_layout", false)) {
            return // we don't want to show the intro layout again for media routing when we've shown it already once
        }

        val mediaRouteButton: MediaRouteButton? = requireView().findViewById(R.id.media_route_button)
        // The overlay is only anchored to a button that exists and is visible.
        if ((mediaRouteButton != null) && (mediaRouteButton.visibility == View.VISIBLE)) {
            // Building is deferred to a later turn of the current thread's message loop instead of
            // running inline.
            Handler().post {
                mIntroductoryOverlay = IntroductoryOverlay.Builder(requireActivity(), mediaRouteButton)
                    .setTitleText(R.string.introductory_overlay_text)
                    .setSingleTime()
                    .setOverlayColor(R.color.chrome_cast_color)
                    .setOnOverlayDismissedListener(object : IntroductoryOverlay.OnOverlayDismissedListener {
                        override fun onOverlayDismissed() {
                            mIntroductoryOverlay = null
                        }
                    }).build()

                mIntroductoryOverlay?.let {
                    it.show()
                    // now mark the intro layout as shown
                    preferences.edit().putBoolean("chrome_cast_intro_layout", true).apply()
                    // adjust text color
                    val tempVar = mIntroductoryOverlay
                    // Text and highlight tinting is only applied when the overlay object is itself
                    // a ViewGroup. Otherwise it is shown with default colours.
                    if (tempVar is ViewGroup) {
                        val introLayout = tempVar
                        val helpTextView = introLayout.findViewById<TextView>(R.id.cast_featurehighlight_help_text_header_view)
                        helpTextView?.setTextColor( introLayout.resources.getColor(R.color.chrome_cast_color_3, null) )
                        val featureHighlightView = introLayout.findViewById<View>(R.id.cast_featurehighlight_view)
                        try {
                            // tint the inner zone drawable and its paints of the highlight view via reflection
                            val field = featureHighlightView::class.java.declaredFields
                            for (dfield in field) {
                                val dfieldType = dfield.type
                                // Fields are matched by type name because the inner drawable's
                                // class is not public API. If no field matches, nothing is tinted.
                                if (dfieldType.toString().contains("InnerZoneDrawable", ignoreCase = true)) {
                                    dfield.isAccessible = true
                                    val `object` = dfield.get(featureHighlightView)!!
                                    (`object` as Drawable).colorFilter = PorterDuffColorFilter(
                                        featureHighlightView.resources.getColor(R.color.chrome_cast_color_2, null)
                                        , PorterDuff.Mode.SRC_IN)
                                    // Every Paint field of the inner drawable gets the same colour
                                    // filter, not just the first one found.
                                    for (dfield in `object`::class.java.declaredFields) {
                                        if (dfield.type == Paint::class.java) {
                                            dfield.isAccessible = true
                                            val paint = dfield.get(`object`)!!
                                            (paint as Paint).colorFilter = PorterDuffColorFilter(
                                                featureHighlightView.resources.getColor(R.color.chrome_cast_color_1, null)
                                                , PorterDuff.Mode.SRC_IN
                                            )
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any reflection failure is only logged. The overlay stays shown, and
                            // the shown flag has already been stored.
                            Timber.w(e)
                        }
                    }
                }
            }
        }
    }

    /**
     * Listener interface for receiving player events
     */
    interface PlayerEventListener {
        /**
         * Called when player has played to time position
         */
        fun onPlayerPositionEvent()

        /**
         * Called when player status was changed
         * @param eventType Event what has changed
         */
        fun onPlayerStatusEvent(eventType: String)

        // Event types are passed as plain strings, so listeners compare against these exact
        // values.
        companion object {
            /** Player has begun playing. */
            const val EVENT_TYPE_START: String = "start"

            /** Player has changed the media item. */
            const val EVENT_TYPE_CHANGED: String = "changed"

            /** The position was changed. */
            const val EVENT_TYPE_SCRUB: String = "scrub"

            /** The player has stopped playing the media item. */
            const val EVENT_TYPE_STOP: String = "stop"

            /** The skip forward button has been pressed. */
            const val EVENT_TYPE_SKIP_FWD: String = "skipForward"

            /** The skip backward button has been pressed. */
            const val EVENT_TYPE_SKIP_BWD: String = "skipBackward"

            /** The swipe forward gesture has occurred. */
            const val EVENT_TYPE_SWIPE_FWD: String = "swipeForward"

            /** The swipe backward gesture has occurred. */
            const val EVENT_TYPE_SWIPE_BWD: String = "swipeBackward"
        }
    }
}
