/*
 * Item-keyed paging data source that passes each load to a request helper and reports progress
 * through LiveData. Each load posts LOADING to networkState. The helper's callback then either
 * posts LOADED, clears the stored retry and hands the page to the paging library, or stores a
 * lambda repeating the same call and posts FAILED with the error message. retryAllFailed later
 * runs that stored lambda on the retry executor. Item keys also come from the helper, so the
 * helper alone defines the key scheme.
 */
package de.gd.pagination.datasource.byItem;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.util.Log;

import de.gd.pagination.datasource.byItem.interfaces.InitialLoadItemKeyedDataSourceCallback;
import de.gd.pagination.datasource.byItem.interfaces.LoadAdjacentItemKeyedDataSourceCallback;
import de.gd.pagination.interfaces.Action;
import de.gd.pagination.util.ItemKeyedRequestHelper;
import de.valbenix.radioapp.util.NetworkState;

import java.util.List;
import java.util.concurrent.Executor;

public class ItemKeyedDataSource<Key, Value> extends android.arch.paging.ItemKeyedDataSource<Key, Value> {

    static final String TAG = ItemKeyedDataSource.class.getSimpleName();

    ItemKeyedRequestHelper<Key, Value> requestHelper;
    /**
     * Holds only the most recent failed load: a later failure replaces an earlier one, and a
     * success in any load clears it.
     */
    Action retry;
    private final Executor retryExecutor;
    /**
     * initialLoad only ever receives LOADED, and only from the initial load; failures of every
     * load go to networkState.
     */
    public MutableLiveData<NetworkState> initialLoad = new MutableLiveData<>();
    /**
     * Updated with postValue because the helper may answer on a background thread; observers get
     * the latest value on the main thread, and posts made in quick succession can collapse into
     * one.
     */
    public MutableLiveData<NetworkState> networkState = new MutableLiveData<>();

    /**
     * Package-private, so instances come from ItemKeyedDataSourceFactory or other classes in this
     * package.
     */
    ItemKeyedDataSource(ItemKeyedRequestHelper<Key, Value> requestHelper, Executor retryExecutor) {
        this.requestHelper = requestHelper;
        this.retryExecutor = retryExecutor;
    }

    /**
     * The stored retry is read and cleared before running, so repeated calls run it at most once.
     * If loadAfter failed, this reruns loadAfter with the same params and callback, and a new
     * failure stores a fresh retry.
     */
    public void retryAllFailed() {
        final Action prevRetry = this.retry;
        this.retry = null;
        if (prevRetry != null) {
            this.retryExecutor.execute(() -> prevRetry.run());
        }
    }


    @Override
    public void loadInitial(@NonNull final LoadInitialParams<Key> params, @NonNull final LoadInitialCallback<Value> callback) {
        // LOADING is posted before the helper is called; all three load kinds share networkState,
        // so it reflects whichever load changed it last.
        this.networkState.postValue(NetworkState.LOADING);

        Log.d(TAG, "Initial load: requestedInitialKey=[" + params.requestedInitialKey
                + "] requestedLoadSize=[" + params.requestedLoadSize + "]");

        requestHelper.loadInitial(params.requestedInitialKey, params.requestedLoadSize, params.placeholdersEnabled,
                new InitialLoadItemKeyedDataSourceCallback() {
                    @Override
                    public void onResponse(List list, int position) {
                        networkState.postValue(NetworkState.LOADED);
                        initialLoad.postValue(NetworkState.LOADED);
                        retry = null;
                        Log.d(TAG, "Initial load response: requestedInitialKey=[" + params.requestedInitialKey
                                + "] requestedLoadSize=[" + params.requestedLoadSize + "] data=[" + list.size()
                                + "] position=[" + position + "] totalCount=[" + requestHelper.getTotalItemCount() + "]");
                        // Position and total count let the paging library place the first page:
                        // with placeholders enabled, 20 items at position 40 of a total of 100
                        // leave 40 placeholders before the page and 40 after it.
                        callback.onResult(list, position, requestHelper.getTotalItemCount());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.d(TAG, "Error while try to load additional content: requestedInitialKey=["
                                + params.requestedInitialKey + "]" + "requestedLoadSize=["
                                + params.requestedLoadSize + "]");
                        // Captures the original params and callback, so the retry repeats this
                        // exact request and delivers to the same callback.
                        retry = () -> loadInitial(params, callback);
                        networkState.postValue(new NetworkState("FAILED", t.getMessage()));
                    }
                });
    }

    @Override
    public void loadAfter(@NonNull final LoadParams<Key> params, @NonNull final LoadCallback<Value> callback) {
        this.networkState.postValue(NetworkState.LOADING);
        Log.d(TAG, "Range load after: requestedKey=[" + params.key
                + "] requestedLoadSize=[" + params.requestedLoadSize + "]");

        requestHelper.loadAfter(params.key, params.requestedLoadSize, new LoadAdjacentItemKeyedDataSourceCallback() {
            @Override
            public void onResponse(List data) {
                networkState.postValue(NetworkState.LOADED);
                retry = null;
                Log.d(TAG, "Range load after response: requestedKey=[" + params.key
                        + "] requestedLoadSize=[" + params.requestedLoadSize + "] data=[" + data.size()
                        + "] totalCount=[" + requestHelper.getTotalItemCount() + "]");
                // The paging library appends this list after the item whose key was params.key; an
                // empty list tells it there is nothing more in this direction.
                callback.onResult(data);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d(TAG, "Error while try to loadAfter: requestedKey=[" + params.key
                        + "] requestedLoadSize=[" + params.requestedLoadSize + "] totalCount=[" + requestHelper.getTotalItemCount() + "]");
                retry = () -> loadAfter(params, callback);
                networkState.postValue(new NetworkState("FAILED", t.getMessage()));
            }
        });
    }

    @Override
    public void loadBefore(@NonNull final LoadParams<Key> params, @NonNull final LoadCallback<Value> callback) {
        this.networkState.postValue(NetworkState.LOADING);
        Log.d(TAG, "Range load before: requestedKey=[" + params.key
                + "] requestedLoadSize=[" + params.requestedLoadSize + "]");

        requestHelper.loadBefore(params.key, params.requestedLoadSize, new LoadAdjacentItemKeyedDataSourceCallback() {
            @Override
            public void onResponse(List data) {
                networkState.postValue(NetworkState.LOADED);
                retry = null;
                Log.d(TAG, "Range load before response: requestedKey=[" + params.key
                        + "] requestedLoadSize=[" + params.requestedLoadSize + "] data=[" + data.size()
                        + "] totalCount=[" + requestHelper.getTotalItemCount() + "]");
                // Prepended before the item whose key was params.key; an empty list ends loading
                // in this direction.
                callback.onResult(data);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d(TAG, "Error while try to loadBefore: requestedKey=[" + params.key
                        + "] requestedLoadSize=[" + params.requestedLoadSize + "] totalCount=[" + requestHelper.getTotalItemCount() + "]");
                retry = () -> loadBefore(params, callback);
                networkState.postValue(new NetworkState("FAILED", t.getMessage()));
            }
        });
    }

    @NonNull
    @Override
    public Key getKey(@NonNull Value item) {
        // The paging library passes this key back as params.key in loadAfter and loadBefore, so it
        // must be a key the helper accepts there.
        return requestHelper.getItemKey(item);
    }
}
