/*
 * Applies PlayerModule's provide methods to an existing module instance, pulling the Application
 * and the controller from providers. injectMembers reads the providers anew on each call and
 * invokes both provide methods, discarding what they return.
 */
package de.valbenix.radioapp.player;

import android.app.Application;

import dagger.MembersInjector;

import de.ralnelin.audio.AudioModule;

import javax.inject.Provider;

public final class PlayerModule_MembersInjector implements MembersInjector<PlayerModule> {
  private final Provider<Application> applicationProvider;

  private final Provider<AudioPlayerController> audioPlayerControllerProvider;

  public PlayerModule_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<AudioPlayerController> audioPlayerControllerProvider) {
    this.applicationProvider = applicationProvider;
    this.audioPlayerControllerProvider = audioPlayerControllerProvider;
  }

  public static MembersInjector<PlayerModule> create(
      Provider<Application> applicationProvider,
      Provider<AudioPlayerController> audioPlayerControllerProvider) {
    return new PlayerModule_MembersInjector(applicationProvider, audioPlayerControllerProvider);
  }

  @Override
  public void injectMembers(PlayerModule instance) {
    // This builds a new AudioPlayerController directly through the module, not through the
    // controller provider, and drops it.
    injectProvideAudioPlayerController(instance, applicationProvider.get());
    // The application provider is read a second time here, and the controller comes from its own
    // provider.
    injectProvideAudioModule(instance, applicationProvider.get(), audioPlayerControllerProvider.get());
  }

  public static AudioPlayerController injectProvideAudioPlayerController(
      PlayerModule instance, Application application) {
    return instance.provideAudioPlayerController(application);
  }

  public static AudioModule injectProvideAudioModule(PlayerModule instance,
      Application application, AudioPlayerController audioPlayerController) {
    return instance.provideAudioModule(application, audioPlayerController);
  }
}
