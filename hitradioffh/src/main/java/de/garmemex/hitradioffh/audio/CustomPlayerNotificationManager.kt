/*
 * Drives a media-style notification for local playback through an ExoPlayer Player and for a cast
 * session held by ChromeCastManager, and turns notification button presses into player, cast and
 * voting calls. start() registers local broadcast receivers, a Player.Listener and a LiveData
 * observer on the cast state, and most of these callbacks end in startOrUpdateNotification, which
 * builds the notification through createNotification and then posts it. Cast metadata fields
 * (songId, songMasterId, title, artist, bitmapFromCast) are shared state: cast observers write
 * them, and state changes and skips clear them. Large icons arrive later through BitmapCallback,
 * tagged from currentNotificationTag. stop() undoes start() and must come after it, because it
 * unregisters lateinit receivers.
 */
package de.garmemex.hitradioffh.audio

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media.session.MediaButtonReceiver
import androidx.preference.PreferenceManager

import com.beust.klaxon.json
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.repository.MediaQueueRepository
import de.garmemex.hitradioffh.audio.repository.Podcast
import de.garmemex.hitradioffh.audio.repository.StationQueueItem
import de.garmemex.hitradioffh.chromecast.ChromeCastManager
import de.garmemex.hitradioffh.chromecast.ChromeCastPlayerState
import de.garmemex.hitradioffh.chromecast.ChromeCastState
import de.garmemex.hitradioffh.chromecast.MessageFromCastFinished
import de.garmemex.hitradioffh.chromecast.MessageFromCastMetaData
import de.garmemex.hitradioffh.chromecast.MessageFromCastMusicVote
import de.garmemex.hitradioffh.chromecast.PlayerState
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.chromecast.isNotConnected
import de.garmemex.hitradioffh.tracking.trackPodcast
import de.garmemex.hitradioffh.voting.VotingApi

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Collaborators are injected. The Player and ControlDispatcher carry local transport commands, the
 * queue navigator handles skips, the adapter supplies titles, icons and the content intent, and
 * the listener is told about posts, cancels and leaving the foreground. mediaSessionToken ties the
 * MediaStyle to the session.
 */
