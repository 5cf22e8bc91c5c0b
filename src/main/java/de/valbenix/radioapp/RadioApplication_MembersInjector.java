/*
 * Fills the four injected fields of a RadioApplication from providers supplied at construction.
 * The static create method and the constructor take the same four providers and only store them.
 * injectMembers pulls one value from each provider and passes it to the matching static setter on
 * BaseApplication_MembersInjector. The injector keeps no other state, so repeated injectMembers
 * calls ask the providers again each time.
 */
package de.valbenix.radioapp;

import dagger.MembersInjector;

import de.ralnelin.audio.AudioModule;
import de.ralnelin.rms.RMSClient;
import de.valbenix.radioapp.network.client.ValbeNixClient;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class RadioApplication_MembersInjector implements MembersInjector<RadioApplication> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<ValbeNixClient> valbeNixClientProvider;

  private final Provider<RMSClient> okRMSClientProvider;

  private final Provider<AudioModule> audioModuleProvider;

  public RadioApplication_MembersInjector(Provider<OkHttpClient> okHttpClientProvider,
      Provider<ValbeNixClient> valbeNixClientProvider, Provider<RMSClient> okRMSClientProvider,
      Provider<AudioModule> audioModuleProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.valbeNixClientProvider = valbeNixClientProvider;
    this.okRMSClientProvider = okRMSClientProvider;
    this.audioModuleProvider = audioModuleProvider;
  }

  /**
   * Equivalent to calling the constructor. It adds no checks, so a null provider is stored as
   * given and fails only when injectMembers calls get on it.
   */
  public static MembersInjector<RadioApplication> create(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ValbeNixClient> valbeNixClientProvider, Provider<RMSClient> okRMSClientProvider,
      Provider<AudioModule> audioModuleProvider) {
    return new RadioApplication_MembersInjector(okHttpClientProvider, valbeNixClientProvider,
        okRMSClientProvider, audioModuleProvider);
  }

  @Override
  public void injectMembers(RadioApplication instance) {
    // Each provider is asked for one value per call, always in this order: HTTP client, ValbeNix
    // client, RMS client, audio module.
    BaseApplication_MembersInjector.injectOkHttpClient(instance, okHttpClientProvider.get());
    BaseApplication_MembersInjector.injectValbeNixClient(instance, valbeNixClientProvider.get());
    BaseApplication_MembersInjector.injectOkRMSClient(instance, okRMSClientProvider.get());
    BaseApplication_MembersInjector.injectAudioModule(instance, audioModuleProvider.get());
  }
}
