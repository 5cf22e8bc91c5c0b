/*
 * Dagger Factory for ActivityModule's PowerManagementController binding. Each get resolves the
 * Application through its Provider and calls the module, producing a new controller every time,
 * because neither this class nor the module method caches it. create wraps the constructor, and
 * the static proxy calls the module directly with an Application already in hand.
 */
package de.valbenix.radioapp.internal.dagger.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.controller.PowerManagementController;

import javax.inject.Provider;

public final class ActivityModule_ProvidePowerManagementControllerFactory implements Factory<PowerManagementController> {
  private final ActivityModule module;

  private final Provider<Application> applicationProvider;

  public ActivityModule_ProvidePowerManagementControllerFactory(ActivityModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PowerManagementController get() {
    // A null result fails at once with a NullPointerException instead of reaching the injected
    // field.
    return Preconditions.checkNotNull(module.providePowerManagementController(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProvidePowerManagementControllerFactory create(ActivityModule module, Provider<Application> applicationProvider) {
    return new ActivityModule_ProvidePowerManagementControllerFactory(module, applicationProvider);
  }

  public static PowerManagementController proxyProvidePowerManagementController(ActivityModule instance, Application application) {
    return Preconditions.checkNotNull(instance.providePowerManagementController(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
