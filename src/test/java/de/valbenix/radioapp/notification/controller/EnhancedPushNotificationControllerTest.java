/*
 * Sends push messages through EnhancedPushNotificationController and reads back what Robolectric's
 * NotificationManager shadow recorded. The first test gives a thumbnail URL and HTML in the text,
 * then checks the title, the group summary and that the content intent targets SplashScreen with
 * the smartlink as an extra. The second leaves out the thumbnail and checks that sendNotification
 * returns within ten seconds of wall-clock time with the notification already posted.
 */
package de.valbenix.radioapp.notification.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.valbenix.radioapp.SplashScreen;
import de.valbenix.radioapp.notification.model.PushNotification;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;

/** A push message becomes a notification whose tap opens the app on the message's smartlink. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedPushNotificationControllerTest {

    /**
     * The class rule runs once around both tests; the first test's thumbnail is fetched by URL
     * during sendNotification.
     */
    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void showsTheMessageAndOpensItsSmartlinkOnTap() {
        Application app = RuntimeEnvironment.getApplication();
        PushNotification message = new PushNotification.Builder()
                .title("Stau auf der A5")
                .message("<b>8 km</b> zwischen zwei Anschlussstellen")
                .smartLink("smartlink://traffic")
                .channel("CHANNEL_TRAFFIC")
                .thumbnail("http://127.0.0.1:18089/images/tiles/blitzer.png")
                .build();

        // The assertions follow without idling any looper, so the notification, thumbnail
        // included, has to be posted by the time sendNotification returns.
        new EnhancedPushNotificationController(app).sendNotification(message);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the traffic channel's group summary, and the message 20 ids above the notification count
        Notification shown = shadowOf(manager).getNotification(21);
        // The failure message lists every posted notification, showing which ids were used if 21
        // is missing.
        assertNotNull(shadowOf(manager).getAllNotifications().toString(), shown);
        assertNotNull(shadowOf(manager).getNotification(4));
        assertEquals("Stau auf der A5", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // getSavedIntent gives back the intent the PendingIntent was built from, so its target
        // class and extras can be read.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("smartlink://traffic", tap.getStringExtra("smartlink"));
    }

    @Test
    public void aMessageWithoutThumbnailIsShownAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        PushNotification message = new PushNotification.Builder()
                .title("Stau auf der A5")
                .message("8 km zwischen zwei Anschlussstellen")
                .smartLink("smartlink://traffic")
                .channel("CHANNEL_TRAFFIC")
                .build();

        // wall-clock time, which the test's looper does not stand in for
        Instant start = Instant.now();
        new EnhancedPushNotificationController(app).sendNotification(message);

        // Ten seconds only bounds the call; the test does not depend on how long it really takes.
        assertTrue(Duration.between(start, Instant.now()).getSeconds() < 10);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getAllNotifications().toString(), shadowOf(manager).getNotification(21));
    }
}
