package de.valbenix.radioapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Android does for the Facebook SDK when it installs and starts the app, and Robolectric
 * leaves out: grants the INTERNET permission (a normal permission, granted at install; the share
 * dialog checks it) and creates the SDK's init provider the manifest declares (Robolectric creates
 * no content providers at start), which initializes the SDK the share button uses.
 */
public final class FacebookInit {

    private FacebookInit() {
    }

    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            if (provider.name.equals(FacebookInitProvider.class.getName())) {
                Robolectric.buildContentProvider(FacebookInitProvider.class).create(provider);
            }
        }
    }
}
