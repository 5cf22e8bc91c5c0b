/*
 * Extends ExoAudioPlayer so that pause fully stops the stream and resume starts it again from the
 * last played URI. play records its URI in a LiveData before delegating, and stop clears it.
 * resume replays the recorded URI, or falls back to the base resume when none is held.
 */
package de.valbenix.radioapp.player

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.net.Uri
import android.os.Build

import de.ellefen.alarmlib.R
import de.ralnelin.audio.player.exo.ExoAudioPlayer

class ValbeNixAudioPlayer(context: Context) : ExoAudioPlayer(context) {

    // Status tracking
    private val subject = MutableLiveData<Uri>()

    init {
        // The user agent holds the app name, a fixed 49, the Android release and the device model,
        // in that order.
        userAgent = "${context.getString(R.string.app_name)}/49 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL}; exoplayer) "
    }

    override fun play(uri: Uri) {
        storeStreamUri(uri)

        super.play(uri)
    }

    override fun stop() {
        storeStreamUri(null)

        super.stop()
    }

    override fun pause() {
        // Stops rather than pauses the underlying player, so resume has to start playback again
        // through play with the stored URI.
        exoPlayer.stop()
    }

    override fun resume() {
        val value = loadValue()
        if (value == null){
            super.resume()
        } else {
            super.play(value)
        }
    }

    private fun storeStreamUri(uri: Uri?) {
        subject.postValue(uri)
    }

    private fun loadValue(): Uri? {
        return subject.value
    }
}
