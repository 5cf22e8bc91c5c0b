/*
 * Dagger Factory for ActivityModule's DefaultLocationController binding. On each get it fetches
 * the Application from its provider and passes it to the module method. The static proxy does the
 * same for a given module and Application, without a Provider.
 */
package de.valbenix.radioapp.internal.dagger.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.controller.DefaultLocationController;

import javax.inject.Provider;

public final class ActivityModule_ProvideDefaultLocationControllerFactory implements Factory<DefaultLocationController> {
  private final ActivityModule module;

  private final Provider<Application> applicationProvider;

  public ActivityModule_ProvideDefaultLocationControllerFactory(ActivityModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DefaultLocationController get() {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // method returns null, because the binding is not marked @Nullable.
    return Preconditions.checkNotNull(module.provideDefaultLocationController(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProvideDefaultLocationControllerFactory create(ActivityModule module, Provider<Application> applicationProvider) {
    return new ActivityModule_ProvideDefaultLocationControllerFactory(module, applicationProvider);
  }

  public static DefaultLocationController proxyProvideDefaultLocationController(ActivityModule instance, Application application) {
    return Preconditions.checkNotNull(instance.provideDefaultLocationController(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
