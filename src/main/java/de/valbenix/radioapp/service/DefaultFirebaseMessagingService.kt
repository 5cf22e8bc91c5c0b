/*
 * Receives push messages and turns those carrying a title or message into notifications. onCreate
 * first asks the application for its component and injects the push notification controller
 * through a service-level component. onMessageReceived then logs each message and hands qualifying
 * ones, converted to a PushNotification, to that controller.
 */
package de.valbenix.radioapp.service

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import de.valbenix.radioapp.internal.dagger.component.AppComponent
import de.valbenix.radioapp.internal.dagger.component.ServiceComponent
import de.valbenix.radioapp.internal.dagger.modules.ServiceModule
import de.valbenix.radioapp.internal.dagger.provider.AppComponentProvider
import de.valbenix.radioapp.notification.interfaces.PushNotificationController
import de.valbenix.radioapp.notification.model.PushNotification

import javax.inject.Inject

class DefaultFirebaseMessagingService : FirebaseMessagingService() {

    val TAG: String = DefaultFirebaseMessagingService::class.java.simpleName

    @Inject
    protected lateinit var pushNotificationController: PushNotificationController

    override fun onCreate() {
        super.onCreate()

        val applicationContext = application
        // Injection runs only when the application provides a component, so the controller is set
        // only in that case.
        if (applicationContext is AppComponentProvider) {
            val appComponent = applicationContext.appComponent
            serviceComponent = inject(appComponent)
        }
    }

    protected var serviceComponent: ServiceComponent? = null

    private fun inject(appComponent: AppComponent): ServiceComponent {
        // The returned component is kept in serviceComponent, and injecting this instance fills
        // the @Inject fields.
        val serviceComponent = appComponent.add(ServiceModule(this))
        serviceComponent.inject(this)
        return serviceComponent
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage == null) {
            return
        }

        val data = remoteMessage.data

        Log.d(TAG, "onMessageReceived: sendTime=[" + remoteMessage.sentTime + "] from=[" + remoteMessage.from + "] data=[" + remoteMessage.data + "]")
        // Messages whose data has neither a "message" nor a "title" key are logged but not shown.
        if (data.containsKey("message") || data.containsKey("title")) {
            // data message
            val message = PushNotification.from(remoteMessage)
            Log.i(TAG, message.toString())
            pushNotificationController.sendNotification(message)
        }
    }
}
