/*
 * Builds a paged list backed by item-keyed data sources and wraps it in a RepositoryListing. Each
 * create call sets up a new source factory, runs loads on the given executor and, if an initial
 * key is given, starts from it. Network and refresh state are taken from whichever source the
 * factory posted last. The listing's refresh invalidates that source, and its retry reruns the
 * source's failed loads.
 */
package de.gd.pagination.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;
import android.support.annotation.NonNull;

import de.gd.pagination.datasource.byItem.ItemKeyedDataSource;
import de.gd.pagination.datasource.byItem.ItemKeyedDataSourceFactory;
import de.gd.pagination.repository.interfaces.ItemKeyedInMemoryRepository;
import de.gd.pagination.util.ItemKeyedRequestHelper;
import de.valbenix.radioapp.util.NetworkState;

import java.util.concurrent.Executor;

public class DefaultItemKeyedInMemoryRepository<Key, Value> implements ItemKeyedInMemoryRepository<Key, Value> {

    private final Executor networkExecutor;
    private LiveData<NetworkState> networkState;
    private LiveData<NetworkState> refreshState;

    public DefaultItemKeyedInMemoryRepository(@NonNull Executor networkExecutor) {
        this.networkExecutor = networkExecutor;
    }

    @Override
    public RepositoryListing<Value> create(PagedList.Config pagedListConfig, ItemKeyedRequestHelper<Key, Value> requestHelper, Key initialKey) {
        ItemKeyedDataSourceFactory<Key, Value> sourceFactory = new ItemKeyedDataSourceFactory<>();
        sourceFactory.requestHelper = requestHelper;
        sourceFactory.networkExecutor = networkExecutor;
        LivePagedListBuilder<Key, Value> livePagedListBuilder = new LivePagedListBuilder<>(sourceFactory, pagedListConfig)
                .setBackgroundThreadExecutor(networkExecutor);
        // A null initialKey skips setInitialLoadKey and leaves the builder's own default in place.
        if (initialKey != null)
            livePagedListBuilder.setInitialLoadKey(initialKey);
        LiveData<PagedList<Value>> pagedList = livePagedListBuilder.build();
        // switchMap re-subscribes whenever the factory posts a new source, so both states follow
        // the latest source; each create call replaces both fields.
        refreshState = Transformations.switchMap(sourceFactory.sourceLiveData, dataSource -> dataSource.initialLoad);
        networkState = Transformations.switchMap(sourceFactory.sourceLiveData, dataSource -> dataSource.networkState);
        // These lambdas read sourceLiveData at call time, so they act on the current source and
        // need a source to have been posted first, otherwise getValue returns null.
        return new RepositoryListing<>(pagedList, networkState, refreshState,
                () -> ((ItemKeyedDataSource) sourceFactory.sourceLiveData.getValue()).invalidate(),
                () -> ((ItemKeyedDataSource) sourceFactory.sourceLiveData.getValue()).retryAllFailed());
    }
};
