/*
 * Adapts PlayerModule.provideAudioModule to Factory<AudioModule>: each get() reads the application
 * and controller providers and asks the module for a new AudioModule. A null result throws with
 * the message shown instead of being returned, and the static proxy applies the same check to
 * values the caller already holds.
 */
package de.valbenix.radioapp.player;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.ralnelin.audio.AudioModule;

import javax.inject.Provider;

public final class PlayerModule_ProvideAudioModuleFactory implements Factory<AudioModule> {
  private final PlayerModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<AudioPlayerController> audioPlayerControllerProvider;

  public PlayerModule_ProvideAudioModuleFactory(
      PlayerModule module,
      Provider<Application> applicationProvider,
      Provider<AudioPlayerController> audioPlayerControllerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.audioPlayerControllerProvider = audioPlayerControllerProvider;
  }

  @Override
  public AudioModule get() {
    // Nothing is cached here, so every get() yields a new AudioModule object and reads both
    // providers again.
    return Preconditions.checkNotNull(
        module.provideAudioModule(applicationProvider.get(), audioPlayerControllerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only stores the arguments; the providers are not read until get() is called.
   */
  public static PlayerModule_ProvideAudioModuleFactory create(
      PlayerModule module,
      Provider<Application> applicationProvider,
      Provider<AudioPlayerController> audioPlayerControllerProvider) {
    return new PlayerModule_ProvideAudioModuleFactory(module, applicationProvider, audioPlayerControllerProvider);
  }

  /**
   * Performs the same null check for callers that already hold the module and its arguments,
   * without going through any provider.
   */
  public static AudioModule proxyProvideAudioModule(
      PlayerModule instance,
      Application application,
      AudioPlayerController audioPlayerController) {
    return Preconditions.checkNotNull(
        instance.provideAudioModule(application, audioPlayerController),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
