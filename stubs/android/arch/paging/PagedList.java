/*
 * Stand-in for android.arch.paging.PagedList (android.arch.paging:runtime, not served).
 * A list that loads itself page by page from a DataSource: the first load starts when the list is
 * made, further pages when an item near either end is asked for (loadAround). Loads run on the
 * background executor; their pages are applied on the main thread and reported to the callbacks.
 * With placeholders enabled, the not yet loaded items count in size() and read as null.
 * Only the members the app calls (Config and its Builder, snapshot) and what PagedListAdapter and
 * LivePagedListBuilder need.
 */
package android.arch.paging;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class PagedList<T> extends AbstractList<T> {

    public static class Config {
        public final int pageSize;
        public final int prefetchDistance;
        public final boolean enablePlaceholders;
        public final int initialLoadSizeHint;

        private Config(int pageSize, int prefetchDistance, boolean enablePlaceholders, int initialLoadSizeHint) {
            this.pageSize = pageSize;
            this.prefetchDistance = prefetchDistance;
            this.enablePlaceholders = enablePlaceholders;
            this.initialLoadSizeHint = initialLoadSizeHint;
        }

        public static final class Builder {
            private int pageSize = -1;
            private int prefetchDistance = -1;
            private int initialLoadSizeHint = -1;
            private boolean enablePlaceholders = true;

            public Builder setPageSize(int pageSize) {
                this.pageSize = pageSize;
                return this;
            }

            public Builder setPrefetchDistance(int prefetchDistance) {
                this.prefetchDistance = prefetchDistance;
                return this;
            }

            public Builder setEnablePlaceholders(boolean enablePlaceholders) {
                this.enablePlaceholders = enablePlaceholders;
                return this;
            }

            public Builder setInitialLoadSizeHint(int initialLoadSizeHint) {
                this.initialLoadSizeHint = initialLoadSizeHint;
                return this;
            }

            /**
             * Prefetch distance defaults to the page size, the initial load to three pages.
             */
            public Config build() {
                if (pageSize < 1) {
                    throw new IllegalArgumentException("Page size must be a positive number");
                }
                if (prefetchDistance < 0) {
                    prefetchDistance = pageSize;
                }
                if (initialLoadSizeHint < 0) {
                    initialLoadSizeHint = pageSize * 3;
                }
                return new Config(pageSize, prefetchDistance, enablePlaceholders, initialLoadSizeHint);
            }
        }
    }

    /**
     * Reports changes of the list's positions (main thread).
     */
    abstract static class Callback {
        abstract void onChanged(int position, int count);

        abstract void onInserted(int position, int count);

        abstract void onRemoved(int position, int count);
    }

    private final DataSource<?, T> dataSource;
    private final Executor mainThreadExecutor;
    private final Executor backgroundThreadExecutor;
    private final Config config;

    // Touched on the main thread only.
    private final ArrayList<T> items = new ArrayList<>();
    private final ArrayList<Callback> callbacks = new ArrayList<>();
    private int leadingNulls;
    private int trailingNulls;
    private boolean initialized;
    private boolean prepending;
    private boolean appending;
    private boolean reachedStart;
    private boolean reachedEnd;
    private int lastLoad;
    private volatile T lastItem;
    // Set while the constructor runs the first load: a page given back at once is taken in directly,
    // so the list is published with it (as the paging library does).
    private volatile Thread constructingThread;

    private final DataSource.Receiver<T> receiver = new DataSource.Receiver<T>() {
        @Override
        public void onInitial(final List<T> data, final int position, final int totalCount) {
            if (Thread.currentThread() == constructingThread) {
                applyInitial(data, position, totalCount);
                return;
            }
            mainThreadExecutor.execute(() -> applyInitial(data, position, totalCount));
        }

        @Override
        public void onAppend(final List<T> data) {
            mainThreadExecutor.execute(() -> applyAppend(data));
        }

        @Override
        public void onPrepend(final List<T> data) {
            mainThreadExecutor.execute(() -> applyPrepend(data));
        }
    };

    /**
     * Starts the first load at once on the calling thread (a background thread).
     */
    @SuppressWarnings("unchecked")
    <K> PagedList(DataSource<K, T> dataSource, Executor mainThreadExecutor, Executor backgroundThreadExecutor,
                  Config config, K initialKey) {
        this.dataSource = dataSource;
        this.mainThreadExecutor = mainThreadExecutor;
        this.backgroundThreadExecutor = backgroundThreadExecutor;
        this.config = config;
        constructingThread = Thread.currentThread();
        try {
            dataSource.dispatchLoadInitial(initialKey, config.initialLoadSizeHint, config.pageSize,
                    config.enablePlaceholders, receiver);
        } finally {
            constructingThread = null;
        }
    }

    @Override
    public T get(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }
        int local = index - leadingNulls;
        if (local < 0 || local >= items.size()) {
            return null;
        }
        return items.get(local);
    }

    @Override
    public int size() {
        return leadingNulls + items.size() + trailingNulls;
    }

    /**
     * An unchanging copy of the list as it is now.
     */
    public List<T> snapshot() {
        return Collections.unmodifiableList(new ArrayList<>(this));
    }

    public Config getConfig() {
        return config;
    }

    public DataSource<?, T> getDataSource() {
        return dataSource;
    }

    /**
     * A list whose source was invalidated loads nothing more.
     */
    public boolean isDetached() {
        return dataSource.isInvalid();
    }

    /**
     * Tells the list that the item at index is about to be shown, so the pages around it are
     * loaded when it is within the prefetch distance of either loaded end.
     */
    public void loadAround(int index) {
        lastLoad = index;
        if (index >= 0 && index < size()) {
            T item = get(index);
            if (item != null) {
                lastItem = item;
            }
        }
        loadIfNeeded();
    }

    /**
     * Key of the item last asked for, to start a list that replaces this one.
     */
    @SuppressWarnings("unchecked")
    Object getLastKey() {
        return ((DataSource<Object, T>) dataSource).getKeyForItem(lastItem);
    }

    void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void loadIfNeeded() {
        if (!initialized || isDetached() || items.isEmpty()) {
            return;
        }
        int local = lastLoad - leadingNulls;
        if (local - config.prefetchDistance < 0 && !prepending && !reachedStart) {
            prepending = true;
            final T first = items.get(0);
            backgroundThreadExecutor.execute(() -> dataSource.dispatchLoadBefore(first, config.pageSize, receiver));
        }
        if (local + config.prefetchDistance >= items.size() && !appending && !reachedEnd) {
            appending = true;
            final T last = items.get(items.size() - 1);
            backgroundThreadExecutor.execute(() -> dataSource.dispatchLoadAfter(last, config.pageSize, receiver));
        }
    }

    private void applyInitial(List<T> data, int position, int totalCount) {
        if (isDetached()) {
            return;
        }
        items.addAll(data);
        if (config.enablePlaceholders && position >= 0 && totalCount >= position + data.size()) {
            leadingNulls = position;
            trailingNulls = totalCount - position - data.size();
        }
        initialized = true;
        reachedStart = data.isEmpty();
        reachedEnd = data.isEmpty();
        lastLoad = leadingNulls;
        if (size() > 0) {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onInserted(0, size());
            }
        }
    }

    private void applyAppend(List<T> data) {
        appending = false;
        if (isDetached()) {
            return;
        }
        if (data.isEmpty()) {
            reachedEnd = true;
            if (trailingNulls > 0) {
                int start = leadingNulls + items.size();
                int count = trailingNulls;
                trailingNulls = 0;
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onRemoved(start, count);
                }
            }
            return;
        }
        int start = leadingNulls + items.size();
        items.addAll(data);
        int changed = Math.min(trailingNulls, data.size());
        int inserted = data.size() - changed;
        trailingNulls -= changed;
        for (Callback callback : new ArrayList<>(callbacks)) {
            if (changed > 0) {
                callback.onChanged(start, changed);
            }
            if (inserted > 0) {
                callback.onInserted(start + changed, inserted);
            }
        }
        loadIfNeeded();
    }

    private void applyPrepend(List<T> data) {
        prepending = false;
        if (isDetached()) {
            return;
        }
        if (data.isEmpty()) {
            reachedStart = true;
            if (leadingNulls > 0) {
                int count = leadingNulls;
                leadingNulls = 0;
                lastLoad -= count;
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onRemoved(0, count);
                }
            }
            return;
        }
        items.addAll(0, data);
        int changed = Math.min(leadingNulls, data.size());
        int inserted = data.size() - changed;
        leadingNulls -= changed;
        lastLoad += inserted;
        for (Callback callback : new ArrayList<>(callbacks)) {
            if (inserted > 0) {
                callback.onInserted(leadingNulls, inserted);
            }
            if (changed > 0) {
                callback.onChanged(leadingNulls + inserted, changed);
            }
        }
        loadIfNeeded();
    }
}
