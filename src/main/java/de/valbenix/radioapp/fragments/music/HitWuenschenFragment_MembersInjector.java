/*
 * Injects HitWuenschenFragment's permissionController from a Provider. injectMembers asks the
 * provider for a value on each call and writes it directly into the field, which the fragment
 * keeps package-visible so this class can set it.
 */
package de.valbenix.radioapp.fragments.music;

import dagger.MembersInjector;

import de.gd.permission.interfaces.PermissionController;

import javax.inject.Provider;

public final class HitWuenschenFragment_MembersInjector
    implements MembersInjector<HitWuenschenFragment> {
  private final Provider<PermissionController> permissionControllerProvider;

  public HitWuenschenFragment_MembersInjector(
      Provider<PermissionController> permissionControllerProvider) {
    this.permissionControllerProvider = permissionControllerProvider;
  }

  public static MembersInjector<HitWuenschenFragment> create(
      Provider<PermissionController> permissionControllerProvider) {
    return new HitWuenschenFragment_MembersInjector(permissionControllerProvider);
  }

  @Override
  public void injectMembers(HitWuenschenFragment instance) {
    // get() is called once for each injected instance, so whether fragments share a controller
    // depends on the provider.
    injectPermissionController(instance, permissionControllerProvider.get());
  }

  public static void injectPermissionController(HitWuenschenFragment instance,
      PermissionController permissionController) {
    instance.permissionController = permissionController;
  }
}
