/*
 * A Dagger factory that produces a ValbeNixClient from NetworkModule.provideValbeNixClient. Each
 * get() takes an OkHttpClient from the provider and passes it in, and the static proxy does the
 * same with a client supplied by the caller. create() only wraps the constructor.
 */
package de.valbenix.radioapp.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.network.client.ValbeNixClient;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvideValbeNixClientFactory implements Factory<ValbeNixClient> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideValbeNixClientFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ValbeNixClient get() {
    // A null result from the module throws NullPointerException with this message, and each get()
    // calls the module again because nothing is cached here.
    return Preconditions.checkNotNull(module.provideValbeNixClient(okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideValbeNixClientFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideValbeNixClientFactory(module, okHttpClientProvider);
  }

  // Uses the given client instead of the provider, with the same null check as get().
  public static ValbeNixClient proxyProvideValbeNixClient(NetworkModule instance,
      OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(instance.provideValbeNixClient(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
