/*
 * Adapts PlayerModule.provideAudioPlayerController to Factory<AudioPlayerController>: get() reads
 * the Application provider and asks the module for a controller, throwing if the result is null.
 */
package de.valbenix.radioapp.player;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlayerModule_ProvideAudioPlayerControllerFactory implements Factory<AudioPlayerController> {
  private final PlayerModule module;

  private final Provider<Application> applicationProvider;

  public PlayerModule_ProvideAudioPlayerControllerFactory(
      PlayerModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AudioPlayerController get() {
    // This factory caches nothing; each get() constructs a new AudioPlayerController, so a single
    // shared instance requires the result to be cached elsewhere.
    return Preconditions.checkNotNull(
        module.provideAudioPlayerController(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PlayerModule_ProvideAudioPlayerControllerFactory create(
      PlayerModule module,
      Provider<Application> applicationProvider) {
    return new PlayerModule_ProvideAudioPlayerControllerFactory(module, applicationProvider);
  }

  /**
   * Direct variant that takes the module and application themselves, without a provider, and keeps
   * the same null check.
   */
  public static AudioPlayerController proxyProvideAudioPlayerController(
      PlayerModule instance,
      Application application) {
    return Preconditions.checkNotNull(
        instance.provideAudioPlayerController(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
