/*
 * Dagger Factory for TopicsService: get() requests a Retrofit from its provider and hands it to
 * ApiModule.provideTopicsService. The same null check guards both get() and the static proxy,
 * throwing a NullPointerException with the fixed message.
 */
package de.valbenix.radioapp.api.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.api.services.TopicsService;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideTopicsServiceFactory implements Factory<TopicsService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideTopicsServiceFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  // A new proxy comes back on every call, because the Retrofit provider is queried each time and
  // retrofit.create builds a new instance.
  @Override
  public TopicsService get() {
    return Preconditions.checkNotNull(
        module.provideTopicsService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  // Records the module and provider without requesting anything; get() performs the first lookup.
  public static ApiModule_ProvideTopicsServiceFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideTopicsServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link ApiModule#provideTopicsService(Retrofit)}. */
  public static TopicsService proxyProvideTopicsService(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideTopicsService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
