package de.valbenix.radioapp.article.viewholder;

import dagger.MembersInjector;

import de.valbenix.radioapp.web.WebViewPresenter;

import javax.inject.Provider;

/**
 * Dagger members injector that sets the web view presenter on a WebViewViewHolder.
 */
public final class WebViewViewHolder_MembersInjector implements MembersInjector<WebViewViewHolder> {
  private final Provider<WebViewPresenter> webViewPresenterProvider;

  public WebViewViewHolder_MembersInjector(Provider<WebViewPresenter> webViewPresenterProvider) {
    this.webViewPresenterProvider = webViewPresenterProvider;
  }

  public static MembersInjector<WebViewViewHolder> create(Provider<WebViewPresenter> webViewPresenterProvider) {
    return new WebViewViewHolder_MembersInjector(webViewPresenterProvider);
  }

  @Override
  public void injectMembers(WebViewViewHolder instance) {
    // Asks the provider on each injection, so instance sharing follows the binding's scope.
    injectWebViewPresenter(instance, webViewPresenterProvider.get());
  }

  /**
   * Injects the {@code webViewPresenter} property to the provided
   * {@link WebViewViewHolder} instance, bypassing any scoping rules.
   * Such a field injection may be useful in rare situations where constructor
   * injection is not possible.
   */
  public static void injectWebViewPresenter(WebViewViewHolder instance, WebViewPresenter webViewPresenter) {
    // Writes the field directly, so it must stay accessible from this package.
    instance.webViewPresenter = webViewPresenter;
  }
}
