/*
 * Copies the content behind a file descriptor into the fragment's videoCaptureFileName, then tells
 * the fragment whether the copy worked.
 */
package de.garmemex.hitradioffh.player

import android.os.ParcelFileDescriptor

import java.io.FileInputStream
import java.io.FileOutputStream

import timber.log.Timber

class VideoCaptureCopier(
    private val inputPFD: ParcelFileDescriptor?,
    private val fragment: PlayerFragment
) {

    fun run() {
        try {
            // The use blocks close the descriptor and both streams even when copying throws. A
            // null descriptor makes FileInputStream throw, which leads to the not-successful
            // reply.
            inputPFD.use { fd ->
                FileInputStream(fd?.fileDescriptor).use { inputStream ->
                    FileOutputStream(fragment.videoCaptureFileName).use {
                        fileOutputStream: FileOutputStream ->
                        inputStream.copyTo(fileOutputStream, 1024)
                    }
                    // Called only after the output stream has been closed, so the file is
                    // complete.
                    fragment.replyToChooseVideoSuccessful()
                }
            }
        } catch (t: Throwable) {
            Timber.e(t)
            fragment.replyToChooseVideoNotSuccessful()
        }
    }
}
