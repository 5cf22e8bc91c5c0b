package de.valbenix.radioapp.article.viewholder;

import dagger.MembersInjector;

import de.valbenix.radioapp.web.WebViewPresenter;

import javax.inject.Provider;

/**
 * Dagger members injector that sets the web view presenter on a TextAsWebViewViewHolder.
 */
public final class TextAsWebViewViewHolder_MembersInjector implements MembersInjector<TextAsWebViewViewHolder> {
  private final Provider<WebViewPresenter> webViewPresenterProvider;

  public TextAsWebViewViewHolder_MembersInjector(Provider<WebViewPresenter> webViewPresenterProvider) {
    this.webViewPresenterProvider = webViewPresenterProvider;
  }

  public static MembersInjector<TextAsWebViewViewHolder> create(Provider<WebViewPresenter> webViewPresenterProvider) {
    return new TextAsWebViewViewHolder_MembersInjector(webViewPresenterProvider);
  }

  @Override
  public void injectMembers(TextAsWebViewViewHolder instance) {
    // A provider value is fetched per injection, so sharing depends on the binding's scope.
    injectWebViewPresenter(instance, webViewPresenterProvider.get());
  }

  /**
   * Injects the {@code webViewPresenter} property to the provided
   * {@link TextAsWebViewViewHolder} instance, bypassing any scoping rules.
   * Such a field injection may be useful in rare situations where constructor
   * injection is not possible.
   */
  public static void injectWebViewPresenter(TextAsWebViewViewHolder instance, WebViewPresenter webViewPresenter) {
    // Direct field write, so webViewPresenter must stay non-private.
    instance.webViewPresenter = webViewPresenter;
  }
}
