/*
 * Stand-in for android.arch.paging.DataSource (android.arch.paging:common, not served).
 * Only the members the app calls: invalidate, addInvalidatedCallback and the Factory it subclasses,
 * plus the package-private load hooks PagedList drives.
 */
package android.arch.paging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DataSource<Key, Value> {

    /**
     * Makes a new DataSource each time the previous one was invalidated.
     */
    public abstract static class Factory<Key, Value> {
        public abstract DataSource<Key, Value> create();
    }

    public interface InvalidatedCallback {
        void onInvalidated();
    }

    /**
     * Where a load hands its page: PagedList applies it on the main thread.
     */
    interface Receiver<Value> {
        void onInitial(List<Value> data, int position, int totalCount);

        void onAppend(List<Value> data);

        void onPrepend(List<Value> data);
    }

    private final AtomicBoolean invalid = new AtomicBoolean(false);
    private final CopyOnWriteArrayList<InvalidatedCallback> invalidatedCallbacks = new CopyOnWriteArrayList<>();

    public void addInvalidatedCallback(InvalidatedCallback onInvalidatedCallback) {
        invalidatedCallbacks.add(onInvalidatedCallback);
    }

    public void removeInvalidatedCallback(InvalidatedCallback onInvalidatedCallback) {
        invalidatedCallbacks.remove(onInvalidatedCallback);
    }

    /**
     * Marks this source as no longer valid; its lists stop loading and a LivePagedListBuilder
     * creates a new source and list. Callbacks run once, on the calling thread.
     */
    public void invalidate() {
        if (invalid.compareAndSet(false, true)) {
            for (InvalidatedCallback callback : invalidatedCallbacks) {
                callback.onInvalidated();
            }
        }
    }

    public boolean isInvalid() {
        return invalid.get();
    }

    abstract void dispatchLoadInitial(Key key, int initialLoadSize, int pageSize, boolean enablePlaceholders, Receiver<Value> receiver);

    abstract void dispatchLoadAfter(Value lastItem, int pageSize, Receiver<Value> receiver);

    abstract void dispatchLoadBefore(Value firstItem, int pageSize, Receiver<Value> receiver);

    /**
     * Key to start from when a new list replaces one of this source; null starts from the beginning.
     */
    abstract Key getKeyForItem(Value item);
}
