package de.valbenix.radioapp.testing;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Google Play services check under Robolectric: the real check looks for the
 * Play services app signed by Google on the device, which the test host doesn't have. Reports
 * Play services as available, so the splash screen goes on to the main screen as on a phone.
 * Registered for all tests in robolectric.properties.
 */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
