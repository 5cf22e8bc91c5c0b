package de.valbenix.radioapp.notification.interfaces;

import de.valbenix.radioapp.notification.model.PushNotification;

/**
 * Base interface for Push notification controllers.
 *
 */

public interface PushNotificationController
{
    /**
     * Sends a notification
     * @param pushNotification {@link PushNotification}
     */
    void sendNotification(PushNotification pushNotification);
}
