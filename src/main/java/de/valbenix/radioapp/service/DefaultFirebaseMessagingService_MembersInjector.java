/*
 * Fills DefaultFirebaseMessagingService's pushNotificationController field from a Provider.
 * injectMembers fetches a controller and hands it to the static injectPushNotificationController,
 * which callers can also use directly with a controller they already hold.
 */
package de.valbenix.radioapp.service;

import dagger.MembersInjector;

import de.valbenix.radioapp.notification.interfaces.PushNotificationController;

import javax.inject.Provider;

public final class DefaultFirebaseMessagingService_MembersInjector implements MembersInjector<DefaultFirebaseMessagingService> {
  private final Provider<PushNotificationController> pushNotificationControllerProvider;

  public DefaultFirebaseMessagingService_MembersInjector(
      Provider<PushNotificationController> pushNotificationControllerProvider) {
    this.pushNotificationControllerProvider = pushNotificationControllerProvider;
  }

  public static MembersInjector<DefaultFirebaseMessagingService> create(
      Provider<PushNotificationController> pushNotificationControllerProvider) {
    return new DefaultFirebaseMessagingService_MembersInjector(
        pushNotificationControllerProvider);
  }

  @Override
  public void injectMembers(DefaultFirebaseMessagingService instance) {
    // A new get is made for each injected instance; the provider's scope decides whether all
    // services share one controller.
    injectPushNotificationController(instance, pushNotificationControllerProvider.get());
  }

  public static void injectPushNotificationController(DefaultFirebaseMessagingService instance,
      PushNotificationController pushNotificationController) {
    instance.pushNotificationController = pushNotificationController;
  }
}
