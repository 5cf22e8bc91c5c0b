/*
 * Dagger members injector for BlitzerFragment: it holds a PermissionController provider and, on
 * injectMembers, fetches one instance and writes it into the fragment's permissionController
 * field.
 */
package de.valbenix.radioapp.fragments.verkehr;

import dagger.MembersInjector;

import de.gd.permission.interfaces.PermissionController;

import javax.inject.Provider;

public final class BlitzerFragment_MembersInjector implements MembersInjector<BlitzerFragment> {
  private final Provider<PermissionController> permissionControllerProvider;

  public BlitzerFragment_MembersInjector(Provider<PermissionController> permissionControllerProvider) {
    this.permissionControllerProvider = permissionControllerProvider;
  }

  public static MembersInjector<BlitzerFragment> create(
      Provider<PermissionController> permissionControllerProvider) {
    return new BlitzerFragment_MembersInjector(permissionControllerProvider);
  }

  @Override
  public void injectMembers(BlitzerFragment instance) {
    injectPermissionController(instance, permissionControllerProvider.get());
  }

  public static void injectPermissionController(BlitzerFragment instance,
      PermissionController permissionController) {
    // Direct field assignment, so permissionController must stay non-private.
    instance.permissionController = permissionController;
  }
}
