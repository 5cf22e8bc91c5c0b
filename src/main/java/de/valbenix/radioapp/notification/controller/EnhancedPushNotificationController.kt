/*
 * Builds and posts push notifications for a PushNotification message, with an optional large-icon
 * thumbnail and an expanded style chosen from the message's style string. sendNotification runs in
 * order: it posts a group summary on Nougat and later (below Nougat it clears an earlier id
 * instead), assigns the message an id offset by 20, then zips an image request and a style request
 * into one Notification. It blocks the caller on a latch until that notification is shown or
 * building it fails. Image loads use Glide on the io scheduler with a retry whose delay grows, and
 * image and style failures become response objects with success = false so the zip can still emit.
 * The notification channel is created once, in the constructor.
 */
package de.valbenix.radioapp.notification.controller

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.text.Html

import de.ellefen.app.android.radio.R
import de.ralnelin.android.appstore.internal.glide.AppGlide
import de.valbenix.radioapp.notification.model.PushNotification
import de.valbenix.radioapp.util.FileLog
import de.valbenix.radioapp.util.Log

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class EnhancedPushNotificationController(application: Application) :
    BaseNotificationController(application) {

    /**
     * Label of the settings action that createNotificationObservable adds to every notification.
     */
    private val settingsActionLabel: String
    private val settingIconResourceId: Int

    init {
        settingsActionLabel = context.getString(R.string.action_settings)
        settingIconResourceId = R.drawable.icon_zahnrad_notification_settings

        // Runs during construction, so on API 26+ the channel already exists before any builder in
        // this class posts to NOTIFICATION_CHANNEL_ID.
        initNotificationChannel(NOTIFICATION_CHANNEL_ID)
    }

    /**
     * Synchronous: the calling thread waits on the latch below until the zipped notification is
     * shown or an error arrives, so a caller that must stay responsive should not call this.
     */
    override fun sendNotification(message: PushNotification) {
        val notificationBundledBaseId = createNotificationBundleId(message.channel)
        val contentIntent = createGroupContentIntent(notificationBundledBaseId, message)

        // On Nougat and later the summary is posted under the bundle id before the child, and the
        // child joins it through the same group key, message.channel.
        if (!isBelowNougat()) {
            val summary = buildSummary(message, contentIntent)
            showNotification(summary, notificationBundledBaseId)
        } else {
            // Uses the same +20 offset as the new id below, so it targets an id in the range this
            // method posts into.
            clearNotification(lastNotificationId() + 20)
        }

        // Example: if createNotificationId() returns 5, the notification is posted with id 25.
        val notificationId =
            createNotificationId() + 20
        // Must be set before createNotificationObservable runs, because the settings action intent
        // there reads message.notificationId.
        message.notificationId = notificationId

        val deeplinkPendingIntent =
            createContentIntent(notificationId, message)

        val notificationLogMessage =
            StringBuilder("NOTIFICATION_BUNDLED_BASE_ID").append("=[")
                .append(notificationBundledBaseId).append("]")
                .append("NOTIFICATION_ID").append("=[")
                .append(notificationId).append("]")

        FileLog.writeFileLog(TAG, notificationLogMessage.toString())
        Log.d(TAG, notificationLogMessage.toString())

        // Blocks until the notification has been shown or building it failed
        val waitForNotificationCountDownLatch = CountDownLatch(1)

        // Both callbacks run on the thread where the zip emits, not on the caller's thread, and
        // both count down so the await below is released on success and on error.
        createNotificationObservable(message, deeplinkPendingIntent)
            .subscribe({
                FileLog.writeFileLog(
                    TAG,
                    "showNotification: id: " + notificationId +
                            "  notification: " + it + " PushNotification: " + message.toString()
                )
                showNotification(it, notificationId)
                waitForNotificationCountDownLatch.countDown()
            }, {
                FileLog.writeFileLog(
                    TAG,
                    "Error occurred: " + it.message
                )
                Log.i(TAG, "Error occurred: " + it.message)
                waitForNotificationCountDownLatch.countDown()
            })

        waitForNotificationCountDownLatch.await()
    }

    @TargetApi(26)
    private fun initNotificationChannel(notificationChannelId: String) {
        // NotificationChannel exists only from API 26, so earlier versions skip channel setup.
        if (Build.VERSION.SDK_INT < 26) return

        val notificationManager = notificationManager

        try {
            val name = context.getString(R.string.common_notification_channel_name)
            val description =
                context.getString(R.string.common_notification_channel_description)

            // The sound is the raw resource ding, addressed through an android.resource URI built
            // from the package name and resource id.
            val soundUri =
                Uri.parse("android.resource://" + context.packageName + "/" + R.raw.ding)

            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                .build()

            NotificationChannel(
                notificationChannelId, name,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                this.description = description
                setSound(soundUri, audioAttributes)
            }.also {
                notificationManager.createNotificationChannel(it)
            }
        } catch (e: RuntimeException) {
            Log.e(TAG, "initNotificationChannel", e)
        }
    }

    @SuppressLint("InlinedApi")
    private fun createNotificationObservable(
        message: PushNotification,
        deeplinkPendingIntent: PendingIntent?
    ): Observable<Notification> {
        // A null or empty thumbnail URL produces an immediate response with no bitmap, so the
        // notification gets no large icon and no download is attempted.
        val imageObservable = message.thumbnailUrl?.takeIf { it.isNotEmpty() }?.let { requestImage(it) }
            ?: Observable.just(BitmapRequestResponse(success = false))

        val styleRequest = requestNotificationStyle(message)

        // zip waits for one item from each source; each is subscribed on its own new thread, so
        // the image download and style lookup run in parallel, and the builder runs on whichever
        // thread emits last.
        return Observable.zip<BitmapRequestResponse, StyleRequestResponse, Notification>(
            imageObservable.subscribeOn(Schedulers.newThread()),
            styleRequest.subscribeOn(Schedulers.newThread()),
            BiFunction { imageRequestResponse, styleRequestResponse ->

                val listenerNotificationSoundUri =
                    Uri.parse("android.resource://" + context.packageName + "/" + R.raw.ding)

                // Uses the id that sendNotification stored on the message just before calling this
                // method.
                val notificationSettingsPendingIntent = createNotificationActionIntent(
                    "smartlink:notification-settings",
                    message.notificationId
                )

                NotificationCompat.Builder(
                    context,
                    NOTIFICATION_CHANNEL_ID
                ).apply {
                    setContentIntent(deeplinkPendingIntent)
                    setContentTitle(message.title)
                    // Html.fromHtml renders markup in the message body as styled text.
                    setContentText(Html.fromHtml(message.message))
                    setSmallIcon(
                        if (isBelowLollipop())
                            R.mipmap.ic_launcher
                        else
                            R.drawable.vector_notification
                    )
                    setAutoCancel(true)

                    // A style response with success = false carries a null style, so the
                    // notification keeps the builder's default layout.
                    styleRequestResponse.style?.let {
                        setStyle(it)
                    }

                    imageRequestResponse.resource?.let {
                        setLargeIcon(it)
                    }

                    // The header becomes the sub text only when it is neither null nor blank.
                    if (!message.header.isNullOrBlank()) {
                        setSubText(message.header)
                    }

                    if (!isBelowLollipop())
                        setVisibility(Notification.VISIBILITY_PUBLIC)

                    // The group key equals the one buildSummary uses, which bundles this
                    // notification under the summary; the two branches also pick different color
                    // resources.
                    if (!isBelowNougat()) {
                        setGroup(message.channel)
                        color =
                            ContextCompat.getColor(this@EnhancedPushNotificationController.context,
                                R.color.colorNotification
                            )

                    } else
                        color =
                            ContextCompat.getColor(this@EnhancedPushNotificationController.context,
                                R.color.colorNotificationLegacy
                            )

                    // A sound is set only when both the configuration flag and the message's own
                    // isSound flag are true.
                    if (notificationConfiguration.playSoundOnNotification && message.isSound) {
                        setSound(listenerNotificationSoundUri).also {
                            if (isPostNougat()) {
                                setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                            }
                        }
                    }

                    addAction(
                        NotificationCompat.Action.Builder(
                            settingIconResourceId,
                            settingsActionLabel,
                            notificationSettingsPendingIntent
                        ).build()
                    )

                }.build()
            })
    }

    /**
     * Summary notification for the message's channel group: it uses an empty InboxStyle, takes its
     * visibility from the message, and sets a content intent only when one is given.
     */
    private fun buildSummary(message: PushNotification, deeplinkPendingIntent: PendingIntent?) =
        NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID).apply {
            setSmallIcon(R.drawable.vector_notification)
            setGroupSummary(true)
            setGroup(message.channel)
            setVisibility(message.visibility)
            color = ContextCompat.getColor(context, R.color.colorNotification)
            setAutoCancel(true)

            deeplinkPendingIntent?.run {
                setContentIntent(deeplinkPendingIntent)
            }

            if (!message.header.isNullOrBlank())
                setSubText(message.header)

            setStyle(NotificationCompat.InboxStyle())

        }.build()

    /**
     * Maps message.style to a style source: STYLE_BIG_PICTURE, STYLE_BIG_TEXT and STYLE_DEFAULT
     * are matched exactly, and any other value, null included, gets the same inbox style as
     * STYLE_DEFAULT. Errors become a response with success = false and no style.
     */
    private fun requestNotificationStyle(message: PushNotification): Observable<StyleRequestResponse> {
        //TODO is retry needed in this case??
        //TODO Todo check the error handling here
        return Observable
            .just(message)
            .flatMap {
                when (it.style) {
                    "STYLE_BIG_PICTURE" -> {
                        Observable
                            .just(message)
                            .flatMap {
                                bigPictureStyleObservable(it)
                            }.map {
                                StyleRequestResponse(style = it)
                            }
                    }
                    "STYLE_BIG_TEXT" -> {
                        Observable
                            .just(message)
                            .flatMap {
                                bigTextStyleObservable(it)
                            }
                            .map {
                                StyleRequestResponse(style = it)
                            }
                    }
                    "STYLE_DEFAULT" -> {
                        Observable
                            .just(message)
                            .flatMap {
                                defaultStyleObservable(it)
                            }
                            .map {
                                StyleRequestResponse(style = it)
                            }
                    }
                    else -> {
                        Observable
                            .just(message)
                            .flatMap {
                                defaultStyleObservable(it)
                            }
                            .map {
                                StyleRequestResponse(style = it)
                            }
                    }

                }
            }
            .onErrorResumeNext(Observable.just(StyleRequestResponse(success = false)))
            .onErrorResumeNext(Observable.just(StyleRequestResponse(success = false)))
    }

    /**
     * Without a pictureUrl, or when the picture download reports success = false, this falls back
     * to the inbox style. requestImage turns its own errors into success = false, so that failure
     * path ends here.
     */
    fun bigPictureStyleObservable(message: PushNotification): Observable<NotificationCompat.Style> {
        message.pictureUrl?.let { pictureRef ->
            return requestImage(pictureRef).flatMap {
                when (it.success) {
                    true -> Observable.just(
                        NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(message.title)
                            .bigPicture(it.resource)
                    )
                    false -> defaultStyleObservable(message)
                }
            }
        }

        return defaultStyleObservable(message)
    }

    /**
     * Expanded text layout showing the whole HTML-rendered message under the title.
     */
    fun bigTextStyleObservable(message: PushNotification): Observable<NotificationCompat.Style> {
        return Observable.just(
            NotificationCompat.BigTextStyle()
                .setBigContentTitle(message.title)
                .bigText(Html.fromHtml(message.message))
        )
    }

    /**
     * Inbox layout with the title and the rendered message as its single line.
     */
    fun defaultStyleObservable(message: PushNotification): Observable<NotificationCompat.Style> {
        return Observable.just(
            NotificationCompat.InboxStyle()
                .setBigContentTitle(message.title)
                .addLine(Html.fromHtml(message.message))
        )
    }

    /**
     * Glide's submit(1024, 1024).get() blocks until the bitmap loads; retryOnException moves that
     * work onto the io scheduler, and after the retries are used up any error becomes
     * BitmapRequestResponse(success = false).
     */
    private fun requestImage(pictureUrl: String): Observable<BitmapRequestResponse> {
        val bitmapObservable = Observable
            .just(pictureUrl)
            .map {
                AppGlide.with(context)
                    .asBitmap()
                    .load(it)
                    .submit(1024, 1024)
                    .get()
            }

        val retryObservable =
            retryOnException(bitmapObservable)
                .flatMap {
                    Observable.just(BitmapRequestResponse(resource = it))
                }
                .onExceptionResumeNext(Observable.just(BitmapRequestResponse(success = false)))
                .onErrorResumeNext(Observable.just(BitmapRequestResponse(success = false)))

        return retryObservable
    }

    /**
     * Adds io scheduling and a new RetryOnErrorWithDelay(3, 2) to the source; each call creates a
     * fresh retry instance, so retry counts are never shared between image requests.
     */
    private fun <T> retryOnException(source: Observable<T>): Observable<T> {
        return source
            .compose<T> {
                it.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .retryWhen(RetryOnErrorWithDelay(3, 2))
            }
    }

    /**
     * success defaults to true, and failures are built with success = false and a null style.
     */
    data class StyleRequestResponse(val style: NotificationCompat.Style? = null, val success: Boolean = true)

    /**
     * success defaults to true, and failures are built with success = false and a null bitmap.
     */
    data class BitmapRequestResponse(val resource: Bitmap? = null, val success: Boolean = true)

    /**
     * Retry handler for retryWhen: a wait resubscribes the source, and an error passed on ends the
     * retries. Worked example with (3, 2): the first error waits 12 s, the second waits 22 s, and
     * the third error is passed on, so the source runs at most three times.
     */
    class RetryOnErrorWithDelay(
        private val maxRetries: Int,
        private var delay: Long,
        private val delayAmount: Long = 10
    ) : Function<Observable<out Throwable>, Observable<*>> {

        /**
         * Counts errors over this instance's whole life and is never reset, which is why each
         * request needs its own instance.
         */
        private var retryCount: Int = 0

        override fun apply(attempts: Observable<out Throwable>): Observable<*> {
            return attempts
                .flatMap { throwable ->
                    // Each retry waits delayAmount seconds longer than the previous one
                    retryCount++

                    if (retryCount < maxRetries) {
                        delay += delayAmount

                        Observable.timer(delay, TimeUnit.SECONDS)
                    } else
                        Observable.error(throwable)
                }
        }
    }

    companion object {
        val TAG: String = EnhancedPushNotificationController::class.java.simpleName

        /**
         * Shared by the channel created in init and by both notification builders, so all
         * notifications in this class post to that one channel.
         */
        const val NOTIFICATION_CHANNEL_ID = "de.valbenix.radioapp.ffh.notification"
    }
}
