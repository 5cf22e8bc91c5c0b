/*
 * Dagger Factory for the app's Gson: get() passes the provided Application to
 * ApiModule.provideGson, which registers the custom adapters. Any null result fails with a
 * NullPointerException, both here and in the static proxy.
 */
package de.valbenix.radioapp.api.injection;

import android.app.Application;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideGsonFactory implements Factory<Gson> {
  private final ApiModule module;

  private final Provider<Application> applicationProvider;

  public ApiModule_ProvideGsonFactory(ApiModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  // The binding is unscoped, so every call builds a new Gson with a fresh set of adapter and
  // deserializer objects, including a new CssVODeserializer bound to the Application.
  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.provideGson(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  // Wires the module and provider without requesting the Application.
  public static ApiModule_ProvideGsonFactory create(ApiModule module,
      Provider<Application> applicationProvider) {
    return new ApiModule_ProvideGsonFactory(module, applicationProvider);
  }

  /** Proxies {@link ApiModule#provideGson(Application)}. */
  public static Gson proxyProvideGson(ApiModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.provideGson(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
