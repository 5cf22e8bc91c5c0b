/*
 * Stand-in for de.pfaffenrodt.adapter (object-adapter for the support RecyclerView, not served).
 * One presenter for every item.
 */
package de.pfaffenrodt.adapter;

public final class SinglePresenterSelector extends PresenterSelector {

    private final Presenter presenter;

    public SinglePresenterSelector(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Presenter getPresenter(Object item) {
        return presenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return new Presenter[]{presenter};
    }
}
