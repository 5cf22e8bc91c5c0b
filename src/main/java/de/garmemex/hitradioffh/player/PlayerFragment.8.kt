package de.garmemex.hitradioffh.player

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.beust.klaxon.Klaxon
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.misc.OnBackPressed
import java.io.File
import java.io.FileNotFoundException
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback,
    VideoCaptureCallback {
    private var animator: ValueAnimator? = null
    private var songId: String? = null
    private var songMasterId: String? = null

    var startPictureCapturePromiseId: String? = null
    private var startVideoCapturePromiseId: String? = null
    internal lateinit var imageCaptureFileName: String
    private lateinit var audioRecordingFileName: String
    internal lateinit var videoCaptureFileName: String

    companion object {
        /**
         * Time for the Lottie progress to run the whole range from 0 to 1; the durations below
         * scale this by the fraction of that range still to cover.
         */
        private val PLAY_BUTTON_ANIMATION_LOOP_IN_MS = 4000L
    }

    private val startPlayingLoopAnimator: ValueAnimator = ValueAnimator()
        .apply {
            addUpdateListener {
                view!!.findViewById<LottieAnimationView>(R.id.playButton)?.progress =
                    it.animatedValue as Float
                view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.progress =
                    it.animatedValue as Float
            }
        }

    private val startPlayingAnimatorSet: AnimatorSet = AnimatorSet()

    fun animateStartPlaying() {
        Timber.d("animateStartPlaying")
        view!!.findViewById<LottieAnimationView>(R.id.playButton).pauseAnimation()
        val miniPlayer = view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)
        miniPlayer?.pauseAnimation()
        // Cancelling first stops an earlier intro or loop from still writing progress while the
        // new sequence runs.
        startPlayingAnimatorSet.cancel()
        val introAnim = ValueAnimator.ofFloat(0.2f, 0.29f)
            .apply {
                interpolator = LinearInterpolator()
                // 4000 * 0.29 gives 1160 ms for the short 0.2 to 0.29 intro.
                duration = (PLAY_BUTTON_ANIMATION_LOOP_IN_MS * 0.29f).toLong()
                addUpdateListener {
                    view!!.findViewById<LottieAnimationView>(R.id.playButton)?.progress =
                        it.animatedValue as Float
                    val miniPlayer =
                        view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)
                    miniPlayer?.progress = it.animatedValue as Float

                    Timber.d("animateStartPlaying: progress ${it.animatedValue}")
                }
            }
        // The loop animator only starts once the intro has finished.
        startPlayingAnimatorSet.playSequentially(introAnim, startPlayingLoopAnimator)
        startPlayingAnimatorSet.start()
    }

    private fun animateBufferingFinished() {
        Timber.d("animateBufferingFinished")
        startPlayingLoopAnimator.cancel()
        startPlayingAnimatorSet.cancel()
        view!!.findViewById<LottieAnimationView>(R.id.playButton).pauseAnimation()
        val miniPlayer = view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)
        miniPlayer?.pauseAnimation()
        animator?.cancel()
        animator = ValueAnimator.ofFloat(
            view!!.findViewById<LottieAnimationView>(R.id.playButton).progress,
            0.83f
        )
        animator?.let {
            it.interpolator = LinearInterpolator()
            // Keeps the speed of one full loop per 4000 ms wherever the button currently is. abs
            // covers progress already past 0.83; from 0.29 this is 0.54 * 4000 = 2160 ms.
            it.duration = (PLAY_BUTTON_ANIMATION_LOOP_IN_MS *
                    abs(
                        0.83f - view!!.findViewById<LottieAnimationView>(R.id.playButton).progress
                    )).toLong()
            it.addUpdateListener {
                view!!.findViewById<LottieAnimationView>(R.id.playButton)?.progress =
                    it.animatedValue as Float
                val miniPlayer =
                    view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)
                miniPlayer?.progress = it.animatedValue as Float
            }
        }
        animator?.start()
    }

    private fun animatePause() {
        Timber.d("animatePause")
        Timber.d("animatePause calls stopShowingArtistImages")
        stopShowingArtistImages()
        resetSongMetaAndLike()
        animator?.cancel()
        view!!.findViewById<LottieAnimationView>(R.id.playButton).pauseAnimation()
        val miniPlayer = view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)
        miniPlayer?.pauseAnimation()
        // Both loop animators are cancelled before the pause animation starts, otherwise they
        // would keep overwriting its progress.
        startPlayingLoopAnimator.cancel()
        startPlayingAnimatorSet.cancel()
        animator = ValueAnimator.ofFloat(
            view!!.findViewById<LottieAnimationView>(R.id.playButton).progress,
            1f
        )
        animator?.let {
            it.interpolator = LinearInterpolator()
            // From 0.83 the remaining 0.17 of the range takes 680 ms.
            it.duration = ((1 - view!!.findViewById<LottieAnimationView>(R.id.playButton).progress) *
                    PLAY_BUTTON_ANIMATION_LOOP_IN_MS).toLong()
            it.addUpdateListener {
                view!!.findViewById<LottieAnimationView>(R.id.playButton)?.progress =
                    it.animatedValue as Float
                val miniPlayer =
                    view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)
                miniPlayer?.progress = it.animatedValue as Float
            }
        }
        animator?.start()
    }

    private fun resetSongMetaAndLike() {
        songMasterId = null
        songId = null
        // The posted runnable runs later on the main thread, after the rendering calls below, so
        // the heart ends up as the outline icon.
        view!!.findViewById<ConstraintLayout>(R.id.playerFragmentLayout)
            ?.postDelayed(
                {
                    view!!.findViewById<ImageButton>(R.id.heartButton)
                        ?.setImageResource(R.drawable.ic_heart_outline)
                }, 35
            )
        greyOutVoteAndBookmarkIfNecessary()
        renderLikeStateForSong()
        val station = playerFragmentViewModel.viewState.value?.currentStation
        val state = playerFragmentViewModel.viewState.value
        station?.let {
            Timber.d("resetSongMetaAndLike: renderCurrentStation ${state?.currentStation?.name} forceUpdate = true")
            // The third argument forces a re-render even when the station has not changed.
            renderCurrentStation(it, state, true)
        }
    }

    /**
     * Blends 20% toward black, for example white 0xFFFFFFFF becomes 0xFFCCCCCC.
     */
    val Int.dark: Int get() = ColorUtils.blendARGB(this, Color.BLACK, 0.2f)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.d("PlayerFragment/onCreateView")

        Timber.d("LifeCycle :: onCreateView")

        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.d("LifeCycle :: onAttach")

        // These lateinit paths are set here, and must be set before any capture or recording
        // callback reads them.
        audioRecordingFileName =
            requireActivity().cacheDir.absolutePath + File.separator +
                    "audio-recording.aac"
        imageCaptureFileName =
            requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() +
                    File.separator + "image"
        videoCaptureFileName =
            requireActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() +
                    File.separator + "video.mpeg"
        val color = ContextCompat.getColor(requireContext(), android.R.color.black)
        requireActivity().window?.navigationBarColor = color
        requireActivity().window?.statusBarColor = Color.TRANSPARENT
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            AppCompatActivity.RESULT_OK -> {
                when (requestCode) {
                    // 203 is the picture request and 204 the video request. RESULT_OK with any
                    // other code is ignored.
                    203 -> {
                        onActivityResultForPictureCapture(data)
                    }
                    204 -> {
                        onActivityResultForVideoCapture(data)
                    }
                }
            }
            AppCompatActivity.RESULT_CANCELED -> {
                Timber.d("onActivitityResult: RESULT_CANCELED")
            }
            else -> {
                Toast.makeText(
                    activity, getString(R.string.IMAGE_CAPTURE_FAILED), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun onActivityResultForPictureCapture(data: Intent?) {
        // A missing result, a missing URI or the ACTION_IMAGE_CAPTURE action means the camera
        // wrote the image itself. Otherwise the result holds a picked content URI.
        val captureImage = data == null || data.data == null ||
                (data.action?.equals(
                    MediaStore.ACTION_IMAGE_CAPTURE
                ) ?: false)

        if (captureImage) {
            resizeCapturedImage()
        } else {
            // The non-null assertions hold here because captureImage is false only when data and
            // its URI are both present.
            val parcelFileDescriptor = try {
                activity?.contentResolver?.openFileDescriptor(data!!.data!!, "r")
            } catch (ex: FileNotFoundException) {
                Timber.e(ex)
                replyToChoosePictureNotSuccessful()
                return
            }
            // The descriptor is opened on the main thread, and only the processing runs on the IO
            // dispatcher.
            lifecycleScope.launch(Dispatchers.IO) {
                PictureCapture().processPickedPicture(parcelFileDescriptor, this@PlayerFragment)
            }
        }
    }

    private fun onActivityResultForVideoCapture(data: Intent?) {
        if (data?.data == null) {
            replyToChooseVideoNotSuccessful()
            return
        }
        val parcelFileDescriptor = try {
            activity?.contentResolver
                ?.openFileDescriptor(data.data!!, "r")
        } catch (ex: FileNotFoundException) {
            Timber.e(ex)
            replyToChooseVideoNotSuccessful()
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            VideoCapture().processPickedVideo(parcelFileDescriptor, this@PlayerFragment)
        }
    }

    internal fun replyToChooseVideoNotSuccessful() {
        val data = mapOf(
            "successful" to false
        )
        val json = Klaxon().toJsonString(data)
        // Without a stored promise id the reply is sent with an empty id.
        replyJSBridgeWithPayload(startVideoCapturePromiseId ?: "", json)
    }

    internal fun replyToChooseVideoSuccessful() {
        val data = mapOf(
            "path" to ("https://appassets.androidplatform.net/video.mpeg?time=" +
                    System.currentTimeMillis()),
            "successful" to true,
        )
        val json = Klaxon().toJsonString(data)

        // The JSON goes in unquoted, so the page receives an object and not a string.
        val url = "javascript:webapps.android.resolvePromise(\"" +
                "$startVideoCapturePromiseId\", $json)"
        Timber.d("url: $url")
        // loadUrl runs on the WebView's thread through post, so this reply can also be sent from a
        // background thread.
        view!!.findViewById<WebView>(R.id.webView).post {
            view!!.findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }

    internal fun replyToChoosePictureNotSuccessful() {
        val data = mapOf(
            "successful" to false
        )
        val json = Klaxon().toJsonString(data)
        replyJSBridgeWithPayload(startPictureCapturePromiseId ?: "", json)
    }

    private fun replyToChoosePictureSuccessful() {
        val data = mapOf(
            "path" to ("https://appassets.androidplatform.net/image.jpg?time=" +
                    System.currentTimeMillis()),
            "successful" to true,
        )
        val json = Klaxon().toJsonString(data)

        val url = "javascript:webapps.android.resolvePromise(\"" +
                "$startPictureCapturePromiseId\", $json)"
        Timber.d("url: $url")
        view!!.findViewById<WebView>(R.id.webView).post {
            view!!.findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }

    // Largest power-of-two sample size that keeps both decoded dimensions at or above the requested ones
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        // Images already at or below the requested size keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Worked example: a 4000x3000 image with a 1000x750 request gives halves of 2000x1500;
            // size 2 still fits (1000x750), size 4 gives 500x375 and stops the loop, so 2 is
            // returned and the decode is 2000x1500.
            while (halfHeight / inSampleSize >= reqHeight &&
                halfWidth / inSampleSize >= reqWidth
            ) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    override fun choosePicture(promiseId: String) {
        // The promise id is stored before the permission check, so a reply after the permission
        // request can still resolve it.
        startPictureCapturePromiseId = promiseId
        var permission = Manifest.permission.READ_EXTERNAL_STORAGE
        // From API 33 on, image access needs READ_MEDIA_IMAGES and not READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 33) {
            permission = Manifest.permission.READ_MEDIA_IMAGES
        }
        if (ContextCompat.checkSelfPermission(
                requireActivity(), permission
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 201 marks this permission request. The picker is not opened on this
            // path.
            requestPermissions(
                arrayOf(permission),
                201
            )
        } else {
            startRealChoosePicture()
        }
    }
}
