/*
 * Dagger Factory for StyleService: get() asks its Retrofit provider for an instance and passes it
 * to ApiModule.provideStyleService. Both get() and the static proxy turn a null result into a
 * NullPointerException with the fixed message.
 */
package de.valbenix.radioapp.api.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.api.services.StyleService;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideStyleServiceFactory implements Factory<StyleService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideStyleServiceFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  // Every call asks the Retrofit provider again and then creates a new interface proxy, so callers
  // that need one shared service must hold on to the returned object.
  @Override
  public StyleService get() {
    return Preconditions.checkNotNull(
        module.provideStyleService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  // Stores the module and provider only; the Retrofit is requested later, in get().
  public static ApiModule_ProvideStyleServiceFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideStyleServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link ApiModule#provideStyleService(Retrofit)}. */
  public static StyleService proxyProvideStyleService(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideStyleService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
