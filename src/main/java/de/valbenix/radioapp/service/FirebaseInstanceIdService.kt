/*
 * Starts the registration service whenever the push token is refreshed, so fetching, storing and
 * sending the new token all happen in that service.
 */
package de.valbenix.radioapp.service

import android.content.Intent

/**
 * Handle FCM key set / refresh request
 */
class FirebaseInstanceIdService : com.google.firebase.iid.FirebaseInstanceIdService() {

    val TAG: String = com.google.firebase.iid.FirebaseInstanceIdService::class.java.simpleName

    override fun onTokenRefresh() {
        val intent = Intent(this, DefaultFirebaseRegistrationService::class.java)
        startService(intent)
    }
}
