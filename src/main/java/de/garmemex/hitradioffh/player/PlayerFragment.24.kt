package de.garmemex.hitradioffh.player

import android.preference.PreferenceManager
import android.support.v4.media.session.MediaControllerCompat
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.repository.StationsUpdate
import de.garmemex.hitradioffh.chromecast.isNotConnected
import de.garmemex.hitradioffh.misc.Event
import de.garmemex.hitradioffh.misc.NavGraphViewModel
import de.garmemex.hitradioffh.misc.OnBackPressed
import timber.log.Timber

/**
 * Hosts the mini player and the full-screen player in one view. It reacts to three LiveData
 * streams from playerFragmentViewModel: one-shot view effects, view state, and station list
 * updates.
 */
class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback, VideoCaptureCallback {

    private var isInPodcastMode: Boolean = false

    /**
     * Set to true just before each programmatic setCurrentItem on the station pager in
     * stationsUpdateObserver. It is set even when no position could be computed.
     */
    private var isViewPagerScrolledProgrammatically: Boolean = false
    /**
     * Set to true when the playlist start video is loaded. While it is true,
     * PlayPlaylistStartVideo loads no further URL and stationsUpdateObserver ignores every station
     * update.
     */
    private var isInChromecastVideoMode: Boolean = false
    /**
     * Together with isStationUpdateReceived, this decides when the nav graph observer is
     * registered. Both must be true, so whichever of the two arrives last triggers registration.
     */
    private var isMediaSubscriptionSetupFinished: Boolean = false
    private var isStationUpdateReceived: Boolean = false

    /**
     * Tells showAutoPlayingNotification which kind of message to show. The tap handler for the
     * bottom area uses INFO.
     */
    enum class VotingNotificationKind {
        LIKE, DISLIKE, INFO, BOOKMARK_ADD, BOOKMARK_REMOVE
    }

