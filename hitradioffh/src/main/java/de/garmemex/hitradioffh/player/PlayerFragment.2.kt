/*
 * Drives the player screen. Observers of the shared view model's view state, view effects, station
 * list, preroll countdown, sleep timer and car connection update the views. They send commands
 * back to the view model, the media controller and the cast manager. The main path is
 * viewStateObserver, which switches on state.videoEventAction. Several branches end with
 * resetViewStateVideoEventAction, while CAPTURE_AUDIO and CAPTURE_VIDEO hand on to AUDIO_SESSION
 * or CAPTURE_VIDEO_IMAGE. isIgnorePrerollCountdown follows the playing flag and gates the
 * countdown and the capture branches. A Handler callback pushes player status and position to the
 * web view as document events and reschedules its own position message.
 */
package de.garmemex.hitradioffh.player

import android.animation.ValueAnimator
import android.os.Build
import android.os.Handler
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import androidx.car.app.connection.CarConnection
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.google.android.material.snackbar.Snackbar
import de.garmemex.hitradioffh.BuildConfig
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.repository.StationEntity
import de.garmemex.hitradioffh.audio.repository.StationsUpdate
import de.garmemex.hitradioffh.chromecast.PlayerState
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.misc.Event
import de.garmemex.hitradioffh.misc.NavGraphViewModel
import de.garmemex.hitradioffh.misc.OnBackPressed
import kotlinx.android.synthetic.main.fragment_player.*
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

