/*
 * Dagger Factory for AppModule's ITargetHandler binding. get looks up the Application through its
 * Provider, calls provideTargetHandler and insists on a non-null result. create builds the factory
 * from a module and a provider, and the static proxy makes the same call on a given module and
 * Application.
 */
package de.valbenix.radioapp.internal.dagger.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.ITargetHandler;

import javax.inject.Provider;

public final class AppModule_ProvideTargetHandlerFactory implements Factory<ITargetHandler> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideTargetHandlerFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ITargetHandler get() {
    // This factory calls the module on every get and keeps no result, so any sharing of one
    // handler must come from scoping in the component.
    return Preconditions.checkNotNull(module.provideTargetHandler(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvideTargetHandlerFactory create(AppModule module, Provider<Application> applicationProvider) {
    return new AppModule_ProvideTargetHandlerFactory(module, applicationProvider);
  }

  public static ITargetHandler proxyProvideTargetHandler(AppModule instance, Application application) {
    return Preconditions.checkNotNull(instance.provideTargetHandler(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
