/*
 * Dagger Factory for ActivityModule's WeakReference<IMainActivity> binding. get and the static
 * proxy both call the module method and pass its result through a null check.
 */
package de.valbenix.radioapp.internal.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.IMainActivity;

import java.lang.ref.WeakReference;

public final class ActivityModule_ProvideWeakReferenceIMainActivityFactory implements Factory<WeakReference<IMainActivity>> {
  private final ActivityModule module;

  public ActivityModule_ProvideWeakReferenceIMainActivityFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public WeakReference<IMainActivity> get() {
    // The check applies to the reference, not its target. When the held activity is not an
    // IMainActivity, the module returns an empty WeakReference, which passes the check, and
    // callers then see null from its get().
    return Preconditions.checkNotNull(module.provideWeakReferenceIMainActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActivityModule_ProvideWeakReferenceIMainActivityFactory create(ActivityModule module) {
    return new ActivityModule_ProvideWeakReferenceIMainActivityFactory(module);
  }

  public static WeakReference<IMainActivity> proxyProvideWeakReferenceIMainActivity(ActivityModule instance) {
    return Preconditions.checkNotNull(instance.provideWeakReferenceIMainActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
