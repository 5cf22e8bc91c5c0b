/*
 * Sets the webViewPresenter field of WebViewFragment from a provider, asking the provider for a
 * value on each injectMembers call.
 */
package de.valbenix.radioapp.fragments;

import dagger.MembersInjector;

import de.valbenix.radioapp.web.WebViewPresenter;

import javax.inject.Provider;

public final class WebViewFragment_MembersInjector implements MembersInjector<WebViewFragment> {
  private final Provider<WebViewPresenter> webViewPresenterProvider;

  public WebViewFragment_MembersInjector(Provider<WebViewPresenter> webViewPresenterProvider) {
    this.webViewPresenterProvider = webViewPresenterProvider;
  }

  public static MembersInjector<WebViewFragment> create(Provider<WebViewPresenter> webViewPresenterProvider) {
    return new WebViewFragment_MembersInjector(webViewPresenterProvider);
  }

  @Override
  public void injectMembers(WebViewFragment instance) {
    injectWebViewPresenter(instance, webViewPresenterProvider.get());
  }

  /**
   * Static, so a presenter can be set without a provider; it writes the protected field directly,
   * which works because the class is in the same package.
   */
  public static void injectWebViewPresenter(WebViewFragment instance, WebViewPresenter webViewPresenter) {
    instance.webViewPresenter = webViewPresenter;
  }
}
