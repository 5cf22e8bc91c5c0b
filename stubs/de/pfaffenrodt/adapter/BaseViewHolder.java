/*
 * Stand-in for de.pfaffenrodt.adapter (object-adapter for the support RecyclerView, not served).
 * View holder that keeps the presenter that made it.
 */
package de.pfaffenrodt.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder implements PresenterProvider {

    private final Presenter presenter;

    public BaseViewHolder(View itemView, Presenter presenter) {
        super(itemView);
        this.presenter = presenter;
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }
}
