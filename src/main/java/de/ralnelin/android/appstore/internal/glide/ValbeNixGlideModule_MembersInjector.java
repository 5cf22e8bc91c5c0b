/*
 * Copies an OkHttpClient from a Provider into the httpClient field of a ValbeNixGlideModule. The
 * constructor or create captures the provider. injectMembers calls get() on it at each injection
 * and passes the result to the static injectHttpClient, which can also be called directly with a
 * client.
 */
package de.ralnelin.android.appstore.internal.glide;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ValbeNixGlideModule_MembersInjector implements MembersInjector<ValbeNixGlideModule> {
  private final Provider<OkHttpClient> httpClientProvider;

  public ValbeNixGlideModule_MembersInjector(Provider<OkHttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  public static MembersInjector<ValbeNixGlideModule> create(
      Provider<OkHttpClient> httpClientProvider) {
    return new ValbeNixGlideModule_MembersInjector(httpClientProvider);
  }

  @Override
  public void injectMembers(ValbeNixGlideModule instance) {
    injectHttpClient(instance, httpClientProvider.get());
  }

  public static void injectHttpClient(ValbeNixGlideModule instance, OkHttpClient httpClient) {
    instance.httpClient = httpClient;
  }
}
