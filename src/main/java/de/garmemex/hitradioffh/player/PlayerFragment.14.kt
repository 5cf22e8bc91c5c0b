package de.garmemex.hitradioffh.player

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.slider.Slider
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.repository.Podcast
import de.garmemex.hitradioffh.audio.repository.Video
import de.garmemex.hitradioffh.chromecast.isNotConnected
import de.garmemex.hitradioffh.glide.loadUrl
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.misc.OnBackPressed
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback,
    PictureCaptureCallback,
    VideoCaptureCallback {

    private var isViewPagerScrolledProgrammatically = false

    private var isInPodcastMode = false

    private var isInChromecastVideoMode = false


    private fun renderCurrentPodcast(podcast: Podcast, forceUpdate: Boolean = false) {
        Timber.d("renderCurrentPodcast: ${podcast.title}")
        Timber.d("renderCurrentPodcast: ${podcast.startColor} - ${podcast.endColor}")

        // While an ad is in the view state, the artist line is left as it is so the podcast title
        // does not overwrite it.
        if (playerFragmentViewModel.viewState.value?.adsWizzAd == null) {
            requireView().findViewById<TextView?>(R.id.miniPlayerArtist)?.text = podcast.title
        }
        // In podcast mode the title line is blank and the station line shows the podcast artist.
        requireView().findViewById<TextView?>(R.id.miniPlayerTitle)?.text =
            ""
        requireView().findViewById<TextView?>(R.id.miniPlayerStationName)?.text =
            podcast.artist
        requireView().findViewById<ImageView?>(R.id.miniPlayerCover)
            ?.loadUrl(podcast.image)
    }

    private fun renderCurrentVideo(video: Video, forceUpdate: Boolean = false) {
        Timber.d("renderCurrentVideo: ${video.title}")
        Timber.d("renderCurrentVideo: ${video.startColor} - ${video.endColor}")

        requireView().findViewById<TextView?>(R.id.artistTextView)!!.text = video.artist
        requireView().findViewById<TextView?>(R.id.songTitleTextView)!!.text = video.title
        requireView().findViewById<TextView?>(R.id.stationNameTextView)!!.text = video.artist
        requireView().findViewById<ImageView?>(R.id.playlistImageView)
            ?.visibility = View.GONE

        requireView().findViewById<TextView?>(R.id.miniPlayerArtist)?.text = video.artist
        requireView().findViewById<TextView?>(R.id.miniPlayerTitle)?.text = video.title
        requireView().findViewById<TextView?>(R.id.miniPlayerStationName)?.text = ""
        requireView().findViewById<ImageView?>(R.id.miniPlayerCover)
            ?.loadUrl(video.image)


        Timber.d("renderCurrentVideo: 1 fullScreenPlayer.isVisible ${requireView().findViewById<ConstraintLayout?>(
            R.id.fullScreenPlayer
        )!!.visibility == View.VISIBLE}")

        // parseColor throws IllegalArgumentException if either color string cannot be parsed.
        val startColor = Color.parseColor(video.startColor)
        val endColor = Color.parseColor(video.endColor)
        Timber.d("renderCurrentVideo: 2 fullScreenPlayer.isVisible ${requireView().findViewById<ConstraintLayout?>(
            R.id.fullScreenPlayer
        )!!.visibility == View.VISIBLE}")
        Timber.d("renderCurrentVideo: background != null ${requireView().findViewById<View?>(
            R.id.background
        ) != null}")
        // The background must be a GradientDrawable; any other drawable makes this cast throw.
        val gradientDrawable = requireView().findViewById<View?>(R.id.background)!!.background as GradientDrawable
        // Each gradient end is darkened by 20% toward black, e.g. #FFFFFF becomes #CCCCCC (255 *
        // 0.8 = 204 per channel).
        gradientDrawable.colors = intArrayOf(
            ColorUtils.blendARGB(
                startColor,
                Color.BLACK,
                0.2f
            ),
            ColorUtils.blendARGB(
                endColor,
                Color.BLACK,
                0.2f
            )
        )
        Timber.d("renderCurrentVideo: setting background")
        requireView().findViewById<View?>(R.id.background)!!.background = gradientDrawable
    }

    private fun doOnStartVideoMode() {
        val video: List<Video>? = playerFragmentViewModel.viewState.value?.videoEvent?.video
        // A null list and an empty list both abort video mode.
        if (video == null || video.isEmpty()) {
            Timber.e("doOnStartVideoMode: videos are empty, should never happen")
            return
        }

        requireView().findViewById<ConstraintLayout?>(R.id.webViewLayout)!!.postDelayed({
            // test if is already detached, because this logic runs on handler with short delay, where the view could have already detached
            if (requireView().findViewById<ViewPager2?>(R.id.viewPager) == null) return@postDelayed
            // Once video mode is active and the pager already has an adapter, a repeated start
            // leaves the pager and its position untouched instead of rebuilding it.
            if (isInChromecastVideoMode() && requireView().findViewById<ViewPager2?>(R.id.viewPager)?.adapter != null) {
                return@postDelayed
            } else {
                renderThumbs()
                requireView().findViewById<TextView?>(R.id.remainingTime)!!.visibility = View.VISIBLE
                requireView().findViewById<TextView?>(R.id.remainingTime)!!.text = "0:00"
                requireView().findViewById<Slider?>(R.id.podcastSeekBar)!!.visibility = View.VISIBLE
                requireView().findViewById<ImageButton?>(R.id.heartButton)!!.visibility = View.INVISIBLE
                requireView().findViewById<ImageButton?>(R.id.heartButton)!!.isClickable = false
                requireView().findViewById<ImageButton?>(R.id.heartButton)!!.isFocusable = false

                val adapter = VideoAdapter()
                adapter.setData(video)
                setInChromecastVideoMode(true)
                requireView().findViewById<ViewPager2?>(R.id.viewPager)?.adapter = adapter
                // Set before setCurrentItem so the flag is already true when the page change
                // triggered by this jump is reported.
                isViewPagerScrolledProgrammatically = true
                requireView().findViewById<ViewPager2?>(R.id.viewPager)!!.setCurrentItem(0, false)
            }
        }, 35)
    }

    private fun doOnStartPodcastMode() {
        Timber.d("doOnStartPodcastMode")
        requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer).let {
            if (it.visibility == View.VISIBLE) {
                closeFullScreenPlayer()
                // The podcast dialog is opened only if it is not already showing.
                if (activity is MainHostActivity && !(activity as? MainHostActivity)?.isPodcastFragmentVisible()!!) {
                    (activity as? MainHostActivity)?.openPodcastDialogFragment(true)
                }
            }
        }

        requireView().findViewById<ConstraintLayout?>(R.id.webViewLayout)!!.postDelayed({
            // Set before the empty check, so podcast mode stays on even if nothing is rendered.
            isInPodcastMode = true

            renderThumbs()

            val viewState = playerFragmentViewModel.viewState
            val podcasts = mutableListOf<Podcast>().apply {
                addAll(
                    if (viewState.value?.podcastEvent?.isPodcastMode() == true) {
                        viewState.value?.podcastEvent?.podcasts
                            ?: listOf()
                    } else if (viewState.value?.autoPodcastEvent?.isAutoPodcast() == true) {
                        listOfNotNull(viewState.value?.autoPodcastEvent?.currentPodcast)
                    } else {
                        listOfNotNull()
                    }
                )
            }

            // Only an explicit podcast event carries a position; the auto-podcast list holds a
            // single entry, so it stays 0.
            var position = 0
            val podcastEvent = viewState.value?.podcastEvent
            if (viewState.value?.podcastEvent?.isPodcastMode() == true) {
                position = podcastEvent?.position ?: 0
            }

            if (podcasts.isEmpty()) {
                Timber.e("doOnStartPodcastMode: podcasts are empty, should never happen")
                return@postDelayed
            }
            requireView().findViewById<LottieAnimationView?>(R.id.miniPlayerPlayButton)
                ?.setAnimation(R.raw.lottie_play_button_audio)
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            // This is a one-shot request that is cleared below once handled, so playback is not
            // restarted on the next entry into podcast mode.
            if (sharedPreferences.getBoolean("podcastStartPlaying", false)) {
                // Play locally when no cast session is connected, otherwise hand playback to the
                // cast device.
                if (isNotConnected(playerFragmentViewModel.chromeCastState.value)) {
                    activity?.mediaController?.transportControls?.play()
                    // Seeking to 0 first means an item without a saved position starts from the
                    // beginning.
                    activity?.mediaController?.transportControls?.seekTo(0)
                    // playbackPosition is scaled by 1000 for seekTo, which takes milliseconds,
                    // e.g. 12.5 becomes 12500.
                    if (podcasts.isNotEmpty() && podcasts[position].playbackPosition > 0.0) {
                        activity?.mediaController?.transportControls?.seekTo((podcasts[position].playbackPosition * 1000).toLong())
                    }
                } else {
                    playFromCast()
                }

                sharedPreferences.edit().putBoolean("podcastStartPlaying", false).apply()
            }
        }, 35)
    }

    fun playFromCast() {
        // Local playback is stopped first so it does not keep running alongside the cast session.
        if (isPlaying()) {
            activity?.mediaController?.transportControls?.stop()
        }
        Timber.d("playFromCast")
        playerFragmentViewModel.playChromeCastMedia(isInPodcastMode, "playerPlay")
    }

}
