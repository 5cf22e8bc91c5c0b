/*
 * Single-callback interface whose implementers receive onStartRadioCallback.
 */
package de.valbenix.radioapp.view.interfaces;

public interface RadioListener {
    public void onStartRadioCallback();
}
