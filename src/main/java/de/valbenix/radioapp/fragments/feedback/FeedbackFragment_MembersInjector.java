/*
 * Fills FeedbackFragment's two injected fields from Dagger providers. injectMembers pulls one
 * value from each provider per call and assigns it straight to the fragment field through the
 * static helpers. The helpers can also be called on their own with ready values.
 */
package de.valbenix.radioapp.fragments.feedback;

import android.webkit.WebViewClient;

import dagger.MembersInjector;

import de.gd.permission.interfaces.PermissionController;

import javax.inject.Provider;

public final class FeedbackFragment_MembersInjector implements MembersInjector<FeedbackFragment> {

  private final Provider<PermissionController> permissionControllerProvider;
  private final Provider<WebViewClient> webViewClientProvider;

  public FeedbackFragment_MembersInjector(Provider<PermissionController> permissionControllerProvider, Provider<WebViewClient> webViewClientProvider) {
    this.permissionControllerProvider = permissionControllerProvider;
    this.webViewClientProvider = webViewClientProvider;
  }

  public static MembersInjector<FeedbackFragment> create(Provider<PermissionController> permissionControllerProvider, Provider<WebViewClient> webViewClientProvider) {
      return new FeedbackFragment_MembersInjector(permissionControllerProvider, webViewClientProvider);
  }

  @Override
  public void injectMembers(FeedbackFragment instance) {
    // get() is called on every injection, so whether fragments share an instance depends on how
    // each provider is scoped.
    injectPermissionController(instance, permissionControllerProvider.get());
    injectWebViewClient(instance, webViewClientProvider.get());
  }

  public static void injectPermissionController(FeedbackFragment instance, PermissionController permissionController) {
    // Direct field assignment, so the fragment field must not be private.
    instance.permissionController = permissionController;
  }

  public static void injectWebViewClient(FeedbackFragment instance, WebViewClient webViewClient) {
    instance.webViewClient = webViewClient;
  }
}
