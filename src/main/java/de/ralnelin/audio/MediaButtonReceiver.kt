/*
 * Logs the action of every incoming media button intent, then hands the unchanged intent to the
 * support library's receiver for dispatch.
 */
package de.ralnelin.audio

import android.content.Context
import android.content.Intent
import android.util.Log

class MediaButtonReceiver : android.support.v4.media.session.MediaButtonReceiver() {

    var TAG: String = android.support.v4.media.session.MediaButtonReceiver::class.java.simpleName

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.e(TAG, "MediaButtonReceiver.onReceive: action=[${intent?.action}]");

        super.onReceive(context, intent)
    }
}
