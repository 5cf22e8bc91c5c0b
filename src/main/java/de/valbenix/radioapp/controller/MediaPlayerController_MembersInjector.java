/*
 * Fills MediaPlayerController's two injected fields from Dagger providers; the controller's
 * constructor triggers this through ActivityComponent.inject(this).
 */
package de.valbenix.radioapp.controller;

import android.app.Activity;

import dagger.MembersInjector;

import de.valbenix.radioapp.player.AudioPlayerController;

import java.lang.ref.WeakReference;

import javax.inject.Provider;

public final class MediaPlayerController_MembersInjector implements MembersInjector<MediaPlayerController>
{
  private final Provider<WeakReference<Activity>> activityWeakReferenceProvider;

  private final Provider<AudioPlayerController> audioPlayerControllerProvider;

  public MediaPlayerController_MembersInjector(
      Provider<WeakReference<Activity>> activityWeakReferenceProvider,
      Provider<AudioPlayerController> audioPlayerControllerProvider) {
    this.activityWeakReferenceProvider = activityWeakReferenceProvider;
    this.audioPlayerControllerProvider = audioPlayerControllerProvider;
  }

  public static MembersInjector<MediaPlayerController> create(
      Provider<WeakReference<Activity>> activityWeakReferenceProvider,
      Provider<AudioPlayerController> audioPlayerControllerProvider) {
    return new MediaPlayerController_MembersInjector(activityWeakReferenceProvider, audioPlayerControllerProvider);
  }

  @Override
  public void injectMembers(MediaPlayerController instance) {
    // Each provider is asked for a fresh value on every injectMembers call. The activity reference
    // is set before the radio controller.
    injectActivityWeakReference(instance, activityWeakReferenceProvider.get());
    injectAudioPlayerController(instance, audioPlayerControllerProvider.get());
  }

  /**
   * These static setters write the controller's fields directly, so those fields must stay
   * non-private and visible within this package.
   */
  public static void injectActivityWeakReference(MediaPlayerController instance,
      WeakReference<Activity> activityWeakReference) {
    instance.activityWeakReference = activityWeakReference;
  }

  public static void injectAudioPlayerController(MediaPlayerController instance,
      AudioPlayerController audioPlayerController) {
    instance.audioPlayerController = audioPlayerController;
  }
}
