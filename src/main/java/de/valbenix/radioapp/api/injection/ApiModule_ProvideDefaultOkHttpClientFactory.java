/*
 * Dagger Factory for the client qualified "default": it feeds the provided Application to
 * ApiModule.provideDefaultOkHttpClient and null-checks the result. The static proxy runs the same
 * call and check on arguments given directly.
 */
package de.valbenix.radioapp.api.injection;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideDefaultOkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  private final Provider<Application> applicationProvider;

  public ApiModule_ProvideDefaultOkHttpClientFactory(ApiModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  // Each direct call builds a new OkHttpClient with its own Cache object over the app cache
  // directory. Sharing one client therefore depends on the @Singleton scope that the module
  // declares for this binding.
  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideDefaultOkHttpClient(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  // Stores the arguments only; the Application provider is not touched until get().
  public static ApiModule_ProvideDefaultOkHttpClientFactory create(ApiModule module,
      Provider<Application> applicationProvider) {
    return new ApiModule_ProvideDefaultOkHttpClientFactory(module, applicationProvider);
  }

  /** Proxies {@link ApiModule#provideDefaultOkHttpClient(Application)}. */
  public static OkHttpClient proxyProvideDefaultOkHttpClient(ApiModule instance,
      Application application) {
    return Preconditions.checkNotNull(
        instance.provideDefaultOkHttpClient(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
