/*
 * Receives an item-keyed initial load's outcome: items with a position, or a failure.
 */
package de.gd.pagination.datasource.byItem.interfaces;

import java.util.List;

public interface InitialLoadItemKeyedDataSourceCallback<Key, Value> {

    void onResponse(List<Value> result, int position);

    void onFailure(Throwable throwable);
}
