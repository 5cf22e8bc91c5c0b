package de.garmemex.hitradioffh.auto

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import de.garmemex.hitradioffh.R

/**
 * Car mode: the current station, full screen, with play/stop and the previous/next station,
 * all through the activity's media controller. Opened by MainHostActivity.openAutoModeDialogFragment;
 * the back key closes it (PlayerFragment.onBackPressed → dismissAutoModeDialogFragment).
 */
class AutoModeDialogFragment : DialogFragment() {

    private val controller: MediaControllerCompat?
        get() = activity?.let { MediaControllerCompat.getMediaController(it) }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) = render()
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) = render()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_auto_mode, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageButton>(R.id.autoModePlayButton).setOnClickListener {
            val controls = controller?.transportControls ?: return@setOnClickListener
            if (isPlaying()) controls.stop() else controls.play()
        }
        view.findViewById<ImageButton>(R.id.autoModePreviousButton).setOnClickListener { controller?.transportControls?.skipToPrevious() }
        view.findViewById<ImageButton>(R.id.autoModeNextButton).setOnClickListener { controller?.transportControls?.skipToNext() }
    }

    override fun onStart() {
        super.onStart()
        controller?.registerCallback(controllerCallback)
        render()
    }

    override fun onStop() {
        controller?.unregisterCallback(controllerCallback)
        super.onStop()
    }

    /** Buffering and connecting count as playing, as on the player screen. */
    private fun isPlaying(): Boolean = controller?.playbackState?.state in listOf(
        PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_CONNECTING
    )

    private fun render() {
        val view = view ?: return
        val metadata = controller?.metadata
        // the station's name stands in the compilation; a podcast has only its title
        view.findViewById<TextView>(R.id.autoModeStationName).text =
            metadata?.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION) ?: metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        view.findViewById<ImageButton>(R.id.autoModePlayButton).apply {
            val playing = isPlaying()
            setImageResource(if (playing) R.drawable.exo_icon_stop else R.drawable.exo_icon_play)
            contentDescription = getString(if (playing) R.string.exo_controls_stop_description else R.string.exo_controls_play_description)
        }
    }
}
