/*
 * Extends the library media button receiver so that, after its default handling, the four vote
 * actions from the player notification are passed on as local broadcasts to the notification
 * manager's broadcast receiver, while media button presses are only logged.
 */
package de.garmemex.hitradioffh.audio

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media.session.MediaButtonReceiver

import timber.log.Timber

class CustomMediaButtonReceiver : MediaButtonReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("onReceive :: " + intent?.action)

        // The base receiver handles every intent first, so media button events keep their normal
        // handling before the vote checks run.
        super.onReceive(context, intent)

        // The intent is built up front with an explicit component but is only sent when a vote
        // action matches, and its action is swapped for the local counterpart; for example,
        // ACTION_VOTE_UP_FILLED becomes LOCAL_ACTION_VOTE_UP_FILLED.
        val broadcastIntent = Intent(
            context?.applicationContext,
            CustomPlayerNotificationManager.NotificationBroadcastReceiver::class.java
        )

        // Any other action falls through every branch and sends nothing.
        if (intent?.action == Intent.ACTION_MEDIA_BUTTON) {
            Timber.d("ACTION_MEDIA_BUTTON :: " + intent?.extras)
        } else if (intent?.action == CustomPlayerNotificationManager.ACTION_VOTE_DOWN_OUTLINE) {
            broadcastIntent.action = CustomPlayerNotificationManager.LOCAL_ACTION_VOTE_DOWN_OUTLINE
            // LocalBroadcastManager delivers only within this app's process.
            LocalBroadcastManager.getInstance(context!!).sendBroadcast(broadcastIntent)
        } else if (intent?.action == CustomPlayerNotificationManager.ACTION_VOTE_DOWN_FILLED) {
            broadcastIntent.action = CustomPlayerNotificationManager.LOCAL_ACTION_VOTE_DOWN_FILLED
            LocalBroadcastManager.getInstance(context!!).sendBroadcast(broadcastIntent)
        } else if (intent?.action == CustomPlayerNotificationManager.ACTION_VOTE_UP_OUTLINE) {
            broadcastIntent.action = CustomPlayerNotificationManager.LOCAL_ACTION_VOTE_UP_OUTLINE
            LocalBroadcastManager.getInstance(context!!).sendBroadcast(broadcastIntent)
        } else if (intent?.action == CustomPlayerNotificationManager.ACTION_VOTE_UP_FILLED) {
            broadcastIntent.action = CustomPlayerNotificationManager.LOCAL_ACTION_VOTE_UP_FILLED
            LocalBroadcastManager.getInstance(context!!).sendBroadcast(broadcastIntent)
        }
    }
}
