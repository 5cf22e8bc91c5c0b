package de.gd.pagination.util;

import de.gd.pagination.datasource.byPage.interfaces.AdjacentLoadPageKeyedDataSourceCallback;
import de.gd.pagination.datasource.byPage.interfaces.InitialLoadPageKeyedDataSourceCallback;

/**
 * Loads the pages of a page-keyed source: the first page, then the page after a key. The keys of
 * the neighbouring pages are worked out from a page's key.
 */
public abstract class PageKeyedRequestHelper<Key, Value> {

    public abstract void loadInitial(int requestedLoadSize, InitialLoadPageKeyedDataSourceCallback<Key, Value> callback);

    public abstract void loadAfter(Key key, int requestedLoadSize, AdjacentLoadPageKeyedDataSourceCallback<Key, Value> callback);

    /**
     * Key of the page before the page with key, or null at the start.
     */
    public abstract Key previousKey(Key key);

    /**
     * Key of the page after the page with key, or null at the end.
     */
    public abstract Key nextKey(Key key);
}
