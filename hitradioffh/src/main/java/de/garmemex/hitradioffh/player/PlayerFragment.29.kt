package de.garmemex.hitradioffh.player

import androidx.car.app.connection.CarConnection
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import de.garmemex.hitradioffh.misc.OnBackPressed
import timber.log.Timber

// Kept out of the build (see the README): a second carConnectionObserver (routes to
// onCarConnectionStatus; the class keeps the logging one) and a playerEventListener overriding
// onReadyToPlay/onStop, which PlayerEventListener does not have.
class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback,
    PictureCaptureCallback, VideoCaptureCallback {
    private val playerEventListener = object : PlayerEventListener {
        override fun onReadyToPlay() {}
        override fun onStop() {}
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
}
