/*
 * Accepts two values; used here to store a loaded page under its key.
 */
package de.gd.pagination.interfaces;

public interface Consumer<T1, T2> {

    void accept(T1 t1, T2 t2);
}
