/*
 * Presents Disqus comment elements. The constructor stores a ViewHolderController, and each
 * DisqusCommentViewHolder receives it together with a link to this presenter when it is created.
 * Binding spreads the row over all staggered grid columns when that layout manager is in use. It
 * then gives the holder the item as a DisqusContentElement.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.article.interfaces.ViewHolderController;
import de.valbenix.radioapp.article.viewholder.DisqusCommentViewHolder;
import de.valbenix.radioapp.domain.model.content.DisqusContentElement;

public class DisqusCommentPresenter extends Presenter {

    /**
     * This one controller is shared by all holders this presenter builds. It is final and set only
     * in the constructor.
     */
    private final ViewHolderController viewHolderController;

    /**
     * Constructor
     * @param viewHolderController
     */
    public DisqusCommentPresenter(final ViewHolderController viewHolderController) {
        this.viewHolderController = viewHolderController;
    }

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__disqus;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        DisqusCommentViewHolder viewHolder = new DisqusCommentViewHolder(view);
        // Attaching at creation means every rebind of a recycled holder reuses this controller
        // without attaching it again.
        viewHolder.attachViewHolderController(viewHolderController);
        viewHolder.setPresenter(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        DisqusCommentViewHolder viewHolder = (DisqusCommentViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();

        // For params other than staggered grid params the check is false and the row is bound
        // without changes.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Assigning the params again makes the view lay itself out anew with the full span.
            viewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // A non-Disqus item throws ClassCastException at this cast.
        viewHolder.bind((DisqusContentElement) item);
    }

    //endregion
}
