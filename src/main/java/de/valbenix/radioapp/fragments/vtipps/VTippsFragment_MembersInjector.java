/*
 * Sets VTippsFragment's webViewClient field: injectMembers asks the provider for a client on every
 * call and writes it straight to the field, so that field cannot be private.
 */
package de.valbenix.radioapp.fragments.vtipps;

import android.webkit.WebViewClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VTippsFragment_MembersInjector implements MembersInjector<VTippsFragment> {
  private final Provider<WebViewClient> webViewClientProvider;

  public VTippsFragment_MembersInjector(Provider<WebViewClient> webViewClientProvider) {
    this.webViewClientProvider = webViewClientProvider;
  }

  public static MembersInjector<VTippsFragment> create(Provider<WebViewClient> webViewClientProvider) {
    return new VTippsFragment_MembersInjector(webViewClientProvider);
  }

  @Override
  public void injectMembers(VTippsFragment instance) {
    injectWebViewClient(instance, webViewClientProvider.get());
  }

  /**
   * Static, so a client obtained elsewhere can be assigned without a provider.
   */
  public static void injectWebViewClient(VTippsFragment instance, WebViewClient webViewClient) {
    instance.webViewClient = webViewClient;
  }
}
