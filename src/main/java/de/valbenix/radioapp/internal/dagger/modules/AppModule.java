/*
 * Dagger module that binds the Application given at construction and an ITargetHandler built from
 * it, both as singletons in the app graph.
 */
package de.valbenix.radioapp.internal.dagger.modules;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

import de.valbenix.radioapp.ITargetFactory;
import de.valbenix.radioapp.ITargetHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

@Module
public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Application provideApplication() {
        // Always the constructor's instance, so there is only ever one Application in the graph.
        return this.application;
    }

    // The handler comes from the app's target factory, as everywhere else in the app.
    @Provides
    @Inject
    @Singleton
    public ITargetHandler provideTargetHandler(Application application) {
        // Runs once per component because of @Singleton, using the Application bound above.
        return ITargetFactory.Instance.get().constructTargetHandler(application);
    }
}
