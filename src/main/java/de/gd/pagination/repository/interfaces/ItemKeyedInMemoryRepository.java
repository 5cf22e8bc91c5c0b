package de.gd.pagination.repository.interfaces;

import android.arch.paging.PagedList;

import de.gd.pagination.repository.RepositoryListing;
import de.gd.pagination.util.ItemKeyedRequestHelper;

/**
 * Repository whose pages are found by the key of an item, loaded through the given helper.
 */
public interface ItemKeyedInMemoryRepository<Key, Value> {

    /**
     * The listing starts at initialKey, or at the helper's first item when it is null.
     */
    RepositoryListing<Value> create(PagedList.Config pagedListConfig, ItemKeyedRequestHelper<Key, Value> requestHelper, Key initialKey);
}
