/*
 * Lets a dependency-injection component set ImpressumFragment's webViewClient field. injectMembers
 * takes one WebViewClient from the stored Provider on each call and assigns it through the static
 * injectWebViewClient, which other code can also call directly.
 */
package de.valbenix.radioapp.fragments.impressum;

import android.webkit.WebViewClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImpressumFragment_MembersInjector
    implements MembersInjector<ImpressumFragment> {
  private final Provider<WebViewClient> webViewClientProvider;

  public ImpressumFragment_MembersInjector(Provider<WebViewClient> webViewClientProvider) {
    this.webViewClientProvider = webViewClientProvider;
  }

  public static MembersInjector<ImpressumFragment> create(
      Provider<WebViewClient> webViewClientProvider) {
    return new ImpressumFragment_MembersInjector(webViewClientProvider);
  }

  @Override
  public void injectMembers(ImpressumFragment instance) {
    injectWebViewClient(instance, webViewClientProvider.get());
  }

  public static void injectWebViewClient(ImpressumFragment instance, WebViewClient webViewClient) {
    // Writes the field directly, which needs the field to be visible from this package.
    instance.webViewClient = webViewClient;
  }
}
