package de.garmemex.hitradioffh.player

import android.graphics.BitmapFactory
import androidx.fragment.app.Fragment
import de.garmemex.hitradioffh.misc.OnBackPressed
import kotlin.math.min

// Kept out of the build (see the README): a second body of calculateInSampleSize (sized by the
// smaller requested side); the class keeps the per-side one.
class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback,
    VideoCaptureCallback {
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
}
