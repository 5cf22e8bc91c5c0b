package de.garmemex.hitradioffh.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.alarmclock.AlarmClockEntryListActivity
import de.garmemex.hitradioffh.audio.AudioPlayerService
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.misc.EnergySaverWarningDialogFragment
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.prefs.PrivacyPreferencesActivity
import timber.log.Timber

/**
 * Player screen that binds to AudioPlayerService through a MediaBrowser and mirrors its stations
 * and playback state.
 */
class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback,
        PictureCaptureCallback, VideoCaptureCallback {
        private var isBound: Boolean = false
        private var mediaBrowser: MediaBrowserCompat? = null
        private var hasBeenRotated: Boolean = false
        var isStationUpdateReceived: Boolean = false
            private set
        var isNavGraphObserverRegistered: Boolean = false
            private set

    private val mediaControllerCallback = PlayerFragmentMediaControllerCallback()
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
                                if ( podcastEvent.isPodcastMode &&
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

}
