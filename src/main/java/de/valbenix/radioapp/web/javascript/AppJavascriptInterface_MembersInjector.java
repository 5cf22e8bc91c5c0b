/*
 * Fills the three injected fields of AppJavascriptInterface from providers. injectMembers pulls
 * one value from each provider per call and assigns it directly to the protected field, so each
 * instance gets whatever its provider returns at that moment. The static inject methods assign a
 * single field from a given value, with no provider involved.
 */
package de.valbenix.radioapp.web.javascript;

import dagger.MembersInjector;

import de.gd.mediapicker.interfaces.MediaPickerController;
import de.valbenix.radioapp.IMainActivity;

import java.lang.ref.WeakReference;

import javax.inject.Provider;

public final class AppJavascriptInterface_MembersInjector implements MembersInjector<AppJavascriptInterface> {
  /**
   * Providers are stored rather than values. get() is deferred until injectMembers runs.
   */
  private final Provider<MediaPickerController> mediaPickerControllerProvider;

  private final Provider<UploadFileController> uploadFileControllerProvider;

  private final Provider<WeakReference<IMainActivity>> mainActivityWeakReferenceProvider;

  public AppJavascriptInterface_MembersInjector(
      Provider<MediaPickerController> mediaPickerControllerProvider,
      Provider<UploadFileController> uploadFileControllerProvider,
      Provider<WeakReference<IMainActivity>> mainActivityWeakReferenceProvider) {
    this.mediaPickerControllerProvider = mediaPickerControllerProvider;
    this.uploadFileControllerProvider = uploadFileControllerProvider;
    this.mainActivityWeakReferenceProvider = mainActivityWeakReferenceProvider;
  }

  /**
   * Factory equivalent to the constructor, taking the arguments in the same order.
   */
  public static MembersInjector<AppJavascriptInterface> create(
      Provider<MediaPickerController> mediaPickerControllerProvider,
      Provider<UploadFileController> uploadFileControllerProvider,
      Provider<WeakReference<IMainActivity>> mainActivityWeakReferenceProvider) {
    return new AppJavascriptInterface_MembersInjector(
        mediaPickerControllerProvider, uploadFileControllerProvider, mainActivityWeakReferenceProvider);
  }

  /**
   * Assigns the media picker, then the upload controller, then the activity reference. Each field
   * is overwritten on every call, even if already set.
   */
  @Override
  public void injectMembers(AppJavascriptInterface instance) {
    injectMediaPickerController(instance, mediaPickerControllerProvider.get());
    injectUploadFileController(instance, uploadFileControllerProvider.get());
    injectMainActivityWeakReference(instance, mainActivityWeakReferenceProvider.get());
  }

  /**
   * Writes the field directly, and a null argument is stored as it is.
   */
  public static void injectMediaPickerController(AppJavascriptInterface instance,
      MediaPickerController mediaPickerController) {
    instance.mediaPickerController = mediaPickerController;
  }

  public static void injectUploadFileController(AppJavascriptInterface instance,
      UploadFileController uploadFileController) {
    instance.uploadFileController = uploadFileController;
  }

  public static void injectMainActivityWeakReference(AppJavascriptInterface instance,
      WeakReference<IMainActivity> mainActivityWeakReference) {
    instance.mainActivityWeakReference = mainActivityWeakReference;
  }
}
