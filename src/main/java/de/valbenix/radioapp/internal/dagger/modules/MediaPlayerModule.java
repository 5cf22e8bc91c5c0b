/*
 * Dagger module that supplies the activity's IMediaPlayerController as a MediaPlayerController
 * built around the ActivityComponent itself. With @ActivityScope, one controller exists per
 * component instance.
 */
package de.valbenix.radioapp.internal.dagger.modules;

import dagger.Module;
import dagger.Provides;

import de.valbenix.radioapp.controller.MediaPlayerController;
import de.valbenix.radioapp.controller.interfaces.IMediaPlayerController;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.internal.dagger.scopes.ActivityScope;

@Module
public class MediaPlayerModule {

    @Provides
    @ActivityScope
    public IMediaPlayerController provideMediaPlayerController(ActivityComponent activityComponent){
        return new MediaPlayerController(activityComponent);
    }
}
