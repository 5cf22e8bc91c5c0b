/*
 * Base view holder for content elements. Subclasses implement bind for their element type T, while
 * the base keeps the Presenter that created it, exposed through PresenterProvider, and an optional
 * ViewHolderController. Both fields stay null until setPresenter or attachViewHolderController is
 * called. onAttachedToWindow and onDetachedFromWindow are empty hooks for subclasses to override.
 */
package de.valbenix.radioapp.article.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.pfaffenrodt.adapter.Presenter;
import de.pfaffenrodt.adapter.PresenterProvider;
import de.valbenix.radioapp.article.interfaces.ViewHolderController;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

public abstract class ContentElementViewHolder<T extends ContentElement> extends RecyclerView.ViewHolder implements PresenterProvider {

    protected Presenter presenter;
    protected ViewHolderController viewHolderController;

    public ContentElementViewHolder(View itemView) {
        super(itemView);
    }

    public void setPresenter(@NonNull Presenter presenter) {
        this.presenter = presenter;
    }

    public ViewHolderController getViewHolderController() {
        return viewHolderController;
    }

    public void attachViewHolderController(ViewHolderController viewHolderController) {
        this.viewHolderController = viewHolderController;
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    /**
     * Receives a non-null element of the subclass's type T.
     */
    protected abstract void bind(@NonNull T contentElement);

    public void onAttachedToWindow() {

    }

    public void onDetachedFromWindow() {

    }
}
