/*
 * Plays radio stations and podcasts through one ExoPlayer behind a MediaSessionCompat, serves the
 * station list to media browsers and keeps a player notification that moves the service in and out
 * of the foreground. Session callbacks and the queue navigator change the current position in
 * MediaQueueRepository. restartCurrentItem then saves the station, republishes queue and metadata
 * and restarts polling for the current song. A station with a preroll address first plays an ad,
 * and the player listener switches to the stored stream when the ad ends. Browse requests that
 * arrive before the stations are loaded are detached and answered once loading in onCreate
 * finishes.
 */
package de.garmemex.hitradioffh.audio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.ResultReceiver
import android.preference.PreferenceManager
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.api.playlistEvent.PlaylistEventResponse
import de.garmemex.hitradioffh.audio.api.playlistEvent.fetchPlaylistEvent
import de.garmemex.hitradioffh.audio.repository.MediaQueueRepository
import de.garmemex.hitradioffh.audio.repository.StationDao
import de.garmemex.hitradioffh.audio.repository.StationQueueItem
import de.garmemex.hitradioffh.audio.repository.StationRepository
import de.garmemex.hitradioffh.chromecast.ChromeCastManager
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.voting.VotingApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

import timber.log.Timber

import java.util.UUID

/**
 * Has [listenerid] and [timestamp] placeholders but no [consentstring] one.
 */
const val STATIC_VAST_URL =
    "https://radio.adserver.example/vast/2.0/request/alias/id104?companion_zone_alias=id64&aw_0_req.gdpr=true&aw_0_enc.profileId=7&listenerid=[listenerid]&cb=[timestamp]"

const val SHOULD_ALWAYS_SHOW_STATIC_PREROLL_AD = false

/**
 * Plays the stations and podcasts with ExoPlayer behind a media session, for the player screen
 * (MediaBrowser, browse child media_browser_stations_id), the notification and the car. Controls
 * go through ServiceControlDispatcher, which hands them to the cast receiver while casting.
 */
@Suppress("DEPRECATION")
class AudioPlayerService : MediaBrowserServiceCompat() {

    /**
     * Koin resolves these lazily on first access, so they must not be read before the service has
     * a context.
     */
    val mediaQueueRepository: MediaQueueRepository by inject()
    val chromeCastManager: ChromeCastManager by inject()
    private val votingApi: VotingApi by inject()
    private val stationRepository: StationRepository by inject()
    /**
     * A getter, so each read goes through the repository again.
     */
    val stationDao: StationDao get() = stationRepository.stationDao

    /**
     * Runs on the main thread; the SupervisorJob keeps one failing child from cancelling the
     * others, and onDestroy cancels the whole scope.
     */
    val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Set to null in onDestroy; the !! uses in the callbacks assume they only run while the
     * service is alive.
     */
    var player: ExoPlayer? = null
    /**
     * Assigned in onCreate; any callback that runs before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mControlDispatcher: ControlDispatcher
    var playerNotificationManager: CustomPlayerNotificationManager? = null
    private lateinit var mediaSession: MediaSessionCompat

    /** The listener's id, sent with streams and ad requests; made once per installation. */
    val listenerId: String by lazy {
        // Reads the stored id first; only when none is stored is a random UUID made and saved with
        // apply(), which writes asynchronously. Being lazy, this runs at most once per service
        // instance.
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        prefs.getString("listener_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("listener_id", it).apply()
        }
    }

    /** The stream to play once the preroll ad has ended. */
    var uriToStreamAfterPreroll: Uri? = null
    /**
     * Written by the metadata polling loop and read by updateMetadataInBackground for the cover.
     */
    var playlistEventResponse: PlaylistEventResponse? = null
    /**
     * Set when a podcast is prepared and cleared when the item changes.
     */
    var lastPodcastUri: String? = null
    /**
     * Podcast resume point that preparePlayerFromUri seeks to; reset to 0 on every item change so
     * a new item starts at its beginning.
     */
    var podcastCurrentPlayerPositionInMs: Long = 0
    var shouldPlayAlarm = false

