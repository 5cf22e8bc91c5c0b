package de.garmemex.hitradioffh.player

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.media.MediaRecorder
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.car.app.connection.CarConnection
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.mediarouter.app.MediaRouteButton
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.RequestManager
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.cast.framework.IntroductoryOverlay
import de.garmemex.hitradioffh.audio.repository.Podcast
import de.garmemex.hitradioffh.audio.repository.StationsUpdate
import de.garmemex.hitradioffh.chromecast.MessageFromCastMusicVote
import de.garmemex.hitradioffh.menu.api.TabItem
import de.garmemex.hitradioffh.misc.Event
import de.garmemex.hitradioffh.misc.OnBackPressed
import kotlin.Unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Player screen that also handles back presses and receives audio recording, picture capture and
 * video capture callbacks.
 */
class PlayerFragment : Fragment(),
    OnBackPressed,
    AudioRecordingCallback,
    PictureCaptureCallback,
    VideoCaptureCallback {

    companion object {
        /**
         * 5000 ms, so one loop of the play button animation lasts 5 seconds.
         */
        private const val PLAY_BUTTON_ANIMATION_LOOP_IN_MS: Long = 5000L

        private const val TAG_ENERGY_SAVER_WARNING_DIALOG_FRAGMENT = "energySaverWarningDialogFragment"

        // Message ids handled by the JavaScript event handler
        private const val MSG_JS_EVENT_PLAYER_STATUS = 1
        /**
         * The ids must stay distinct because a message's what value selects the event.
         */
        private const val MSG_JS_EVENT_PLAYER_POSITION = 2
        private const val MSG_JS_EVENT_CAST_DEVICE_CONNECTED = 3
        private const val MSG_JS_EVENT_CAST_DEVICE_DISCONNECTED = 4
        private const val MSG_JS_EVENT_CAST_DEVICES_AVAILABLE = 5
        private const val MSG_JS_EVENT_CAST_DEVICES_NOT_AVAILABLE = 6
    }

    /**
     * Scoped to this fragment, so its state is lost when the fragment is destroyed.
     */
    private val playerFragmentViewModel by viewModel<PlayerFragmentViewModel>()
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
    private val castManager by inject<CastManager> { parametersOf(activity) }
    private var startStationKey: String? = null
    private var mIntroductoryOverlay: IntroductoryOverlay? = null
    private var mMediaRouteButton: MediaRouteButton? = null
    private var musicVoteObserver: Observer<MessageFromCastMusicVote?>? = null
    private var webviewInitDone: Boolean = false
    private var hasBeenRotated: Boolean = false
    private var previousPlaybackState: PlaybackStateCompat? = null
    private var isInChromecastVideoMode: Boolean = false
    private var jsEventHandler: Handler? = null
    /**
     * true if the
     * player was started from a ChromecastBridge.
     */
    private var playFromCastBridge: Boolean = false
    /**
     * This runs during construction, before any property declared below it is initialized, so it
     * must not depend on those properties.
     */
    private val podcastListForCast = getPodcastListForTheCastWebReceiver()
    private var stationPlayForCast: String? = null
    private var videoPastMillisecondsObserver: Observer<Int>? = null
    var videoCastJson: JSONObject? = null
    private var isInPodcastMode: Boolean = false
    /**
     * This scope is not tied to the fragment lifecycle. The Job fields below keep launched work so
     * it can be cancelled or replaced on its own.
     */
    private val uiScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    private var fadeOutVotingNotificationJob: Job? = null
    private var delayedCoverDisplayJob: Job? = null

    /**
     * Other classes can read the song ids, but only this fragment can set them.
     */
    var songId: String? = null
        private set
    var songMasterId: String? = null
        private set

    private var votedEventReceiver: BroadcastReceiver? = null

    private var publisherInterstitialAd: AdManagerInterstitialAd? = null

    private var recorder: MediaRecorder? = null
    private var audioRecordingFileName: String? = null
    private var imageCaptureFileName: String? = null
    private var videoCaptureFileName: String? = null
    private var permissionToRecordAccepted = false
    private var permissionToAccessLocationAccepted = false
    private var permissionToReadExternalStorageForImageAccepted = false
    private var permissionToReadExternalStorageForVideoAccepted = false
    /**
     * Receives true to allow or false to deny the geolocation request. It is null when no request
     * is pending.
     */
    private var geolocationPermissionCallback: ((allow: Boolean) -> Unit)? = null
    private var saveContstraint: Float = 0F

    /**
     * Volatile makes a write from one thread visible to reads of this inset on other threads.
     */
    @Volatile
    private var safeAreaInsetTop: Float = 0F

    private var startAudioRecordingPromiseId: String? = null
    private var startPictureCapturePromiseId: String? = null
    private var startVideoCapturePromiseId: String? = null
    var isIgnorePrerollCountdown = false

    var tabMenuItems: List<TabItem>? = null
    /**
     * Each string key maps to one view id, so putting an existing key again replaces its id.
     */
    private val tabMenuViewIds: MutableMap<String, Int> = mutableMapOf()
    private var isStatusBarTextColorBlack: Boolean = false
    private var statusBarHeight: Int = 0

    private var animator: ValueAnimator? = null
    private var animatorSet: AnimatorSet? = null
    private var artistImagesTimer: CountDownTimer? = null
    private var loadNextArtistImageCallback: Runnable? = null
    private var carConnection: CarConnection? = null

    private var isChannelStarted: Boolean = false
    private var isFromSkip: Boolean = false
    private var isSkipByUser: Boolean = false
    private var isKeyboardShowing: Boolean = false
    private var isMediaSubscriptionSetupFinished: Boolean = false
    private var isNavGraphObserverRegistered: Boolean = false
    private var isStationUpdateReceived: Boolean = false
    private var isThumbsDownSelected: Boolean = false
    private var isThumbsUpSelected: Boolean = false
    private var isViewPagerScrolledProgrammatically: Boolean = false

    private var lastAlbumCoverViewStateAlbumCoverUrl: String? = null
    private var lastAlbumCoverViewStateImageAdUrl: String? = null
    private var shouldForceUpdateAlbumCover: Boolean = false

    private val mediaControllerCallback = object : MediaControllerCompat.Callback() {}
    private val startPlayingLoopAnimator: ValueAnimator = ValueAnimator()
    private val startPlayingAnimatorSet: AnimatorSet = AnimatorSet()
    private val tabMenuClickListener = View.OnClickListener { }
    private val miscCallbacks = object {}
    private val tabMenuCallback = object {}

    private var prerollRemainingSecondsObserver: Observer<Int>? = null
    private var sleepTimerRemainingSecondsObserver: Observer<Int>? = null
    private val viewEffectObserver = Observer<Event<PlayerFragmentViewModel.ViewEffect>> { }
    private val viewStateObserver = Observer<PlayerFragmentViewModel.ViewState> { }
    private val stationsUpdateObserver = Observer<StationsUpdate> { }

    private val playButtonClickListener = View.OnClickListener { }
    private val playNextClickListener = View.OnClickListener { }
    private val playPrevClickListener = View.OnClickListener { }
    private val heartClickListener = View.OnClickListener { }
    private val thumbsUpListener = View.OnClickListener { }
    private val thumbsDownListener = View.OnClickListener { }

    private val playerEventListener = object {}
    /**
     * Returning false marks the message as unhandled, so the Handler's own handleMessage still
     * runs after this callback.
     */
    private val jsEventHandlerCallback = Handler.Callback { false }
    private val carConnectionObserver = Observer<Int> { }
    private var pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {}
    private var url: String? = null
    /**
     * Bound to the main looper, so posted runnables always run on the UI thread, whatever thread
     * posts them.
     */
    private val handler = Handler(Looper.getMainLooper())
}
