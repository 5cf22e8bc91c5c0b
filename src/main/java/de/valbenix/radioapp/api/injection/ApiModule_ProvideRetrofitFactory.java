/*
 * Dagger Factory for Retrofit: get() gathers the Application, Gson, "apiClient" OkHttpClient and
 * "baseUrl" String from four providers and passes them to ApiModule.provideRetrofit. A null result
 * is rejected with a NullPointerException, both here and in the static proxy.
 */
package de.valbenix.radioapp.api.injection;

import android.app.Application;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Gson> gsonProvider;

  // Must supply the client configured with the cache interceptors, because every service created
  // from the resulting Retrofit sends its requests through it.
  private final Provider<OkHttpClient> okHttpClientProvider;

  // Its value becomes the Retrofit base URL, so it must end in a slash or Retrofit rejects it when
  // the instance is built.
  private final Provider<String> baseUrlProvider;

  public ApiModule_ProvideRetrofitFactory(ApiModule module,
      Provider<Application> applicationProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<String> baseUrlProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  // All four providers are queried on every call, in parameter order. This binding is unscoped, so
  // each get() also triggers a new Gson and base URL whenever those providers are unscoped.
  @Override
  public Retrofit get() {
    return Preconditions.checkNotNull(
        module.provideRetrofit(
            applicationProvider.get(),
            gsonProvider.get(),
            okHttpClientProvider.get(),
            baseUrlProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  // Only records the module and providers; nothing is resolved until get().
  public static ApiModule_ProvideRetrofitFactory create(ApiModule module,
      Provider<Application> applicationProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<String> baseUrlProvider) {
    return new ApiModule_ProvideRetrofitFactory(
        module, applicationProvider, gsonProvider, okHttpClientProvider, baseUrlProvider);
  }

  /**
   * Proxies {@link
   * ApiModule#provideRetrofit(Application, Gson, OkHttpClient, String)}.
   */
  public static Retrofit proxyProvideRetrofit(ApiModule instance, Application application,
      Gson gson, OkHttpClient httpClient, String baseUrl) {
    return Preconditions.checkNotNull(
        instance.provideRetrofit(application, gson, httpClient, baseUrl),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
