package de.gd.pagination.util;

import de.gd.pagination.datasource.byItem.interfaces.InitialLoadItemKeyedDataSourceCallback;
import de.gd.pagination.datasource.byItem.interfaces.LoadAdjacentItemKeyedDataSourceCallback;

/**
 * Loads the items of an item-keyed source: the first page around a key, then the pages after and
 * before the key of an item. Each load answers through its callback, on any thread.
 */
public abstract class ItemKeyedRequestHelper<Key, Value> {

    /**
     * Number of items of the whole set (used for placeholders).
     */
    public abstract int getTotalItemCount();

    public abstract Key getItemKey(Value item);

    public abstract void loadInitial(Key requestedInitialKey, int requestedLoadSize, boolean placeholdersEnabled,
                                     InitialLoadItemKeyedDataSourceCallback<Key, Value> callback);

    /**
     * Items after the one with key; an empty list ends the set.
     */
    public abstract void loadAfter(Key key, int requestedLoadSize, LoadAdjacentItemKeyedDataSourceCallback<Value> callback);

    /**
     * Items before the one with key; an empty list marks the start of the set.
     */
    public abstract void loadBefore(Key key, int requestedLoadSize, LoadAdjacentItemKeyedDataSourceCallback<Value> callback);
}
