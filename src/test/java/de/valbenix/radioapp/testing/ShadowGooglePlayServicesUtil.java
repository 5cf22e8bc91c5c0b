package de.valbenix.radioapp.testing;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Google Play services check under Robolectric: the real check looks for the
 * Play services app signed by Google on the device, which the test host doesn't have. Reports
 * Play services as available, so the splash screen goes on to the main screen as on a phone.
 * GooglePlayServicesUtil hands the check on to GooglePlayServicesUtilLight, which is shadowed here
 * (GooglePlayServicesUtil itself names androidx classes the legacy build lacks, so Robolectric can
 * not instrument it). Registered for all tests in robolectric.properties.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtil {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
