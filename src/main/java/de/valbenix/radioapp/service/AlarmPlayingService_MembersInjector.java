/*
 * Sets AlarmPlayingService's audioPlayerController field from a Provider. The service triggers
 * this through serviceComponent.inject in its own inject method.
 */
package de.valbenix.radioapp.service;

import dagger.MembersInjector;

import de.valbenix.radioapp.player.AudioPlayerController;

import javax.inject.Provider;

public final class AlarmPlayingService_MembersInjector implements MembersInjector<AlarmPlayingService> {
  private final Provider<AudioPlayerController> audioPlayerControllerProvider;

  public AlarmPlayingService_MembersInjector(
      Provider<AudioPlayerController> audioPlayerControllerProvider) {
    this.audioPlayerControllerProvider = audioPlayerControllerProvider;
  }

  public static MembersInjector<AlarmPlayingService> create(
      Provider<AudioPlayerController> audioPlayerControllerProvider) {
    return new AlarmPlayingService_MembersInjector(
        audioPlayerControllerProvider);
  }

  @Override
  public void injectMembers(AlarmPlayingService instance) {
    // Provider.get is called on every injectMembers call, so whether instances are shared depends
    // on the provider's scope.
    injectAudioPlayerController(instance, audioPlayerControllerProvider.get());
  }

  public static void injectAudioPlayerController(AlarmPlayingService instance,
      AudioPlayerController audioPlayerController) {
    // A direct field write, so the field must be reachable from this package; in the service it is
    // declared protected.
    instance.audioPlayerController = audioPlayerController;
  }
}
