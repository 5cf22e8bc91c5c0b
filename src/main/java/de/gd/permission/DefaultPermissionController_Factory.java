package de.gd.permission;

import android.app.Activity;

import dagger.internal.Factory;

import de.gd.permission.interfaces.PermissionController;

import javax.inject.Provider;

/**
 * Each get() resolves the Activity and builds a new controller; sharing one per activity is left
 * to the scoped binding in the component.
 */
public final class DefaultPermissionController_Factory implements Factory<PermissionController> {
  private final Provider<Activity> activityProvider;

  public DefaultPermissionController_Factory(Provider<Activity> activityProvider) {  
    this.activityProvider = activityProvider;
  }

  @Override
  public DefaultPermissionController get() {  
    return new DefaultPermissionController(activityProvider.get());
  }

  /**
   * Only stores the provider; the Activity is resolved later in get().
   */
  public static DefaultPermissionController_Factory create(Provider<Activity> activityProvider) {  
    return new DefaultPermissionController_Factory(activityProvider);
  }
}
