/*
 * Holds one value, null until first set, behind methods synchronized on the instance. Each set
 * replaces the previous value, and get returns the latest one.
 */
package de.valbenix.radioapp.util;

public class OneElementBuffer<T> {

    private T element = null;

    public synchronized T get() {
        return element;
    }

    public synchronized void set(T element) {
        this.element = element;
    }

}
