/*
 * Dagger members injector for AudioViewHolder. injectMembers asks the provider for an
 * IMediaPlayerController on each call and writes it into the holder's protected field. The static
 * injectMediaPlayerController sets that field directly, which is possible because it is in the
 * same package as the holder.
 */
package de.valbenix.radioapp.article.viewholder;

import dagger.MembersInjector;

import de.valbenix.radioapp.controller.interfaces.IMediaPlayerController;

import javax.inject.Provider;

public final class AudioViewHolder_MembersInjector
    implements MembersInjector<AudioViewHolder> {
  private final Provider<IMediaPlayerController> mediaPlayerControllerProvider;

  public AudioViewHolder_MembersInjector(
      Provider<IMediaPlayerController> mediaPlayerControllerProvider) {
    this.mediaPlayerControllerProvider = mediaPlayerControllerProvider;
  }

  public static MembersInjector<AudioViewHolder> create(
      Provider<IMediaPlayerController> mediaPlayerControllerProvider) {
    return new AudioViewHolder_MembersInjector(mediaPlayerControllerProvider);
  }

  @Override
  public void injectMembers(AudioViewHolder instance) {
    // Each injection calls get() once; whether holders share one instance depends on the provider.
    injectMediaPlayerController(instance, mediaPlayerControllerProvider.get());
  }

  public static void injectMediaPlayerController(AudioViewHolder instance,
      IMediaPlayerController mediaPlayerController) {
    instance.mediaPlayerController = mediaPlayerController;
  }
}
