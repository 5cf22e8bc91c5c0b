/*
 * Dagger factory for the unqualified WebViewClient. Each get() resolves the activity, calls
 * WebModule.provideWebViewClient, and rejects a null return with the quoted message. The static
 * proxy does the same for a caller that already holds an activity, and create() only stores the
 * module and the provider.
 */
package de.valbenix.radioapp.web;

import android.app.Activity;
import android.webkit.WebViewClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WebModule_ProvideWebViewClientFactory implements Factory<WebViewClient> {
  private final WebModule module;

  private final Provider<Activity> activityProvider;

  public WebModule_ProvideWebViewClientFactory(
      WebModule module, Provider<Activity> activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public WebViewClient get() {
    return Preconditions.checkNotNull(
        module.provideWebViewClient(activityProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static WebModule_ProvideWebViewClientFactory create(
      WebModule module, Provider<Activity> activityProvider) {
    return new WebModule_ProvideWebViewClientFactory(module, activityProvider);
  }

  public static WebViewClient proxyProvideWebViewClient(WebModule instance, Activity activity) {
    return Preconditions.checkNotNull(
        instance.provideWebViewClient(activity),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
