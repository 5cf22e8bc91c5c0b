package de.garmemex.hitradioffh.player

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.RequestBuilder
import de.garmemex.hitradioffh.chromecast.ChromeCastManager
import de.garmemex.hitradioffh.misc.NavGraphViewModel
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.TrackingApi
import java.io.File

// Kept out of the build (see the README): the InjectorUtils-based view model, tracking, Glide and
// cast lookups of another version; the class takes them from Koin.
class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback,
    VideoCaptureCallback {
    /**
     * Scoped to this fragment, so it is created on first access and reused until the fragment is
     * destroyed.
     */
    val playerFragmentViewModel by lazy {
        val viewModelFactory = InjectorUtils.providePlayerFragmentViewModel(this)
        ViewModelProvider(this, viewModelFactory).get(PlayerFragmentViewModel::class.java)
    }

    /**
     * Scoped to the activity, so it is shared with other fragments. If first read before the
     * fragment is attached, lazy caches null for good.
     */
    val navGraphViewModel by lazy {
        activity?.let {
            val viewModelFactory = InjectorUtils.provideNavGraphViewModel(it)
            ViewModelProvider(it, viewModelFactory).get(NavGraphViewModel::class.java)
        }
    }

    private val trackingApi: TrackingApi by lazy { InjectorUtils.getTrackingApi() }

    val glide: RequestBuilder<File> by lazy { InjectorUtils.getGlide(requireContext()) }

    private val castManager: ChromeCastManager by lazy { InjectorUtils.getChromeCastManager(this) }
}
