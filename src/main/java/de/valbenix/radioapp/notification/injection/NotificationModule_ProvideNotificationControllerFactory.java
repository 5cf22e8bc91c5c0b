/*
 * Factory that, on each get, takes the Application from its provider and asks the module for the
 * controller, rejecting a null result. The static create method builds a factory. The static proxy
 * method calls a given module directly with a given Application and applies the same null check.
 */
package de.valbenix.radioapp.notification.injection;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.notification.interfaces.PushNotificationController;

import javax.inject.Provider;

public final class NotificationModule_ProvideNotificationControllerFactory implements Factory<PushNotificationController> {
  /**
   * The module holds the cached controller, so factories sharing one module instance return the
   * same controller.
   */
  private final NotificationModule module;

  private final Provider<Application> applicationProvider;

  public NotificationModule_ProvideNotificationControllerFactory(
      NotificationModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PushNotificationController get() {
    // checkNotNull throws NullPointerException with this message if the module returns null. The
    // provider is consulted on every call, but the module reuses its cached controller after the
    // first call.
    return Preconditions.checkNotNull(
        module.provideNotificationController(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NotificationModule_ProvideNotificationControllerFactory create(
      NotificationModule module, Provider<Application> applicationProvider) {
    return new NotificationModule_ProvideNotificationControllerFactory(module, applicationProvider);
  }

  /**
   * Bypasses the provider: the caller supplies both the module instance and the Application.
   */
  public static PushNotificationController proxyProvideNotificationController(
      NotificationModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.provideNotificationController(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
