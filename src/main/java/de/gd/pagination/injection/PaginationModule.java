/*
 * Dagger module that supplies a new DefaultRepositoryProvider each time a RepositoryProvider is
 * requested.
 */
package de.gd.pagination.injection;

import dagger.Module;
import dagger.Provides;

import de.gd.pagination.DefaultRepositoryProvider;
import de.gd.pagination.interfaces.RepositoryProvider;

@Module
public class PaginationModule {

    @Provides
    public RepositoryProvider provideRepositoryProvider() {
        return new DefaultRepositoryProvider();
    }
}
