/*
 * Builds a paged list from page-keyed sources and keeps each loaded page in an in-memory map keyed
 * by page key. This lets callers ask for the last page, its last item, or an item's position
 * across all pages. The source factory writes pages into the map through storeOnResult and clears
 * it on invalidation, so after a refresh the map holds only pages loaded since then. Network and
 * refresh state follow the factory's latest source, and the returned listing's refresh and retry
 * act on that source.
 */
package de.gd.pagination.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;
import android.util.ArrayMap;

import de.gd.pagination.datasource.byPage.PageKeyedDataSourceFactory;
import de.gd.pagination.repository.interfaces.PageKeyedInMemoryRepository;
import de.gd.pagination.util.PageKeyedRequestHelper;
import de.valbenix.radioapp.util.NetworkState;

import java.util.List;
import java.util.concurrent.Executor;

public class DefaultPageKeyedInMemoryRepository<Key, Value>
        implements PageKeyedInMemoryRepository<Key, Value> {

    private final Executor networkExecutor;
    private LiveData<NetworkState> networkState;
    private LiveData<NetworkState> refreshState;
    /**
     * Shared by all sources this repository creates; lastStoredKey tracks the key written most
     * recently.
     */
    private ArrayMap<Key, List<Value>> storage = new ArrayMap<>();
    private Key lastStoredKey;

    public DefaultPageKeyedInMemoryRepository(Executor networkExecutor) {
        this.networkExecutor = networkExecutor;
    }

    @Override
    public RepositoryListing<Value> create(PagedList.Config pagedListConfig, PageKeyedRequestHelper<Key, Value> requestHelper) {
        PageKeyedDataSourceFactory<Key, Value> sourceFactory = new PageKeyedDataSourceFactory<>();
        sourceFactory.requestHelper = requestHelper;
        sourceFactory.networkExecutor = networkExecutor;
        // The assignment inside the call records the key before the page is stored; a repeated key
        // replaces its earlier page.
        sourceFactory.storeOnResult = (key, value) -> storage.put(lastStoredKey = key, value);
        sourceFactory.invalidateStorage = () -> storage.clear();
        LiveData<PagedList<Value>> pagedList = new LivePagedListBuilder<>(sourceFactory, pagedListConfig)
                .setBackgroundThreadExecutor(networkExecutor)
                .build();
        refreshState = Transformations.switchMap(sourceFactory.sourceLiveData, dataSource -> (dataSource.initialLoad));
        networkState = Transformations.switchMap(sourceFactory.sourceLiveData, dataSource -> (dataSource.networkState));
        return new RepositoryListing<>(pagedList, networkState, refreshState,
                () -> sourceFactory.sourceLiveData.getValue().invalidate(),
                () -> sourceFactory.sourceLiveData.getValue().retryAllFailed());
    }

    @Override
    public Value lastLoadedItem() {
        // indexOfKey gives a negative index for an absent key, which getPage rejects; an empty
        // last page makes get(-1) throw.
        List<Value> lastPage = getPage(storage.indexOfKey(lastStoredKey));
        return lastPage.get(lastPage.size() - 1);
    }

    @Override
    public int flatIndexOf(Value value) {
        int flatIndex = 0;
        // Pages are walked in the map's iteration order, and items match by reference rather than
        // equals. Example: with pages of sizes 3 and 2 and the value at index 1 of the second
        // page, the result is 3 + 1 = 4.
        for (List<Value> page : storage.values()) {
            for (int currentItemIndex = 0; currentItemIndex < page.size(); currentItemIndex++) {
                if (page.get(currentItemIndex) == value) {
                    return flatIndex + currentItemIndex;
                }
            }
            flatIndex += page.size();
        }
        return -1;
    }

    @Override
    public List<Value> lastLoadedPage() {
        // The page stored last. This throws IndexOutOfBoundsException when storage is empty.
        return getPage(storage.indexOfKey(lastStoredKey));
    }

    public List<Value> getPage(int position) {
        if (position < 0 || position >= storage.size()) {
            throw new IndexOutOfBoundsException("Index: " + position + ", Size: " + storage.size());
        }
        return storage.valueAt(position);
    }
};
