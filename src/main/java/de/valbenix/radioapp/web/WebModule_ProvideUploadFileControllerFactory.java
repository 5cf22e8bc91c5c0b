/*
 * Dagger factory for the UploadFileController. get() resolves the activity and the permission
 * controller from their providers, passes both to WebModule.provideUploadFileController, and
 * rejects a null result through Preconditions.checkNotNull. The factory keeps no instance of its
 * own and calls the module on every get(). The static proxy runs the same null check when both
 * arguments are already at hand.
 */
package de.valbenix.radioapp.web;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.gd.permission.interfaces.PermissionController;
import de.valbenix.radioapp.web.javascript.UploadFileController;

import javax.inject.Provider;

public final class WebModule_ProvideUploadFileControllerFactory
    implements Factory<UploadFileController> {
  private final WebModule module;

  private final Provider<Activity> activityProvider;

  private final Provider<PermissionController> permissionControllerProvider;

  public WebModule_ProvideUploadFileControllerFactory(
      WebModule module,
      Provider<Activity> activityProvider,
      Provider<PermissionController> permissionControllerProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.permissionControllerProvider = permissionControllerProvider;
  }

  @Override
  public UploadFileController get() {
    return Preconditions.checkNotNull(
        module.provideUploadFileController(activityProvider.get(), permissionControllerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static WebModule_ProvideUploadFileControllerFactory create(
         WebModule module,
         Provider<Activity> activityProvider,
         Provider<PermissionController> permissionControllerProvider) {
    return new WebModule_ProvideUploadFileControllerFactory(module, activityProvider, permissionControllerProvider);
  }

  /**
   * Skips both providers; the caller supplies the module instance and both dependencies directly.
   */
  public static UploadFileController proxyProvideUploadFileController(
          WebModule instance, Activity activity, PermissionController permissionController) {
    return Preconditions.checkNotNull(
        instance.provideUploadFileController(activity, permissionController),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
