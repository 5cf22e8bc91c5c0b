/*
 * Sets a PodcastDetailFragment's WebViewClient field from a provider. injectMembers asks the
 * provider for a value on each call and passes it to the static setter, which writes the protected
 * field directly; that works only because this class shares the fragment's package.
 */
package de.valbenix.radioapp.fragments.entertainment;

import android.webkit.WebViewClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PodcastDetailFragment_MembersInjector implements MembersInjector<PodcastDetailFragment> {
  private final Provider<WebViewClient> webViewClientProvider;

  public PodcastDetailFragment_MembersInjector(Provider<WebViewClient> webViewClientProvider) {
    this.webViewClientProvider = webViewClientProvider;
  }

  public static MembersInjector<PodcastDetailFragment> create(
      Provider<WebViewClient> webViewClientProvider) {
    return new PodcastDetailFragment_MembersInjector(webViewClientProvider);
  }

  @Override
  public void injectMembers(PodcastDetailFragment instance) {
    injectWebViewClient(instance, webViewClientProvider.get());
  }

  public static void injectWebViewClient(
      PodcastDetailFragment instance, WebViewClient webViewClient) {
    instance.webViewClient = webViewClient;
  }
}
