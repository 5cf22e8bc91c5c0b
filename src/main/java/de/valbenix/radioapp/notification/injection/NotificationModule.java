/*
 * Dagger module that supplies the push notification controller. It creates an
 * EnhancedPushNotificationController on the first request and caches it in the module.
 */
package de.valbenix.radioapp.notification.injection;

import android.app.Application;

import dagger.Provides;

import de.valbenix.radioapp.internal.dagger.scopes.ServiceScope;
import de.valbenix.radioapp.notification.controller.EnhancedPushNotificationController;
import de.valbenix.radioapp.notification.interfaces.PushNotificationController;

/**
 * Service module
 *
 */
@dagger.Module
@ServiceScope
public class NotificationModule
{
    private PushNotificationController controller;

    @Provides
    public PushNotificationController provideNotificationController(Application application)
    {
        // Later calls return the cached controller and ignore the Application passed in, so each
        // module instance hands out one controller.
        if (controller == null)
        {
            controller = new EnhancedPushNotificationController(application);
        }

        return controller;
    }
}
