/*
 * Shows an interstitial, reveals the web view's progress bar, then loads the home page URL.
 */
package de.garmemex.hitradioffh.player

import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import de.garmemex.hitradioffh.R

internal fun PlayerFragment.showHomePage()
{
    showInterstitial()

    // The visibility change is queued on the layout, so it may run after the URL is passed on.
    requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
        requireView().findViewById<ProgressBar>(R.id.webViewProgress)?.visibility = View.VISIBLE
    }

    playerFragmentViewModel.onChangeWebView(getString(R.string.home_page_url))
}
