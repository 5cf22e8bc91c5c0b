/*
 * Dagger component joining the network, app, player, API, pagination and notification modules in
 * one singleton scope. Its inject methods fill the @Inject members of objects created outside
 * Dagger, and each add method takes a module instance and returns a child component that can also
 * use the bindings here.
 */
package de.valbenix.radioapp.internal.dagger.component;

import dagger.Component;

import de.gd.pagination.injection.PaginationModule;
import de.ralnelin.android.appstore.internal.glide.ValbeNixGlideModule;
import de.valbenix.radioapp.BaseApplication;
import de.valbenix.radioapp.RadioApplication;
import de.valbenix.radioapp.api.injection.ApiModule;
import de.valbenix.radioapp.article.RegioAdapter;
import de.valbenix.radioapp.article.viewholder.DisqusCommentViewHolder;
import de.valbenix.radioapp.internal.dagger.modules.ActivityModule;
import de.valbenix.radioapp.internal.dagger.modules.AppModule;
import de.valbenix.radioapp.internal.dagger.modules.ServiceModule;
import de.valbenix.radioapp.network.NetworkModule;
import de.valbenix.radioapp.notification.injection.NotificationModule;
import de.valbenix.radioapp.player.PlayerModule;
import de.valbenix.radioapp.view.modalgallery.ModalGalleryActivity;

import javax.inject.Singleton;

/**
 * Root graph of the app, built once by the application. Activities and services get their own
 * child graphs through add.
 */
@Singleton
@Component(
        modules = {
                NetworkModule.class,
                AppModule.class,
                PlayerModule.class,
                ApiModule.class,
                PaginationModule.class,
                NotificationModule.class
        }
)
public interface AppComponent {
    // Dagger picks the overload by static type: a RadioApplication passed as a BaseApplication
    // only gets the BaseApplication fields filled.
    void inject(RadioApplication application);

    void inject(BaseApplication application);

    void inject(ValbeNixGlideModule module);

    void inject(ModalGalleryActivity activity);

    void inject(DisqusCommentViewHolder holder);

    void inject(RegioAdapter adapter);

    // Each call builds a new ActivityComponent around the given module.
    ActivityComponent add(ActivityModule activityModule);

    ServiceComponent add(ServiceModule serviceModule);
}
