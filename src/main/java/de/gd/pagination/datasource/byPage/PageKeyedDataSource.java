/*
 * Adapts the paging library's page-keyed data source to a PageKeyedRequestHelper, loading the
 * first page and each following page through it, while loadBefore does nothing. Each load posts
 * LOADING and then either LOADED or a FAILED state carrying the error message to networkState;
 * only a successful first page also posts LOADED to initialLoad. Each successful page is handed to
 * storeOnResult, and invalidation runs invalidateStorage; the factory sets both after
 * construction. A failure saves a retry action, which retryAllFailed later runs on the executor
 * given to the constructor.
 */
package de.gd.pagination.datasource.byPage;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.ralnelin.android.logger.Log;
import de.gd.pagination.datasource.byPage.interfaces.AdjacentLoadPageKeyedDataSourceCallback;
import de.gd.pagination.datasource.byPage.interfaces.InitialLoadPageKeyedDataSourceCallback;
import de.gd.pagination.interfaces.Action;
import de.gd.pagination.interfaces.Consumer;
import de.gd.pagination.util.PageKeyedRequestHelper;
import de.valbenix.radioapp.util.NetworkState;

import java.util.List;
import java.util.concurrent.Executor;

public class PageKeyedDataSource<Key, Value>
        extends android.arch.paging.PageKeyedDataSource<Key, Value> {

    static final String TAG = PageKeyedDataSource.class.getSimpleName();
    /**
     * A failed first page leaves this unchanged and is reported only through networkState.
     */
    public MutableLiveData<NetworkState> initialLoad = new MutableLiveData<>();
    public MutableLiveData<NetworkState> networkState = new MutableLiveData<>();
    PageKeyedRequestHelper<Key, Value> requestHelper;
    /**
     * Holds the load that failed last; each success sets it back to null.
     */
    Action retry;
    /**
     * Set by the factory right after construction and needed before any load returns a response.
     */
    Consumer<Key, List<Value>> storeOnResult;
    Action invalidateStorage;
    private final Executor retryExecutor;

    PageKeyedDataSource(PageKeyedRequestHelper<Key, Value> requestHelper,
                        Executor retryExecutor) {
        this.requestHelper = requestHelper;
        this.retryExecutor = retryExecutor;
        // Registered here so that each invalidation of this source clears the storage the
        // repository shares across all its sources.
        addInvalidatedCallback(this::onInvalidated);
    }

    /**
     * Runs the most recently failed load again on the retry executor. It does nothing after a
     * success or a second call, because each success and each call resets retry to null.
     */
    public void retryAllFailed() {
        // Copying to a local before clearing lets the queued lambda still run the old action,
        // while a second call finds null and does nothing.
        Action prevRetry = retry;
        retry = null;
        if (prevRetry != null)
            retryExecutor.execute(() -> prevRetry.run());
    }

    /**
     * Never calls the callback, so nothing is ever loaded before the first page.
     */
    @Override
    public void loadBefore(@NonNull LoadParams<Key> params, @NonNull LoadCallback<Key, Value> callback) {
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Key> params,
                            @NonNull LoadInitialCallback<Key, Value> callback) {
        // postValue lets state be posted from the background executor the loads run on.
        networkState.postValue(NetworkState.LOADING);
        Log.d(TAG, "Initial load with requestedLoadSize=[" + params.requestedLoadSize + "]");
        requestHelper.loadInitial(
                params.requestedLoadSize,
                new InitialLoadPageKeyedDataSourceCallback<Key, Value>() {
                    @Override
                    public void onResponse(List<Value> result, @Nullable Key nextPageKey) {
                        networkState.postValue(NetworkState.LOADED);
                        initialLoad.postValue(NetworkState.LOADED);
                        retry = null;
                        // The first page is stored under the response's nextPageKey, while
                        // loadAfter stores each page under the key it was requested with.
                        storeOnResult.accept(nextPageKey, result);
                        // Both keys handed to the paging library come from requestHelper, derived
                        // from nextPageKey; the nextKey result is what the following loadAfter
                        // receives as params.key.
                        callback.onResult(result, requestHelper.previousKey(nextPageKey), requestHelper.nextKey(nextPageKey));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.d(TAG, "Error while try initial load with requestedLoadSize=[" + params.requestedLoadSize + "] message=[" + throwable.getMessage() + "]");
                        // The retry re-enters loadInitial with the same params and callback, so a
                        // later success still completes the original initial callback.
                        retry = () -> loadInitial(params, callback);
                        networkState.postValue(new NetworkState("FAILED", throwable.getMessage()));
                    }
                });
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Key> params,
                          @NonNull LoadCallback<Key, Value> callback) {
        networkState.postValue(NetworkState.LOADING);
        Key currentPageKey = params.key;
        int pageSize = params.requestedLoadSize;
        Log.d(TAG, "Load items after current page (key=[" + currentPageKey + "]) with requestedLoadSize=[" + pageSize + "]");
        requestHelper.loadAfter(
                currentPageKey,
                pageSize,
                new AdjacentLoadPageKeyedDataSourceCallback<Key, Value>() {
                    @Override
                    public void onResponse(List<Value> result, @Nullable Key nextPageKey) {
                        networkState.postValue(NetworkState.LOADED);
                        retry = null;
                        storeOnResult.accept(params.key, result);
                        // nextPageKey from the response is passed on unchanged; a null key tells
                        // the paging library that there are no more pages after this one.
                        callback.onResult(result, nextPageKey);
                    }

                    @Override
                    public void onFailure(@Nullable Key nextPageKey, Throwable throwable) {
                        Log.d(TAG, "Error while try to load items after page(key=[" + nextPageKey + "])message=[" + throwable.getMessage() + "]");
                        retry = () -> loadAfter(params, callback);
                        networkState.postValue(new NetworkState("FAILED", throwable.getMessage()));
                    }
                });
    }

    private void onInvalidated() {
        invalidateStorage.run();
    }
}
