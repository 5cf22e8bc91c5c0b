/*
 * Fills MorningshowFragment's webViewClient from a Provider. injectMembers asks the provider for a
 * client on each call and passes it to the static injectWebViewClient, which assigns the protected
 * field directly; this works because both classes share a package. create is a static factory that
 * does the same as the constructor.
 */
package de.valbenix.radioapp.fragments.onair;

import android.webkit.WebViewClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MorningshowFragment_MembersInjector implements MembersInjector<MorningshowFragment> {
  private final Provider<WebViewClient> webViewClientProvider;

  public MorningshowFragment_MembersInjector(Provider<WebViewClient> webViewClientProvider) {
    this.webViewClientProvider = webViewClientProvider;
  }

  public static MembersInjector<MorningshowFragment> create(
      Provider<WebViewClient> webViewClientProvider) {
    return new MorningshowFragment_MembersInjector(webViewClientProvider);
  }

  @Override
  public void injectMembers(MorningshowFragment instance) {
    injectWebViewClient(instance, webViewClientProvider.get());
  }

  public static void injectWebViewClient(MorningshowFragment instance, WebViewClient webViewClient) {
    instance.webViewClient = webViewClient;
  }
}
