/*
 * Runs a task without arguments; used here for retry, refresh and invalidation hooks.
 */
package de.gd.pagination.interfaces;

public interface Action {
    void run();
}
