/*
 * Dagger factory for the ValbeNixWebChromeClient. get() resolves an activity, passes it to
 * WebModule.provideWebViewChromeClient, and rejects a null return through
 * Preconditions.checkNotNull. create() only stores its arguments, and the static proxy applies the
 * same check when the caller already has an activity.
 */
package de.valbenix.radioapp.web;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.web.client.ValbeNixWebChromeClient;

import javax.inject.Provider;

public final class WebModule_ProvideWebViewChromeClientFactory
    implements Factory<ValbeNixWebChromeClient> {
  private final WebModule module;

  private final Provider<Activity> activityProvider;

  public WebModule_ProvideWebViewChromeClientFactory(
      WebModule module, Provider<Activity> activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public ValbeNixWebChromeClient get() {
    return Preconditions.checkNotNull(
        module.provideWebViewChromeClient(activityProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static WebModule_ProvideWebViewChromeClientFactory create(
      WebModule module, Provider<Activity> activityProvider) {
    return new WebModule_ProvideWebViewChromeClientFactory(module, activityProvider);
  }

  public static ValbeNixWebChromeClient proxyProvideWebViewChromeClient(
      WebModule instance, Activity activity) {
    return Preconditions.checkNotNull(
        instance.provideWebViewChromeClient(activity),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
