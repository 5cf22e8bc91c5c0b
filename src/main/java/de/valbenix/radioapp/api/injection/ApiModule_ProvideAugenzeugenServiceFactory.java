/*
 * Dagger Factory that produces an AugenzeugenService: it asks its Retrofit provider for an
 * instance and passes that to ApiModule.provideAugenzeugenService. Both get() and the static proxy
 * reject a null result through Preconditions.checkNotNull, which throws a NullPointerException
 * carrying the given message.
 */
package de.valbenix.radioapp.api.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.api.services.AugenzeugenService;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideAugenzeugenServiceFactory implements Factory<AugenzeugenService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideAugenzeugenServiceFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  // A Retrofit is requested from the provider on every call, and retrofit.create builds a new
  // proxy each time, so repeated get() calls return distinct service objects.
  @Override
  public AugenzeugenService get() {
    return Preconditions.checkNotNull(
        module.provideAugenzeugenService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  // Only wires the module and provider together; nothing is requested until get().
  public static ApiModule_ProvideAugenzeugenServiceFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideAugenzeugenServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link ApiModule#provideAugenzeugenService(Retrofit)}. */
  public static AugenzeugenService proxyProvideAugenzeugenService(ApiModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideAugenzeugenService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
