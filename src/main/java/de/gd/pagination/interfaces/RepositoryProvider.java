/*
 * Creates page-keyed and item-keyed in-memory repositories, with the key and value types chosen by
 * the caller at each call.
 */
package de.gd.pagination.interfaces;

import de.gd.pagination.repository.interfaces.ItemKeyedInMemoryRepository;
import de.gd.pagination.repository.interfaces.PageKeyedInMemoryRepository;

public interface RepositoryProvider {

    <T, V> PageKeyedInMemoryRepository<T, V> createPageKeyedInMemory();

    <T, V> ItemKeyedInMemoryRepository<T, V> createItemKeyedInMemory();
}
