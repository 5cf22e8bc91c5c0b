/*
 * Hides the voting notification after a pause. run must be called from a coroutine. It suspends
 * for 1500 ms, then posts to votingIcon's UI thread a 150 ms animation that fades the icon, the
 * view and the text together from alpha 1 to 0. When the animation ends, it hides all three and
 * re-enables the voting buttons. The buttons are therefore enabled only after the full delay plus
 * the fade.
 */
package de.garmemex.hitradioffh.player

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import de.garmemex.hitradioffh.R

import kotlinx.coroutines.delay

class VotingNotificationTask(
    private val votingIcon: ImageView,
    private val votingView: View,
    private val votingText: TextView,
    private val fragment: PlayerFragment
    ) {

    suspend fun run() {
        // Suspends without blocking the thread; a coroutine cancelled here never posts the fade.
        delay(1500)
        // The animator and the view changes must run on the view's UI thread, so they are posted
        // there.
        votingIcon.post {
            val fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f)
            fadeOutAnimator.duration = 150 // Duration in milliseconds
            // Each frame writes the same alpha to all three views, so they fade in step.
            fadeOutAnimator.addUpdateListener { animation ->
                val alpha = animation.animatedValue as Float
                votingView.alpha = alpha
                votingIcon.alpha = alpha
                votingText.alpha = alpha
            }

            // Add animation listener to hide the view and enable buttons after fade out
            fadeOutAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // At alpha 0 the views still take up layout space; GONE removes them.
                    votingIcon.visibility = View.GONE
                    votingView.visibility = View.GONE
                    votingText.visibility = View.GONE

                    // Enable all voting buttons
                    fragment.view!!.findViewById<ImageButton>(R.id.thumbsUpButton).isEnabled = true
                    fragment.view!!.findViewById<ImageButton>(R.id.heartButton).isEnabled = true
                    fragment.view!!.findViewById<ImageButton>(R.id.thumbsDownButton).isEnabled = true
                    // The mini-player buttons may be missing from the layout, hence the safe
                    // calls; the three main buttons are assumed present.
                    fragment.view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)?.isEnabled = true
                    fragment.view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)?.isEnabled = true
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })

            // Start the fade out animation
            fadeOutAnimator.start()
        }
    }
}
