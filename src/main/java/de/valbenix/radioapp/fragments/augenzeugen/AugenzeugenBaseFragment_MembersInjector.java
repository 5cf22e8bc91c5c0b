/*
 * Fills the two @Inject fields of AugenzeugenBaseFragment from Dagger providers. injectMembers
 * fetches one object from each provider and writes it straight into its field. The static inject
 * methods let injectors for subclasses set the same fields without an instance of this class.
 */
package de.valbenix.radioapp.fragments.augenzeugen;

import dagger.MembersInjector;

import de.gd.mediapicker.interfaces.MediaPickerController;
import de.gd.permission.interfaces.PermissionController;

import javax.inject.Provider;

public final class AugenzeugenBaseFragment_MembersInjector implements MembersInjector<AugenzeugenBaseFragment> {
  private final Provider<MediaPickerController> imagePickerControllerProvider;

  private final Provider<PermissionController> permissionControllerProvider;

  public AugenzeugenBaseFragment_MembersInjector(
      Provider<MediaPickerController> imagePickerControllerProvider,
      Provider<PermissionController> permissionControllerProvider) {
    this.imagePickerControllerProvider = imagePickerControllerProvider;
    this.permissionControllerProvider = permissionControllerProvider;
  }

  public static MembersInjector<AugenzeugenBaseFragment> create(
      Provider<MediaPickerController> imagePickerControllerProvider,
      Provider<PermissionController> permissionControllerProvider) {
    return new AugenzeugenBaseFragment_MembersInjector(
        imagePickerControllerProvider, permissionControllerProvider);
  }

  @Override
  public void injectMembers(AugenzeugenBaseFragment instance) {
    // Each provider's get() is called once per field for every fragment injected; whether it
    // returns a new or a shared object depends on the provider.
    injectImagePickerController(instance, imagePickerControllerProvider.get());
    injectPermissionController(instance, permissionControllerProvider.get());
  }

  public static void injectImagePickerController(
      AugenzeugenBaseFragment instance, MediaPickerController imagePickerController) {
    instance.imagePickerController = imagePickerController;
  }

  public static void injectPermissionController(
      AugenzeugenBaseFragment instance, PermissionController permissionController) {
    instance.permissionController = permissionController;
  }
}
