/*
 * Dagger Factory for the String bound as "baseUrl": get() passes the provided Application to
 * ApiModule.provideBaseUrl and rejects a null result with a NullPointerException. The static proxy
 * does the same for a caller that already holds the module and Application.
 */
package de.valbenix.radioapp.api.injection;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideBaseUrlFactory implements Factory<String> {
  private final ApiModule module;

  private final Provider<Application> applicationProvider;

  public ApiModule_ProvideBaseUrlFactory(ApiModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  // Recomputed on every call. With the isTablet resource set to true it yields API_BASE_URL +
  // "tabletandroid/", otherwise API_BASE_URL + "android/".
  @Override
  public String get() {
    return Preconditions.checkNotNull(
        module.provideBaseUrl(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiModule_ProvideBaseUrlFactory create(ApiModule module,
      Provider<Application> applicationProvider) {
    return new ApiModule_ProvideBaseUrlFactory(module, applicationProvider);
  }

  /** Proxies {@link ApiModule#provideBaseUrl(Application)}. */
  public static String proxyProvideBaseUrl(ApiModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.provideBaseUrl(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
