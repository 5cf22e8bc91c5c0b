/*
 * Dagger Factory for the client qualified "apiClient": get() takes an Application and an
 * OkHttpClient from its two providers and passes them to ApiModule.provideOkHttpClient. A null
 * result becomes a NullPointerException, and the static proxy does the same with caller-supplied
 * arguments.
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
public final class ApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  private final Provider<Application> applicationProvider;

  // Source of the second OkHttpClient argument, which the module hands to CacheByHashInterceptor;
  // it is a different provider from the one whose client this factory returns.
  private final Provider<OkHttpClient> uncachedClientProvider;

  public ApiModule_ProvideOkHttpClientFactory(ApiModule module,
      Provider<Application> applicationProvider,
      Provider<OkHttpClient> uncachedClientProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.uncachedClientProvider = uncachedClientProvider;
  }

  // Arguments are fetched in parameter order, the Application first and then the client. Each call
  // builds a new client, Cache and interceptor set, so a single shared client relies on the
  // module's @Singleton scope.
  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(applicationProvider.get(), uncachedClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  // Keeps the three references only; neither provider is queried here.
  public static ApiModule_ProvideOkHttpClientFactory create(ApiModule module,
      Provider<Application> applicationProvider,
      Provider<OkHttpClient> uncachedClientProvider) {
    return new ApiModule_ProvideOkHttpClientFactory(
        module, applicationProvider, uncachedClientProvider);
  }

  /** Proxies {@link ApiModule#provideOkHttpClient(Application, OkHttpClient)}. */
  public static OkHttpClient proxyProvideOkHttpClient(ApiModule instance,
      Application application, OkHttpClient httpClient) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(application, httpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
