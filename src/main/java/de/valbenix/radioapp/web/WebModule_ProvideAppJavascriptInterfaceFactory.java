/*
 * Dagger factory that builds an AppJavascriptInterface by passing the activity component to
 * WebModule.provideAppJavascriptInterface. get() fetches the component from its provider on every
 * call and stores no result. A null return from the module is rejected by
 * Preconditions.checkNotNull with the quoted message. The static proxy does the same check on a
 * component that has already been resolved, and create() only wraps its arguments.
 */
package de.valbenix.radioapp.web;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.web.javascript.AppJavascriptInterface;

import javax.inject.Provider;

public final class WebModule_ProvideAppJavascriptInterfaceFactory implements Factory<AppJavascriptInterface> {
  private final WebModule module;

  private final Provider<ActivityComponent> activityComponentProvider;

  public WebModule_ProvideAppJavascriptInterfaceFactory(
      WebModule module, Provider<ActivityComponent> activityComponentProvider) {
    this.module = module;
    this.activityComponentProvider = activityComponentProvider;
  }

  @Override
  public AppJavascriptInterface get() {
    return Preconditions.checkNotNull(
        module.provideAppJavascriptInterface(activityComponentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static WebModule_ProvideAppJavascriptInterfaceFactory create(
      WebModule module, Provider<ActivityComponent> activityComponentProvider) {
    return new WebModule_ProvideAppJavascriptInterfaceFactory(module, activityComponentProvider);
  }

  public static AppJavascriptInterface proxyProvideAppJavascriptInterface(
      WebModule instance, ActivityComponent activityComponent) {
    return Preconditions.checkNotNull(
        instance.provideAppJavascriptInterface(activityComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
