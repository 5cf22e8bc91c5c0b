/*
 * Provider-based factory that builds a new DefaultMediaPicker from the current activity on each
 * get call; create only wraps the constructor.
 */
package de.gd.mediapicker;

import android.app.Activity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DefaultMediaPicker_Factory implements Factory<DefaultMediaPicker> {
  private final Provider<Activity> activityProvider;

  public DefaultMediaPicker_Factory(Provider<Activity> activityProvider) {  
    this.activityProvider = activityProvider;
  }

  @Override
  public DefaultMediaPicker get() {  
    // Each call yields a separate picker, so the camera URI in takeImageUri is not shared between
    // instances.
    return new DefaultMediaPicker(activityProvider.get());
  }

  public static DefaultMediaPicker_Factory create(Provider<Activity> activityProvider) {  
    return new DefaultMediaPicker_Factory(activityProvider);
  }
}
