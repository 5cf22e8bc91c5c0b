package de.valbenix.radioapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Android does when it installs and starts the app and Robolectric leaves out: grants the
 * INTERNET permission (a normal permission, granted at install) and creates the content providers
 * the manifest declares. Among them is the Facebook SDK's init provider, which initializes the SDK
 * the share button uses; its share dialog checks the permission.
 */
public final class ManifestProviders {

    private ManifestProviders() {
    }

    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }
}
