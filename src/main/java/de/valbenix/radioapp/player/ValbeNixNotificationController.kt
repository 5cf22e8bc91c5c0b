/*
 * Customises the media notification with previous and next buttons around the base actions, a
 * brand colour from Nougat on, and a low-importance channel on Oreo and later. createNotification
 * inserts previous at the front and appends next. addPlayPauseAction picks pause or play from the
 * current playback state. The compact view shows the first three actions.
 */
package de.valbenix.radioapp.player

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.app.NotificationCompat
import android.support.v4.media.session.PlaybackStateCompat

import de.ellefen.app.android.radio.R
import de.ralnelin.android.logger.Log
import de.ralnelin.audio.NotificationController

class ValbeNixNotificationController(context:Context):NotificationController(context){

    private val TAG = ValbeNixNotificationController::class.java.simpleName

    /**
     * Previous sits at index 0 and next is appended after whatever super added, so these three
     * indices select the first three actions for the compact view.
     */
    private val compactViewActionIndices = intArrayOf(0, 1, 2)

    override fun getMediaStyle(): NotificationCompat.MediaStyle {
        val style = super.getMediaStyle()
        style.setShowActionsInCompactView(*compactViewActionIndices)
        return style
    }



    /**
     * SDK 24 is Nougat; below it the notification keeps the default colour.
     */
    protected val isBelowNougat: Boolean = Build.VERSION.SDK_INT < 24

    override fun createNotification(context: Context): android.support.v4.app.NotificationCompat.Builder {

        val builder = super.createNotification(context)
        // Inserted at index 0 so previous comes before the base actions.
        builder.mActions.add(0,
                buildAction(
                        R.drawable.quick_panel_previous,
                        "previous",
                        previousIntent))
        // Appended last, after the base actions.
        builder.mActions.add(
                buildAction(
                        R.drawable.quick_panel_next,
                        "next",
                        nextIntent))

        if (!isBelowNougat) {
            builder.color = ContextCompat.getColor(context, R.color.colorNotification)
        }

        return builder
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        // Null metadata is ignored instead of being passed to the base class.
        metadata?.run { super.onMetadataChanged(metadata) }
    }

    @TargetApi(Build.VERSION_CODES.O)
    override fun initNotificationChannel(notificationChannelId: String) {
        // Notification channels exist only from API 26, so older devices skip setup entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val notificationManager = getNotificationManager()
        notificationManager?.run {
            try {
                val channelName = context.getString(R.string.media_notification_channel_name)
                // Low importance keeps the media notification silent.
                val channel = NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_LOW)
                channel.description = context.getString(R.string.media_notification_channel_description)
                notificationManager.createNotificationChannel(channel)
            } catch (ex: RuntimeException) {
                Log.e(TAG, "initNotificationChannel", ex)
            }
        }
    }

    /**
     * Adds pause while playing, buffering or skipping, and play while paused, then returns true.
     * With no playback state, or any other state such as stopped, nothing is added and it returns
     * false.
     */
    protected override fun addPlayPauseAction(builder: android.support.v4.app.NotificationCompat.Builder): Boolean {
        val playbackState = playbackStateCompat ?: return false
        val state = playbackState.state
        when (state) {
            PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {
                val labelPause = context.getString(R.string.gal_audio_service_label_pause)
                builder.addAction(buildAction(R.drawable.quick_panel_pause, labelPause, pauseIntent))
            }
            PlaybackStateCompat.STATE_PAUSED -> {
                val labelPlay = context.getString(R.string.gal_audio_service_label_play)
                builder.addAction(buildAction(R.drawable.quick_panel_play, labelPlay, playIntent))
            }
            else -> return false
        }

        return true
    }

    private fun getNotificationManager(): NotificationManager? {

        // Looks up the system notification service from the controller's context.
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

}
