/*
 * Fills the @Inject fields of AugenzeugenFragment from Dagger providers: the two declared in
 * AugenzeugenBaseFragment and six of its own. The constructor and create take one provider per
 * field in a fixed order. injectMembers reads each provider once and assigns the result. The two
 * base fields are set through the static methods of AugenzeugenBaseFragment_MembersInjector, so
 * that class stays the one place that writes them.
 */
package de.valbenix.radioapp.fragments.augenzeugen;

import android.webkit.WebViewClient;

import com.google.gson.Gson;

import dagger.MembersInjector;

import de.gd.mediapicker.interfaces.MediaPickerController;
import de.gd.pagination.interfaces.RepositoryProvider;
import de.gd.permission.interfaces.PermissionController;
import de.valbenix.radioapp.api.services.AugenzeugenService;
import de.valbenix.radioapp.api.services.StyleService;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Holds one provider per field; nothing is fetched until injectMembers runs, so the providers
 * decide when the objects are created.
 */
public final class AugenzeugenFragment_MembersInjector implements MembersInjector<AugenzeugenFragment> {
  private final Provider<MediaPickerController> imagePickerControllerProvider;

  private final Provider<PermissionController> permissionControllerProvider;

  private final Provider<WebViewClient> webViewClientProvider;

  private final Provider<StyleService> styleServiceProvider;

  private final Provider<AugenzeugenService> augenzeugenServiceProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<RepositoryProvider> repositoryProvider;

  /**
   * The argument order must match create and the field list: the two base-class providers come
   * first, then the six for the subclass.
   */
  public AugenzeugenFragment_MembersInjector(
      Provider<MediaPickerController> imagePickerControllerProvider,
      Provider<PermissionController> permissionControllerProvider,
      Provider<WebViewClient> webViewClientProvider,
      Provider<StyleService> styleServiceProvider,
      Provider<AugenzeugenService> augenzeugenServiceProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider,
      Provider<RepositoryProvider> repositoryProvider) {
    this.imagePickerControllerProvider = imagePickerControllerProvider;
    this.permissionControllerProvider = permissionControllerProvider;
    this.webViewClientProvider = webViewClientProvider;
    this.styleServiceProvider = styleServiceProvider;
    this.augenzeugenServiceProvider = augenzeugenServiceProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Static factory taking the same eight providers in the same order; it only forwards them to the
   * constructor.
   */
  public static MembersInjector<AugenzeugenFragment> create(
      Provider<MediaPickerController> imagePickerControllerProvider,
      Provider<PermissionController> permissionControllerProvider,
      Provider<WebViewClient> webViewClientProvider,
      Provider<StyleService> styleServiceProvider,
      Provider<AugenzeugenService> augenzeugenServiceProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider,
      Provider<RepositoryProvider> repositoryProvider) {
    return new AugenzeugenFragment_MembersInjector(
        imagePickerControllerProvider,
        permissionControllerProvider,
        webViewClientProvider,
        styleServiceProvider,
        augenzeugenServiceProvider,
        okHttpClientProvider,
        gsonProvider,
        repositoryProvider);
  }

  /**
   * The base-class fields are filled first, then the subclass's, all in one call; each provider's
   * get() is called exactly once per injection.
   */
  @Override
  public void injectMembers(AugenzeugenFragment instance) {
    AugenzeugenBaseFragment_MembersInjector.injectImagePickerController(instance, imagePickerControllerProvider.get());
    AugenzeugenBaseFragment_MembersInjector.injectPermissionController(instance, permissionControllerProvider.get());
    injectWebViewClient(instance, webViewClientProvider.get());
    injectStyleService(instance, styleServiceProvider.get());
    injectAugenzeugenService(instance, augenzeugenServiceProvider.get());
    injectOkHttpClient(instance, okHttpClientProvider.get());
    injectGson(instance, gsonProvider.get());
    injectRepositoryProvider(instance, repositoryProvider.get());
  }

  /**
   * Each static setter writes one field directly, which compiles only because these fields are not
   * private.
   */
  public static void injectWebViewClient(
      AugenzeugenFragment instance, WebViewClient webViewClient) {
    instance.webViewClient = webViewClient;
  }

  public static void injectStyleService(
      AugenzeugenFragment instance, StyleService styleService) {
    instance.styleService = styleService;
  }

  public static void injectAugenzeugenService(
      AugenzeugenFragment instance, AugenzeugenService augenzeugenService) {
    instance.augenzeugenService = augenzeugenService;
  }

  public static void injectOkHttpClient(
      AugenzeugenFragment instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  public static void injectGson(AugenzeugenFragment instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectRepositoryProvider(
      AugenzeugenFragment instance, RepositoryProvider repositoryProvider) {
    instance.repositoryProvider = repositoryProvider;
  }
}
