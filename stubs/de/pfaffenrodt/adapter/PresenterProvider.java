/*
 * Stand-in for de.pfaffenrodt.adapter (object-adapter for the support RecyclerView, not served).
 * A view holder that knows the presenter that made it.
 */
package de.pfaffenrodt.adapter;

public interface PresenterProvider {
    Presenter getPresenter();
}
