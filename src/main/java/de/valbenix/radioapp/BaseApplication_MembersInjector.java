/*
 * Sets the four injected fields of a BaseApplication from four providers. injectMembers calls get
 * once on each provider per call and overwrites whatever the fields held. The order is OkHttp
 * client, ValbeNix client, RMS client, then audio module. Whether each call yields a fresh or a
 * shared object depends on the provider.
 */
package de.valbenix.radioapp;

import dagger.MembersInjector;

import de.ralnelin.audio.AudioModule;
import de.ralnelin.rms.RMSClient;
import de.valbenix.radioapp.network.client.ValbeNixClient;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class BaseApplication_MembersInjector implements MembersInjector<BaseApplication> {

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<ValbeNixClient> valbeNixClientProvider;

  private final Provider<RMSClient> okRMSClientProvider;

  private final Provider<AudioModule> audioModuleProvider;

  public BaseApplication_MembersInjector(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ValbeNixClient> valbeNixClientProvider,
      Provider<RMSClient> okRMSClientProvider,
      Provider<AudioModule> audioModuleProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.valbeNixClientProvider = valbeNixClientProvider;
    this.okRMSClientProvider = okRMSClientProvider;
    this.audioModuleProvider = audioModuleProvider;
  }

  /**
   * Same as the constructor; the providers are only stored here and are not called until
   * injectMembers runs.
   */
  public static MembersInjector<BaseApplication> create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<ValbeNixClient> valbeNixClientProvider, Provider<RMSClient> okRMSClientProvider,
      Provider<AudioModule> audioModuleProvider) { 
    return new BaseApplication_MembersInjector(okHttpClientProvider, valbeNixClientProvider, okRMSClientProvider, audioModuleProvider);
  }

  @Override
  public void injectMembers(BaseApplication instance) {
    // Writes the fields directly, which works because they are protected and this class is in the
    // same package.
    instance.okHttpClient = okHttpClientProvider.get();
    instance.valbeNixClient = valbeNixClientProvider.get();
    instance.okRMSClient = okRMSClientProvider.get();
    instance.audioModule = audioModuleProvider.get();
  }

  /**
   * Each static injector sets one field from a value the caller already holds, without using any
   * provider.
   */
  public static void injectOkHttpClient(BaseApplication instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  public static void injectValbeNixClient(BaseApplication instance, ValbeNixClient valbeNixClient) {
    instance.valbeNixClient = valbeNixClient;
  }

  public static void injectOkRMSClient(BaseApplication instance, RMSClient okRMSClient) {
    instance.okRMSClient = okRMSClient;
  }

  public static void injectAudioModule(BaseApplication instance, AudioModule audioModule) {
    instance.audioModule = audioModule;
  }
}
