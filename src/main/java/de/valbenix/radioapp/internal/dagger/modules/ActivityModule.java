/*
 * Dagger module that holds one Activity and exposes it directly, through weak references and as
 * the main-activity interface. It also supplies location and power controllers built from the
 * Application, and pulls in permission, media picker, pagination, notification and service
 * bindings.
 */
package de.valbenix.radioapp.internal.dagger.modules;

import android.app.Activity;
import android.app.Application;

import dagger.Module;
import dagger.Provides;

import de.gd.mediapicker.injection.MediaPickerModule;
import de.gd.pagination.injection.PaginationModule;
import de.gd.permission.injection.PermissionModule;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.controller.DefaultLocationController;
import de.valbenix.radioapp.controller.PowerManagementController;
import de.valbenix.radioapp.internal.dagger.scopes.ActivityScope;
import de.valbenix.radioapp.notification.injection.NotificationModule;

import java.lang.ref.WeakReference;

@Module(
        includes = {
                PermissionModule.class,
                MediaPickerModule.class,
                PaginationModule.class,
                NotificationModule.class,
                ServiceModule.class,
        }
)
@ActivityScope
public class ActivityModule {

    // Set once by the constructor; every provider in this module reads it.
    Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    // Scoped, so every request within one ActivityComponent yields the same Activity.
    @Provides
    @ActivityScope
    public Activity provideActivity() {
        return this.activity;
    }

    // Unscoped, so each request gets a fresh WeakReference to the same activity.
    @Provides
    public WeakReference<Activity> provideWeakReferenceActivity() {
        return new WeakReference<>(this.activity);
    }

    @Provides
    public WeakReference<IMainActivity> provideWeakReferenceIMainActivity() {
        WeakReference<IMainActivity> weakReference;

        if (activity instanceof IMainActivity) {
            weakReference = new WeakReference<>((IMainActivity) activity);
        } else {
            // An empty reference rather than null keeps the provider's non-null check satisfied;
            // consumers then see null from get().
            weakReference = new WeakReference<IMainActivity>(null);
        }

        return weakReference;
    }

    // Builds a new controller on each request, from the Application rather than the activity.
    @Provides
    public PowerManagementController providePowerManagementController(Application application) {
        return new PowerManagementController(application);
    }

    @Provides
    public DefaultLocationController provideDefaultLocationController(Application application) {
        return new DefaultLocationController(application);
    }
}
