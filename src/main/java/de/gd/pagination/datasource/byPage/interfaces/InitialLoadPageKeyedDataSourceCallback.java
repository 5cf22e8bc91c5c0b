/*
 * Receives a page-keyed first-load outcome: items with the next page key, or a failure.
 */
package de.gd.pagination.datasource.byPage.interfaces;

import android.support.annotation.Nullable;

import java.util.List;

public interface InitialLoadPageKeyedDataSourceCallback<Key, Value> {
    void onResponse(List<Value> result, @Nullable Key nextPageKey);

    void onFailure(Throwable throwable);
}
