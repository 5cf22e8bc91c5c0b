/*
 * Models an incoming push message as a mutable notification description and fills it from the data
 * map of a Firebase RemoteMessage. The companion's from reads fixed data keys and turns missing
 * ones into empty strings. It sends channel and type through resolvers, reads vibrate and sound
 * through getPushFlag, and feeds every value into a Builder. The Builder writes straight into one
 * instance, which build hands back, and toString renders most fields as labelled lines for
 * logging.
 */
package de.valbenix.radioapp.notification.model

import android.app.Notification
import com.google.firebase.messaging.RemoteMessage
import de.valbenix.radioapp.notification.NotificationChannelResolver
import de.valbenix.radioapp.notification.NotificationStyleResolver
import de.valbenix.radioapp.notification.types.NotificationChannel
import de.valbenix.radioapp.notification.types.NotificationStyle
import de.valbenix.radioapp.util.StringUtil
import java.util.ArrayList

/**
 * This is a push notification object
 */
class PushNotification {
    /**
     * Fixed at 1 for every instance; nothing here assigns it.
     */
    val visibility: Int = 1

    var payload: RemoteMessage? = null
    var notificationId: Int = 0
    var title: String? = null
    var message: String? = null
    var smartLink: String? = null
    var groupSmartLink: String? = null
    var header: String? = null
    @NotificationChannel
    var channel: String? = null
    var thumbnailUrl: String? = null
    var pictureUrl: String? = null
    @NotificationStyle
    var style: String? = null
    var color: Int = 0
    var isVibrate: Boolean = false
    var isSound: Boolean = false
    /**
     * Starts empty; neither the Builder nor from adds to it, so any actions must be appended after
     * building.
     */
    var actions: MutableList<Notification.Action> = ArrayList()

    /**
     * Emits one "LABEL =[value]" line per field, with a trailing space inside the smart-link
     * brackets; payload, notificationId, groupSmartLink, color and actions are left out.
     */
    override fun toString(): String {
        val EXTRA_TITLE = "EXTRA_TITLE          =[$title]"
        val EXTRA_MESSAGE = "EXTRA_MESSAGE        =[$message]"
        val EXTRA_SMARTLINK = "EXTRA_SMARTLINK      =[$smartLink ]"
        val EXTRA_CHANNEL_HEADER = "EXTRA_CHANNEL_HEADER =[$header]"
        val EXTRA_CHANNEL = "EXTRA_CHANNEL        =[$channel]"
        val EXTRA_THUMBNAIL = "EXTRA_THUMBNAIL      =[$thumbnailUrl]"
        val EXTRA_PICTURE = "EXTRA_PICTURE        =[$pictureUrl]"
        val EXTRA_STYLE = "EXTRA_STYLE_TYPE     =[$style]"
        val EXTRA_VIBRATE = "EXTRA_VIBRATE        =[$isVibrate]"
        val EXTRA_SOUND = "EXTRA_SOUND          =[$isSound]"

        return ("NOTIFICATION:\n"
                + EXTRA_TITLE + "\n" + EXTRA_MESSAGE + "\n"
                + EXTRA_SMARTLINK + "\n"
                + EXTRA_CHANNEL_HEADER + "\n"
                + EXTRA_CHANNEL + "\n"
                + EXTRA_THUMBNAIL + "\n"
                + EXTRA_PICTURE + "\n"
                + EXTRA_STYLE + "\n"
                + EXTRA_VIBRATE + "\n"
                + EXTRA_SOUND
                )
    }


    class Builder {
        /**
         * The single instance every setter mutates; it exists from the Builder's creation, so
         * unset fields keep the class defaults.
         */
        private val message: PushNotification = PushNotification()
        fun payload(payload: RemoteMessage): Builder {
            message.payload = payload
            return this
        }

        fun notificationId(value: Int): Builder {
            message.notificationId = value
            return this
        }

        fun title(value: String): Builder {
            message.title = value
            return this
        }

