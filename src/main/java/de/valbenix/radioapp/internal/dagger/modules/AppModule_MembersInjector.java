/*
 * Dagger MembersInjector for AppModule. When injecting an instance, it resolves the Application
 * from its provider and calls the module's provideTargetHandler with it.
 */
package de.valbenix.radioapp.internal.dagger.modules;

import android.app.Application;

import dagger.MembersInjector;

import de.valbenix.radioapp.ITargetHandler;

import javax.inject.Provider;

public final class AppModule_MembersInjector implements MembersInjector<AppModule> {
  private final Provider<Application> applicationProvider;

  public AppModule_MembersInjector(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<AppModule> create(Provider<Application> applicationProvider) {
    return new AppModule_MembersInjector(applicationProvider);
  }

  @Override
  public void injectMembers(AppModule instance) {
    injectProvideTargetHandler(instance, applicationProvider.get());
  }

  /**
   * Static form for callers that already hold an Application; it returns the module's result with
   * no null check, unlike the factories' proxy methods.
   */
  public static ITargetHandler injectProvideTargetHandler(AppModule instance, Application application) {
    return instance.provideTargetHandler(application);
  }
}