    /**
     * getContentIfNotHandled hands out an effect only once. When the same Event is delivered
     * again, for example after re-observing, it yields null. No branch matches null, so nothing
     * happens.
     */
    private val viewEffectObserver = Observer<Event<PlayerFragmentViewModel.ViewEffect>> { it ->
        val viewEffect = it.getContentIfNotHandled()
        when (viewEffect) {
            is PlayerFragmentViewModel.ViewEffect.OpenFullScreenPlayer -> {
                Timber.d("onStationsUpdateObserver: OpenFullScreenPlayer")
                openFullScreenPlayer()
            }
            is PlayerFragmentViewModel.ViewEffect.ShowChromecastExtendedControls -> {
                // Opens the same full-screen player as OpenFullScreenPlayer.
                Timber.d("onStationsUpdateObserver: OpenFullScreenPlayer")
                openFullScreenPlayer()
            }
            is PlayerFragmentViewModel.ViewEffect.OpenFullScreenPlayerWithWearInfo -> {
                Timber.d("onStationsUpdateObserver: OpenFullScreenPlayerWithWearInfo")
                openFullScreenPlayer(showToastForWearOsDetection = true)
            }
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
                    PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit().putBoolean(
                        getString(R.string.welcome_hitradioffh_only_banner_active_key),
                        true
                    ).apply()
                }

                activity?.findViewById<View>(R.id.configureStationsBanner)?.let {
                    // Only a GONE banner is shown. A banner that is already VISIBLE or INVISIBLE
                    // is left as it is.
                    if (it.visibility == View.GONE) {
                        showBanner(it)
                    }
                }
            }
            is PlayerFragmentViewModel.ViewEffect.ShowVideoCaptureDonationHint -> {
                showVideoCaptureDonationHintDialog(viewEffect.videoUrl, viewEffect.convertedYoutubeLink)
            }
            is PlayerFragmentViewModel.ViewEffect.PlayPlaylistStartVideo -> {
                Timber.d("onStationsUpdateObserver: PlayPlaylistStartVideo")
                // The first start-video effect loads its URL. Later ones are dropped because the
                // flag is never reset here.
                if (!isInChromecastVideoMode) {
                    val webView: WebView = view?.findViewById(R.id.webView) as WebView
                    webView.loadUrl(viewEffect.url)

                    isInChromecastVideoMode = true
                }
            }
        }
    }

    private val viewStateObserver = Observer<PlayerFragmentViewModel.ViewState> {
        when (it) {
            is PlayerFragmentViewModel.ViewState.ShowPlayer -> {
                Timber.d("onStationsUpdateObserver: ShowPlayer")
                // media loader
                it.media.let { media ->
                    MediaLoader.createImageLoader(requireActivity())
                        .loadImage(requireView().findViewById(R.id.imageViewFullscreenLogo), media.cover)
                    MediaLoader.createImageLoader(requireActivity())
                        .loadImage(requireView().findViewById(R.id.imageViewMiniPlayerLogo), media.cover)
                }
                // title
                requireView().findViewById<TextView>(R.id.textViewTitle).text = it.streamTitle.trim()

                // This flag also gates stationsUpdateObserver, so while a podcast plays, station
                // updates do not rebuild the pager.
                isInPodcastMode = it.isPodcast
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
                    updatePlayButton(true)
                } else {
                    updatePlayButton(false)
                }

                // controls
                when (it.controlState) {
                    // full player hide back and hatch
                    ControlsUiData.HIDE_FULL_PLAYER_BACK_HATCH -> {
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
                        requireView().findViewById<View>(R.id.buttonFullscreenBack).visibility = View.VISIBLE
                        requireView().findViewById<HatchProgressBar>(R.id.hatchProgressBar).visibility = View.VISIBLE
                    }
                    // mini player play pause
                    ControlsUiData.SHOW_MINI_PLAYER_PLAY -> {
                        requireView().findViewById<View>(R.id.imageViewPodcastControlsPrevious).visibility =
                            View.GONE
                        requireView().findViewById<View>(R.id.imageViewPodcastControlsNext).visibility = View.GONE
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

                val mediaController = MediaControllerCompat.getMediaController(requireActivity())
                // If the controller, its metadata or its extras are null, or the flag is missing,
                // this falls back to radio mode.
                if (mediaController?.metadata?.extras?.getBoolean(StnMapConst.MediaExtraKey.IS_PODCAST) == true) {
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
                    ChromecastBaseActivity.setupConnectionButton(
                        requireView().findViewById(R.id.mediaRouteButtonChromecastHidden),
                        MediaButtonColor.HIDE
                    )

                    // controls
                    requireView().findViewById<View>(R.id.buttonFullscreenBack).visibility = View.VISIBLE
                    requireView().findViewById<HatchProgressBar>(R.id.hatchProgressBar).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.imageViewControlsPrevious).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.imageViewControlsNext).visibility =
                        View.GONE

                    // mini player play pause
                    requireView().findViewById<View>(R.id.imageViewPodcastControlsPrevious).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.imageViewPodcastControlsNext).visibility = View.GONE
                    requireView().findViewById<View>(R.id.hatchProgressBar).visibility = View.VISIBLE
                }
            }
        }
    }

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
            val navViewEffect = navGraphViewModel.getViewEffect().value?.getContentIfNotHandled()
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
                if (isNotConnected(playerFragmentViewModel.getChromeCastState().value)) {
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

    private var isNavGraphObserverRegistered: Boolean = false

    /**
     * Observers bound to viewLifecycleOwner are removed automatically when the view is destroyed.
     * This requires the view to exist. Observing the same observer instance with a different owner
     * throws.
     */
    private fun registerViewModelObserver() {
        playerFragmentViewModel.getViewEffect().observe(viewLifecycleOwner, viewEffectObserver)
        playerFragmentViewModel.getViewState().observe(viewLifecycleOwner, viewStateObserver)
        playerFragmentViewModel.getStationsUpdate().observe(viewLifecycleOwner, stationsUpdateObserver)
    }

    /**
     * Removes all three observers at once, regardless of which owner they were bound to.
     */
    private fun unregisterViewModelObserver() {
        playerFragmentViewModel.getViewEffect().removeObserver(viewEffectObserver)
        playerFragmentViewModel.getViewState().removeObserver(viewStateObserver)
        playerFragmentViewModel.getStationsUpdate().removeObserver(stationsUpdateObserver)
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
                    if (isCarConnected() && playerFragmentViewModel.isAutoPlaylistMode()) {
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

    companion object {

        /**
         * Does nothing when the fragment has no view.
         */
        private fun showWebViewProgress(fragment: PlayerFragment) {
            fragment.view?.findViewById<ProgressBar>(R.id.webViewProgress)?.visibility =
                View.VISIBLE
        }
    }
}
