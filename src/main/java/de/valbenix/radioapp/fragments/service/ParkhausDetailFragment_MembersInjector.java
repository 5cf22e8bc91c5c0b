/*
 * Dagger members injector for ParkhausDetailFragment: create wraps a WebViewClient provider, and
 * injectMembers asks that provider for a client and hands it to the static injectWebViewClient,
 * which writes it straight into the fragment's webViewClient field.
 */
package de.valbenix.radioapp.fragments.service;

import android.webkit.WebViewClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ParkhausDetailFragment_MembersInjector implements MembersInjector<ParkhausDetailFragment> {
  private final Provider<WebViewClient> webViewClientProvider;

  public ParkhausDetailFragment_MembersInjector(Provider<WebViewClient> webViewClientProvider) {
    this.webViewClientProvider = webViewClientProvider;
  }

  public static MembersInjector<ParkhausDetailFragment> create(
      Provider<WebViewClient> webViewClientProvider) {
    return new ParkhausDetailFragment_MembersInjector(webViewClientProvider);
  }

  @Override
  public void injectMembers(ParkhausDetailFragment instance) {
    // A new get() call is made on each injection, so whether fragments share one client depends on
    // how the provider is scoped.
    injectWebViewClient(instance, webViewClientProvider.get());
  }

  public static void injectWebViewClient(ParkhausDetailFragment instance,
      WebViewClient webViewClient) {
    // This is a plain field write, so the target field cannot be private and must be visible from
    // this package.
    instance.webViewClient = webViewClient;
  }
}
