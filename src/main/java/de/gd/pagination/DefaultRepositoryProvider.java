/*
 * Creates in-memory paged repositories of either keying style. Every repository it creates shares
 * the same fixed pool of five threads, so across all of them at most five submitted tasks run at
 * once.
 */
package de.gd.pagination;

import de.gd.pagination.interfaces.RepositoryProvider;
import de.gd.pagination.repository.DefaultItemKeyedInMemoryRepository;
import de.gd.pagination.repository.DefaultPageKeyedInMemoryRepository;
import de.gd.pagination.repository.interfaces.ItemKeyedInMemoryRepository;
import de.gd.pagination.repository.interfaces.PageKeyedInMemoryRepository;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DefaultRepositoryProvider implements RepositoryProvider {

    private final Executor diskIoExecutor = Executors.newSingleThreadExecutor();

    private final Executor networkExecutor = Executors.newFixedThreadPool(5);

    @Override
    public <T, V> PageKeyedInMemoryRepository<T, V> createPageKeyedInMemory() {
        // A new repository is built on each call, and the type parameters are inferred at the call
        // site.
        return new DefaultPageKeyedInMemoryRepository<>(networkExecutor);
    }

    @Override
    public <T, V> ItemKeyedInMemoryRepository<T, V> createItemKeyedInMemory() {
        return new DefaultItemKeyedInMemoryRepository<>(networkExecutor);
    }
}
