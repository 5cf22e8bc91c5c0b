/*
 * Stand-in for android.arch.paging.ItemKeyedDataSource (android.arch.paging:common, not served).
 * Pages are found from the key of the first / last loaded item. Only the members the app calls.
 */
package android.arch.paging;

import java.util.List;

public abstract class ItemKeyedDataSource<Key, Value> extends DataSource<Key, Value> {

    public static class LoadInitialParams<Key> {
        public final Key requestedInitialKey;
        public final int requestedLoadSize;
        public final boolean placeholdersEnabled;

        public LoadInitialParams(Key requestedInitialKey, int requestedLoadSize, boolean placeholdersEnabled) {
            this.requestedInitialKey = requestedInitialKey;
            this.requestedLoadSize = requestedLoadSize;
            this.placeholdersEnabled = placeholdersEnabled;
        }
    }

    public static class LoadParams<Key> {
        public final Key key;
        public final int requestedLoadSize;

        public LoadParams(Key key, int requestedLoadSize) {
            this.key = key;
            this.requestedLoadSize = requestedLoadSize;
        }
    }

    public abstract static class LoadCallback<Value> {
        /**
         * An empty list means there is nothing more in this direction.
         */
        public abstract void onResult(List<Value> data);
    }

    public abstract static class LoadInitialCallback<Value> extends LoadCallback<Value> {
        /**
         * position: index of data's first item in the whole set; totalCount: size of the whole set
         * (both used for placeholders only).
         */
        public abstract void onResult(List<Value> data, int position, int totalCount);
    }

    public abstract void loadInitial(LoadInitialParams<Key> params, LoadInitialCallback<Value> callback);

    public abstract void loadAfter(LoadParams<Key> params, LoadCallback<Value> callback);

    public abstract void loadBefore(LoadParams<Key> params, LoadCallback<Value> callback);

    public abstract Key getKey(Value item);

    @Override
    final void dispatchLoadInitial(Key key, int initialLoadSize, int pageSize, boolean enablePlaceholders,
                                   final Receiver<Value> receiver) {
        // This stub makes no check here. In the library the initial callback throws if it is
        // called twice, or if position is negative or totalCount is below position plus the data
        // size. This stub hands any numbers on, and PagedList drops counts that don't fit.
        loadInitial(new LoadInitialParams<>(key, initialLoadSize, enablePlaceholders), new LoadInitialCallback<Value>() {
            @Override
            public void onResult(List<Value> data, int position, int totalCount) {
                receiver.onInitial(data, position, totalCount);
            }

            @Override
            public void onResult(List<Value> data) {
                receiver.onInitial(data, 0, -1);
            }
        });
    }

    @Override
    final void dispatchLoadAfter(Value lastItem, int pageSize, final Receiver<Value> receiver) {
        loadAfter(new LoadParams<>(getKey(lastItem), pageSize), new LoadCallback<Value>() {
            @Override
            public void onResult(List<Value> data) {
                receiver.onAppend(data);
            }
        });
    }

    @Override
    final void dispatchLoadBefore(Value firstItem, int pageSize, final Receiver<Value> receiver) {
        loadBefore(new LoadParams<>(getKey(firstItem), pageSize), new LoadCallback<Value>() {
            @Override
            public void onResult(List<Value> data) {
                receiver.onPrepend(data);
            }
        });
    }

    @Override
    final Key getKeyForItem(Value item) {
        return item == null ? null : getKey(item);
    }
}
