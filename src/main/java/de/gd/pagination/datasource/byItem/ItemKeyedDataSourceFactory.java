/*
 * Builds a fresh ItemKeyedDataSource each time the paging library calls create, and publishes it
 * through sourceLiveData so observers can reach its network state and retryAllFailed.
 * requestHelper and networkExecutor are public fields that must be set before create runs.
 */
package de.gd.pagination.datasource.byItem;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.DataSource;

import de.gd.pagination.util.ItemKeyedRequestHelper;

import java.util.concurrent.Executor;

public class ItemKeyedDataSourceFactory<Key, Value> extends DataSource.Factory<Key, Value> {

    public ItemKeyedRequestHelper<Key, Value> requestHelper;
    public Executor networkExecutor;

    public MutableLiveData<ItemKeyedDataSource<Key, Value>> sourceLiveData = new MutableLiveData<>();

    @Override
    public DataSource<Key, Value> create() {
        ItemKeyedDataSource<Key, Value> itemKeyedDataSource = new ItemKeyedDataSource<>(requestHelper, networkExecutor);
        sourceLiveData.postValue(itemKeyedDataSource);
        return itemKeyedDataSource;
    }
}
