package de.garmemex.hitradioffh.player

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.misc.OnBackPressed

// Kept out of the build (see the README): a second body of sleepTimerRemainingSecondsObserver
// (clears the title and a webviewTopbar no other part has); the class keeps the mm:ss one.
class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback, VideoCaptureCallback{
/**
 * The value is ignored. Each tick clears the title and hides the web view top bar, but only when
 * no ad is showing.
 */
var sleepTimerRemainingSecondsObserver = Observer<Int> { _ ->
    if (playerFragmentViewModel.viewState.value?.adsWizzAd == null) {
        requireView().findViewById<TextView>(R.id.songTitleTextView).text  = ""
        requireView().findViewById<LinearLayout>(R.id.webviewTopbar)?.isVisible = false
    }
}
}
