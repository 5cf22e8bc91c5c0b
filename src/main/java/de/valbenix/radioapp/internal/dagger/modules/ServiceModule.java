/*
 * Dagger module that holds a Service and provides it unscoped, returning that same instance each
 * time, and pulls in NotificationModule's bindings. ActivityModule includes it as well.
 */
package de.valbenix.radioapp.internal.dagger.modules;

import android.app.Service;

import dagger.Module;
import dagger.Provides;

import de.valbenix.radioapp.internal.dagger.scopes.ServiceScope;
import de.valbenix.radioapp.notification.injection.NotificationModule;

@Module(
        includes = {
                NotificationModule.class,
        }
)
@ServiceScope
public class ServiceModule {

    Service service;

    public ServiceModule(Service service) {
        this.service = service;
    }

    @Provides
    public Service provideService() {
        return this.service;
    }
}
