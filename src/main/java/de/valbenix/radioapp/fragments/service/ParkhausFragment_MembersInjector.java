/*
 * Dagger members injector for ParkhausFragment: create wraps a WebViewClient provider, and
 * injectMembers gets a client from it and passes it to the static injectWebViewClient, which
 * assigns the fragment's webViewClient field.
 */
package de.valbenix.radioapp.fragments.service;

import android.webkit.WebViewClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ParkhausFragment_MembersInjector implements MembersInjector<ParkhausFragment> {
  private final Provider<WebViewClient> webViewClientProvider;

  public ParkhausFragment_MembersInjector(Provider<WebViewClient> webViewClientProvider) {
    this.webViewClientProvider = webViewClientProvider;
  }

  public static MembersInjector<ParkhausFragment> create(
      Provider<WebViewClient> webViewClientProvider) {
    return new ParkhausFragment_MembersInjector(webViewClientProvider);
  }

  @Override
  public void injectMembers(ParkhausFragment instance) {
    // Calls the provider once per injection, so a retained fragment that is injected again may
    // receive a different client.
    injectWebViewClient(instance, webViewClientProvider.get());
  }

  public static void injectWebViewClient(ParkhausFragment instance, WebViewClient webViewClient) {
    // This is a direct field write, so the field must stay non-private and visible from this
    // package.
    instance.webViewClient = webViewClient;
  }
}