// Kept out of the build (see the README): bodies written against another version of the app
// (synthetic views, PlayerHealthCheckService, poweramp, cordova events, nav-graph tabs, a
// ViewState with videoEventAction/currentMediaMetadata); the class keeps the bodies that fit the
// rest of it.
class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback,
  VideoCaptureCallback {
  /**
   * Activity-scoped through Koin's sharedViewModel, so this fragment shares one instance with the
   * activity's other fragments.
   */
  private val playerFragmentViewModel: PlayerFragmentViewModel by sharedViewModel()

  /**
   * Scoped to the main_nav graph's back stack entry, so the instance lives as long as that graph
   * stays on the back stack.
   */
  private val navGraphViewModel: NavGraphViewModel by navGraphViewModels(R.id.main_nav)

  private val glide: GlideRequests by inject()

  private val castManager: CastManager by inject()

  /**
   * Starts true. viewStateObserver sets it to false once the state reports playing and back to
   * true when it reports not playing. While it is true, the countdown is not seeded, and the
   * capture branches redirect to CAPTURE_VIDEO_IMAGE.
   */
  private var isIgnorePrerollCountdown = true

  /**
   * stationsUpdateObserver recomputes the status bar text colour only while this is false.
   */
  private var isStatusBarTextColorBlack = true

  /**
   * Loops the play button's alpha from 0.3 to 0.5 and restarts, for as long as it runs;
   * playButtonClickListener ignores taps while it is running.
   */
  private val startPlayingLoopAnimator = ValueAnimator.ofFloat(0.3f, 0.5f).apply {
    interpolator = LinearInterpolator()
    repeatCount = ValueAnimator.INFINITE
    repeatMode = ValueAnimator.RESTART
    // One loop lasts a fifth of PLAY_BUTTON_ANIMATION_LOOP_IN_MS; a constant of 1000 would give
    // 200 ms, with the Double truncated by toLong.
    duration = (PLAY_BUTTON_ANIMATION_LOOP_IN_MS.toFloat() * 0.2).toLong()

    addUpdateListener { valueAnimator ->
      play_btn.alpha = valueAnimator.animatedValue as Float
    }
  }

  /**
   * Maps each tab or menu view id to a navigation destination; ids not listed do nothing.
   * action_user opens newsTab only when the account feature exists and the user is authenticated,
   * and the login screen otherwise.
   */
  private val tabMenuClickListener: View.OnClickListener = View.OnClickListener {
    when (it.id) {
      R.id.action_back_arrow_player, R.id.player_icon -> {
        findNavController().navigate(R.id.webviewFragment)
      }
       R.id.action_news_swipe_left -> {
          findNavController().navigate(R.id.newsTab)
       }
       R.id.action_genre_swipe_left -> {
          findNavController().navigate(R.id.genreTab)
       }
      R.id.action_station_swipe_left -> {
        findNavController().navigate(R.id.playerFragment)
      }
      R.id.action_callback_swipe_right -> {
        findNavController().navigate(R.id.callbackTab)
      }
      R.id.action_station_swipe_right -> {
        findNavController().navigate(R.id.playerFragment)
      }
      R.id.action_player -> {
        findNavController().navigate(R.id.playerFragment)
      }
      R.id.action_station -> {
        findNavController().navigate(R.id.searchTab)
      }
      R.id.action_settings -> {
        findNavController().navigate(R.id.settingFragment)
      }
      R.id.action_event_wishes -> {
        findNavController().navigate(R.id.callbackTab)
      }
      R.id.action_calendar -> {
        findNavController().navigate(R.id.event_fullscreen)
      }
      R.id.action_user -> {
        if (playerFragmentViewModel.hasOnlineAccountFeature && playerFragmentViewModel.onlineAccountAuthenticated) {
          findNavController().navigate(R.id.newsTab)
        } else {
          findNavController().navigate(R.id.loginFragment)
        }
      }
    }
  }

  /**
   * A null value is ignored. Zero first resets the countdown in the view state and then still
   * updates the views, which hides the banner. For example, 5 shows the banner with {{VALUE}}
   * replaced by 5 and hands 5 to composePreroller.
   */
  private var prerollRemainingSecondsObserver = Observer<Int> {
    if (it == null) {
      return@Observer
    }
    if (it == 0) {
      playerFragmentViewModel.resetViewStatePrerollRemainingSeconds()
    }
    with(preroll_countdown) {
      visibility = when (it > 0) {
        true -> View.VISIBLE
        else -> View.GONE
      }
      text = resources.getText(R.string.preroll_countdown_banner).toString().replace("{{VALUE}}", "$it")
    }
    with(composePreroller) {
      prerollRemainingSeconds = it
    }
  }

  /**
   * Seeds the countdown once, from the event's prerollDuration. This happens only when the
   * countdown is not ignored, the duration is neither empty nor "0", and the view state has no
   * remaining seconds yet. The observed milliseconds are only logged. A duration "15" sets 15
   * seconds; a non-numeric duration makes toInt throw.
   */
  private var videoPastMillisecondsObserver = Observer<Int> {
    val viewState = playerFragmentViewModel.viewState.value
    val event = viewState?.currentEventMetadata
    if (!isIgnorePrerollCountdown && (!event?.prerollDuration.isNullOrEmpty() && event?.prerollDuration != "0")) {
      if (viewState?.prerollRemainingSeconds == null) {
        playerFragmentViewModel.setViewStatePrerollRemainingSeconds(event?.prerollDuration!!.toInt())
      }
    }
    Timber.d("videoPastMillisecondsObserver: ${it}:${event?.prerollDuration}")
  }

   /**
    * Shares the preroll_countdown view with the preroll observer, so whichever runs last decides
    * its text. A value below 1 or null hides the view; a positive value shows "Sleep Timer: N"
    * only while sleepTimerActive.
    */
   private var sleepTimerRemainingSecondsObserver = Observer<Int> {
     if ((it == null) || (it < 1)) {
       preroll_countdown.visibility = View.GONE
       return@Observer
     }
     if ((playerFragmentViewModel.sleepTimerActive) && (it > 0)) {
       preroll_countdown.visibility = View.VISIBLE
       preroll_countdown.text = "Sleep Timer: $it"
     }
  }

  /**
   * getContentIfNotHandled makes each effect show once; an already handled event, or any effect
   * other than NetworkError, does nothing.
   */
  private val viewEffectObserver = Observer<Event<PlayerFragmentViewModel.ViewEffect>> { event ->
    when (val effect = event.getContentIfNotHandled()) {
      is PlayerFragmentViewModel.ViewEffect.NetworkError -> {
        // The error is shown as a short snackbar and also passed to printError with the same text.
        val text = "ERROR: ${effect.throwable.localizedMessage}"
        Snackbar.make(requireView(), text, Snackbar.LENGTH_SHORT).show()
        playerFragmentViewModel.printError(text)
      }
    }
  }

  /**
   * The first block updates isIgnorePrerollCountdown; a null isPlaying leaves it unchanged.
   */
  private val viewStateObserver = Observer<PlayerFragmentViewModel.ViewState> { state ->
    if (isIgnorePrerollCountdown) {
      if (state.isPlaying != null && state.isPlaying!!) {
        isIgnorePrerollCountdown = false
      }
    }
    else {
      if (state.isPlaying != null && !state.isPlaying!!) {
        isIgnorePrerollCountdown = true
      }
    }
    // Echoes the observed lastPlaybackState back into the view model on every emission.
    playerFragmentViewModel.setViewStateLastPlaybackState(state.lastPlaybackState)

    when (state.videoEventAction) {

      PlayerFragmentViewModel.VideoEventAction.NO_ACTION -> {
        Timber.d("NO_ACTION")
        // Only in Chromecast video mode with a connected session, the local state is synced to the
        // receiver's player state. If the app is not playing but the receiver is PLAYING, it
        // starts playing. If the app is playing but the receiver is PAUSED or IDLE, it pauses and
        // clears the song metadata and artist images. isPlaying must be non-null here. This branch
        // never resets the action.
        if (isInChromecastVideoMode && castManager.chromeCastState.value.isConnected()) {
          if (!state.isPlaying!!) {
            if (castManager.playerState.value.state == PlayerState.PLAYING) {
              Timber.d("🎬 is playing")
              playerFragmentViewModel.onStartPlaying()
            }
          } else {
            if (castManager.playerState.value.state == PlayerState.PAUSED ||
              castManager.playerState.value.state == PlayerState.IDLE
            ) {
              Timber.d("🎬 is paused")
              playerFragmentViewModel.onPausePlaying()
              resetSongMetaAndLike()
              stopShowingArtistImages()
            }
          }
        }
      }

      PlayerFragmentViewModel.VideoEventAction.AUDIO_SESSION -> {
        Timber.d("AUDIO_SESSION")
        // AUDIO_SESSION marks a capture in progress and is only cleared here.
        playerFragmentViewModel.resetViewStateVideoEventAction()
      }

      // Ends the audio session by resetting the action; nothing else is stopped in this branch.
      PlayerFragmentViewModel.VideoEventAction.AUDIO_COMPLETE -> {
        Timber.d("AUDIO_COMPLETE")
        playerFragmentViewModel.resetViewStateVideoEventAction()
        Timber.d("AUDIO_COMPLETE: stop preroll countdown")

      }

      PlayerFragmentViewModel.VideoEventAction.CAPTURE_VIDEO_IMAGE -> {
        Timber.d("CAPTURE_VIDEO_IMAGE")
        // With hi-fi sound mode and album art present, the capture is skipped and the action
        // reset. Otherwise a media id and the storage permission are needed. Without the
        // permission, return@run leaves CAPTURE_VIDEO_IMAGE in place, so the next emission tries
        // again.
        if (preferences.useHiFiSoundMode && !state.currentMediaMetadata?.albumArtUri.isNullOrBlank()) {
          Timber.d("CAPTURE_VIDEO_IMAGE: hi fi sound mode")
          playerFragmentViewModel.resetViewStateVideoEventAction()
        } else {
          Timber.d("CAPTURE_VIDEO_IMAGE: starting capture")
          state.currentMediaMetadata?.mediaId?.run {
            if (!acquirePictureStoragePermission(this)) {
              return@run
            }
            // put capture image into service health check
            PlayerHealthCheckService.lastSongImageCapture = System.currentTimeMillis()
            capturePlayer(this)
            playerFragmentViewModel.resetViewStateVideoEventAction()
          }
        }
      }

      PlayerFragmentViewModel.VideoEventAction.CAPTURE_AUDIO -> {
          // While the player is playing (countdown not ignored), audio capture needs the recording
          // permission. Otherwise the action becomes CAPTURE_VIDEO_IMAGE, and the next emission
          // takes the image branch instead.
          if (!isIgnorePrerollCountdown) {
            Timber.d("CAPTURE_AUDIO: image capture hi fi for step 2")
            state.currentMediaMetadata?.mediaId?.run {
              if (!acquireAudioRecordingPermission(this)) {
                return@run
              }
              // The action becomes AUDIO_SESSION before captureAudio runs, so a state emitted
              // during the capture no longer enters this branch.
              playerFragmentViewModel.setViewStateVideoEventAction(
                PlayerFragmentViewModel.VideoEventAction.AUDIO_SESSION,
              )
              captureAudio(this)
            }
          } else {
            Timber.d("CAPTURE_AUDIO: ignore image capture countdown")
            playerFragmentViewModel.setViewStateVideoEventAction(
              PlayerFragmentViewModel.VideoEventAction.CAPTURE_VIDEO_IMAGE,
            )
          }
      }

      PlayerFragmentViewModel.VideoEventAction.CAPTURE_VIDEO -> {
        Timber.d("CAPTURE_VIDEO")
        // Same pattern as CAPTURE_AUDIO, but the capture is a picture of the player, gated by the
        // storage permission.
        if (!isIgnorePrerollCountdown) {
          Timber.d("CAPTURE_VIDEO: image capture")
          state.currentMediaMetadata?.mediaId?.run {
            if (!acquirePictureStoragePermission(this)) {
              return@run
            }
            playerFragmentViewModel.setViewStateVideoEventAction(
              PlayerFragmentViewModel.VideoEventAction.AUDIO_SESSION,
            )
            capturePlayer(this)
          }
        } else {
          Timber.d("CAPTURE_VIDEO: ignore image capture countdown")
          playerFragmentViewModel.setViewStateVideoEventAction(
            PlayerFragmentViewModel.VideoEventAction.CAPTURE_VIDEO_IMAGE,
          )
        }
      }

      PlayerFragmentViewModel.VideoEventAction.HANDLE_VIDEO_EVENT -> {
        Timber.d("HANDLE_VIDEO_EVENT")
        Timber.d("HANDLE_VIDEO_EVENT: song ${state.currentMediaMetadata?.title} --- station ${state.currentStationKey}")
        Timber.d("HANDLE_VIDEO_EVENT: current event ${state.currentEventMetadata}")
        Timber.d("HANDLE_VIDEO_EVENT: current_media_event_id $currentMediaEventId")
        Timber.d("HANDLE_VIDEO_EVENT: song ${state.currentMediaMetadata?.title}")
        // An audio event is one whose videoUrl is not blank and whose videoType is "audio". Only
        // non-audio events with metadata take the video path; audio events and a missing event
        // take the outer else branch.
        val isAudioEvent = !state.currentEventMetadata?.videoUrl.isNullOrBlank() && state.currentEventMetadata?.videoType == "audio"
        if (state.currentEventMetadata != null && !isAudioEvent) {
          // && binds tighter than ||, so video preroll mode alone is enough; otherwise a media id
          // and the noShowArtist check must both hold.
          if (preferences.useVideoPrerollMode || (state.currentMediaMetadata?.mediaId != null) && (preferences.noShowArtist == "")) {
            // Local playback is paused first when audioBeginSeekTo is positive.
            if (playerFragmentViewModel.audioBeginSeekTo > 0) {
              playerFragmentViewModel.onPausePlaying()
            }
            isIgnorePrerollCountdown = false
            isInChromecastVideoMode = true
            Timber.d("HANDLE_VIDEO_EVENT: preferences.useVideoPrerollMode")
            if (preferences.useVideoPrerollMode) {
              changeCanvasVisibility(true)
            }
            stopShowingArtistImages()
            // Runs in lifecycleScope, so it is cancelled with the fragment; the body runs only
            // when the metadata has a media id.
            lifecycleScope.launch {
              state.currentMediaMetadata?.mediaId?.let {
                if (preferences.useVideoPrerollMode) {
                  // An event marked noAds hides the ad. Otherwise the remembered event id is
                  // cleared before the delayed ad is shown.
                  if (state.currentEventMetadata?.noAds == true) {
                    hideAdsWizzAd()
                  } else {
                    // reset event no ads
                    currentMediaEventId = ""
                    Timber.d("HANDLE_VIDEO_EVENT: showAdsWizzAdDelayed used player context")
                    showAdsWizzAdDelayed(requireView(), title)
                  }
                }
                Timber.d("HANDLE_VIDEO_EVENT: useVideoPrerollMode refresh active view event")
                // Both !! hold here, because the event was checked non-null above and a media id
                // implies the metadata exists.
                refreshActiveView(
                  state.currentEventMetadata!!,
                  state.currentMediaMetadata!!,
                )
                // Taken before onChangeVideo and passed to it as the time the load began.
                val loadStartedAt = System.currentTimeMillis()
                Timber.d("HANDLE_VIDEO_EVENT: playing video ${state.currentEventMetadata!!.videoUrl}")
                // put play background image into service health check
                PlayerHealthCheckService.lastSongImageCapture = System.currentTimeMillis()
                Timber.d("HANDLE_VIDEO_EVENT: useVideoPrerollMode refresh calls onChangeVideoOverlay (1)")
                // Video preroll mode gives TRANSPARENT and otherwise BLACK. Hi-fi with BLACK sets
                // useTransparentCoverIn to 5, TRANSPARENT sets it to 3, and BLACK without hi-fi
                // leaves it as it is.
                val coverMode: CoverMode = if (preferences.useVideoPrerollMode) {
                  CoverMode.TRANSPARENT
                } else {
                  CoverMode.BLACK
                }
                if (preferences.useHiFiSoundMode && coverMode == CoverMode.BLACK) {
                    PlayerHealthCheckService.useTransparentCoverIn = 5
                    Timber.d("HANDLE_VIDEO_EVENT: playing video onChangeVideoOverlay onPlaybackStateChanged 12")
                  } else {
                      Timber.d("HANDLE_VIDEO_EVENT: playing video onChangeVideoOverlay onPlaybackStateChanged 13 set cover mode to ${coverMode}")
                      if (coverMode == CoverMode.TRANSPARENT) {
                          Timber.d("HANDLE_VIDEO_EVENT: playing video useTransparentCoverIn set to 3")
                          PlayerHealthCheckService.useTransparentCoverIn = 3
                      }
                  }
                Timber.d("HANDLE_VIDEO_EVENT: call onChangeVideo ${state.currentEventMetadata!!.videoUrl}")
                // videoUrl and videoType are forced with !!, so an event reaching this point needs
                // both set.
                playerFragmentViewModel.onChangeVideo(it,
                  state.currentEventMetadata!!.videoUrl!!,
                  state.currentEventMetadata!!.videoType!!,
                  preferences.useVideoPrerollMode,
                  true,
                  loadStartedAt,
                )
                // The melody is started through poweramp only when it is non-empty and no
                // playLaunchId is stored.
                if (playerFragmentViewModel.melody.isNotEmpty()) {
                  poweramp.send {
                    if (preferences.playLaunchId.isEmpty()) {
                      startPowerampMelody(playerFragmentViewModel.melody)
                    }
                  }
                }
                if (clearVideoEventNoAds) {
                  Timber.d("HANDLE_VIDEO_EVENT: title; ${state.currentMediaMetadata!!.title.toString()} ${state.currentMediaMetadata!!.title.toString()} clearVideoEventNoAds - playlistEventId ${state.currentEventMetadata!!.playlistEventId}")
                  playerFragmentViewModel.cleanEventId(state.currentEventMetadata!!.playlistEventId)
                }
                // The reset happens only once the coroutine gets here, so until then the action
                // stays HANDLE_VIDEO_EVENT and an earlier emission would enter this branch again.
                playerFragmentViewModel.resetViewStateVideoEventAction()
              }
            }
          } else {
            // An event that meets neither condition only stops the artist images and resets the
            // action.
            stopShowingArtistImages()
            playerFragmentViewModel.resetViewStateVideoEventAction()
          }
        } else {
          // For an audio event or a missing event, the playlist event id is remembered, or "" when
          // there is none. This branch does not reset the action.
          currentMediaEventId = state.currentEventMetadata?.playlistEventId ?: ""
          if (preferences.useVideoPrerollMode) {
            var videoUrl = ""
            if (isAudioEvent) {
              videoUrl = state.currentEventMetadata?.videoUrl!!
            }
            // In preroll mode the web view switches to the audio event's URL when it differs from
            // the current url. A non-audio or missing event yields an empty URL, which loads
            // nothing and only logs.
            if (url != videoUrl) {
              if (videoUrl.isNotEmpty()) {
                url = videoUrl
                updateWebView()
              } else {
                Timber.d("HANDLE_VIDEO_EVENT: playing video onChangeVideoOverlay onPlaybackStateChanged 11")
                if (PlayerHealthCheckService.videoImageBase64.isNullOrEmpty()) {
                  val refreshOverlay = currentMediaEventId
                  Timber.d("Player :: clear overlay video :: $refreshOverlay:$playerFragmentViewModel.overlayText")
                }
              }
            }
          }
        }
      }

      // Resets the action when there is no event. With an event, it cleans the event id and resets
      // only outside preroll mode, for a non-audio video event, and with clearVideoEventNoAds set.
      // Every other case keeps HANDLE_IMAGE_EVENT.
      PlayerFragmentViewModel.VideoEventAction.HANDLE_IMAGE_EVENT -> {
        Timber.d("HANDLE_IMAGE_EVENT")
        currentMediaEventId = state.currentEventMetadata?.playlistEventId ?: ""
        if (state.currentEventMetadata == null) {
            Timber.d("HANDLE_IMAGE_EVENT:    state.currentEventMetadata == null")
          playerFragmentViewModel.resetViewStateVideoEventAction()
        } else {
            if (!preferences.useVideoPrerollMode &&
                (!state.currentEventMetadata?.videoUrl.isNullOrBlank()) && (state.currentEventMetadata?.videoType != "audio") &&
                (clearVideoEventNoAds)
            ) {
                val clear_id = state.currentEventMetadata?.playlistEventId ?: ""
                playerFragmentViewModel.cleanEventId(clear_id)
                playerFragmentViewModel.resetViewStateVideoEventAction()
            }
        }
      }

      // Clears the remembered event in the view model and resets the action before
      // refreshEventMetadata, so the refresh is not repeated by a later emission.
      PlayerFragmentViewModel.VideoEventAction.REFRESH_EVENT -> {
        Timber.d("REFRESH_EVENT")
        val clear_id = currentMediaEventId ?: ""
        playerFragmentViewModel.cleanEventId(clear_id)
        playerFragmentViewModel.resetViewStateVideoEventAction()
        refreshEventMetadata()
      }

      // Leaves Chromecast video mode, hides the ad and canvas, clears the song metadata and
      // forgets the event id.
      PlayerFragmentViewModel.VideoEventAction.CLEAR_EVENT -> {
        Timber.d("CLEAR_EVENT")
        isInChromecastVideoMode = false
        hideAdsWizzAd()
        resetSongMetaAndLike()
        changeCanvasVisibility(false)
        playerFragmentViewModel.resetViewStateVideoEventAction()
        currentMediaEventId = ""
      }

      // PAUSE asks the receiver for media info only in connected cast video mode; the action is
      // not reset.
      PlayerFragmentViewModel.VideoEventAction.PAUSE -> {
        Timber.d("PAUSE")
        /* Send pause info to cast receiver for updating the player ui */
        if (isInChromecastVideoMode && castManager.chromeCastState.value.isConnected()) {
          requestMediaCastInfo()
        }
      }
    }

    // Shows the not-playing text unless the state is PLAYING. While playing, it fills the title
    // and artist template, unless either value is empty or "null", or an event with a show_id is
    // current whose title differs from the literal. For example, title X and artist Y with no show
    // give the template with {{TITLE}} as X and {{INTERPRET}} as Y.
    with(composeFooterPlayerStatus.context) {
      val nowPlayingText = when (state.lastPlaybackState?.state != PlaybackStateCompat.STATE_PLAYING) {
        true -> resources.getText(R.string.footer_player_status_not_playing).toString()
        else -> {
          val string = resources.getText(R.string.footer_player_status_live_song).toString()
          // toString on a null title or artist gives "null", which is why that literal is checked
          // below.
          val title = state.currentMediaMetadata?.title.toString()
          val artist = state.currentMediaMetadata?.artist.toString()
          var showNowPlayingText = !(title.isEmpty() || artist.isEmpty() || title == "null" || artist == "null")
          if (state.currentEventMetadata?.show_id != null) {
            val eventTitle = state.currentEventMetadata?.title.toString()
            if (eventTitle == "Nachhören") {
              showNowPlayingText = showNowPlayingText && true
            } else {
              showNowPlayingText = false
            }
          } else {
            showNowPlayingText = showNowPlayingText && true
          }
          when (showNowPlayingText) {
            true -> {
              string.replace("{{TITLE}}", title)
                .replace("{{INTERPRET}}", artist)
            }
            else -> {
              resources.getText(R.string.footer_player_status_not_playing).toString()
            }
          }
        }
      }
      // used to pause/unpause animation
      composeFooterPlayerStatus.imagesPlaying = state.lastPlaybackState?.state == PlaybackStateCompat.STATE_PLAYING
      composeFooterPlayerStatus.nowPlaying = nowPlayingText
      // Sets the sync icon's content again on every emission; it is active only while the state is
      // PLAYING.
      composeSyncLine.setContent {
        DefaultSyncIcon(
          composeFooterPlayerStatus.context,
          state.lastPlaybackState?.state == PlaybackStateCompat.STATE_PLAYING,
          1000,
        )
      }
    }
  }

  /**
   * Submits the station list to the adapter and chooses the page to show. It uses the station
   * whose key matches the current event's station key; otherwise it uses a StationEntity built for
   * the website station key.
   */
  private val stationsUpdateObserver = Observer<StationsUpdate> {
    Timber.d("stationsUpdateObserver call")
    if (!preferences.menuKeySettingsHidden.isNullOrEmpty()) {
      Timber.d("tabMenu :: setAt 2 because of PlayerFragment")
      // A non-empty menuKeySettingsHidden sets the offer position to 2.
      PlayerHealthCheckService.tabMenuAdvertisementOfferAt = 2
    }
    val currentStationKey = playerFragmentViewModel.getViewStateCurrentEventMetadata()?.current_station_key
    val stationOrNull = it.firstOrNull { station ->
      station.key == currentStationKey
    }
    Timber.d("stationsUpdateObserver grid.submitList Exception 2")
    stationAdapter.submitList(it)
    // decide here which page to be loaded
    adapterCurrentItem.value = when(stationOrNull != null) {
      true -> {
        val indexOrNull = grid.adapter?.items?.indexOf(stationOrNull)
        if (indexOrNull != null && indexOrNull > -1) {
          stationAdapter.convertStationListPositionToCurrentItem(indexOrNull)
        } else {
          0
        }
      }
      else -> {
        // indexOf gives -1 when the station is absent, which selects page 0. A null adapter or
        // item list falls back to 1, which is then converted like a list position.
        val indexOrNull = grid.adapter?.items?.indexOf(
          StationEntity(
            key = BuildConfig.website_station_key,
            equalizer = "Default",
            name = if (BuildConfig.has_branding) getString(R.string.app_full_name) else getString(R.string.alt_app_full_name),
            streamUrl = "",
            launch = "",
            color = arrayListOf("#000000", "#000000"),
          ),
        ) ?: 1
        if (indexOrNull > -1) {
          stationAdapter.convertStationListPositionToCurrentItem(indexOrNull)
        } else {
          0
        }
      }
    }
    refreshActiveView()
    // The !! holds because adapterCurrentItem was assigned just above.
    grid.currentItem = adapterCurrentItem.value!!
    // Only when translucent and not already black is the text colour computed. It is black unless
    // the page is the first one or the station at that index in the list has a launch longer than
    // 4 characters.
    if (BuildConfig.main_translucent && !isStatusBarTextColorBlack) {
      val isFirst = adapterCurrentItem.value!!.toInt() == 1
      miscCallbacks.setStatusBarTextColor(if (!isFirst && (it[adapterCurrentItem.value!!]?.launch?.length ?: 0) <= 4) "black" else "white")
    }
  }

  /**
   * Taps are ignored while the loop animator runs or when there is no context. onChangePlayClick
   * completes before the current controller metadata is rendered.
   */
  private val playButtonClickListener = View.OnClickListener {
    if (!startPlayingLoopAnimator.isRunning) {
      Timber.d("playButtonClickListener")
      context?.let {
        lifecycleScope.launch {
          playerFragmentViewModel.onChangePlayClick()
          renderCurrentMediaState(MediaControllerCompat.getMediaController(requireActivity()).metadata)
        }
      }
    }
  }

  private val playNextClickListener = View.OnClickListener {
    Timber.d("playNextClickListener")
    // The skip is flagged before the transport command is sent to the media session.
    setFromSkip(true)
    MediaControllerCompat.getMediaController(requireActivity()).transportControls.skipToNext()
  }

  private val playPrevClickListener = View.OnClickListener {
    Timber.d("playPrevClickListener")
    setFromSkip(true)
    MediaControllerCompat.getMediaController(requireActivity()).transportControls.skipToPrevious()
  }

  private val heartClickListener = View.OnClickListener {
    // The view's tag decides the action: "unsaved" adds the bookmark, and any other tag, including
    // null, removes it.
    if (it.tag == "unsaved") {
      showVotingNotification(VotingNotificationKind.BOOKMARK_ADD)
      playerFragmentViewModel.addSong()
    } else {
      showVotingNotification(VotingNotificationKind.BOOKMARK_REMOVE)
      playerFragmentViewModel.removeSong()
    }
  }

  private val thumbsUpListener = View.OnClickListener {
    showVotingNotification(VotingNotificationKind.LIKE)
    playerFragmentViewModel.thumbsUpSong()
  }

  private val thumbsDownListener = View.OnClickListener {
    showVotingNotification(VotingNotificationKind.DISLIKE)
    playerFragmentViewModel.thumbsDownSong()
  }

  private val jsEventHandlerCallback = Handler.Callback {
    return@Callback when (it.what) {
      // Remembers the status for the position loop and fires the status document event; a failing
      // loadUrl is only logged.
      MSG_JS_EVENT_PLAYER_STATUS -> {
        mPlayerStatusEvent = it.obj.toString()
        val jsEventStr = "javascript:cordova.fireDocumentEvent('hifm.player-status', { status: '" + it.obj.toString() + "' });"
        try {
          Timber.d("$jsEventStr")
          webView.loadUrl(jsEventStr)
        } catch (e: Exception) {
          Timber.d("Ignore this error: $e")
        }
        false
      }
      // Reads the position from poweramp, or 0. The position event is sent only when the position
      // is positive. If sending fails, pending position and handshake messages are removed and
      // true ends the loop.
      MSG_JS_EVENT_PLAYER_POSITION -> {
        val currentPosition = (poweramp.state?.mAudioPosition ?: 0)
        val jsEventStr2 = "javascript:cordova.fireDocumentEvent('hifm.player-position', { position: $currentPosition });"
        try {
          if (currentPosition > 0) {
            if (!isSleepTimerToBeTriggered) {
              Timber.d("onPlayerPositionEvent :: Sending position event $currentPosition with HiFMStats: $jsEventStr2")
            }
            webView.loadUrl(jsEventStr2)
          }
        } catch (e: java.lang.Exception) {
          Timber.d("Ignore this error: $e")
          val handlerLocal = jsEventHandler ?: return@Callback false
          handlerLocal.removeMessages(MSG_JS_EVENT_PLAYER_POSITION)
          handlerLocal.removeMessages(MSG_JS_EVENT_PLAYER_HANDSHAKE)
          return@Callback true
        }
        // The double negation equals isSessionIdValid. With a valid session and a cast connection,
        // status goes to the receiver and no new message is scheduled.
        if ((!isSessionIdValid.not()) && (castManager.chromeCastState.value.state != State.NOT_CONNECTED.ordinal)) {
          sendMediaCastStatus()
          true
        } else {
          // A zero total length or an HLS stream zeroes all four progress fields before they are
          // reported.
          if ((mAudioPlayTotalLengthInSeconds == 0L) || player_stream_is_hls) {
            mAudioPlayCurrentPosition = (0).toLong()
            mAudioPlayPositionRemaining = (0).toLong()
            mAudioPlayTotalLengthInSeconds = (0).toLong()
            mAudioPlayTotalLengthInMilliseconds = 0
          }
          val str =
            "javascript:cordova.fireDocumentEvent('hifm.PlayerInfo', {" +
            "position: $currentPosition, " +
            "currentPosition: $mAudioPlayCurrentPosition, " +
            "positionRemaining: $mAudioPlayPositionRemaining, " +
            "totalLengthInSeconds: $mAudioPlayTotalLengthInSeconds, " +
            "totalLengthInMilliseconds: $mAudioPlayTotalLengthInMilliseconds });"
          webView.loadUrl(str)
          val handlerLocal2 = jsEventHandler ?: return@Callback false
          // Reschedules itself every 999 ms, or every 5000 ms after a "stop" status; a null
          // handler stops the loop.
          handlerLocal2.sendEmptyMessageDelayed(MSG_JS_EVENT_PLAYER_POSITION, if (mPlayerStatusEvent == "stop") 1000 * 5 else 999)
          false
        }
      }
      else -> false
    }
  }

  private val carConnectionObserver = Observer<Int> { carConnectionState ->
    when (carConnectionState) {
      // Not connected: in hifiAutoMode the window is changed and, on API 30 and newer, the system
      // bars are hidden. Then the fragment is marked as not in car mode and the cast session
      // manager is started again.
      CarConnection.CONNECTION_TYPE_NOT_CONNECTED -> {
        if (preferences.hifiAutoMode) {
          requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
          )
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireActivity().window.insetsController?.let { controller ->
              WindowInsetsCompat.Type.systemBars().let { control ->
                controller.hide(control)
              }
            }
          }
        }
        PlayerHealthCheckService.isAutoPlayerFragment = false
        MediaControllerCompat.getMediaController(requireActivity())?.extras?.putBoolean("is_car_mode", false)
        castManager.initializeSessionManager(requireContext())
        PlayerHealthCheckService.ignoreAdWizzOnAutoMode = false
      }
      // Projection mode marks car mode and tears down the cast session manager, so casting is off
      // while projecting.
      CarConnection.CONNECTION_TYPE_PROJECTION -> {
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        PlayerHealthCheckService.isAutoPlayerFragment = true
        MediaControllerCompat.getMediaController(requireActivity())?.extras?.putBoolean("is_car_mode", true)
        castManager.teardownSessionManager()
        // An AdWizz runtime flag that is true is turned into the auto-mode ignore flag and set
        // back to unknown.
        if (PlayerHealthCheckService.useAdWizzAtRuntime == TrueBooleanVal) {
          PlayerHealthCheckService.ignoreAdWizzOnAutoMode = true
          PlayerHealthCheckService.useAdWizzAtRuntime = UnknownBooleanVal
        }
      }
      // A native car connection is treated as unsupported and is logged.
      CarConnection.CONNECTION_TYPE_NATIVE -> Timber.w("Android Auto: the app is running in native mode, but the host is using the Android Auto app")
    }
  }
}
