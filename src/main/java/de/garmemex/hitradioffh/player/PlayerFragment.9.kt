package de.garmemex.hitradioffh.player

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.media.session.MediaControllerCompat
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.beust.klaxon.Klaxon
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.misc.OnBackPressed
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

@Suppress("TooManyFunctions")
class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback,
    VideoCaptureCallback {

    /**
     * The id is stored before the permission check so it is still available if recording starts
     * after the grant.
     */
    override fun startAudioRecording(promiseId: String) {
        startAudioRecordingPromiseId = promiseId
        val permissionStatus1 = ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.RECORD_AUDIO
        )
        if (permissionStatus1 != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 200)
        } else
            startRealAudioRecording()
    }

    private fun startRealChoosePicture() {
        // Both the processed .jpg and the raw file are cleared so an earlier picture can't be
        // returned for this pick.
        val file = File("$imageCaptureFileName.jpg")
        if (file.exists()) file.delete()
        val file1 = File(imageCaptureFileName)
        if (file1.exists()) file1.delete()
        // getUriForFile throws IllegalArgumentException if this authority isn't a declared
        // FileProvider or the file lies outside its configured paths.
        val photoURI: Uri = FileProvider.getUriForFile(
            requireActivity(),
            "de.ellefen.app.android.radio.hitradioffh.provider",
            File(imageCaptureFileName)
        )
        startActivityForResult(getImagePickIntent(photoURI), 203)
    }

    override fun removePicture(promiseId: String) {
        val file = File("$imageCaptureFileName.jpg")
        if (file.exists()) {
            // A reply is sent only when the file existed, and its value is whatever delete()
            // returned.
            val resultMap = mapOf("successful" to file.delete())
            val result = Klaxon().toJsonString(resultMap)
            val url = "javascript:webapps.android.resolvePromise(" +
                    "\"$startPictureCapturePromiseId\", " +
                    "$result)"
            Timber.d("url: $url")
            // loadUrl is posted to the WebView so it runs on the UI thread, which matters when
            // this is reached from a background coroutine.
            requireView().findViewById<WebView>(R.id.webView)
                .post {
                    requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                }
        }
    }

    override fun chooseVideo(promiseId: String) {
        startVideoCapturePromiseId = promiseId
        // From API 33 READ_EXTERNAL_STORAGE no longer grants media access, so video needs
        // READ_MEDIA_VIDEO.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_VIDEO
        else
            Manifest.permission.READ_EXTERNAL_STORAGE
        val permissionStatus1 = ContextCompat.checkSelfPermission(requireActivity(), permission)
        if (permissionStatus1 != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(permission), 202)
        } else
            startRealChooseVideo()
    }

    private fun getVideoCameraIntents(output: Uri): List<Intent> {
        val cameraIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // With no context or no camera apps this yields an empty list, and the chooser then offers
        // only the gallery.
        val listCam = context?.packageManager?.queryIntentActivities(cameraIntent, 0)
        return listCam?.map { res ->
            val packageName = res.activityInfo.packageName
            val puneetIntent = Intent(cameraIntent)
            // Each camera app gets an explicit intent so it shows as its own entry next to the
            // gallery in the chooser.
            puneetIntent.component = ComponentName(packageName, res.activityInfo.name)
            puneetIntent.setPackage(packageName)
            // The limit is 20 seconds.
            puneetIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20)
            // The limit is 15 MiB, passed as a Long because EXTRA_SIZE_LIMIT is read as a long.
            puneetIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 15L * 1024 * 1024)
            puneetIntent
        } ?: listOf()
    }

    private fun getVideoPickIntent(output: Uri): Intent {
        val galleryIntent = Intent().apply {
            type = "video/mpeg"
            action = Intent.ACTION_GET_CONTENT
        }
        val listCam = getVideoCameraIntents(output)
        // Create a chooser from the galleryIntent intent
        val chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.VIDEO_CHOOSER_TITLE)).apply {
            // Add all other intents
            putExtra(Intent.EXTRA_INITIAL_INTENTS, listCam.toTypedArray())
        }
        return chooserIntent
    }

    private fun startRealChooseVideo() {
        val file = File(videoCaptureFileName)
        if (file.exists()) file.delete()
        val photoURI: Uri = FileProvider.getUriForFile(
            requireActivity(),
            "de.ellefen.app.android.radio.hitradioffh.provider",
            File(videoCaptureFileName)
        )
        startActivityForResult(getVideoPickIntent(photoURI), 204)
    }

    override fun removeVideo(promiseId: String) {
        val file = File(videoCaptureFileName)
        if (file.exists()) {
            val resultMap = mapOf("successful" to file.delete())
            val result = Klaxon().toJsonString(resultMap)
            val url = "javascript:webapps.android.resolvePromise(" +
                    "\"$startVideoCapturePromiseId\", " +
                    "$result)"
            Timber.d("url: $url")
            requireView().findViewById<WebView>(R.id.webView)
                .post {
                    requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                }
        }
    }

    private fun rotateImage(img: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        // The input is recycled, so callers must use only the returned bitmap afterwards.
        img.recycle()
        return rotatedImg
    }

    /**
     * Only the 90/180/270 tags rotate. Mirrored, undefined and other orientations return the
     * bitmap unchanged.
     */
    private fun rotateImageIfRequired(img: Bitmap, fileName: String): Bitmap {
        val ei = ExifInterface(fileName)
        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(img, 90)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(img, 180)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(img, 270)
            else -> img
        }
    }

    /**
     * Scales so the longer side equals maxLength. A square image takes the height branch. Sizes
     * are truncated by toInt(), and on any failure the source is returned unscaled.
     */
    private fun resizeBitmap(source: Bitmap, maxLength: Int): Bitmap {
        try {
            if (source.height >= source.width) {
                if (source.height <= maxLength) { // if image height already smaller than the required height
                    return source
                }
                val aspectRatio = source.width.toDouble() / source.height.toDouble()
                val targetWidth = (maxLength * aspectRatio).toInt()
                return Bitmap.createScaledBitmap(source, targetWidth, maxLength, false)
            } else {
                if (source.width <= maxLength) { // if image width already smaller than the required width
                    return source
                }

                val aspectRatio = source.height.toDouble() / source.width.toDouble()
                val targetHeight = (maxLength * aspectRatio).toInt()

                return Bitmap.createScaledBitmap(source, maxLength, targetHeight, false)
            }
        } catch (e: Exception) {
            return source
        }
    }

    internal fun resizeCapturedImage() {
        // Runs on IO so decoding and compression stay off the main thread. Any Throwable is logged
        // and answered as not successful.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val options = BitmapFactory.Options()
                // This pass fills only outWidth/outHeight and allocates no pixels, so the sample
                // size can be chosen before the real decode.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imageCaptureFileName, options)
                // The orientation is read from the original before it is deleted below, because
                // the re-encoded JPEG carries no EXIF of its own.
                val ei = ExifInterface(imageCaptureFileName)
                val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                options.inSampleSize = calculateInSampleSize(options, 2000, 2000)
                options.inJustDecodeBounds = false
                var bitmap = BitmapFactory.decodeFile(imageCaptureFileName, options)
                // Caps the longer side at 2000 and keeps the aspect ratio, e.g. 4000x3000 becomes
                // 2000x1500.
                bitmap = resizeBitmap(bitmap, maxOf(2000, 2000))
                val file = File("$imageCaptureFileName.jpg")
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                    out.flush()
                }
                // keep the original orientation on the scaled copy
                val exif = ExifInterface(file.absolutePath)
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
                exif.saveAttributes()
                // The raw capture is removed only after the .jpg copy and its EXIF are written, so
                // the .jpg is the lasting result.
                File(imageCaptureFileName).delete()
                replyToChoosePictureSuccessful()
                replyToChoosePictureSuccessful()
            } catch (e: Throwable) {
                Timber.e(e)
                replyToChoosePictureNotSuccessful()
            }
        }
    }

    fun onJSGetChannelList(promiseId: String) {
        playerFragmentViewModel.onJSGetChannelList(promiseId)
    }

    fun onJSGetTitleInfo(promiseId: String) {
        playerFragmentViewModel.onJSGetTitleInfo(promiseId)
    }

    override fun removeAudioRecording(promiseId: String) {
        val file = File(audioRecordingFileName)
        if (file.exists()) {
            val resultMap = mapOf("successful" to file.delete())
            val result = Klaxon().toJsonString(resultMap)
            val url = "javascript:webapps.android.resolvePromise(" +
                    "\"$startAudioRecordingPromiseId\", " +
                    "$result)"
            Timber.d("url: $url")
            requireView().findViewById<WebView>(R.id.webView)
                .post {
                    requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                }
        }
    }

    private fun startRealAudioRecording() {
        Timber.d("startRealAudioRecording")
        val mediaController = MediaControllerCompat.getMediaController(requireActivity())
        val mediaControls = mediaController.transportControls
        // Playback is paused before the microphone is taken. A null transportControls skips the
        // pause.
        mediaControls?.pause()
        if (recorder != null) {
            val successMap = mapOf("successful" to true)
            val result = Klaxon().toJsonString(successMap)
            val url = "javascript:webapps.android.resolvePromise(" +
                    "\"$startAudioRecordingPromiseId\", " +
                    "$result)"
            Timber.d("url: $url")
            requireView().findViewById<WebView>(R.id.webView)
                .post {
                    requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                }
        }
        // MediaRecorder needs this order: audio source, then output format, then encoder and
        // output file, all before prepare().
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(audioRecordingFileName)
            setAudioChannels(1)
            // The recording is mono, 44.1 kHz, 96 kbps HE-AAC in an MPEG-4 container.
            setAudioSamplingRate(44100)
            setAudioEncodingBitRate(96000)
            setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC)

            try {
                prepare()
                start()
                val successMap = mapOf("successful" to true)
                val result = Klaxon().toJsonString(successMap)
                val url = "javascript:webapps.android.resolvePromise(" +
                        "\"$startAudioRecordingPromiseId\", " +
                        "$result)"
                Timber.d("url: $url")
                requireView().findViewById<WebView>(R.id.webView)
                    .post {
                        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                    }
            } catch (e: IOException) {
                Timber.e("startRecording/prepare() failed $e")
                val failMap = mapOf("successful" to false)
                val result = Klaxon().toJsonString(failMap)
                val url = "javascript:webapps.android.resolvePromise(" +
                        "\"$startAudioRecordingPromiseId\", " +
                        "$result)"
                Timber.d("url: $url")
                requireView().findViewById<WebView>(R.id.webView)
                    .post {
                        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                    }
            }
        }
        // The start promise id is cleared once its reply has been posted.
        startAudioRecordingPromiseId = null
    }

    override fun stopAudioRecording(promiseId: String) {
        // Calling stop() without an active recorder does nothing, but the promise is still
        // resolved with the path.
        recorder?.apply {
            stop()
            release()
        }
        recorder = null
        val resultMap = mapOf(Pair("path", "https://appassets.androidplatform.net/audio-recording.aac"))
        val result = Klaxon().toJsonString(resultMap)
        val url = "javascript:webapps.android.resolvePromise(" +
                "\"$promiseId\", " +
                "$result)"
        Timber.d("url: $url")
        requireView().findViewById<WebView>(R.id.webView).post {
            requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }

    private var recorder: MediaRecorder? = null

    private lateinit var audioRecordingFileName: String
    var startAudioRecordingPromiseId: String? = null

    lateinit var imageCaptureFileName: String
    private var startPictureCapturePromiseId: String? = null

    /**
     * Returns the largest power of two that keeps both halved sides at or above the smaller
     * requested side. It returns 1 when the image already fits.
     */
    @Suppress("ComplexMethod")
    private fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int
    ): Int {
        val minSideLength = min(reqWidth, reqHeight)

        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        if (height > minSideLength || width > minSideLength) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Worked example: an 8000x6000 image gives halves 4000x3000. Size 1 passes (both ≥
            // 2000), 2 passes (2000, 1500 fails next), so the result is 2 and it decodes at
            // 4000x3000.
            while ((halfHeight / inSampleSize) >= minSideLength &&
                (halfWidth / inSampleSize) >= minSideLength
            ) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    var startVideoCapturePromiseId: String? = null

    lateinit var videoCaptureFileName: String
}
