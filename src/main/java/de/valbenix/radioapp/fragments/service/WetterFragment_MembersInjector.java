/*
 * Sets WetterFragment's permissionController field through Dagger's MembersInjector. create wraps
 * a provider, and injectMembers asks that provider for an instance on each call and assigns it
 * through the static injectPermissionController, which can also be called directly with a ready
 * instance.
 */
package de.valbenix.radioapp.fragments.service;

import dagger.MembersInjector;

import de.gd.permission.interfaces.PermissionController;

import javax.inject.Provider;

public final class WetterFragment_MembersInjector implements MembersInjector<WetterFragment> {
  private final Provider<PermissionController> permissionControllerProvider;

  public WetterFragment_MembersInjector(Provider<PermissionController> permissionControllerProvider) {
    this.permissionControllerProvider = permissionControllerProvider;
  }

  public static MembersInjector<WetterFragment> create(
      Provider<PermissionController> permissionControllerProvider) {
    return new WetterFragment_MembersInjector(permissionControllerProvider);
  }

  @Override
  public void injectMembers(WetterFragment instance) {
    injectPermissionController(instance, permissionControllerProvider.get());
  }

  public static void injectPermissionController(
      WetterFragment instance, PermissionController permissionController) {
    instance.permissionController = permissionController;
  }
}
