/*
 * Copies a picked image from a file descriptor into imageCaptureFileName, then resizes it. Any
 * failure is logged and answered as unsuccessful.
 */
package de.garmemex.hitradioffh.player

import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import timber.log.Timber

internal fun PlayerFragment.saveCapturedImage(inputPFD: ParcelFileDescriptor?)
{
    try {
        // A missing descriptor fails in FileInputStream and is reported as unsuccessful
        inputPFD.use { input ->
            FileInputStream(input?.fileDescriptor).use { inputStream ->
                FileOutputStream(imageCaptureFileName).use {
                    inputStream.copyTo(it, 1024)
                }
            }
        }
        // Runs only after all three streams are closed, so the copy is complete. Its failures also
        // reach the catch block.
        resizeCapturedImage()

    } catch (t: Throwable) {
        Timber.e(t)

        replyToChoosePictureNotSuccessful()
    }
}
