/*
 * Dagger Factory for NewsService: get() requests a Retrofit from its provider and passes it to
 * ApiModule.provideNewsService. Both get() and the static proxy throw a NullPointerException with
 * the fixed message if the module returns null.
 */
package de.valbenix.radioapp.api.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.api.services.NewsService;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideNewsServiceFactory implements Factory<NewsService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideNewsServiceFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  // Because the provider is asked on every call and retrofit.create builds a new proxy, two get()
  // calls never return the same service object.
  @Override
  public NewsService get() {
    return Preconditions.checkNotNull(
        module.provideNewsService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  // No Retrofit is requested at creation; the first request happens in get().
  public static ApiModule_ProvideNewsServiceFactory create(ApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideNewsServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link ApiModule#provideNewsService(Retrofit)}. */
  public static NewsService proxyProvideNewsService(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideNewsService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