class CustomPlayerNotificationManager(
    val context: Context,
    val mediaQueueRepository: MediaQueueRepository,
    val queueNavigator: MediaSessionConnector.QueueNavigator,
    val mediaDescriptionAdapter: MediaDescriptionAdapter,
    val player: Player,
    val controlDispatcher: ControlDispatcher,
    val notificationListener: NotificationListener,
    val channelId: String,
    val channelNameId: Int,
    val notificationId: Int,
    val mediaSessionToken: MediaSessionCompat.Token,
    val votingApi: VotingApi,
    val chromeCastManager: ChromeCastManager
) {
    /**
     * Starts true, so the first onTimelineChanged after construction only clears the flag and
     * posts nothing. Every later timeline change rebuilds the notification.
     */
    var wasTaskRemoved: Boolean = true
    /**
     * Player callbacks that change what the notification shows (timeline, play/pause, position
     * jumps, repeat mode, playback speed). Each one routes into startOrUpdateNotification so the
     * buttons and text match the player.
     */
    val playerEventListener: Player.Listener = object: Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            Timber.d("onTimelineChanged")
            if (!wasTaskRemoved) {
                startOrUpdateNotification()
            }
            else {
                wasTaskRemoved = false
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Rebuilds only when playWhenReady flips. A change of playbackState alone (for example
            // BUFFERING to READY while playWhenReady stays true) is ignored here.
            if (wasPlayWhenReady != playWhenReady) {
                Timber.d("onPlayerStateChanged")
                startOrUpdateNotification()
                // Stored after the rebuild, so the next callback compares against the value just
                // shown.
                wasPlayWhenReady = playWhenReady
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            Timber.d("onPositionDiscontinuity")
            startOrUpdateNotification()
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            Timber.d("onRepeatModeChanged")
            startOrUpdateNotification()
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            Timber.d("onPlaybackParametersChanged")
            startOrUpdateNotification()
        }
    }

    /**
     * Seeded from the player in start(), so the first onPlayerStateChanged compares against the
     * real state instead of false.
     */
    var wasPlayWhenReady = false

    var lastPlaybackState = 0

    /**
     * Posts and cancels the notification under notificationId, which stays the same for the whole
     * life of this instance.
     */
    val notificationManager = NotificationManagerCompat.from(context)
    /**
     * Incremented before each asynchronous large-icon request in createNotification. The
     * BitmapCallback for that request keeps the value, so after three requests the third callback
     * holds 3 while the counter also reads 3.
     */
    var currentNotificationTag = 0
    /**
     * Handles the local dismiss and vote actions listed in intentFilter; it is registered in
     * start().
     */
    private val notificationBroadcastReceiver: NotificationBroadcastReceiver = NotificationBroadcastReceiver()
    /**
     * Created in start(). Calling stop() before start() touches this lateinit property
     * uninitialized and throws UninitializedPropertyAccessException.
     */
    private lateinit var votedEventReceiver: BroadcastReceiver
    /**
     * Reused across updates while the action list stays the same. createNotification replaces it
     * when the list of action names changes.
     */
    var builder: NotificationCompat.Builder? = null
    /**
     * The action names the current builder was created with, compared by value to decide whether
     * the builder can be reused.
     */
    var builderActionNames: List<String> = emptyList()
    /**
     * Cast-side song data taken from receiver metadata. getCurrentSongMasterId, vote and
     * createNotification read it only while a cast session is connected.
     */
    var songId: String? = null
    var songMasterId: String? = null
    var title: String? = null
    var artist: String? = null
    var bitmapFromCast: Bitmap? = null
    /**
     * Holds one background coroutine at a time for cast work (artwork loading and seeks). Code
     * that starts a new one cancels the previous one first, so only the latest request runs.
     */
    var job: Job? = null

    /**
     * Assigned in addCastPlayerObserver each time a cast session connects, and detached in
     * removeObservers.
     */
    lateinit var playerStateCastObserver: Observer<ChromeCastPlayerState>
    lateinit var musicCastObserver: Observer<MessageFromCastMusicVote>
    lateinit var finishedStreamCastObserver: Observer<MessageFromCastFinished>
    lateinit var metadataCastObserver: Observer<MessageFromCastMetaData>
    lateinit var timeupdateObserver: Observer<Double>
    private lateinit var chromeCastStateObserver: Observer<ChromeCastState>

    /**
     * The identity hash of this instance. It serves as the request code for the custom broadcast
     * PendingIntents and as their extra.
     */
    val instanceId = this.hashCode()
    /**
     * Set true when createNotification asks for a bitmap and false in stopNotification.
     * BitmapCallback logs it.
     */
    var shouldUpdateWithBitmap = true
    /**
     * Built once during construction, keyed by action name. getActions chooses which of these to
     * show and in what order.
     */
    val playbackActions =
        createPlaybackActions(context, instanceId)
    /**
     * Fired when the user swipes the notification away. It is set as the delete intent on every
     * build.
     */
    val dismissPendingIntent = createCustomBroadcastIntent(
        ACTION_DISMISS,
        context,
        instanceId
    )
    /**
     * Only the LOCAL_ACTION_* names pass this filter. The init block fills it before start()
     * registers the receiver with it.
     */
    val intentFilter = IntentFilter()

    init {
        intentFilter.addAction(LOCAL_ACTION_VOTE_UP_FILLED)
        intentFilter.addAction(LOCAL_ACTION_VOTE_UP_OUTLINE)
        intentFilter.addAction(LOCAL_ACTION_VOTE_DOWN_FILLED)
        intentFilter.addAction(LOCAL_ACTION_VOTE_DOWN_OUTLINE)
        intentFilter.addAction(LOCAL_ACTION_DISMISS)
    }

    /**
     * Starts the notification manager. Must be called to show the notifications.
     *
     *
     * This method also registers a broadcast receiver for notification actions.
     */
    fun start() {
        // Any EVENT_VOTED broadcast rebuilds the notification, so the thumb icons switch between
        // outline and filled to match the saved vote.
        votedEventReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                startOrUpdateNotification()
            }
        }

        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        // Both receivers go on LocalBroadcastManager, so they only see broadcasts sent inside this
        // process through that manager.
        localBroadcastManager.registerReceiver(
            votedEventReceiver, IntentFilter(
                    VotingApi.EVENT_VOTED
            ))
            localBroadcastManager.registerReceiver(notificationBroadcastReceiver, intentFilter)

        // Seeds the change tracking before the listener is attached, so the first callback does
        // not see a stale false.
        wasPlayWhenReady = player.playWhenReady
        lastPlaybackState = player.playbackState
        player.addListener(playerEventListener)

        // Attaching the cast state observer last means its first call, which LiveData makes at
        // once if a value exists, already finds the player listener and receivers in place.
        initObservers()
    }

    private fun initObservers() {
        // observeForever has no lifecycle owner; stop() detaches this observer. LiveData calls it
        // at once with the current value if one is set. Every state change clears the cast
        // metadata, so nothing from a previous session shows.
        chromeCastStateObserver = Observer { state->
            songId = null
            songMasterId = null
            artist = null
            title = null
            bitmapFromCast = null
            // On connect, new cast observers are created and attached. Their own first calls can
            // post the notification with the current cast state.
            if (state.isConnected()) {
                addCastPlayerObserver()
                chromeCastManager.playerState.observeForever(playerStateCastObserver)
                chromeCastManager.finishedStreamFromCast.observeForever(finishedStreamCastObserver)
                chromeCastManager.metadataFromCast.observeForever(metadataCastObserver)
                chromeCastManager.timeUpdate.observeForever(timeupdateObserver)
            }
            // On disconnect, the notification is rebuilt twice (directly and through invalidate),
            // then cancelled with dismissedByUser false, and the cast observers are detached so
            // cast values no longer drive it.
            if (state.isNotConnected()) {
                Timber.d("yesNotConnected")
                startOrUpdateNotification()
                invalidate(false)
                stopNotification(false)
                removeObservers()
            }
        }
        chromeCastManager.chromeCastState.observeForever(chromeCastStateObserver)
    }
    /**
     * Creates the four cast observers as a set. removeObservers relies on them being assigned
     * together, because it checks only playerStateCastObserver.
     */
    private fun addCastPlayerObserver() {
        playerStateCastObserver =
            Observer { state ->
                if (chromeCastManager.chromeCastState.value.isConnected()) {
                    Timber.d("addCastPlayerObserver" + state)
                    // Any state other than buffering or playing (paused, idle, or a null state)
                    // clears the cached metadata, so the next build falls back to the adapter or
                    // video texts.
                    if (state?.state != PlayerState.BUFFERING && state?.state != PlayerState.PLAYING) {
                        songId = null
                        songMasterId = null
                        artist = null
                        title = null
                        bitmapFromCast = null
                    }
                    startOrUpdateNotification()
                }
            }
        // Auto-advances only for audio podcasts that ended with END_OF_STREAM. Video and radio
        // ignore the finished message.
        finishedStreamCastObserver = Observer { finished ->
            if (!mediaQueueRepository.isVideoMode() && mediaQueueRepository.isPodcastMode() && finished.endedReason == "END_OF_STREAM") {
                next()
            }
        }

        timeupdateObserver = Observer { currentTimeValue ->
            if (mediaQueueRepository.isPodcastMode() && currentTimeValue != null) {
                Timber.d("chromeCastPlayerProgress" + currentTimeValue)
                mediaQueueRepository.podcastPastMilliseconds = (currentTimeValue * 1000).toInt()
            } else if (mediaQueueRepository.isVideoMode() && currentTimeValue != null) {
                Timber.d("chromeCastPlayerProgress" + currentTimeValue)
                mediaQueueRepository.videoPastMilliseconds = (currentTimeValue * 1000).toInt()
            }
        }

        metadataCastObserver = Observer { metadata ->
            Timber.d("NotificationMasterId" + metadata?.media?.customData?.masterSong)
            // Metadata is taken only while the cast player reports PLAYING. Otherwise the message
            // is dropped, and the fields keep whatever was cleared or set before.
            if (chromeCastManager.playerState.value?.state == PlayerState.PLAYING) {
                songMasterId = metadata?.media?.customData?.masterSong
                songId = metadata?.media?.customData?.id
                // customData wins. Without it, the title comes from the metadata subtitle and the
                // artist from the metadata title.
                title = metadata?.media?.customData?.title ?: metadata?.media?.metadata?.subtitle
                artist = metadata?.media?.customData?.artist ?: metadata?.media?.metadata?.title
                // Only the first image is used for artwork. An empty or missing URL starts no load
                // and leaves the previous job running.
                val bitmapUrl = metadata?.media?.metadata?.images?.getOrNull(0)?.url
                if (!bitmapUrl.isNullOrEmpty()) {
                    job?.cancel()
                    job = GlobalScope.launch {
                        loadCastArtwork(this@CustomPlayerNotificationManager, bitmapUrl)
                    }
                }
            }
        }
    }


    /**
     * Stops the notification manager. Must be called to hide the notifications.
     *
     *
     * This method also unregisters the registered broadcast receiver for notificiation actions.
     */
    fun stop() {
            // Unregisters both receivers, detaches the player listener, the chromeCastState
            // observer and the cast observers, and cancels the notification.
            val localBroadcastManager = LocalBroadcastManager.getInstance(context)
            // Must mirror the registrations in start(). unregisterReceiver on a receiver that was
            // never registered would fail.
            localBroadcastManager.unregisterReceiver(votedEventReceiver)
            localBroadcastManager.unregisterReceiver(notificationBroadcastReceiver)

            player.removeListener(playerEventListener)
            chromeCastManager.chromeCastState.removeObserver(chromeCastStateObserver)
            removeObservers()

            // Passes dismissedByUser false, so the listener sees this as a cancel by the app, not
            // by the user.
            stopNotification(false)

    }

    private fun removeObservers() {
        // Cancels any pending artwork load or seek, so it cannot finish after the cast observers
        // are gone.
        job?.cancel()
        // The cast observers exist only after a first connection. The guard skips detaching when
        // none was ever created.
        if (this::playerStateCastObserver.isInitialized) {
                chromeCastManager.playerState.removeObserver(
                        playerStateCastObserver
                )
            chromeCastManager.finishedStreamFromCast.removeObserver(finishedStreamCastObserver)
            chromeCastManager.metadataFromCast.removeObserver(metadataCastObserver)
            chromeCastManager.timeUpdate.removeObserver(timeupdateObserver)
        }
    }

    /**
     * Uses a LinkedHashMap, so the map keeps insertion order. Transport buttons (play, pause,
     * previous, next, rewind, fast forward) use media-button intents handled through the media
     * session, while the four vote buttons use custom broadcasts addressed to this package.
     */
    fun createPlaybackActions(
        context: Context,
        instanceId: Int,
    ): Map<String, NotificationCompat.Action> {
        val actions: MutableMap<String, NotificationCompat.Action> = LinkedHashMap()
        actions[ACTION_PLAY] = NotificationCompat.Action(
            R.drawable.exo_notification_play, context.getString(de.garmemex.hitradioffh.R.string.exo_controls_play_description),
            createBroadcastIntent(
                PlaybackStateCompat.ACTION_PLAY,
                context,
                instanceId
            )
        )
        actions[ACTION_PAUSE] = NotificationCompat.Action(
            R.drawable.exo_notification_pause, context.getString(de.garmemex.hitradioffh.R.string.exo_controls_pause_description),
            createBroadcastIntent(
                PlaybackStateCompat.ACTION_PAUSE,
                context,
                instanceId
            )
        )
        actions[ACTION_PREVIOUS] = NotificationCompat.Action(
            R.drawable.exo_notification_previous, context.getString(de.garmemex.hitradioffh.R.string.exo_controls_previous_description),
            createBroadcastIntent(
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS,
                context,
                instanceId
            )
        )
        actions[ACTION_NEXT] = NotificationCompat.Action(
            R.drawable.exo_notification_next, context.getString(de.garmemex.hitradioffh.R.string.exo_controls_next_description),
            createBroadcastIntent(
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT,
                context,
                instanceId
            )
        )
        actions[ACTION_VOTE_DOWN_OUTLINE] = NotificationCompat.Action(
            R.drawable.ic_thumb_down_outline, context.getString(de.garmemex.hitradioffh.R.string.exo_controls_next_description),
            createCustomBroadcastIntent(
                ACTION_VOTE_DOWN_OUTLINE,
                context,
                instanceId
            )
        )
        actions[ACTION_VOTE_DOWN_FILLED] = NotificationCompat.Action(
            R.drawable.ic_thumb_down_filled, context.getString(de.garmemex.hitradioffh.R.string.exo_controls_next_description),
            createCustomBroadcastIntent(
                ACTION_VOTE_DOWN_FILLED,
                context,
                instanceId
            )
        )
        actions[ACTION_VOTE_UP_OUTLINE] = NotificationCompat.Action(
            R.drawable.ic_thumb_up_outline, context.getString(de.garmemex.hitradioffh.R.string.exo_controls_next_description),
            createCustomBroadcastIntent(
                ACTION_VOTE_UP_OUTLINE,
                context,
                instanceId
            )
        )
        actions[ACTION_VOTE_UP_FILLED] = NotificationCompat.Action(
            R.drawable.ic_thumb_up_filled, context.getString(de.garmemex.hitradioffh.R.string.exo_controls_next_description),
            createCustomBroadcastIntent(
                ACTION_VOTE_UP_FILLED,
                context,
                instanceId
            )
        )
        // The ten-second buttons reuse the session's rewind and fast-forward actions. getActions
        // shows them only in podcast or video mode.
        actions[ACTION_TEN_SECONDS_BACK] = NotificationCompat.Action(
            R.drawable.ic_notification_zehn_zurueck, context.getString(de.garmemex.hitradioffh.R.string.ten_seconds_back_content_description),
            createBroadcastIntent(
                PlaybackStateCompat.ACTION_REWIND,
                context,
                instanceId
            )
        )
        actions[ACTION_TEN_SECONDS_FORWARD] = NotificationCompat.Action(
            R.drawable.ic_notification_zehn_vor, context.getString(de.garmemex.hitradioffh.R.string.ten_seconds_forward_content_description),
            createBroadcastIntent(
                PlaybackStateCompat.ACTION_FAST_FORWARD,
                context,
                instanceId
            )
        )
        return actions
    }

    private fun createCustomBroadcastIntent(
        action: String,
        context: Context, instanceId: Int
    ): PendingIntent {

        // setPackage limits delivery of the broadcast to receivers in this app's own package.
        val intent = Intent(action)
            .setPackage(context.packageName)
        intent.putExtra(EXTRA_INSTANCE_ID, instanceId)
        // All custom intents share the request code instanceId. They still stay separate
        // PendingIntents because their Intent actions differ, and FLAG_CANCEL_CURRENT replaces any
        // earlier one with the same action.
        return PendingIntent.getBroadcast(context, instanceId, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun createBroadcastIntent(
        action: Long,
        context: Context,
        instanceId: Int,

    ): PendingIntent {
        // MediaButtonReceiver builds a PendingIntent that sends a media button event for the given
        // PlaybackStateCompat action.
        return MediaButtonReceiver.buildMediaButtonPendingIntent(context, action)
    }



    /**
     * Returns the button order: optional thumb up, optional ten seconds back, previous, play or
     * pause, next, optional thumb down, optional ten seconds forward. For example, local radio
     * that is playing a liked song gives [VOTE_UP_FILLED, PREVIOUS, PAUSE, NEXT,
     * VOTE_DOWN_OUTLINE].
     */
    fun getActions(): List<String> {
        val isPlaying = isPlaying()
        Timber.d("getActions: called isPlaying() = $isPlaying")
        val stringList = ArrayList<String>()
        // For local playback, the thumb-up button appears only when the current song has a
        // non-blank master id. A saved "like" shows it filled; any other saved value, or none,
        // shows it outlined.
        if(chromeCastManager.chromeCastState.value.isNotConnected()) {
            if (this.getCurrentSongMasterId().isNotBlank()) {
                val votingAction =
                    VotingApi.getSavedVotingActionForSongMasterId(this.getCurrentSongMasterId())
                if (!votingAction.isNullOrBlank()) {
                    if (votingAction == "like") {
                        stringList.add(ACTION_VOTE_UP_FILLED)
                    } else {
                        stringList.add(ACTION_VOTE_UP_OUTLINE)
                    }
                } else {
                    stringList.add(ACTION_VOTE_UP_OUTLINE)
                }
            }
        }
            // On cast, thumbs appear only while the cast player is PLAYING and cached metadata has
            // supplied a songMasterId.
            if (chromeCastManager.chromeCastState.value.isConnected() && chromeCastManager.playerState.value?.state == PlayerState.PLAYING) {
                if (!songMasterId.isNullOrBlank()) {
                    val votingAction =
                        VotingApi.getSavedVotingActionForSongMasterId(this.getCurrentSongMasterId())
                    if (!votingAction.isNullOrBlank()) {
                        if (votingAction == "like") {
                            stringList.add(ACTION_VOTE_UP_FILLED)
                        } else {
                            stringList.add(ACTION_VOTE_UP_OUTLINE)
                        }
                    } else {
                        stringList.add(ACTION_VOTE_UP_OUTLINE)
                    }
                }
            }
        // Seek buttons apply to podcast and video content only. Live radio has no position to
        // seek.
        if (mediaQueueRepository.isPodcastMode() || mediaQueueRepository.isVideoMode()) {
            stringList.add(ACTION_TEN_SECONDS_BACK)
        }
        stringList.add(ACTION_PREVIOUS)
        // isPlaying decides the middle button: PAUSE while playing or buffering, PLAY otherwise.
        if (isPlaying) {
            stringList.add(ACTION_PAUSE)
        } else {
            stringList.add(ACTION_PLAY)
        }
        stringList.add(ACTION_NEXT)
        // The thumb-down mirrors the thumb-up logic, but a filled icon follows only a saved
        // "dislike".
        if (chromeCastManager.chromeCastState.value.isNotConnected()) {
            if (this.getCurrentSongMasterId().isNotBlank()) {
                val votingAction =
                    VotingApi.getSavedVotingActionForSongMasterId(this.getCurrentSongMasterId())
                if (!votingAction.isNullOrBlank()) {
                    if (votingAction == "dislike") {
                        stringList.add(ACTION_VOTE_DOWN_FILLED)
                    } else {
                        stringList.add(ACTION_VOTE_DOWN_OUTLINE)
                    }
                } else {
                    stringList.add(ACTION_VOTE_DOWN_OUTLINE)
                }
            }
        }
            if (chromeCastManager.chromeCastState.value.isConnected() && chromeCastManager.playerState.value?.state == PlayerState.PLAYING) {
                if (!songMasterId.isNullOrBlank()) {

                    val votingAction =
                        VotingApi.getSavedVotingActionForSongMasterId(this.getCurrentSongMasterId())
                    if (!votingAction.isNullOrBlank()) {
                        if (votingAction == "dislike") {
                            stringList.add(ACTION_VOTE_DOWN_FILLED)
                        } else {
                            stringList.add(ACTION_VOTE_DOWN_OUTLINE)
                        }
                    } else {
                        stringList.add(ACTION_VOTE_DOWN_OUTLINE)
                    }
                }
            }

        if (mediaQueueRepository.isPodcastMode() || mediaQueueRepository.isVideoMode()) {
            stringList.add(ACTION_TEN_SECONDS_FORWARD)
        }
        return stringList
    }

    /**
     * Maps previous, play or pause, and next to their positions for the collapsed view. In the
     * example [VOTE_UP_FILLED, PREVIOUS, PAUSE, NEXT, VOTE_DOWN_OUTLINE], pause is at 2, so this
     * returns [1, 2, 3]. getActions always adds PLAY or PAUSE, so its lists never take the empty
     * branch.
     */
    fun getActionIndicesForCompactView(
        actionNames: List<String>,
    ): IntArray {
        val pauseIndex = actionNames.indexOf(ACTION_PAUSE)
        val playIndex = actionNames.indexOf(ACTION_PLAY)
        val nextIndex = actionNames.indexOf(ACTION_NEXT)
        val previousIndex = actionNames.indexOf(ACTION_PREVIOUS)
        return if (pauseIndex != -1) { // Keep pause as action if possible.
            intArrayOf(previousIndex, pauseIndex, nextIndex)
        } else if (playIndex != -1) { // Fallback to play if we have it.
            intArrayOf(previousIndex, playIndex, nextIndex)
        } else { // no play or pause in compact view.
            IntArray(0)
        }
    }



    /**
     * Decides whether the notification is ongoing and, unless forced, whether the foreground
     * service starts. Locally that means buffering or ready with playWhenReady true. On cast it
     * means the cast player reports playing or buffering.
     */
    fun getOngoing(player: Player): Boolean {
        if (chromeCastManager.chromeCastState.value.isNotConnected()) {
            player.isLoading()
            return (player.getPlaybackState()
                    == Player.STATE_BUFFERING || player.getPlaybackState()
                    == Player.STATE_READY) && player.getPlayWhenReady()
        } else {
            val playerState = chromeCastManager.playerState.value?.state
            Timber.d("Chromecast :: PlayerState" + playerState)

            return playerState == PlayerState.PLAYING
                    || playerState == PlayerState.BUFFERING }
    }

    fun previous() {
        val playWhenReady: Boolean = player.getPlayWhenReady()
        // Podcast rule: within the first 3000 ms of an episode that is not the first in the list,
        // skip to the previous one; otherwise restart the current one. At 2500 ms on position 2 it
        // skips back, at 2500 ms on position 0 it seeks to 0, and at 5000 ms it seeks to 0.
        if (mediaQueueRepository.isPodcastMode()) {
            if (mediaQueueRepository.podcastPastMilliseconds < 3000) {
                if (mediaQueueRepository.podcastEventLiveData.value?.position ?: 0 != 0) {
                    queueNavigator.onSkipToPrevious(player, controlDispatcher)
                    mediaQueueRepository.onPlayerSkipBackwardEvent()
                } else {
                    controlDispatcher.dispatchSeekTo(player, 0, 0)
                }
            } else {
                controlDispatcher.dispatchSeekTo(player, 0, 0)
            }
            // Marks the skip as user-driven and reports it through sendDataToFfhApi on a
            // background coroutine, so the call does not block.
            mediaQueueRepository.setUserInteracted(true)
            GlobalScope.launch {
                mediaQueueRepository.sendDataToFfhApi()
            }
        }

        if (mediaQueueRepository.isVideoMode()) {
            // In video mode, only the first three seconds lead to a cast seek to 0. Later
            // positions do nothing here.
            if (mediaQueueRepository.videoPastMilliseconds < 3000) {
                    job?.cancel()
                    job = GlobalScope.launch {
                        chromeCastManager.seekToCast(0)
                    }

            }
        }
        if (!mediaQueueRepository.isVideoMode() && !mediaQueueRepository.isPodcastMode()) {
            queueNavigator.onSkipToPrevious(player, controlDispatcher)
            mediaQueueRepository.onPlayerSkipBackwardEvent()
        }
        // Clears cached cast metadata, so the old song's title and vote state are not shown until
        // the receiver sends new metadata.
        if (chromeCastManager.chromeCastState.value.isConnected()) {
            songId = null
            songMasterId = null
            artist = null
            title = null
            bitmapFromCast = null
        }
    }

    fun next() {
        // Video mode has no next item, so the skip is ignored completely.
        if (mediaQueueRepository.isVideoMode()) {
            return
        }
        val playWhenReady: Boolean = player.getPlayWhenReady()
        if (mediaQueueRepository.isPodcastMode()) {
            mediaQueueRepository.setUserInteracted(true)
            GlobalScope.launch {
                mediaQueueRepository.sendDataToFfhApi()
            }
        }
        // Radio and podcast both skip through the queue navigator, and the repository records the
        // forward skip.
        queueNavigator.onSkipToNext(player, controlDispatcher)
        mediaQueueRepository.onPlayerSkipForwardEvent()
        if (chromeCastManager.chromeCastState.value.isConnected()) {
            songId = null
            songMasterId = null
            artist = null
            title = null
            bitmapFromCast = null
        }

    }


    /**
     * Chooses the master id by connection: local playback reads the current playlist event, cast
     * reads the cached metadata. Both fall back to an empty string, which callers treat as "no
     * voting".
     */
    private fun getCurrentSongMasterId():String {
        if (chromeCastManager.chromeCastState.value.isNotConnected()) {
            return mediaQueueRepository.eventMetadata.value?.playlistEventResponse?.current?.dminfos?.masterid ?: ""
        }else{
            return songMasterId ?: ""
        }
    }


    fun vote(action: String) {
        Timber.d("vote")
        // Uses the same source rule for the song id as getCurrentSongMasterId. Missing values
        // become empty strings.
        val songId: String = if (chromeCastManager.chromeCastState.value.isNotConnected()) {
            mediaQueueRepository.eventMetadata.value?.playlistEventResponse?.current?.dminfos?.id ?: ""
        }else{
            this.songId ?: ""
        }
        // The station key of the current station, or an empty string if none is known.
        val station = mediaQueueRepository.currentStationAsLiveData.value?.key ?: ""
        votingApi.requestVote(action, getCurrentSongMasterId(), songId, station, false)
    }

    fun voteDownOutline() {
        Timber.d("voteDownOutline")
        // The outline thumb-down means no dislike is saved yet, so pressing it sends a "dislike"
        // vote.
        vote("dislike")
    }

    fun voteDownFilled() {
        Timber.d("voteDownFilled")
    }

    fun voteUpOutline() {
        Timber.d("voteUpOutline")
        // The outline thumb-up means no like is saved yet, so pressing it sends a "like" vote.
        vote("like")
    }
    fun voteUpFilled() {
        Timber.d("voteUpFilled")

    }
    fun play() {
        // Local play sets playWhenReady through the dispatcher and records a start event.
        if (chromeCastManager.chromeCastState.value.isNotConnected()) {
            controlDispatcher.dispatchSetPlayWhenReady(player, true)
            mediaQueueRepository.onPlayerStartEvent()
        } else if (chromeCastManager.chromeCastState.value.isConnected()) {
            // A paused cast stream is resumed. Any other cast state (idle, finished or unknown)
            // loads the current media fresh with playChromeCastMedia.
            if (chromeCastManager.playerState.value?.state == PlayerState.PAUSED) {
                GlobalScope.launch {
                    chromeCastManager.resumeChromeCastStream()
                }
            } else {
                playChromeCastMedia(mediaQueueRepository.isPodcastMode(), "playerPlay")
            }
        }
    }

    fun pause() {
        // Podcast pauses are reported as user interaction before the playback command runs.
        if (mediaQueueRepository.isPodcastMode()) {
            mediaQueueRepository.setUserInteracted(true)

            GlobalScope.launch {
                mediaQueueRepository.sendDataToFfhApi()
            }
        }
        if (chromeCastManager.chromeCastState.value.isNotConnected()) {
            controlDispatcher.dispatchSetPlayWhenReady(player, false)
        } else if (chromeCastManager.chromeCastState.value.isConnected()) {
            // Live radio on cast is stopped rather than paused, while podcast and video are paused
            // so they can resume at the same position. Both calls run on the main dispatcher.
            if (chromeCastManager.playerState.value?.state == PlayerState.PLAYING || chromeCastManager.playerState.value?.state == PlayerState.BUFFERING) {
                if (!mediaQueueRepository.isVideoMode() && !mediaQueueRepository.isPodcastMode()) {
                    GlobalScope.launch(Dispatchers.Main) {
                        chromeCastManager.stopChromeCastStream()
                    }
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        chromeCastManager.pauseChromeCastStream()
                    }
                }
            } else {
                // When the cast player is neither playing nor buffering, no cast command is sent,
                // but the foreground state and stop event still follow, as on the other paths.
                notificationListener.onLeaveForeground()
                mediaQueueRepository.onPlayerStopEvent()
                return
            }
        }
        notificationListener.onLeaveForeground()
        mediaQueueRepository.onPlayerStopEvent()
    }


    fun stopNotification(dismissedByUser: Boolean) {
        Timber.d("stopNotification: dismissedByUser $dismissedByUser")
        // Set to false before cancelling, so the flag shows that the notification has been
        // withdrawn.
        shouldUpdateWithBitmap = false

        notificationManager.cancel(notificationId)

        // dismissedByUser is true only when the delete intent's dismiss broadcast reaches
        // NotificationBroadcastReceiver.
        notificationListener.onNotificationCancelled(notificationId, dismissedByUser)
    }

    @Synchronized
    fun startOrUpdateNotification(bitmap: Bitmap? = null, forceStartFgService: Boolean = false, dontPostNotification: Boolean = false) {
        Timber.d("startOrUpdateNotification: bitmap=$bitmap")
        val ongoing: Boolean = getOngoing(player)
        createNotification(ongoing, bitmap, dontPostNotification)

        Timber.d("startOrUpdateNotification: after createNotification")
        // forceStartFgService asks for foreground start even when nothing plays. Otherwise the
        // ongoing state decides.
        val startFgService = if (forceStartFgService) true else ongoing
        // createNotification always leaves builder non-null, because it creates one when none
        // exists.
        val notification = builder!!.build()
        // The listener gets the built notification even when dontPostNotification is true. Only
        // the direct notify below is skipped.
        notificationListener.onNotificationPosted(notificationId, notification, startFgService)
        if (!dontPostNotification) {
            Timber.d("startOrUpdateNotification :: NotificationManager Notify - ${!dontPostNotification}" )
            notificationManager.notify(notificationId, notification)
        }
    }

    /**
     * Local playback counts as playing whenever playWhenReady is true, buffering included. On
     * cast, PLAYING returns true, and any state that reaches the check below returns true for
     * BUFFERING.
     */
    fun isPlaying(): Boolean {
        if (chromeCastManager.chromeCastState.value.isNotConnected()) {
            return player.playWhenReady
        } else if (chromeCastManager.chromeCastState.value.isConnected()) {
            if (chromeCastManager.playerState.value?.state == PlayerState.PLAYING) {
                return true
            }
        }
        if (chromeCastManager.playerState.value?.state == PlayerState.BUFFERING) {
            return true
        }
        return false
    }


    /**
     * Returns true only when the caller passed a bitmap. With none, it starts an asynchronous icon
     * request with a fresh tag and shows the station bitmap or podcast cover in the meantime.
     */
    fun createNotification(
        ongoing: Boolean,
        largeIcon: Bitmap?,
        dontPostNotification: Boolean = false
    ): Boolean {
        var bigIconBitmap = largeIcon
        val notificationHasBitmap: Boolean
        if (bigIconBitmap == null) {
            Timber.d("Leaving createNotification for bitmap callback")
            shouldUpdateWithBitmap = true
            mediaDescriptionAdapter.getCurrentLargeIcon(player,
                BitmapCallback(++currentNotificationTag, dontPostNotification))
            // For radio, the fallback is the station's own bitmap. For podcasts, it is the current
            // podcast cover. Other cases leave the large icon null.
            if(!mediaQueueRepository.isPodcastMode() && mediaQueueRepository.getCurrentQueueItem() is StationQueueItem) {
                bigIconBitmap = (mediaQueueRepository.getCurrentQueueItem() as StationQueueItem).stationBitmap
            }else if (mediaQueueRepository.isPodcastMode()) {
                bigIconBitmap = mediaQueueRepository.currentPodcast?.coverImage
            }
            notificationHasBitmap = false
        } else {
            notificationHasBitmap = true
        }
        Timber.d("createNotification: has a bitmap")
        val actionNames: List<String> = getActions()
        val actions: MutableList<NotificationCompat.Action> = ArrayList()
        // Action names without a matching entry in playbackActions are skipped.
        for (actionName in actionNames) {
            val action = playbackActions[actionName]
            if (action != null) {
                actions.add(action)
            }
        }
        Timber.d("actionNames: $actionNames builderActionNames: $builderActionNames")
        // NotificationCompat.Builder only adds actions, so a new builder is made whenever the
        // action list changes. Otherwise old buttons would stay on it.
        if (builder == null || actionNames != builderActionNames) {
            builder = NotificationCompat.Builder(context, channelId)
            builderActionNames = actionNames
            for (action in actions) {
                builder?.addAction(action)
            }
        }
        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
        mediaStyle.setMediaSession(mediaSessionToken)
        // Compact indices come from the same actionNames list the builder's actions were added
        // from, so each index points at the right button.
        mediaStyle.setShowActionsInCompactView(*getActionIndicesForCompactView(actionNames))

        builder?.setStyle(mediaStyle)


        builder?.setDeleteIntent(dismissPendingIntent)
        var contentTitle  : String? = null
        var contentText  : String? = null
        // Text source depends on where playback happens. Locally the adapter always supplies title
        // and text.
        if (chromeCastManager.chromeCastState.value.isNotConnected()) {
            contentTitle = mediaDescriptionAdapter.getCurrentContentTitle(player)
            contentText = mediaDescriptionAdapter.getCurrentContentText(player)
        }else if (chromeCastManager.chromeCastState.value.isConnected()) {
            if (chromeCastManager.playerState.value?.state == PlayerState.PLAYING) {
                // A playing cast session without cached metadata falls back to the first video
                // item in video mode and to the adapter otherwise.
                if (title.isNullOrBlank() && artist.isNullOrBlank()) {
                    if (mediaQueueRepository.isVideoMode()){
                        if (mediaQueueRepository.videoEventLiveData.value != null && !mediaQueueRepository.videoEventLiveData.value?.video.isNullOrEmpty()) {

                            contentText = mediaQueueRepository.videoEventLiveData.value?.video?.get(0)?.title
                            // For video, the artist is shown as the title line and the video title
                            // as the text line.
                            contentTitle = mediaQueueRepository.videoEventLiveData.value?.video?.get(0)?.artist
                        }
                    }else {
                        contentTitle = mediaDescriptionAdapter.getCurrentContentTitle(player)
                        contentText = mediaDescriptionAdapter.getCurrentContentText(player)
                    }
                }else {
                    // When cached cast metadata exists, its song title and artist are shown.
                    contentTitle = title
                    contentText = artist
                }
            }else {
                // Cast not playing: radio and podcast use the adapter, and video uses the first
                // video item, if any.
                if (!mediaQueueRepository.isVideoMode()) {
                    contentTitle = mediaDescriptionAdapter.getCurrentContentTitle(player)
                    contentText = mediaDescriptionAdapter.getCurrentContentText(player)

                }else {
                    if (mediaQueueRepository.videoEventLiveData.value != null && !mediaQueueRepository.videoEventLiveData.value?.video.isNullOrEmpty()) {
                        contentText = mediaQueueRepository.videoEventLiveData.value?.video?.get(0)?.title
                        contentTitle = mediaQueueRepository.videoEventLiveData.value?.video?.get(0)?.artist
                    }
                }
            }
        }
        builder?.apply {
            setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
            setOngoing(ongoing)
            setColor(Color.TRANSPARENT)
            setColorized(true)
            setSmallIcon(R.drawable.ic_notification)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setPriority(NotificationCompat.PRIORITY_LOW)
            setUsesChronometer(false)
            setDefaults(0)
            setContentTitle(contentTitle)
            // Avoids a repeated line. If the title and text are both "News", the text becomes
            // empty.
            setContentText(if (contentTitle == contentText) "" else contentText)
            setSubText(mediaDescriptionAdapter.getCurrentSubText(player))
            setContentIntent(mediaDescriptionAdapter.createCurrentContentIntent(player))
            setLargeIcon(bigIconBitmap)
        }
        Timber.d("createNotification :: Title - $contentTitle, Text - $contentText")
        return notificationHasBitmap

    }



    fun invalidate(dontPostNotification: Boolean = false) {
        Timber.d("invalidate")
        // Rebuilds with whatever bitmap the adapter supplies later, because no bitmap is passed
        // in.
        startOrUpdateNotification(dontPostNotification = dontPostNotification)
    }

    fun tenSecondsBack() {
        Timber.d("CustomPlayerNotificationManager::tenSecondsBack")

        // Only podcast and video support seeking; other modes return without any effect.
        if (!mediaQueueRepository.isPodcastMode() && !mediaQueueRepository.isVideoMode()) {
            return
        }

        if (mediaQueueRepository.isPodcastMode()) {

            val podcastEvent = mediaQueueRepository.podcastEventLiveData.value
            val items = podcastEvent?.podcasts
            val position = podcastEvent?.position ?: 0
            // Gives up when there is no podcast event or the position is past the list. For
            // example, 3 items with position 3 returns here.
            if (podcastEvent == null || items != null && items.size <= position) {
                return
            }
            val podcast = items?.getOrNull(position)

            if (podcast != null) {
                val pastMilliseconds: Int? = mediaQueueRepository.podcastPastSecondsAsLiveData.value

                // Whole seconds, 10 seconds back, not before the start
                val seconds = (pastMilliseconds ?: 0) / 1000 - 10
                val seekTo: Long = if (seconds >= 0) seconds * 1000L else 0L
                // The seek goes through the local controlDispatcher even while casting. Only
                // tracking is labelled "chromecast".
                controlDispatcher.dispatchSeekTo(player, 0, seekTo)
                val app: App = App.getAppContext() as App
                val defaultTracker = app.tracker
                if (chromeCastManager.chromeCastState.value.isNotConnected()) {
                    trackPodcast(defaultTracker, "back", podcast.artist, podcast.title)
                } else {
                    trackPodcast(defaultTracker, "back", podcast.artist, podcast.title, "chromecast")
                }
                mediaQueueRepository.setUserInteracted(true)
                GlobalScope.launch {
                    // Reports the new position and the episode length in milliseconds, so a 300 s
                    // episode sends 300000.
                    mediaQueueRepository.sendDataToFfhApi(
                        seekTo.toInt(), (podcast.durationInSeconds * 1000).toLong()
                    )
                }
            }
        }

        if (mediaQueueRepository.isVideoMode()) {

            // Video seeking needs a non-empty list with a first item. Otherwise it returns without
            // seeking.
            val videoEvent = mediaQueueRepository.videoEventLiveData.value
            val items = videoEvent?.video
            if (videoEvent == null || items == null || items.isEmpty() || items.getOrNull(0) == null) {
                return
            }

            val pastMilliseconds: Int? = mediaQueueRepository.videoPastSecondsAsLiveData.value

            // Whole seconds, 10 seconds back, not before the start
            val seconds = (pastMilliseconds ?: 0) / 1000 - 10
            val seekTo: Long = if (seconds >= 0) seconds * 1000L else 0L
            job?.cancel()
            // Video seeks always go to the cast receiver. Any earlier cast job is cancelled first.
            job = GlobalScope.launch {
                chromeCastManager.seekToCast(seekTo)
            }
        }
    }

    fun tenSecondsForward() {
        if (!mediaQueueRepository.isPodcastMode() && !mediaQueueRepository.isVideoMode()) {
            return
        }
        if (mediaQueueRepository.isPodcastMode()) {
            val podcastEvent = mediaQueueRepository.podcastEventLiveData.value
            val items = podcastEvent?.podcasts
            val position = podcastEvent?.position ?: 0
            // Uses the same guard as tenSecondsBack: no event, or a position past the end of the
            // list, returns.
            if (podcastEvent == null || items != null && items.size <= position) {
                return
            }
            val podcast = items?.getOrNull(position)
            if (podcast != null) {
                val pastMilliseconds: Int? = mediaQueueRepository.podcastPastSecondsAsLiveData.value
                // Whole seconds, 10 seconds forward, not beyond the end
                val seconds = (pastMilliseconds ?: 0) / 1000 + 10
                // Clamps to the episode length. At 95000 ms with a 100 s episode, 95 + 10 = 105
                // exceeds 100, so the seek target is 100000 ms.
                val seekTo: Long = if (seconds <= podcast.durationInSeconds) seconds * 1000L else (podcast.durationInSeconds * 1000L).toLong()
                val app: App = App.getAppContext() as App
                val defaultTracker = app.tracker
                // Local playback seeks the player and reports the new position. On cast, the seek
                // goes to the receiver instead.
                if (chromeCastManager.chromeCastState.value.isNotConnected()) {
                    controlDispatcher.dispatchSeekTo(player, 0, seekTo)
                    trackPodcast(defaultTracker, "forward", podcast.artist, podcast.title)
                    mediaQueueRepository.setUserInteracted(true)
                    GlobalScope.launch {
                        mediaQueueRepository.sendDataToFfhApi(
                            seekTo.toInt(),
                            (podcast.durationInSeconds * 1000).toLong()
                        )
                    }
                } else {
                    trackPodcast(
                        defaultTracker, "forward",
                        podcast.artist,
                        podcast.title,
                        "chromecast"
                    )
                    job?.cancel()
                    job = GlobalScope.launch {
                        chromeCastManager.seekToCast(seekTo)
                    }
                    // Returns after the cast seek, so the video block below is skipped for this
                    // call.
                    return
                }
            }
        }
        if (mediaQueueRepository.isVideoMode()) {
            val videoEvent = mediaQueueRepository.videoEventLiveData.value
            val items = videoEvent?.video
            if (videoEvent == null || items == null || items.isEmpty() || items.getOrNull(0) == null) {
                return
            }
            val pastMilliseconds: Int? = mediaQueueRepository.videoPastSecondsAsLiveData.value
            // Worked value: 30500 ms gives 30 + 10 = 40, so the seek target is 40000 ms.
            val seconds = (pastMilliseconds ?: 0) / 1000 + 10
            val seekTo: Long = if (seconds >= 0) seconds * 1000L else 0L
            job?.cancel()
            job = GlobalScope.launch {
                chromeCastManager.seekToCast(seekTo)
            }
        }
    }




    /**
     * Receives actions that have been sent through notifications.
     */
    inner class NotificationBroadcastReceiver : BroadcastReceiver() {
        /**
         * Maps each local broadcast action to its handler, and other actions are ignored. A
         * dismiss reaches stopNotification with dismissedByUser true.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (LOCAL_ACTION_DISMISS == action) {
                Timber.d("onReceive: action = ACTION_DISMISS")
                stopNotification(true)
            } else if (LOCAL_ACTION_VOTE_DOWN_OUTLINE == action) {
                voteDownOutline()
            } else if (LOCAL_ACTION_VOTE_DOWN_FILLED == action) {
                voteDownFilled()
            } else if (LOCAL_ACTION_VOTE_UP_OUTLINE == action) {
                voteUpOutline()
            } else if (LOCAL_ACTION_VOTE_UP_FILLED == action) {
                voteUpFilled()
            }
        }
    }

    /**
     * Supplies the notification's content: title, text, large icon, content intent and an optional
     * sub text. getCurrentSubText defaults to null, which leaves the sub text empty.
     */
    interface MediaDescriptionAdapter {
        /**
         * Gets the content title for a given player state.
         *
         * @param player The [Player] for which to get the content title.
         * @return The content title to display, or null if no title should be displayed.
         */
        fun getCurrentContentTitle(player: Player): String?

        /**
         * Creates a content intent for the current player window.
         *
         * @param player The player.
         * @return The content intent to be included in the notification, or `null` if no content
         * intent should be added.
         */
        fun createCurrentContentIntent(player: Player?): PendingIntent?

        fun getCurrentContentText(player: Player): String?

        /**
         * Gets a large [Bitmap] to use as the largeIcon of the notification.
         *
         *
         * If the bitmap is being loaded asynchronously, return null and post the bitmap to the
         * `callback` when it becomes available.
         *
         * @param player The player.
         * @param callback The callback to receive the decoded bitmap.
         * @return The bitmap, if available. May be null.
         */
        fun getCurrentLargeIcon(
            player: Player?,
            callback: BitmapCallback?
        ): Bitmap?

        fun getCurrentSubText(player: Player):String? {
            return null
        }

    }

    /**
     * Receives a [Bitmap] for a requested bitmap load.
     */
    inner class BitmapCallback(
        val notificationTag: Int,
        val dontPostNotification: Boolean
    ) {
        /**
         * Called when the requested bitmap is available.
         *
         * @param bitmap The bitmap.
         */
             fun onBitmap(bitmap: Bitmap?) {
                 // A null bitmap is dropped. A non-null one is handed to updateBitmap on the main
                 // dispatcher, together with this callback, so its tag and dontPostNotification
                 // flag stay with the bitmap.
                 Timber.d("onBitmap: $bitmap notificationTag $notificationTag currentNotificationTag ${currentNotificationTag} :: $shouldUpdateWithBitmap")
                 if (bitmap != null) {

                     GlobalScope.launch(Dispatchers.Main) {
                         updateBitmap(this@BitmapCallback, this@CustomPlayerNotificationManager, bitmap)
                     }
                 }
        }
    }

    /**
     * A listener for start and cancellation of the notification.
     */
    interface NotificationListener {

        /**
         * The third argument is the startFgService decision from startOrUpdateNotification, not
         * only the ongoing state.
         */
        fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean)

        /**
         * Called when the notification is cancelled.
         *
         * @param notificationId The id of the cancelled notification.
         * @param dismissedByUser True if the notification was cancelled by a user request. False if it
         * was cancelled programmatically.
         */
        fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {}

        /** Called when the notification should leave the foreground state but remain shown.  */
        fun onLeaveForeground()
    }


    /**
     * Reads the stored listener id, with an empty string as the default when none is saved.
     */
    fun getListenerId(): String {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("listener_id", "")!!
    }

    /**
     * Builds a media load message with Klaxon's json DSL and hands it to updateChromeCastMedia on
     * a background coroutine. There are three shapes: a podcast (buffered audio), a video
     * (buffered mp4), and the live station stream.
     */
    fun playChromeCastMedia(isInPodcast: Boolean, function: String) {
        GlobalScope.launch {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val cookie = sharedPreferences.getString("rtffh_cookie", "")
            val accessToken = sharedPreferences.getString("access_token", null)
            // The access token is URL-encoded as UTF-8 when present. A missing token stays null in
            // the message.
            val encodedAccessToken =
                accessToken?.let { URLEncoder.encode(accessToken, "UTF-8") }
            if (isInPodcast) {
                val podcastPosition = mediaQueueRepository.podcastPosition
                val podcastList = mediaQueueRepository.podcastEventLiveData.value?.podcasts ?: listOf()

                var pastMilliseconds: Long = mediaQueueRepository.podcastPastSecondsAsLiveData.value?.toLong() ?: 0L

                // An out-of-range podcastPosition yields null, so the podcast fields in the
                // message become null too.
                val currentPodcast : Podcast? = if(podcastPosition >= 0 && podcastPosition < podcastList.size) podcastList[podcastPosition]  else null
                // Without any progress yet, continue from the saved playback position
                if (pastMilliseconds == 0L && currentPodcast != null) {
                    // Worked value: a saved playbackPosition of 42 gives 42000 ms, which the
                    // message sends as "from" 42.0.
                    pastMilliseconds = (currentPodcast.playbackPosition * 1000L).toLong()
                }
                val json = json {
                    obj(
                        "mediaInfo" to obj(

                            "contentUrl" to getPodcastStreamSource(currentPodcast, function),
                            "streamType" to "BUFFERED",
                            "contentType" to "audio/mpeg",
                            "metadata" to obj(
                                "type" to MetadataType.MUSIC_TRACK,
                                "title" to currentPodcast?.title,
                                "subtitle" to currentPodcast?.title,
                                "artist" to currentPodcast?.artist,
                                "albumTitle" to "",
                                "highlightText" to "",
                                "images" to currentPodcast?.imageUrls?.map { obj(
                                    "url" to it,
                                ) }
                            ),

                            "customData" to obj(
                                "isPodcast" to true,
                                "isVideo" to false,
                                "id" to currentPodcast?.id,
                                "title" to currentPodcast?.title,
                                "artist" to currentPodcast?.artist,
                                "emotion" to 0.0f,
                                "masterSong" to "",
                                "from" to (pastMilliseconds.toFloat()/1000),
                                "cookie" to cookie,
                                "accessToken" to encodedAccessToken
                            )
                        )
                    )
                }
                chromeCastManager.updateChromeCastMedia(json)
            }else {
                if (mediaQueueRepository.isVideoMode()){
                    // Without a video nothing is sent to the receiver.
                    val videoList = mediaQueueRepository.videoEventLiveData.value?.video ?: listOf()
                    // Returns from the launch block without sending anything when the video list
                    // is empty.
                    if (videoList.isEmpty()) return@launch
                    val json = json {
                        obj(
                            "mediaInfo" to obj(

                                "contentUrl" to getVideoStreamSource(videoList, function),

                                "streamType" to "BUFFERED",
                                "contentType" to "video/mp4",
                                "metadata" to obj(
                                    "type" to MetadataType.GENERIC,
                                    "title" to videoList[0].title,
                                    "subtitle" to videoList[0].title,
                                    "artist" to videoList[0].artist,
                                    "albumTitle" to "",
                                    "highlightText" to "",
                                    "images" to videoList[0].imageUrls.map { obj(
                                        "url" to it,
                                    ) }
                                ),

                                "customData" to obj(
                                    "isPodcast" to false,
                                    "isVideo" to true,
                                    "id" to videoList[0].id,
                                    "title" to videoList[0].title,
                                    "artist" to videoList[0].artist,
                                    "emotion" to 0.0f,
                                    "masterSong" to "",
                                    "from" to 0.0f,
                                    "cookie" to cookie,
                                    "accessToken" to encodedAccessToken
                                )
                            )
                        )
                    }
                    chromeCastManager.updateChromeCastMedia(json)
                } else {
                    // The live stream sends empty text fields and no start offset. Only this
                    // branch includes the listener id.
                    val currentStation = mediaQueueRepository.currentStationAsLiveData.value
                    val json = json {
                        obj(
                            "mediaInfo" to obj(

                                "contentUrl" to getStationStreamSource(currentStation),
                                "streamType" to "LIVE",
                                "contentType" to "audio/mpeg",
                                "metadata" to obj(
                                    "type" to MetadataType.MOVIE,
                                    "title" to "",
                                    "subtitle" to "",
                                    "artist" to "",
                                    "albumTitle" to "",
                                    "highlightText" to "",
                                    "images" to listOf(obj("url" to currentStation?.imageUrl.toString()))
                                ),
                                "customData" to obj(
                                    "isPodcast" to false,
                                    "isVideo" to false,
                                    "id" to "",
                                    "title" to "",
                                    "artist" to "",
                                    "emotion" to 0.0f,
                                    "masterSong" to "",
                                    "cookie" to cookie,
                                    "listenerId" to getListenerId(),
                                    "accessToken" to encodedAccessToken
                                )
                            )
                        )
                    }
                    chromeCastManager.updateChromeCastMedia(json)
                }
            }
        }
    }

    /**
     * Intent action strings for notification buttons and their LOCAL_ variants, which the local
     * receiver filters on. Their values act only as unique keys and must stay stable, because
     * PendingIntents and the filter match on them.
     */
    companion object {
        val ACTION_NEXT = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.next"
        val ACTION_PREVIOUS = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.previous"
        val ACTION_PLAY = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.play"
        val ACTION_PAUSE = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.pause"
        val ACTION_VOTE_UP_OUTLINE = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.up_outline"
        val ACTION_VOTE_UP_FILLED = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.up_filled"
        val ACTION_VOTE_DOWN_OUTLINE = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.down_outline"
        val ACTION_VOTE_DOWN_FILLED = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.down_filled"
        val ACTION_TEN_SECONDS_BACK = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.ten_seconds_back"
        val ACTION_TEN_SECONDS_FORWARD = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.ten_seconds_forward"
        val ACTION_DISMISS = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.dismiss"
        val EXTRA_INSTANCE_ID = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.extra_instance_id"
        val LOCAL_ACTION_VOTE_UP_OUTLINE = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.up_outline.local"
        val LOCAL_ACTION_VOTE_UP_FILLED = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.up_filled.local"
        val LOCAL_ACTION_VOTE_DOWN_OUTLINE = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.down_outline.local"
        val LOCAL_ACTION_VOTE_DOWN_FILLED = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.down_filled.local"
        val LOCAL_ACTION_DISMISS = "de.ellefen.app.android.radio.hitradioffh.CustomPlayerNotificationManager.dismiss.local"
    }

}
