/*
 * Stand-in for android.arch.paging.LivePagedListBuilder (android.arch.paging:runtime, not served).
 * Builds a LiveData of PagedLists: the first list is made when the LiveData gets its first active
 * observer; each time the current DataSource is invalidated the factory makes a new source and a
 * new list, starting from the key of the item last shown. Only the members the app calls
 * (including the pre-1.0 name setBackgroundThreadExecutor).
 */
package android.arch.paging;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.lifecycle.LiveData;

import java.util.concurrent.Executor;

public final class LivePagedListBuilder<Key, Value> {

    private final DataSource.Factory<Key, Value> dataSourceFactory;
    private final PagedList.Config config;
    private Key initialLoadKey;
    private Executor backgroundThreadExecutor = ArchTaskExecutor.getIOThreadExecutor();

    public LivePagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, PagedList.Config config) {
        this.dataSourceFactory = dataSourceFactory;
        this.config = config;
    }

    public LivePagedListBuilder<Key, Value> setInitialLoadKey(Key key) {
        this.initialLoadKey = key;
        return this;
    }

    /**
     * Executor the DataSource's loads run on.
     */
    public LivePagedListBuilder<Key, Value> setBackgroundThreadExecutor(Executor backgroundThreadExecutor) {
        this.backgroundThreadExecutor = backgroundThreadExecutor;
        return this;
    }

    public LiveData<PagedList<Value>> build() {
        final Executor mainThreadExecutor = ArchTaskExecutor.getMainThreadExecutor();
        final Executor executor = backgroundThreadExecutor;
        final DataSource.Factory<Key, Value> factory = dataSourceFactory;
        final PagedList.Config pagedListConfig = config;
        final Key firstKey = initialLoadKey;

        return new LiveData<PagedList<Value>>() {
            private boolean started;
            private DataSource<Key, Value> dataSource;
            private final DataSource.InvalidatedCallback onInvalidated = this::compute;

            @Override
            protected void onActive() {
                if (!started) {
                    started = true;
                    compute();
                }
            }

            @SuppressWarnings("unchecked")
            private void compute() {
                executor.execute(() -> {
                    Key key = firstKey;
                    PagedList<Value> previous = getValue();
                    if (previous != null) {
                        key = (Key) previous.getLastKey();
                    }
                    synchronized (this) {
                        if (dataSource != null) {
                            dataSource.removeInvalidatedCallback(onInvalidated);
                        }
                        dataSource = factory.create();
                        dataSource.addInvalidatedCallback(onInvalidated);
                    }
                    postValue(new PagedList<>(dataSource, mainThreadExecutor, executor, pagedListConfig, key));
                });
            }
        };
    }
}
