/*
 * Dagger factory that gets the RepositoryProvider from a PaginationModule, either through an
 * instance made by create and its get method or through the static proxy method. Both paths call
 * the module on every request. When the module returns null, they throw NullPointerException with
 * a fixed message.
 */
package de.gd.pagination.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.gd.pagination.interfaces.RepositoryProvider;

public final class PaginationModule_ProvideRepositoryProviderFactory implements Factory<RepositoryProvider> {
  private final PaginationModule module;

  public PaginationModule_ProvideRepositoryProviderFactory(PaginationModule module) {
    this.module = module;
  }

  @Override
  public RepositoryProvider get() {
    return Preconditions.checkNotNull(
        module.provideRepositoryProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PaginationModule_ProvideRepositoryProviderFactory create(PaginationModule module) {
    return new PaginationModule_ProvideRepositoryProviderFactory(module);
  }

  public static RepositoryProvider proxyProvideRepositoryProvider(PaginationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideRepositoryProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
