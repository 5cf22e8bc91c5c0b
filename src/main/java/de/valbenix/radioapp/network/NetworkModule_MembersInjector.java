/*
 * A Dagger members injector for NetworkModule. injectMembers calls the module's two provide
 * methods, each with an OkHttpClient taken from the provider, and discards the clients they
 * return. The static methods let the same calls be made with a client the caller already has.
 */
package de.valbenix.radioapp.network;

import dagger.MembersInjector;

import de.ralnelin.rms.RMSClient;
import de.valbenix.radioapp.network.client.ValbeNixClient;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_MembersInjector implements MembersInjector<NetworkModule> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_MembersInjector(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static MembersInjector<NetworkModule> create(Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_MembersInjector(okHttpClientProvider);
  }

  @Override
  public void injectMembers(NetworkModule instance) {
    // The provider is asked once per call, so the two provide methods get the same client only if
    // the binding is scoped to hand out one instance.
    injectProvideValbeNixClient(instance, okHttpClientProvider.get());
    injectProvideRMSClient(instance, okHttpClientProvider.get());
  }

  public static ValbeNixClient injectProvideValbeNixClient(NetworkModule instance,
      OkHttpClient okHttpClient) {
    return instance.provideValbeNixClient(okHttpClient);
  }

  public static RMSClient injectProvideRMSClient(NetworkModule instance,
      OkHttpClient okHttpClient) {
    return instance.provideRMSClient(okHttpClient);
  }
}