    /**
     * Set to true after the load attempt even if it failed, so waiting browsers are then answered
     * with whatever stations exist.
     */
    private var stationsLoaded = false
    /**
     * Results detached in onLoadChildren, held until the stations are loaded.
     */
    private val pendingResults = mutableListOf<Result<MutableList<MediaBrowserCompat.MediaItem>>>()
    private var prerollCountdown: CountDownTimer? = null
    private var sleepTimer: CountDownTimer? = null
    private var metadataJob: Job? = null

    /**
     * Shared with the notification manager, so skips from the notification and from the session
     * take the same path.
     */
    private val queueNavigator = object : MediaSessionConnector.QueueNavigator {
        override fun onSkipToPrevious(player: Player, controlDispatcher: ControlDispatcher) = skipBy(-1, controlDispatcher)

        override fun onSkipToNext(player: Player, controlDispatcher: ControlDispatcher) = skipBy(1, controlDispatcher)

        // The id is used as an index into the podcast list or the station list, depending on the
        // mode.
        override fun onSkipToQueueItem(player: Player, controlDispatcher: ControlDispatcher, id: Long) {
            if (mediaQueueRepository.isPodcastMode()) {
                mediaQueueRepository.setPodcastPosition(id.toInt())
            } else {
                mediaQueueRepository.setCurrentStationPosition(id.toInt())
            }
            restartCurrentItem(controlDispatcher)
        }
    }

    /**
     * Moves the current position by step, e.g. station position 3 with step -1 becomes 2. What
     * happens past either end is left to the repository setters.
     */
    private fun skipBy(step: Int, controlDispatcher: ControlDispatcher) {
        if (mediaQueueRepository.isPodcastMode()) {
            mediaQueueRepository.setPodcastPosition(mediaQueueRepository.podcastPosition + step)
        } else {
            mediaQueueRepository.setCurrentStationPosition(mediaQueueRepository.currentStationPosition + step)
        }
        restartCurrentItem(controlDispatcher)
    }

    /** A playing player switches to the new item at once; otherwise it is only shown. */
    private fun restartCurrentItem(controlDispatcher: ControlDispatcher) {
        // Read before stop(), which is what makes the difference between switching at once and
        // only showing the new item.
        val wasPlaying = player?.playWhenReady == true
        podcastCurrentPlayerPositionInMs = 0
        lastPodcastUri = null
        mediaQueueRepository.resetEventMetadata()
        if (wasPlaying) {
            // The old source is dropped before play is requested again through the dispatcher.
            player?.stop()
            controlDispatcher.dispatchSetPlayWhenReady(player!!, true)
        }
        // These run after the position change so the saved key, the published queue and the polled
        // song all refer to the new item.
        saveLastStation()
        publishQueue()
        mediaQueueRepository.onPlayerChangedEvent()
        startMetadataUpdates()
    }

