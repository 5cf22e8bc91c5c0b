/*
 * Turns view-model output into changes on the player screen. One observer consumes one-shot
 * effects wrapped in Event: it opens or closes the full-screen player, shows the welcome banner,
 * shows a donation hint dialog, or loads a start video into the web view. The other observer takes
 * whole view states and re-applies logos, title, podcast or radio mode, the play button and
 * control visibilities. Both observers share the fields isInPodcastMode and
 * isInChromecastVideoMode with the rest of the fragment. Every view lookup goes through
 * requireView or view, so both observers only work while the fragment has a view; requireView
 * throws IllegalStateException otherwise.
 */
package de.garmemex.hitradioffh.player

import android.preference.PreferenceManager
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.misc.Event
import de.garmemex.hitradioffh.misc.OnBackPressed
import timber.log.Timber

// Kept out of the build (see the README): viewEffectObserver and viewStateObserver of another
// version (sealed ShowPlayer view states, MediaLoader, ControlsUiData, HatchProgressBar,
// ChromecastBaseActivity).
class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback, VideoCaptureCallback {
    /**
     * getContentIfNotHandled hands out an effect only once. When the same Event is delivered
     * again, for example after re-observing, it yields null. No branch matches null, so nothing
     * happens.
     */
    private val viewEffectObserver = Observer<Event<PlayerFragmentViewModel.ViewEffect>> { it ->
        val viewEffect = it.getContentIfNotHandled()
        // Inside each is-branch viewEffect is smart-cast to that subtype, so later branches read
        // fields such as videoUrl, convertedYoutubeLink and url directly without a cast.
        when (viewEffect) {
            is PlayerFragmentViewModel.ViewEffect.OpenFullScreenPlayer -> {
                Timber.d("onStationsUpdateObserver: OpenFullScreenPlayer")
                // Called with its default argument; only the Wear branch below passes the named
                // flag.
                openFullScreenPlayer()
            }
            is PlayerFragmentViewModel.ViewEffect.ShowChromecastExtendedControls -> {
                // Opens the same full-screen player as OpenFullScreenPlayer.
                Timber.d("onStationsUpdateObserver: OpenFullScreenPlayer")
                openFullScreenPlayer()
            }
            is PlayerFragmentViewModel.ViewEffect.OpenFullScreenPlayerWithWearInfo -> {
                Timber.d("onStationsUpdateObserver: OpenFullScreenPlayerWithWearInfo")
                // This is the same call as the other two open effects, except that
                // showToastForWearOsDetection is true instead of left at its default.
                openFullScreenPlayer(showToastForWearOsDetection = true)
            }
            // This branch and the banner branch have no is, so the effect is matched by equals
            // against a single instance rather than by type.
            PlayerFragmentViewModel.ViewEffect.CloseFullScreenPlayer -> {
                Timber.d("onStationsUpdateObserver: CloseFullScreenPlayer")
                closeFullScreenPlayer()
            }
            PlayerFragmentViewModel.ViewEffect.ShowWelcomeHitradioFfhOnlyBanner -> {
                Timber.d("onStationsUpdateObserver: ShowWelcomeHitradioFfhOnlyBanner")
                // Prevent a false notifierBanner state is active --> go back to true, if BOOL val is set to false
                val hitradioffhOnly =
                    PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean(
                        getString(R.string.welcome_hitradioffh_only_banner_active_key),
                        true
                    )
                // The key defaults to true when absent. A stored false is overwritten with true so
                // the banner is treated as active again before it is shown.
                if (!hitradioffhOnly) {
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the banner code below already reads true.
                    PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit().putBoolean(
                        getString(R.string.welcome_hitradioffh_only_banner_active_key),
                        true
                    ).apply()
                }

                // The banner is looked up in the whole activity hierarchy, not this fragment's
                // view. If the fragment is detached or the banner does not exist, only the
                // preference write above happens.
                activity?.findViewById<View>(R.id.configureStationsBanner)?.let {
                    // Only a GONE banner is shown. A banner that is already VISIBLE or INVISIBLE
                    // is left as it is.
                    if (it.visibility == View.GONE) {
                        showBanner(it)
                    }
                }
            }
            is PlayerFragmentViewModel.ViewEffect.ShowVideoCaptureDonationHint -> {
                // Both values come straight from the effect. This branch neither reads nor changes
                // any fragment flag.
                showVideoCaptureDonationHintDialog(viewEffect.videoUrl, viewEffect.convertedYoutubeLink)
            }
            is PlayerFragmentViewModel.ViewEffect.PlayPlaylistStartVideo -> {
                Timber.d("onStationsUpdateObserver: PlayPlaylistStartVideo")
                // The first start-video effect loads its URL. Later ones are dropped because the
                // flag is never reset here.
                if (!isInChromecastVideoMode) {
                    val webView: WebView = view?.findViewById(R.id.webView) as WebView
                    // The URL is loaded before the flag is set, so the flag records that a load
                    // was actually started.
                    webView.loadUrl(viewEffect.url)

                    // The flag is set only after loadUrl returns. If the lookup or the load
                    // throws, the flag stays false and a later start-video effect tries again.
                    isInChromecastVideoMode = true
                }
            }
        }
    }

