/*
 * A Dagger factory that produces an RMSClient. Each get() takes an OkHttpClient from the provider
 * and passes it to the module's provideRMSClient. The static proxy does the same with a client
 * that is passed in, and create() just wraps the constructor.
 */
package de.valbenix.radioapp.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.ralnelin.rms.RMSClient;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModule_ProvideRMSClientFactory implements Factory<RMSClient> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideRMSClientFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public RMSClient get() {
    // A null result from the module throws NullPointerException with this message instead of being
    // handed to the caller. Nothing is cached, so every get() calls the module again.
    return Preconditions.checkNotNull(module.provideRMSClient(okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NetworkModule_ProvideRMSClientFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideRMSClientFactory(module, okHttpClientProvider);
  }

  // Skips the provider and uses the given client, while keeping the same null check as get().
  public static RMSClient proxyProvideRMSClient(NetworkModule instance, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(instance.provideRMSClient(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
