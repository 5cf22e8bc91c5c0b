/*
 * Stand-in for android.arch.paging.PageKeyedDataSource (android.arch.paging:common, not served).
 * Each page names the keys of the pages before and after it; a null key ends that direction.
 * Only the members the app calls.
 */
package android.arch.paging;

import java.util.Collections;
import java.util.List;

public abstract class PageKeyedDataSource<Key, Value> extends DataSource<Key, Value> {

    private Key previousKey;
    private Key nextKey;

    public static class LoadInitialParams<Key> {
        public final int requestedLoadSize;
        public final boolean placeholdersEnabled;

        public LoadInitialParams(int requestedLoadSize, boolean placeholdersEnabled) {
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

    public abstract static class LoadInitialCallback<Key, Value> {
        public abstract void onResult(List<Value> data, Key previousPageKey, Key nextPageKey);
    }

    public abstract static class LoadCallback<Key, Value> {
        /**
         * adjacentPageKey: the key after this page (loadAfter) or before it (loadBefore).
         */
        public abstract void onResult(List<Value> data, Key adjacentPageKey);
    }

    public abstract void loadInitial(LoadInitialParams<Key> params, LoadInitialCallback<Key, Value> callback);

    public abstract void loadBefore(LoadParams<Key> params, LoadCallback<Key, Value> callback);

    public abstract void loadAfter(LoadParams<Key> params, LoadCallback<Key, Value> callback);

    private synchronized Key getPreviousKey() {
        return previousKey;
    }

    private synchronized Key getNextKey() {
        return nextKey;
    }

    private synchronized void setPreviousKey(Key key) {
        previousKey = key;
    }

    private synchronized void setNextKey(Key key) {
        nextKey = key;
    }

    @Override
    final void dispatchLoadInitial(Key key, int initialLoadSize, int pageSize, boolean enablePlaceholders,
                                   final Receiver<Value> receiver) {
        // This stub's initial callback has only the three-argument form and always reports
        // position 0 and count -1, so a page-keyed list here never gets placeholders. The library
        // also offers an overload that takes position and totalCount, and it throws if a callback
        // is called twice, which this stub doesn't check.
        loadInitial(new LoadInitialParams<Key>(initialLoadSize, enablePlaceholders), new LoadInitialCallback<Key, Value>() {
            @Override
            public void onResult(List<Value> data, Key previousPageKey, Key nextPageKey) {
                setPreviousKey(previousPageKey);
                setNextKey(nextPageKey);
                receiver.onInitial(data, 0, -1);
            }
        });
    }

    @Override
    final void dispatchLoadAfter(Value lastItem, int pageSize, final Receiver<Value> receiver) {
        Key key = getNextKey();
        if (key == null) {
            receiver.onAppend(Collections.<Value>emptyList());
            return;
        }
        loadAfter(new LoadParams<>(key, pageSize), new LoadCallback<Key, Value>() {
            @Override
            public void onResult(List<Value> data, Key adjacentPageKey) {
                setNextKey(adjacentPageKey);
                receiver.onAppend(data);
            }
        });
    }

    @Override
    final void dispatchLoadBefore(Value firstItem, int pageSize, final Receiver<Value> receiver) {
        Key key = getPreviousKey();
        if (key == null) {
            receiver.onPrepend(Collections.<Value>emptyList());
            return;
        }
        loadBefore(new LoadParams<>(key, pageSize), new LoadCallback<Key, Value>() {
            @Override
            public void onResult(List<Value> data, Key adjacentPageKey) {
                setPreviousKey(adjacentPageKey);
                receiver.onPrepend(data);
            }
        });
    }

    @Override
    final Key getKeyForItem(Value item) {
        return null;
    }
}
