/*
 * Receives an item-keyed adjacent load's outcome: a list of items or a failure.
 */
package de.gd.pagination.datasource.byItem.interfaces;

import java.util.List;

public interface LoadAdjacentItemKeyedDataSourceCallback<Value> {
    void onResponse(List<Value> result);

    void onFailure(Throwable throwable);
}
