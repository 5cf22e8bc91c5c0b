/*
 * Dagger Factory for MediaPlayerModule's IMediaPlayerController binding. It resolves the
 * ActivityComponent through a Provider and hands it to the module method. create builds the
 * factory, and the static proxy calls the module with a component already in hand.
 */
package de.valbenix.radioapp.internal.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.controller.interfaces.IMediaPlayerController;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;

import javax.inject.Provider;

public final class MediaPlayerModule_ProvideMediaPlayerControllerFactory implements Factory<IMediaPlayerController> {
  private final MediaPlayerModule module;

  /**
   * Supplies the enclosing ActivityComponent, so the controller receives the component it belongs
   * to.
   */
  private final Provider<ActivityComponent> activityComponentProvider;

  public MediaPlayerModule_ProvideMediaPlayerControllerFactory(MediaPlayerModule module, Provider<ActivityComponent> activityComponentProvider) {
    this.module = module;
    this.activityComponentProvider = activityComponentProvider;
  }

  @Override
  public IMediaPlayerController get() {
    // This factory does not cache; the @ActivityScope on the module method is what limits the
    // controller to one instance per component.
    return Preconditions.checkNotNull(module.provideMediaPlayerController(activityComponentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MediaPlayerModule_ProvideMediaPlayerControllerFactory create(MediaPlayerModule module, Provider<ActivityComponent> activityComponentProvider) {
    return new MediaPlayerModule_ProvideMediaPlayerControllerFactory(module, activityComponentProvider);
  }

  public static IMediaPlayerController proxyProvideMediaPlayerController(MediaPlayerModule instance, ActivityComponent activityComponent) {
    return Preconditions.checkNotNull(instance.provideMediaPlayerController(activityComponent), "Cannot return null from a non-@Nullable @Provides method");
  }
}