    /**
     * Views that a branch does not touch keep whatever an earlier state left on them. For example,
     * SHOW_FULL_PLAYER_BACK_HATCH leaves the mini-player previous and next buttons as they were.
     */
    private val viewStateObserver = Observer<PlayerFragmentViewModel.ViewState> {
        // The two state kinds decide podcast mode and control visibility from different sources.
        // ShowPlayer uses its own isPodcast and controlState. ShowPlayerWithMediaBrowserData uses
        // the media controller and isChromecastSession.
        when (it) {
            is PlayerFragmentViewModel.ViewState.ShowPlayer -> {
                Timber.d("onStationsUpdateObserver: ShowPlayer")
                // media loader
                it.media.let { media ->
                    MediaLoader.createImageLoader(requireActivity())
                        .loadImage(requireView().findViewById(R.id.imageViewFullscreenLogo), media.cover)
                    // The same cover goes into both the full-screen logo and the mini-player logo.
                    // A new loader is created for each call.
                    MediaLoader.createImageLoader(requireActivity())
                        .loadImage(requireView().findViewById(R.id.imageViewMiniPlayerLogo), media.cover)
                }
                // title
                requireView().findViewById<TextView>(R.id.textViewTitle).text = it.streamTitle.trim()

                // This flag also gates stationsUpdateObserver, so while a podcast plays, station
                // updates do not rebuild the pager.
                isInPodcastMode = it.isPodcast
                // Both branches call the three setters in the same order: play button, livestream
                // button, then layout.
                if (isInPodcastMode) {
                    setPlayButtonToPodcastMode()
                    setLivestreamButtonToPodcastMode()
                    setButtonsToPodcastLayout()
                } else {
                    setPlayButtonToRadioMode()
                    setLivestreamButtonToRadioMode()
                    setButtonsToRadioLayout()
                }

                // playback
                if (it.isPlaying) {
                    // Together with the else branch this amounts to
                    // updatePlayButton(it.isPlaying).
                    updatePlayButton(true)
                } else {
                    updatePlayButton(false)
                }

                // controls
                when (it.controlState) {
                    // full player hide back and hatch
                    ControlsUiData.HIDE_FULL_PLAYER_BACK_HATCH -> {
                        // In the hide state, both the back button and the hatch are GONE.
                        requireView().findViewById<View>(R.id.buttonFullscreenBack).visibility = View.GONE
                        // hatchProgressBar is the same view that the mini-player states below also
                        // toggle. Whichever state was applied last decides its visibility.
                        requireView().findViewById<HatchProgressBar>(R.id.hatchProgressBar).visibility = View.GONE
                    }
                    // full player back, hatch
                    ControlsUiData.SHOW_FULL_PLAYER_BACK_HATCH -> {
                        requireView().findViewById<View>(R.id.buttonFullscreenBack).visibility = View.VISIBLE
                        requireView().findViewById<HatchProgressBar>(R.id.hatchProgressBar).visibility = View.VISIBLE
                    }
                    // full player back, hatch for chromecast mode
                    ControlsUiData.SHOW_FULL_PLAYER_CHROMECAST_BACK_HATCH -> {
                        // This sets exactly the same two views as SHOW_FULL_PLAYER_BACK_HATCH, so
                        // this observer does not tell the two states apart.
                        requireView().findViewById<View>(R.id.buttonFullscreenBack).visibility = View.VISIBLE
                        requireView().findViewById<HatchProgressBar>(R.id.hatchProgressBar).visibility = View.VISIBLE
                    }
                    // mini player play pause
                    ControlsUiData.SHOW_MINI_PLAYER_PLAY -> {
                        // Each of the five mini-player states writes all four mini views. PLAY
                        // hides all four. PODCAST_PLAY_NEXT_PREV and CHROMECAST_PLAY_NEXT_PREV
                        // show only previous and next. HITRADIOFFH_PLAY_MIC_HATCH shows only the
                        // hatch. HITRADIOFFH_PODCAST_PLAY_MIC_HATCH shows the hatch and the
                        // podcast button.
                        requireView().findViewById<View>(R.id.imageViewPodcastControlsPrevious).visibility =
                            View.GONE
                        requireView().findViewById<View>(R.id.imageViewPodcastControlsNext).visibility = View.GONE
                        // The hatch is looked up as a plain View here; only visibility is set, so
                        // the subtype is not needed.
                        requireView().findViewById<View>(R.id.hatchProgressBar).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.buttonPodcast).visibility = View.GONE
                    }
                    ControlsUiData.SHOW_MINI_PLAYER_PODCAST_PLAY_NEXT_PREV -> {
                        requireView().findViewById<View>(R.id.imageViewPodcastControlsPrevious).visibility =
                            View.VISIBLE
                        requireView().findViewById<View>(R.id.imageViewPodcastControlsNext).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.hatchProgressBar).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.buttonPodcast).visibility = View.GONE
                    }
                    ControlsUiData.SHOW_MINI_PLAYER_HITRADIOFFH_PLAY_MIC_HATCH -> {
                        requireView().findViewById<View>(R.id.imageViewPodcastControlsPrevious).visibility =
                            View.GONE
                        requireView().findViewById<View>(R.id.imageViewPodcastControlsNext).visibility = View.GONE
                        requireView().findViewById<View>(R.id.hatchProgressBar).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.buttonPodcast).visibility = View.GONE
                    }
                    ControlsUiData.SHOW_MINI_PLAYER_HITRADIOFFH_PODCAST_PLAY_MIC_HATCH -> {
                        requireView().findViewById<View>(R.id.imageViewPodcastControlsPrevious).visibility =
                            View.GONE
                        requireView().findViewById<View>(R.id.imageViewPodcastControlsNext).visibility = View.GONE
                        requireView().findViewById<View>(R.id.hatchProgressBar).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.buttonPodcast).visibility = View.VISIBLE
                    }
                    // This gives the same visibilities as SHOW_MINI_PLAYER_PODCAST_PLAY_NEXT_PREV.
                    ControlsUiData.SHOW_MINI_PLAYER_CHROMECAST_PLAY_NEXT_PREV -> {
                        requireView().findViewById<View>(R.id.imageViewPodcastControlsPrevious).visibility =
                            View.VISIBLE
                        requireView().findViewById<View>(R.id.imageViewPodcastControlsNext).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.hatchProgressBar).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.buttonPodcast).visibility = View.GONE
                    }
                }
            }
            is PlayerFragmentViewModel.ViewState.ShowPlayerWithMediaBrowserData -> {
                // This state has no controlState. All control visibility below is derived from
                // isChromecastSession alone.
                Timber.d("onStationsUpdateObserver: ShowPlayerWithMediaBrowserData")
                // media loader
                it.mediaMetaData.let { media ->
                    MediaLoader.createImageLoader(requireActivity())
                        .loadImage(requireView().findViewById(R.id.imageViewFullscreenLogo), media.cover)
                    MediaLoader.createImageLoader(requireActivity())
                        .loadImage(requireView().findViewById(R.id.imageViewMiniPlayerLogo), media.cover)
                }
                // title
                requireView().findViewById<TextView>(R.id.textViewTitle).text = it.streamTitle.trim()

                // Podcast mode here comes from the controller set on the activity, not from any
                // field of this state.
                val mediaController = MediaControllerCompat.getMediaController(requireActivity())
                // If the controller, its metadata or its extras are null, or the flag is missing,
                // this falls back to radio mode.
                if (mediaController?.metadata?.extras?.getBoolean(StnMapConst.MediaExtraKey.IS_PODCAST) == true) {
                    // Both branches assign isInPodcastMode explicitly, so the flag always matches
                    // the layout that was just applied.
                    isInPodcastMode = true
                    setPlayButtonToPodcastMode()
                    setLivestreamButtonToPodcastMode()
                    setButtonsToPodcastLayout()
                } else {
                    isInPodcastMode = false
                    setPlayButtonToRadioMode()
                    setLivestreamButtonToRadioMode()
                    setButtonsToRadioLayout()
                }

                // playback
                if (it.isPlaying) {
                    updatePlayButton(true)
                } else {
                    updatePlayButton(false)
                }

                // All three route buttons are set up in both branches. The hidden Chromecast
                // button is shown only during a Chromecast session and gets HIDE otherwise.
                if (it.isChromecastSession) {
                    // The visible full-screen and mini route buttons get WHITE in both branches.
                    // Only the hidden button's colour depends on the session.
                    ChromecastBaseActivity.setupConnectionButton(
                        requireView().findViewById(R.id.mediaRouteButton),
                        MediaButtonColor.WHITE
                    )
                    ChromecastBaseActivity.setupConnectionButton(
                        requireView().findViewById(R.id.mediaRouteButtonMini),
                        MediaButtonColor.WHITE
                    )
                    ChromecastBaseActivity.setupConnectionButton(
                        requireView().findViewById(R.id.mediaRouteButtonChromecastHidden),
                        MediaButtonColor.WHITE
                    )

                    // controls
                    requireView().findViewById<View>(R.id.buttonFullscreenBack).visibility = View.VISIBLE
                    // The later assignment to the same hatchProgressBar below wins, so in a
                    // Chromecast session it ends up GONE.
                    requireView().findViewById<HatchProgressBar>(R.id.hatchProgressBar).visibility = View.VISIBLE
                    // The full-player previous and next buttons are shown only in a Chromecast
                    // session. The else branch hides them.
                    requireView().findViewById<View>(R.id.imageViewControlsPrevious).visibility =
                        View.VISIBLE
                    requireView().findViewById<View>(R.id.imageViewControlsNext).visibility =
                        View.VISIBLE

                    // mini player play pause, prev, next
                    requireView().findViewById<View>(R.id.imageViewPodcastControlsPrevious).visibility =
                        View.VISIBLE
                    requireView().findViewById<View>(R.id.imageViewPodcastControlsNext).visibility =
                        View.VISIBLE
                    requireView().findViewById<View>(R.id.hatchProgressBar).visibility = View.GONE
                } else {
                    ChromecastBaseActivity.setupConnectionButton(
                        requireView().findViewById(R.id.mediaRouteButton),
                        MediaButtonColor.WHITE
                    )
                    ChromecastBaseActivity.setupConnectionButton(
                        requireView().findViewById(R.id.mediaRouteButtonMini),
                        MediaButtonColor.WHITE
                    )
                    // Outside a session the hidden Chromecast button gets HIDE, while the two
                    // visible route buttons stay WHITE.
                    ChromecastBaseActivity.setupConnectionButton(
                        requireView().findViewById(R.id.mediaRouteButtonChromecastHidden),
                        MediaButtonColor.HIDE
                    )

                    // controls
                    requireView().findViewById<View>(R.id.buttonFullscreenBack).visibility = View.VISIBLE
                    requireView().findViewById<HatchProgressBar>(R.id.hatchProgressBar).visibility = View.VISIBLE
                    // Outside a session the full player has no previous or next buttons, only back
                    // and the hatch.
                    requireView().findViewById<View>(R.id.imageViewControlsPrevious).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.imageViewControlsNext).visibility =
                        View.GONE

                    // mini player play pause
                    requireView().findViewById<View>(R.id.imageViewPodcastControlsPrevious).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.imageViewPodcastControlsNext).visibility = View.GONE
                    // Both hatchProgressBar writes in this branch are VISIBLE, so outside a
                    // Chromecast session the hatch ends up shown. Inside a session it ends up
                    // GONE.
                    requireView().findViewById<View>(R.id.hatchProgressBar).visibility = View.VISIBLE
                }
            }
        }
    }
}
