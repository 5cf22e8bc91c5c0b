/*
 * Dagger Factory for ActivityModule's WeakReference<Activity> binding. It needs no other
 * dependencies because the module already holds the activity. get and the static proxy both call
 * the module method and reject a null result with a NullPointerException.
 */
package de.valbenix.radioapp.internal.dagger.modules;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.lang.ref.WeakReference;

public final class ActivityModule_ProvideWeakReferenceActivityFactory implements Factory<WeakReference<Activity>> {
  private final ActivityModule module;

  public ActivityModule_ProvideWeakReferenceActivityFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public WeakReference<Activity> get() {
    // The module creates a new WeakReference on every call, so two gets give distinct references
    // to one activity.
    return Preconditions.checkNotNull(module.provideWeakReferenceActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProvideWeakReferenceActivityFactory create(ActivityModule module) {
    return new ActivityModule_ProvideWeakReferenceActivityFactory(module);
  }

  public static WeakReference<Activity> proxyProvideWeakReferenceActivity(ActivityModule instance) {
    return Preconditions.checkNotNull(instance.provideWeakReferenceActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
