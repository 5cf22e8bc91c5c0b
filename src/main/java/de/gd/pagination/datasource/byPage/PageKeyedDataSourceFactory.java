/*
 * Builds a new PageKeyedDataSource whenever the paging library asks, wiring in the repository's
 * request helper, executor and storage callbacks. It also posts each new source to sourceLiveData
 * so that observers follow the current one. All public fields must be assigned before the first
 * create call.
 */
package de.gd.pagination.datasource.byPage;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.DataSource;

import de.gd.pagination.interfaces.Action;
import de.gd.pagination.interfaces.Consumer;
import de.gd.pagination.util.PageKeyedRequestHelper;

import java.util.List;
import java.util.concurrent.Executor;

public class PageKeyedDataSourceFactory<Key, Value>
        extends DataSource.Factory<Key, Value> {

    public PageKeyedRequestHelper<Key, Value> requestHelper;
    public Executor networkExecutor;
    public Action invalidateStorage;
    public Consumer<Key, List<Value>> storeOnResult;
    public MutableLiveData<PageKeyedDataSource<Key, Value>> sourceLiveData = new MutableLiveData<>();


    @Override
    public DataSource<Key, Value> create() {
        // networkExecutor also becomes the source's retry executor.
        PageKeyedDataSource<Key, Value> dataSource = new PageKeyedDataSource<>(requestHelper, networkExecutor);
        dataSource.storeOnResult = storeOnResult;
        dataSource.invalidateStorage = invalidateStorage;
        sourceLiveData.postValue(dataSource);
        return dataSource;
    }
}
