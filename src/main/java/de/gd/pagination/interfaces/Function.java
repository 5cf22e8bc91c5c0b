/*
 * Maps one input value to one output value.
 */
package de.gd.pagination.interfaces;

public interface Function<I, O> {

    O apply(I input);
}
