/*
 * Sends the fragment's prepared video to the current cast device, or rejects the device when it
 * cannot show video. With no cast device nothing happens, and a video-capable device with no
 * videoCastJson also does nothing. Local audio is stopped before the cast video starts, so the two
 * do not overlap.
 */
package de.garmemex.hitradioffh.player

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.gms.cast.CastDevice
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.isConnected

class AddCastObserversCoroutine(private val fragment: PlayerFragment) {
    suspend fun run() {
        fragment.playerFragmentViewModel.getCastDevice()?.let {
            if (it.hasCapability(CastDevice.CAPABILITY_VIDEO_OUT)) {
                // play the video on the cast device
                fragment.videoCastJson?.let { js ->
                    //first stop audio play back
                    if (fragment.isPlaying()) fragment.activity?.mediaController?.transportControls?.stop()
                    fragment.playerFragmentViewModel.playChromeCastVideo(js)
                }
            } else if (fragment.playerFragmentViewModel.chromeCastState.value.isConnected()) {
                AlertDialog.Builder(
                    ContextThemeWrapper(
                        fragment.requireContext(),
                        R.style.DialogTheme
                    )
                )
                    .setTitle(fragment.getString(R.string.video_play_error_title))
                    .setMessage(fragment.getString(R.string.video_play_error_message))
                    .setPositiveButton(fragment.getString(R.string.button_okay)) { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }
                    .show()
                fragment.playerFragmentViewModel.endCastSession()
            }
        }
    }
}
