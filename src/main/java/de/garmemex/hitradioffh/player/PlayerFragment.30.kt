package de.garmemex.hitradioffh.player

import android.animation.ValueAnimator
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.postDelayed
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.MessageFromCastMetaData
import de.garmemex.hitradioffh.misc.OnBackPressed
import timber.log.Timber

class PlayerFragment : Fragment(),
    OnBackPressed,
    AudioRecordingCallback,
    PictureCaptureCallback, VideoCaptureCallback {
    private var artistImagesTimer: CountDownTimer? = null

    /**
     * Main looper, so the scheduled steps touch views on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Holds the last posted slideshow step so stopShowingArtistImages can cancel it.
     */
    private var loadNextArtistImageCallback: Runnable? = null

    private var isFromSkip = false
            
    private fun showCurrentArtistImage() {
        // With the switcher hidden, the fake view is cleared and the position is not advanced.
        if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility != View.VISIBLE) {
            requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.setImageDrawable(null)
            requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.visibility = View.GONE
            return
        }

        val currentArtistImagePosition =
            playerFragmentViewModel.viewState.value?.currentArtistImagePosition ?: 0
        val currentArtistImages =
            playerFragmentViewModel.viewState.value?.currentArtistImages
        // The position only ever grows, so the remainder wraps it onto the list. With 3 images,
        // position 7 gives index 1. A null list skips the lookup, leaving the image null.
        val currentArtistImage =
            currentArtistImages?.get(
                currentArtistImagePosition.rem(
                    currentArtistImages?.size
                        ?: 1
                )
            )

        // The position advances before the URL check and the load, so the next call moves on even
        // if this image fails or is blank.
        playerFragmentViewModel.onChangeCurrentArtistImagePosition(currentArtistImagePosition + 1)

        // A blank or missing URL ends the slideshow instead of showing an empty frame.
        if (currentArtistImage?.src.isNullOrBlank()) {
            Timber.d("showCurrentArtistImage: image url null or blank, calls stopShowingArtistImages")
            stopShowingArtistImages();
            return;
        }

        if (!currentArtistImage?.copyright.isNullOrBlank()){
            Timber.d("copyright: ${currentArtistImage?.copyright}")
            requireView().findViewById<TextView>(R.id.artistCopyright).text = currentArtistImage?.copyright ?: ""
        } else {
            requireView().findViewById<TextView>(R.id.artistCopyright).text = ""
        }

        // The drawable now on screen is copied into the fake view and used as the placeholder, so
        // the old picture stays visible while the next one loads.
        val drawable =
            (requireView().findViewById<ImageSwitcher>(R.id.artistImageView).currentView as? ImageView)?.drawable
        if (drawable != null) {
            requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.setImageDrawable(drawable)
            requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.visibility = View.VISIBLE
        }

        Glide.get(requireContext())
            .requestManagerRetriever
            .get(requireContext())
            .asDrawable()
            .placeholder(drawable)
            .load(currentArtistImage?.src)
            .listener(object : com.bumptech.glide.request.RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Timber.d("GlideLoadexception $e")
                    // Returning false lets Glide put the failure or error drawable into the target
                    // as usual.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Timber.d("GlideLoadresource $resource")
                    Timber.d("showCurrentArtistImage: onSuccess")
                    if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView) == null || requireView().findViewById<ImageSwitcher>(
                            R.id.artistImageView
                        ).visibility != View.VISIBLE
                    ) {
                        Timber.d("showCurrentArtistImage: onSuccess/artistImageView invisible")
                        // If the switcher was hidden while loading, nothing is scheduled and the
                        // slideshow stops.
                        return false
                    }

                    Timber.d("showCurrentArtistImage: onSuccess/artistImageView visible")
                    val sharedPreferences: SharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context)
                    // Display time per image in ms, 5000 when the preference is unset.
                    val delayBetweenArtistImagesInMs = sharedPreferences.getLong(
                        "artistImagesDisplayTime",
                            5000L
                    )

                    Timber.d("delayBetweenArtistImagesInMs: $delayBetweenArtistImagesInMs")


                    fadeInArtistImageSurroundingsIfNecessary()

                    // Schedule the next artist image of the slideshow
                    loadNextArtistImageCallback =
                        handler.postDelayed(delayBetweenArtistImagesInMs) {
                            showCurrentArtistImage()
                        }


                    // Returning false lets Glide set the loaded drawable into the target itself.
                    return false
                }
            }).into(
                requireView().findViewById<ImageSwitcher>(R.id.artistImageView)
                    .nextView as ImageView
            )
        // Flips the switcher to the view Glide is loading into.
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).showNext()
    }

    private fun fadeInArtistImageSurroundingsIfNecessary() {
        // Only the first image after a start fades the surroundings in. Later images find the
        // background already visible.
        if (requireView().findViewById<View>(R.id.artistBottomBackground).visibility == View.VISIBLE) {
            Timber.d("fadeInArtistImageSurroundingsIfNecessary: not necessary")
            return
        }

        requireView().findViewById<View>(R.id.artistBottomBackground).visibility = View.VISIBLE
        // The background starts transparent and the animator brings it to full opacity together
        // with the switcher.
        requireView().findViewById<View>(R.id.artistBottomBackground).alpha = 0F
        requireView().findViewById<FrameLayout>(R.id.artistCopyrightWrapper).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.artistCopyrightWrapper).alpha = 1F
        requireView().findViewById<TextView>(R.id.artistCopyright).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.artistCopyright).alpha = 1F

        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        // One millisecond, so the fade is effectively instant.
        animator.duration = 1
        animator.addUpdateListener { animation ->
            if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView) == null) {
               return@addUpdateListener
            }
            val value = animation.animatedValue as Float

            Timber.d("fadeInArtistImageSurroundingsIfNecessary: alpha $value")

            requireView().findViewById<ImageSwitcher>(R.id.artistImageView).alpha = value
            requireView().findViewById<View>(R.id.artistBottomBackground).alpha = value
        }
        animator.start()
    }

    private fun startShowingArtistImages() {
        Timber.d("startShowingArtistImages: images = ${playerFragmentViewModel.viewState.value?.currentArtistImages}")

        if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView) == null) {
            return;
        }

        // Artist images are shown only while the full-screen player is visible.
        if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                ?.let { it.visibility != View.VISIBLE } == true
        ) {
            return
        }

        // Old pictures are cleared so a previous artist's image never shows as the first
        // placeholder.
        requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.setImageDrawable(null)
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).setImageDrawable(null)
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility = View.VISIBLE
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).alpha = 1F
        showCurrentArtistImage()

        if (requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter != null && requireView().findViewById<ViewPager2>(
                R.id.viewPager
            )?.adapter is StationAdapter
        ) {
            val adapter =
                requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter as StationAdapter
            // Posted so it runs after the slideshow start on a later main-loop pass. A true result
            // from setAlbumData refreshes the current page and its gradient. Otherwise the whole
            // station is re-rendered.
            requireView().findViewById<ViewPager2>(R.id.viewPager).post {
                if (adapter.setAlbumData(null, null, null)) {
                    adapter.notifyItemChanged(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
                    playerFragmentViewModel.viewState.value!!.currentStation?.also {
                        renderCurrentGradient(
                            playerFragmentViewModel.viewState.value,
                            it
                        )
                    }

                } else {
                    playerFragmentViewModel.viewState.value!!.currentStation?.also {
                        renderCurrentStation(
                            it,
                            playerFragmentViewModel.viewState.value,
                            true
                        )
                    }
                }
            }
        }
    }

    private fun startShowingArtistImagesFromCast(metaData: MessageFromCastMetaData) {
        if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView) == null) {
            return;
        }

        // The cast slideshow is not started while the web view is shown.
        if (requireView().findViewById<ConstraintLayout>(R.id.webViewLayout).visibility == View.VISIBLE) {
            return
        }

        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility = View.VISIBLE
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).alpha = 1F
        showCurrentArtistImageFromCast(metaData)

    }

    private fun stopShowingArtistImages(updateViewState: Boolean = true) {
        Timber.d("stopShowingArtistImages: called")
        if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView) == null) {
            return;
        }
        // An already hidden switcher means the slideshow is stopped, so repeated calls do nothing.
        if (requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility != View.VISIBLE) {
            return;
        }

        // While isFromSkip is set, stop requests are ignored and the slideshow keeps running.
        if(isFromSkip) {
            Timber.d("stopShowingArtistImages: isFromSkip true")
            return
        }

        Timber.d("stopShowingArtistImages: renderAlbumCoverIfRequired call")
        renderAlbumCoverIfRequired(playerFragmentViewModel.viewState.value!!)

        // Removes the pending next-image callback, so no image appears after the stop.
        loadNextArtistImageCallback?.let { handler.removeCallbacks(it) }
        loadNextArtistImageCallback = null;

        artistImagesTimer?.cancel()
        artistImagesTimer = null

        // With updateViewState false, the images and position stay in the view state. The reset
        // only happens when there is a non-empty list to clear.
        if (updateViewState && playerFragmentViewModel.viewState.value?.currentArtistImages?.isNotEmpty() == true) {
            playerFragmentViewModel.onChangeCurrentArtistImagePosition(0)
            playerFragmentViewModel.onChangeCurrentArtistImages(null)
        }

        requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.artistImageViewFake)?.setImageDrawable(null)
        requireView().findViewById<ImageSwitcher>(R.id.artistImageView).visibility = View.GONE

        // In landscape the bottom background is left visible.
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<View>(R.id.artistBottomBackground).visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.artistCopyrightWrapper).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.artistCopyright).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.artistCopyright).text = ""

    }

}
