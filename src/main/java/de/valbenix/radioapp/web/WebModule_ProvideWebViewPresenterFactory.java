/*
 * Dagger factory for the unqualified WebViewPresenter. Each get() pulls a client, a chrome client
 * and a JavaScript bridge from the three providers, hands them to
 * WebModule.provideWebViewPresenter, and rejects a null result through Preconditions.checkNotNull.
 * The factory stores no presenter and no dependencies, only providers. create() only wraps its
 * arguments, and the static proxy builds a presenter from dependencies the caller has already
 * resolved.
 */
package de.valbenix.radioapp.web;

import android.webkit.WebViewClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.web.client.ValbeNixWebChromeClient;
import de.valbenix.radioapp.web.javascript.AppJavascriptInterface;

import javax.inject.Provider;

public final class WebModule_ProvideWebViewPresenterFactory
    implements Factory<WebViewPresenter> {
  private final WebModule module;

  /**
   * The unqualified WebViewClient binding, matching the unannotated client parameter of
   * provideWebViewPresenter.
   */
  private final Provider<WebViewClient> webViewClientProvider;

  private final Provider<ValbeNixWebChromeClient> webViewChromeClientProvider;

  private final Provider<AppJavascriptInterface> appJavascriptInterfaceProvider;

  public WebModule_ProvideWebViewPresenterFactory(
      WebModule module,
      Provider<WebViewClient> webViewClientProvider,
      Provider<ValbeNixWebChromeClient> webViewChromeClientProvider,
      Provider<AppJavascriptInterface> appJavascriptInterfaceProvider) {
    this.module = module;
    this.webViewClientProvider = webViewClientProvider;
    this.webViewChromeClientProvider = webViewChromeClientProvider;
    this.appJavascriptInterfaceProvider = appJavascriptInterfaceProvider;
  }

  @Override
  public WebViewPresenter get() {
    return Preconditions.checkNotNull(
        module.provideWebViewPresenter(
            webViewClientProvider.get(),
            webViewChromeClientProvider.get(),
            appJavascriptInterfaceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static WebModule_ProvideWebViewPresenterFactory create(
      WebModule module,
      Provider<WebViewClient> webViewClientProvider,
      Provider<ValbeNixWebChromeClient> webViewChromeClientProvider,
      Provider<AppJavascriptInterface> appJavascriptInterfaceProvider) {
    return new WebModule_ProvideWebViewPresenterFactory(
        module, webViewClientProvider, webViewChromeClientProvider, appJavascriptInterfaceProvider);
  }

  /**
   * Bypasses the providers; the same null check guards the presenter built from the given objects.
   */
  public static WebViewPresenter proxyProvideWebViewPresenter(
      WebModule instance,
      WebViewClient webViewClient,
      ValbeNixWebChromeClient webViewChromeClient,
      AppJavascriptInterface appJavascriptInterface) {
    return Preconditions.checkNotNull(
            instance.provideWebViewPresenter(
                    webViewClient, webViewChromeClient, appJavascriptInterface),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