    private val sessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            // The session is made active before playback so clients and media buttons see it as
            // current.
            mediaSession.isActive = true
            mControlDispatcher.dispatchSetPlayWhenReady(player!!, true)
            saveLastStation()
            startMetadataUpdates()
        }

        override fun onPause() {
            mControlDispatcher.dispatchSetPlayWhenReady(player!!, false)
        }

        // Besides pausing and stopping, this cancels the preroll countdown and sets its seconds to
        // -1.
        override fun onStop() {
            mControlDispatcher.dispatchSetPlayWhenReady(player!!, false)
            mControlDispatcher.dispatchStop(player!!, false)
            stopPrerollCountdown()
        }

        override fun onSkipToNext() {
            mControlDispatcher.dispatchNext(player!!)
        }

        override fun onSkipToPrevious() {
            mControlDispatcher.dispatchPrevious(player!!)
        }

        override fun onSkipToQueueItem(id: Long) {
            queueNavigator.onSkipToQueueItem(player!!, mControlDispatcher, id)
        }

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // A null id is ignored; otherwise the id is a station key.
            mediaId ?: return
            mediaQueueRepository.setCurrentStationByKey(mediaId)
            player?.stop()
            // Goes through the same onPlay path, so the station is saved and polling restarts; the
            // queue is published afterwards for the new key.
            onPlay()
            publishQueue()
        }

        override fun onSeekTo(pos: Long) {
            // Seeks within the current window only.
            mControlDispatcher.dispatchSeekTo(player!!, player!!.currentWindowIndex, pos)
        }

        override fun onFastForward() {
            mControlDispatcher.dispatchFastForward(player!!)
        }

        override fun onRewind() {
            mControlDispatcher.dispatchRewind(player!!)
        }

        override fun onCommand(command: String, extras: Bundle?, cb: ResultReceiver?) {
            // Unknown commands are ignored. The duration is reported in whole seconds and only
            // when positive, since ExoPlayer reports a negative value while it is unknown; e.g.
            // 125400 ms becomes 125.
            when (command) {
                "publishQueue" -> publishQueue()
                "updateCurrentPodcastDuration" -> player?.duration?.takeIf { it > 0 }?.let {
                    mediaQueueRepository.updateCurrentPodcastDuration((it / 1000).toInt())
                }
            }
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // An ended player with a waiting stream means the preroll ad has just finished.
            if (state == Player.STATE_ENDED) {
                val stream = uriToStreamAfterPreroll
                if (stream != null) {
                    // the preroll ad is over: on to the stream
                    uriToStreamAfterPreroll = null
                    stopPrerollCountdown()
                    mediaQueueRepository.adsWizzAd = null
                    player?.setMediaSource(mediaSourceOf(stream))
                    player?.prepare()
                    player?.play()
                } else if (mediaQueueRepository.isPodcastMode()) {
                    // A finished podcast moves on to the next one through the notification
                    // manager.
                    playerNotificationManager?.next()
                }
            }
            // Called on every state change so the session state follows the player.
            updatePlaybackState()
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            updatePlaybackState()
            // Start and stop events follow the play intent, not buffering or readiness.
            if (playWhenReady) mediaQueueRepository.onPlayerStartEvent() else mediaQueueRepository.onPlayerStopEvent()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The session is built first because its token is published to browsers and handed to the
        // notification manager.
        mediaSession = MediaSessionCompat(this, "AudioPlayerService").apply {
            setCallback(sessionCallback)
            setSessionActivity(contentIntent())
        }
        sessionToken = mediaSession.sessionToken
        // The player is created before the dispatcher and the notification manager, both of which
        // take it.
        player = SimpleExoPlayer.Builder(this).build().also { it.addListener(playerListener) }
        mControlDispatcher = ServiceControlDispatcher(this, 10_000L, 10_000L)
        // Notification channels exist only from API 26; low importance means no sound for the
        // player notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // Started at once, so a notification exists as soon as the service is created.
        playerNotificationManager = CustomPlayerNotificationManager(
            this, mediaQueueRepository, queueNavigator, descriptionAdapter, player!!, mControlDispatcher,
            notificationListener, CHANNEL_ID, R.string.notification_channel_name, NOTIFICATION_ID,
            mediaSession.sessionToken, votingApi, chromeCastManager
        ).also { it.start() }
        updatePlaybackState()
        // Load errors are only logged and do not stop the waiting results from being answered.
        serviceScope.launch {
            try {
                mediaQueueRepository.loadStations()
            } catch (e: Exception) {
                Timber.e(e, "stations could not be loaded")
            }
            stationsLoaded = true
            // Answers each detached request and empties the list; notifyChildrenChanged makes
            // subscribed clients reload the station list.
            pendingResults.forEach { it.sendResult(stationItems()) }
            pendingResults.clear()
            notifyChildrenChanged(MEDIA_BROWSER_STATIONS_ID)
            publishQueue()
        }
    }

    /**
     * Every client gets the same root with no extras.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot(MEDIA_BROWSER_ROOT_ID, null)

    /**
     * The parentId is not checked, so any parent gets the station list. Before loading, detach()
     * lets the result be sent later from onCreate.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        if (stationsLoaded) {
            result.sendResult(stationItems())
        } else {
            result.detach()
            pendingResults.add(result)
        }
    }

    /**
     * Each station becomes one playable item built from its repository description.
     */
    private fun stationItems(): MutableList<MediaBrowserCompat.MediaItem> =
        mediaQueueRepository.stations.map {
            MediaBrowserCompat.MediaItem(mediaQueueRepository.descriptionOf(it), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
        }.toMutableList()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Media button intents go to the session first; the action extra is then handled, and a
        // missing or unknown action does nothing more.
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        when (intent?.getStringExtra(EXTRAS_KEY_ACTION)) {
            ACTION_SEND_METADATA_TO_CLIENTS -> {
                publishQueue()
                updatePlaybackState()
            }
            // Leaves the foreground but keeps the notification shown.
            ACTION_REMOVE_ONGOING_NOTIFICATION -> stopForeground(false)
            // A missing minutes extra defaults to 0, which cancels the sleep timer.
            ACTION_SLEEP_TIMER_MINUTES -> startSleepTimer(intent.getIntExtra(EXTRAS_KEY_SLEEP_TIMER_MINUTES, 0))
        }
        // The system does not restart the service on its own after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // The notification and timers stop and the scope is cancelled before the session and
        // player are released, so no coroutine or tick reaches a released player.
        playerNotificationManager?.stop()
        sleepTimer?.cancel()
        stopPrerollCountdown()
        serviceScope.cancel()
        mediaSession.release()
        player?.release()
        player = null
        super.onDestroy()
    }

    // ---------------- playback

    /** The stream address of a station carries the listener id; podcasts play as they are. */
    fun getStreamUriFromMediaDescription(mediaDescription: MediaDescriptionCompat): String {
        val uri = mediaDescription.mediaUri.toString()
        if (mediaDescription.extras?.getBoolean(MediaQueueRepository.EXTRA_IS_PODCAST) == true) return uri
        // Appends the id as a query parameter, e.g. ".../live" becomes ".../live?listenerid=ID"
        // and ".../live?a=1" becomes ".../live?a=1&listenerid=ID".
        return uri + (if (uri.contains("?")) "&" else "?") + "listenerid=" + listenerId
    }

    /**
     * Used for the stream that follows a finished preroll.
     */
    private fun mediaSourceOf(uri: Uri): ProgressiveMediaSource =
        ProgressiveMediaSource.Factory(DefaultDataSourceFactory(this, "hitradioffh"))
            .createMediaSource(MediaItem.fromUri(uri))

    /**
     * Prepares the player for the current item. A station with a preroll address first plays
     * its ad (not for the alarm); a podcast continues from its position. Returns whether the
     * player should start.
     */
    fun preparePlayerFromUri(uri: Uri, shouldPlayAlarm: Boolean = false): Boolean {
        val dataSourceFactory = DefaultDataSourceFactory(this, "hitradioffh")
        // Built even on the ad path, because the ad routine plays this source when no usable ad
        // comes back.
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
        val queueItem = mediaQueueRepository.getCurrentQueueItem()
        // Any countdown left from an earlier item is cancelled and reset to -1 before deciding.
        stopPrerollCountdown()
        val station = (queueItem as? StationQueueItem)?.station
        // Only a station with a non-blank preroll address and no alarm takes the ad path; podcasts
        // and other items take the direct path.
        if (station != null && station.vast.isNotBlank() && !shouldPlayAlarm) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
            // The ad path runs in a coroutine, so this method returns before the player is
            // prepared.
            serviceScope.launch {
                preparePlayerFromUri(sharedPref, queueItem, uri, dataSourceFactory, mediaSource, System.currentTimeMillis())
                // The countdown starts when a stream is waiting behind a preroll.
                if (uriToStreamAfterPreroll != null) startPrerollCountdown()
            }
        } else {
            player?.setMediaSource(mediaSource)
            player?.prepare()
            if (mediaQueueRepository.isPodcastMode()) {
                // A podcast resumes at its saved position, and its address is remembered.
                player?.seekTo(podcastCurrentPlayerPositionInMs)
                lastPodcastUri = uri.toString()
            }
        }
        // True on both paths, including while the ad is still being fetched.
        return true
    }

    private fun startPrerollCountdown() {
        // Starts from the seconds already in the repository, set by the ad routine from the ad's
        // duration.
        val seconds = mediaQueueRepository.prerollCountDownSeconds
        prerollCountdown?.cancel()
        // Each tick stores the whole seconds left, e.g. 29400 ms left gives 29; a zero or negative
        // length goes straight to onFinish.
        prerollCountdown = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                mediaQueueRepository.prerollCountDownSeconds = (millisUntilFinished / 1000).toInt()
            }

            override fun onFinish() {
                mediaQueueRepository.prerollCountDownSeconds = 0
            }
        }.start()
    }

    fun stopPrerollCountdown() {
        prerollCountdown?.cancel()
        prerollCountdown = null
        // -1 means no countdown, apart from the 0 that a finished countdown leaves.
        mediaQueueRepository.prerollCountDownSeconds = -1
    }

    /** Pauses the player when the time is up; the player screen shows the seconds left. */
    private fun startSleepTimer(minutes: Int) {
        // A running timer is always cancelled first, so a new value replaces the old one.
        sleepTimer?.cancel()
        // Zero or negative minutes only clears the shown value.
        if (minutes <= 0) {
            mediaQueueRepository.sleepTimerSeconds.postValue(null)
            return
        }
        // e.g. 15 minutes runs for 900000 ms and posts 899, 898 and so on down to 0; postValue can
        // be called from any thread.
        sleepTimer = object : CountDownTimer(minutes * 60_000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                mediaQueueRepository.sleepTimerSeconds.postValue((millisUntilFinished / 1000).toInt())
            }

            override fun onFinish() {
                mediaQueueRepository.sleepTimerSeconds.postValue(null)
                // The stored sleep timer setting is reset to 0 before playback is paused through
                // the dispatcher.
                PreferenceManager.getDefaultSharedPreferences(this@AudioPlayerService).edit()
                    .putInt("sleeptimer_minutes", 0).apply()
                mControlDispatcher.dispatchSetPlayWhenReady(player!!, false)
            }
        }.start()
    }

    private fun saveLastStation() {
        // Only stations are remembered; podcasts and a position outside the list save nothing.
        if (mediaQueueRepository.isPodcastMode()) return
        mediaQueueRepository.stations.getOrNull(mediaQueueRepository.currentStationPosition)?.let {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("last_station_key", it.key).apply()
        }
    }

    // ---------------- session state

    fun publishQueue() {
        // Queue and current metadata both come from the repository, so clients see the state after
        // each change.
        mediaSession.setQueue(mediaQueueRepository.getQueue())
        mediaSession.setMetadata(mediaQueueRepository.getCurrentMediaMetadata())
    }

    private fun updatePlaybackState() {
        // Nothing is published once the player is gone.
        val player = player ?: return
        // Maps ExoPlayer state and play intent to a session state, e.g. READY while paused gives
        // STATE_PAUSED and IDLE while asked to play gives STATE_CONNECTING.
        val state = when (player.playbackState) {
            Player.STATE_BUFFERING -> if (player.playWhenReady) PlaybackStateCompat.STATE_BUFFERING else PlaybackStateCompat.STATE_PAUSED
            Player.STATE_READY -> if (player.playWhenReady) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
            Player.STATE_ENDED -> PlaybackStateCompat.STATE_STOPPED
            else -> if (player.playWhenReady) PlaybackStateCompat.STATE_CONNECTING else PlaybackStateCompat.STATE_STOPPED
        }
        // The same set of actions is offered in every state. The active queue id is the first
        // queue item's id, or UNKNOWN_ID when the queue is empty; speed is fixed at 1.
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM or
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_SEEK_TO or
                        PlaybackStateCompat.ACTION_FAST_FORWARD or PlaybackStateCompat.ACTION_REWIND
                )
                .setActiveQueueItemId(mediaQueueRepository.getQueue().firstOrNull()?.queueId ?: MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong())
                .setState(state, player.currentPosition, 1f)
                .build()
        )
    }

    /**
     * Custom actions are rebuilt by republishing the whole playback state.
     */
    fun updateMediaSessionCustomActions() {
        updatePlaybackState()
    }

    /**
     * Loads the cover of the current song for the lock screen and hands the metadata to the
     * session's clients. Runs off the main thread.
     */
    fun updateMetadataInBackground() {
        // A blank or missing cover skips the image; submit().get() blocks until Glide delivers the
        // bitmap.
        val cover = playlistEventResponse?.current?.dminfos?.cover
        if (!cover.isNullOrBlank()) {
            try {
                mediaQueueRepository.setLockScreenImage(Glide.with(this).asBitmap().load(cover).submit().get())
            } catch (e: Exception) {
                // A failed load is only logged, and the metadata is still published.
                Timber.e(e)
            }
        }
        // Publishing is switched to the main thread through the service scope.
        serviceScope.launch { publishQueue() }
    }

    /** Polls the current station's song while it plays. */
    private fun startMetadataUpdates() {
        // The previous loop is cancelled so only one polls at a time.
        metadataJob?.cancel()
        metadataJob = serviceScope.launch {
            // The first fetch happens at once, even when paused; the loop then waits 30 seconds
            // and ends once the player no longer wants to play.
            while (isActive) {
                if (!mediaQueueRepository.isPodcastMode()) {
                    val position = mediaQueueRepository.currentStationPosition
                    mediaQueueRepository.stations.getOrNull(position)?.let { station ->
                        playlistEventResponse = fetchPlaylistEvent(this@AudioPlayerService, station.key)
                        // The position read before the fetch is passed on, so the result belongs
                        // to the station it was fetched for.
                        updateMetadataAt(position)
                    }
                }
                delay(METADATA_INTERVAL_MS)
                if (player?.playWhenReady != true) break
            }
        }
    }

    // ---------------- notification

    private fun contentIntent(): PendingIntent = PendingIntent.getActivity(
        this, 0, Intent(this, MainHostActivity::class.java),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    /**
     * Title and text come from the current item's description in the repository.
     */
    private val descriptionAdapter = object : CustomPlayerNotificationManager.MediaDescriptionAdapter {
        override fun getCurrentContentTitle(player: Player): String? =
            mediaQueueRepository.getCurrentMediaDescription().title?.toString()

        override fun createCurrentContentIntent(player: Player?): PendingIntent = contentIntent()

        override fun getCurrentContentText(player: Player): String? =
            mediaQueueRepository.getCurrentMediaDescription().subtitle?.toString()

        override fun getCurrentLargeIcon(player: Player?, callback: CustomPlayerNotificationManager.BitmapCallback?): Bitmap? {
            // Without an icon address nothing is loaded and no icon is shown.
            val iconUri = mediaQueueRepository.getCurrentMediaDescription().iconUri ?: return null
            // Loads asynchronously and returns null now; the bitmap arrives later through the
            // callback and is also kept on the current station item.
            Glide.with(this@AudioPlayerService).asBitmap().load(iconUri).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    (mediaQueueRepository.getCurrentQueueItem() as? StationQueueItem)?.stationBitmap = resource
                    callback?.onBitmap(resource)
                }

                override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {}
            })
            return null
        }
    }

    /**
     * An ongoing notification puts the service in the foreground; any other posted one leaves the
     * foreground but stays shown.
     */
    private val notificationListener = object : CustomPlayerNotificationManager.NotificationListener {
        override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
            if (ongoing) {
                startForeground(notificationId, notification)
            } else {
                stopForeground(false)
            }
        }

        override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
            // A cancelled notification leaves the foreground and removes the notification.
            stopForeground(true)
        }

        override fun onLeaveForeground() {
            stopForeground(false)
        }
    }

    companion object {
        /**
         * Intent extra keys read in onStartCommand.
         */
        const val EXTRAS_KEY_ACTION = "de.ellefen.app.android.radio.hitradioffh.audio.EXTRAS_KEY_ACTION"
        const val EXTRAS_KEY_SLEEP_TIMER_MINUTES = "de.ellefen.app.android.radio.hitradioffh.audio.EXTRAS_KEY_SLEEP_TIMER_MINUTES"
        /**
         * Values of the action extra handled in onStartCommand.
         */
        const val ACTION_SLEEP_TIMER_MINUTES = "sleepTimerMinutes"
        const val ACTION_SEND_METADATA_TO_CLIENTS = "sendMetadataToClients"
        const val ACTION_REMOVE_ONGOING_NOTIFICATION = "removeOngoingNotification"

        const val MEDIA_BROWSER_ROOT_ID = "media_browser_root_id"
        const val MEDIA_BROWSER_STATIONS_ID = "media_browser_stations_id"
        private const val CHANNEL_ID = "hitradioffh_player"
        private const val NOTIFICATION_ID = 4711
        /**
         * Time between song polls in milliseconds, 30 seconds.
         */
        private const val METADATA_INTERVAL_MS = 30_000L
    }
}
