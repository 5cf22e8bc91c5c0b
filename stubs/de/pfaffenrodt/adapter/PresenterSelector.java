/*
 * Stand-in for de.pfaffenrodt.adapter (object-adapter for the support RecyclerView, not served).
 * Picks the presenter for an item. Only the members the app calls.
 */
package de.pfaffenrodt.adapter;

public abstract class PresenterSelector {

    public abstract Presenter getPresenter(Object item);

    /**
     * All presenters this selector may hand out (may be empty).
     */
    public abstract Presenter[] getPresenters();
}
