package de.gd.pagination.repository.interfaces;

import android.arch.paging.PagedList;

import de.gd.pagination.repository.RepositoryListing;
import de.gd.pagination.util.PageKeyedRequestHelper;

import java.util.List;

/**
 * Repository whose pages are found by page keys, loaded through the given helper, that keeps the
 * loaded pages in memory.
 */
public interface PageKeyedInMemoryRepository<Key, Value> {

    RepositoryListing<Value> create(PagedList.Config pagedListConfig, PageKeyedRequestHelper<Key, Value> requestHelper);

    Value lastLoadedItem();

    int flatIndexOf(Value value);

    List<Value> lastLoadedPage();
}
