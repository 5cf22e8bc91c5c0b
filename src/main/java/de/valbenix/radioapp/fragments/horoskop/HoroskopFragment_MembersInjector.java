/*
 * Lets a dependency-injection component set the fragment's webViewClient field. injectMembers
 * takes one WebViewClient from the stored Provider on each call and writes it straight into the
 * field through the static injectWebViewClient.
 */
package de.valbenix.radioapp.fragments.horoskop;

import android.webkit.WebViewClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HoroskopFragment_MembersInjector
    implements MembersInjector<HoroskopFragment> {
  private final Provider<WebViewClient> webViewClientProvider;

  public HoroskopFragment_MembersInjector(Provider<WebViewClient> webViewClientProvider) {
    this.webViewClientProvider = webViewClientProvider;
  }

  public static MembersInjector<HoroskopFragment> create(
      Provider<WebViewClient> webViewClientProvider) {
    return new HoroskopFragment_MembersInjector(webViewClientProvider);
  }

  @Override
  public void injectMembers(HoroskopFragment instance) {
    // Each call asks the provider again, so whether instances are shared depends on how the
    // provider is bound.
    injectWebViewClient(instance, webViewClientProvider.get());
  }

  public static void injectWebViewClient(HoroskopFragment instance, WebViewClient webViewClient) {
    instance.webViewClient = webViewClient;
  }
}
