/*
 * Sets the injected webViewClient field of SchulausfaelleFragment for Dagger. The provider given
 * to the constructor or to create is kept, and each injectMembers call writes one get() result
 * straight into the field, which is reachable because it is protected and the class is in the same
 * package.
 */
package de.valbenix.radioapp.fragments.service;

import android.webkit.WebViewClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SchulausfaelleFragment_MembersInjector implements MembersInjector<SchulausfaelleFragment> {
  private final Provider<WebViewClient> webViewClientProvider;

  public SchulausfaelleFragment_MembersInjector(Provider<WebViewClient> webViewClientProvider) {  
    this.webViewClientProvider = webViewClientProvider;
  }

  public static MembersInjector<SchulausfaelleFragment> create(Provider<WebViewClient> webViewClientProvider) {  
      return new SchulausfaelleFragment_MembersInjector(webViewClientProvider);
  }

  @Override
  public void injectMembers(SchulausfaelleFragment instance) {  
    injectWebViewClient(instance, webViewClientProvider.get());
  }

  /**
   * Static, so a caller can set the field with a given client and skip the provider.
   */
  public static void injectWebViewClient(SchulausfaelleFragment instance, WebViewClient webViewClient) {  
    instance.webViewClient = webViewClient;
  }
}
