/*
 * Receives a page-keyed after-load outcome: items with the next page key, or a failure.
 */
package de.gd.pagination.datasource.byPage.interfaces;

import android.support.annotation.Nullable;

import java.util.List;

public interface AdjacentLoadPageKeyedDataSourceCallback<Key, Value> {

    void onResponse(List<Value> result, @Nullable Key nextPageKey);

    void onFailure(@Nullable Key nextPageKey, Throwable throwable);
}
