package de.garmemex.hitradioffh.player

import android.app.UiModeManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.webkit.WebBackForwardList
import android.webkit.WebView
import android.widget.ImageSwitcher
import android.widget.ImageView
import androidx.car.app.connection.CarConnection
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.postDelayed
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.widget.ViewPager2
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.MessageFromCastMetaData
import de.garmemex.hitradioffh.chromecast.PlayerState
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.glide.loadUrl
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.menu.repository.RefreshWorker
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.voting.VotingApi
import timber.log.Timber

// This file is one excerpt of the PlayerFragment class. It holds the car mode checks,
// the resume and back press handling, and the artist image display.
// Members of the class declared in other parts that this excerpt uses:
//   val playerFragmentViewModel: PlayerFragmentViewModel
//   val castManager: ChromeCastManager
//   fun isInChromecastVideoMode(): Boolean
//   fun renderLikeStateForSong()
//   fun renderCurrentMediaState(metadata: MediaMetadataCompat?)
//   fun hideAdsWizzAd()
//   fun setupMediaBrowser()
//   fun animateBufferingFinished()
//   fun initPodcastSeekBar()
//   fun initInterstitialAd()
//   fun initWebView()
//   fun closeFullScreenPlayer()
//   fun onStartSleepTimer()
//   fun registerViewModelObserver()
//   fun registerTransitionAndGestureListeners()
//   fun registerUIClickListener()
//   fun sendPlayerPositionOnResume()
//   fun fadeInArtistImageSurroundingsIfNecessary()
//   fun stopShowingArtistImages(...) with a default argument
//   fun showInterstitial()
//   interface PlayerEventListener
//   companion object
class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback,
    PictureCaptureCallback, VideoCaptureCallback {

    var url = ""
    private var isBound = false
    private var carConnection: CarConnection? = null
    private var previousPlaybackState: PlaybackStateCompat? = null
    private var lastAlbumCoverViewStateAlbumCoverUrl: String? = null
    private var lastAlbumCoverViewStateImageAdUrl: String? = null
    private var isInPodcastMode: Boolean = false
    private var isInChromecastVideoMode: Boolean = false
    private val handler = Handler(Looper.getMainLooper())

    private var prerollRemainingSecondsObserver = Observer<Int> { }
    private var videoPastMillisecondsObserver = Observer<Int> { }

    private val playerEventListener = object : PlayerEventListener {
        override fun onReadyToPlay() {}
        override fun onStop() {}
    }

    private var pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {}

    private lateinit var votedEventReceiver: BroadcastReceiver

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
     * A null type is treated as not connected.
     */
    private var carConnectionObserver = Observer<Int?> { type: Int? ->
        Timber.d("AndroidAuto :: PlayerFragment - carConnectionObserver - $type")
        onCarConnectionStatus(
            type != null && type == CarConnection.CONNECTION_TYPE_PROJECTION
        )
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
                if (isInChromecastVideoMode()) playerFragmentViewModel.updateVideoPastMilliSec(castManager.currentCastPosition)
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
                onErrorCallback = {},
                placeholderDrawable = oldDrawable)
        }

    }

}
