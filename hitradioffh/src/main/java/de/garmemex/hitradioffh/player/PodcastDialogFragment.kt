/*
 * Follows the activity's MediaControllerCompat while the dialog is started. onStart registers the
 * callback and draws once, onStop unregisters it, and every playback or metadata change in between
 * redraws the title, artist and play button. A tap on the button sends pause when isPlaying is
 * true and play otherwise, through the controller's transport controls.
 */
package de.garmemex.hitradioffh.player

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
 * The podcast player: the current episode with play/pause through the activity's media
 * controller. Shown in place of the full player in podcast mode
 * (MainHostActivity.openPodcastDialogFragment); the back key or the end of podcast mode closes it
 * (dismissPodcastDialogFragment).
 */
class PodcastDialogFragment : DialogFragment() {

    /**
     * Looked up from the activity on every use, so it is null before attach, after detach, or when
     * the activity has no controller set. Every caller allows for null.
     */
    private val controller: MediaControllerCompat?
        get() = activity?.let { MediaControllerCompat.getMediaController(it) }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) = render()
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) = render()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Frameless style with the app theme.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_podcast_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageButton>(R.id.podcastPlayButton).setOnClickListener {
            // Without a controller, the tap does nothing.
            val controls = controller?.transportControls ?: return@setOnClickListener
            if (isPlaying()) controls.pause() else controls.play()
        }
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

    /**
     * Buffering and connecting count as playing, so the button shows pause, and a tap pauses,
     * while a stream is still starting. A null state counts as not playing.
     */
    private fun isPlaying(): Boolean = controller?.playbackState?.state in listOf(
        PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_CONNECTING
    )

    private fun render() {
        // Callbacks can arrive after the view is gone; nothing is drawn then.
        val view = view ?: return
        val metadata = controller?.metadata
        view.findViewById<TextView>(R.id.podcastTitle).text = metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        view.findViewById<TextView>(R.id.podcastArtist).text = metadata?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
        view.findViewById<ImageButton>(R.id.podcastPlayButton).apply {
            val playing = isPlaying()
            setImageResource(if (playing) R.drawable.exo_icon_pause else R.drawable.exo_icon_play)
            contentDescription = getString(if (playing) R.string.exo_controls_pause_description else R.string.exo_controls_play_description)
        }
    }
}
