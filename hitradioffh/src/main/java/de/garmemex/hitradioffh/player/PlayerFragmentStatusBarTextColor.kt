/*
 * Records whether the status bar text should be black. It applies this at once only when the
 * fragment is added and the full-screen player is hidden.
 */
package de.garmemex.hitradioffh.player

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import de.garmemex.hitradioffh.R

internal fun PlayerFragment.applyStatusBarTextColor(color: String)
{
    // Only "black" and "white" are handled; any other value leaves both the flag and the status
    // bar unchanged.
    if (color == "black")
    {
        isStatusBarTextColorBlack = true
        if (isAdded) {
            requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)?.let {
                if (it.visibility != View.VISIBLE) {
                    showLightStatusBar()
                }
            }
        }
    }
    else if (color == "white") {
        isStatusBarTextColorBlack = false
        if (isAdded) {
            requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)?.let {
                if (it.visibility != View.VISIBLE) {
                    showDarkStatusBar()
                }
            }
        }
    }
}
