package de.valbenix.radioapp.notification.controller;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import de.valbenix.radioapp.SplashScreen;
import de.valbenix.radioapp.configuration.NotificationConfiguration;
import de.valbenix.radioapp.notification.NotificationBundleIdentifierResolver;
import de.valbenix.radioapp.notification.interfaces.PushNotificationController;
import de.valbenix.radioapp.notification.model.PushNotification;

/**
 * Base of the push notification controllers: shows and clears notifications, numbers them, and
 * builds the intents that open the app (SplashScreen) with the notification's smartlink.
 */
public abstract class BaseNotificationController implements PushNotificationController {

    /**
     * Data scheme of the intents, which BaseSplashScreen recognises; the notification id in the
     * data keeps the pending intents of different notifications apart.
     */
    private static final String NOTIFICATION_INTENT_DATA_SCHEME = "notification";

    private final Context context;
    private final NotificationManager notificationManager;
    private final NotificationConfiguration notificationConfiguration;

    public BaseNotificationController(Application application) {
        this.context = application;
        this.notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationConfiguration = new NotificationConfiguration();
    }

    public Context getContext() {
        return context;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public NotificationConfiguration getNotificationConfiguration() {
        return notificationConfiguration;
    }

    /**
     * Notifications of one channel are bundled under the channel's fixed id.
     */
    protected int createNotificationBundleId(String channel) {
        return NotificationBundleIdentifierResolver.resolveBundleID(channel);
    }

    /**
     * Opens the group smartlink of the message, if it has one, otherwise just the app.
     */
    protected PendingIntent createGroupContentIntent(int notificationId, PushNotification message) {
        return createPendingIntent(message.getGroupSmartLink(), notificationId);
    }

    /**
     * Opens the smartlink of the message, if it has one, otherwise just the app.
     */
    protected PendingIntent createContentIntent(int notificationId, PushNotification message) {
        return createPendingIntent(message.getSmartLink(), notificationId);
    }

    protected PendingIntent createNotificationActionIntent(String smartLink, int notificationId) {
        // Own data, so the action's intent doesn't replace the content intent of the same id.
        return createPendingIntent(smartLink, notificationId, "action");
    }

    protected void showNotification(Notification notification, int notificationId) {
        notificationManager.notify(notificationId, notification);
    }

    protected void clearNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /**
     * The number of the notification shown last; kept in the preferences, so it outlives the
     * process.
     */
    protected int lastNotificationId() {
        return notificationConfiguration.getNotificationNumber();
    }

    protected int createNotificationId() {
        int notificationId = notificationConfiguration.getNotificationNumber() + 1;
        notificationConfiguration.setNotificationNumber(notificationId);
        notificationConfiguration.store();
        return notificationId;
    }

    protected boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    protected boolean isBelowNougat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    protected boolean isPostNougat() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }

    private PendingIntent createPendingIntent(String smartLink, int notificationId) {
        return createPendingIntent(smartLink, notificationId, "content");
    }

    private PendingIntent createPendingIntent(String smartLink, int notificationId, String kind) {
        Intent intent = new Intent(context, SplashScreen.class);
        intent.setData(Uri.parse(NOTIFICATION_INTENT_DATA_SCHEME + "://" + kind + "/" + notificationId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (smartLink != null && !smartLink.isEmpty()) {
            intent.putExtra("smartlink", smartLink);
        }
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