        fun message(value: String): Builder {
            message.message = value
            return this
        }

        fun smartLink(value: String): Builder {
            message.smartLink = value
            return this
        }

        fun groupSmartLink(value: String): Builder {
            message.groupSmartLink = value
            return this
        }

        fun header(value: String): Builder {
            message.header = value
            return this
        }

        fun channel(value: String?): Builder {
            message.channel = value
            return this
        }

        fun thumbnail(value: String): Builder {
            message.thumbnailUrl = value
            return this
        }

        fun picture(value: String): Builder {
            message.pictureUrl = value
            return this
        }

        fun style(@NotificationStyle value: String?): Builder {
            message.style = value
            return this
        }

        fun color(value: Int): Builder {
            message.color = value
            return this
        }

        fun vibrate(value: Boolean): Builder {
            message.isVibrate = value
            return this
        }

        fun sound(value: Boolean): Builder {
            message.isSound = value
            return this
        }

        /**
         * Returns that same instance rather than a copy, so setter calls after build still change
         * the object already returned, and a second build returns the same object.
         */
        fun build(): PushNotification {
            return message
        }
    }

    companion object {


        /**
         * Each text key absent from payload.data becomes "", so title, message, links, header,
         * thumbnail and picture are never null afterwards; a missing "channel" or "type" key
         * reaches its resolver as "". notificationId, color and actions are not set here and stay
         * at 0, 0 and an empty list.
         */
        fun from(payload: RemoteMessage): PushNotification {
            val builder = Builder()
            //Payload
            builder.payload(payload)
            //Message title
            val title = payload.data["title"] ?: ""
            builder.title(if (StringUtil.isNullOrEmpty(title)) "" else title)
            //Message
            val message = payload.data["html_message"] ?: ""
            builder.message(if (StringUtil.isNullOrEmpty(message)) "" else message)
            //Smart link
            val smartLink = payload.data["smartlink"] ?: ""
            builder.smartLink(if (StringUtil.isNullOrEmpty(smartLink)) "" else smartLink)
            // Group smart link, only kept when a smart link is present
            val groupSmartLink = payload.data["groupSmartlink"] ?: ""
            // Example: data {"groupSmartlink": "g"} without "smartlink" stores "" as the group
            // link, while {"smartlink": "s", "groupSmartlink": "g"} stores "g".
            builder.groupSmartLink(if (StringUtil.isNullOrEmpty(smartLink)) "" else groupSmartLink)

            //Channel header
            val header = payload.data["header"] ?: ""
            builder.header(if (StringUtil.isNullOrEmpty(header)) "" else header)
            //Channel
            builder.channel(NotificationChannelResolver.resolveChannel(payload.data["channel"] ?: ""))
            //Thumbnail
            val thumbnail = payload.data["thumbnail"] ?: ""
            builder.thumbnail(if (StringUtil.isNullOrEmpty(thumbnail)) "" else thumbnail)
            //Picture
            val picture = payload.data["picture"] ?: ""
            builder.picture(if (StringUtil.isNullOrEmpty(picture)) "" else picture)
            //Style
            builder.style(NotificationStyleResolver.resolveNotificationStyle(payload.data["type"] ?: ""))
            // Indicates whether to vibrate or not
            builder.vibrate(payload.getPushFlag("vibrate"))
            // Indicates whether play a sound or not
            builder.sound(payload.getPushFlag("sound"))

            return builder.build()
        }
    }
}



/**
 * An absent key returns default; a present value counts as true only when it equals "1" exactly.
 * For example, "1" gives true, "true" or " 1" give false, and "" gives false even when default is
 * true.
 */
fun RemoteMessage.getPushFlag(key: String, default: Boolean = false): Boolean {
    if (!this.data.containsKey(key)) return default

    // Once the key exists the default is no longer used: a blank or null value yields false.
    return data[key]?.let {
        if (it.isBlank()) {
            false
        } else it == "1"
    } ?: false
}
