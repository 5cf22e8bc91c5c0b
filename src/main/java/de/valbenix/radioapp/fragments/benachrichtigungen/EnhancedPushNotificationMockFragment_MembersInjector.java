/*
 * A Dagger members injector for the mock fragment. It keeps a Provider for the push controller,
 * and each injectMembers call takes one instance from that provider and writes it into the
 * fragment's public field. The static injectNotificationController does the same assignment for a
 * caller that already holds a controller.
 */
package de.valbenix.radioapp.fragments.benachrichtigungen;

import dagger.MembersInjector;

import de.valbenix.radioapp.notification.interfaces.PushNotificationController;

import javax.inject.Provider;

public final class EnhancedPushNotificationMockFragment_MembersInjector
    implements MembersInjector<EnhancedPushNotificationMockFragment> {
  private final Provider<PushNotificationController> notificationControllerProvider;

  public EnhancedPushNotificationMockFragment_MembersInjector(
      Provider<PushNotificationController> notificationControllerProvider) {
    this.notificationControllerProvider = notificationControllerProvider;
  }

  public static MembersInjector<EnhancedPushNotificationMockFragment> create(
      Provider<PushNotificationController> notificationControllerProvider) {
    return new EnhancedPushNotificationMockFragment_MembersInjector(
        notificationControllerProvider);
  }

  @Override
  public void injectMembers(EnhancedPushNotificationMockFragment instance) {
    // Calls get() once per injected fragment; whether this yields a shared or a new controller
    // depends on how the provider is bound.
    injectNotificationController(instance, notificationControllerProvider.get());
  }

  public static void injectNotificationController(
      EnhancedPushNotificationMockFragment instance,
      PushNotificationController notificationController) {
    instance.notificationController = notificationController;
  }
}
