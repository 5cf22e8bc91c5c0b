/*
 * Provider-based factory for DefaultMediaPickerController: each get call asks the activity and
 * MediaPicker providers for a value and builds a new controller from them. The static create
 * method only wraps the constructor.
 */
package de.gd.mediapicker;

import android.app.Activity;

import dagger.internal.Factory;

import de.gd.mediapicker.interfaces.MediaPicker;

import javax.inject.Provider;

public final class DefaultMediaPickerController_Factory implements Factory<DefaultMediaPickerController> {
  private final Provider<Activity> activityProvider;

  private final Provider<MediaPicker> mediaPickerProvider;

  public DefaultMediaPickerController_Factory(Provider<Activity> activityProvider, Provider<MediaPicker> mediaPickerProvider) {  
    this.activityProvider = activityProvider;
    this.mediaPickerProvider = mediaPickerProvider;
  }

  @Override
  public DefaultMediaPickerController get() {  
    // The providers are read only here, so neither is consulted until a controller is requested.
    return new DefaultMediaPickerController(activityProvider.get(), mediaPickerProvider.get());
  }

  public static DefaultMediaPickerController_Factory create(Provider<Activity> activityProvider, Provider<MediaPicker> mediaPickerProvider) {  
    return new DefaultMediaPickerController_Factory(activityProvider, mediaPickerProvider);
  }
}
