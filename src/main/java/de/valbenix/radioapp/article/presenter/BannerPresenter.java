/*
 * Presents banner content elements. One ViewHolderController is handed in at construction and
 * attached to every BannerViewHolder this presenter creates. Each holder is also linked to this
 * presenter. On bind the row is made full span in a staggered grid, and the item is bound as a
 * BannerContentElement.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.article.interfaces.ViewHolderController;
import de.valbenix.radioapp.article.viewholder.BannerViewHolder;
import de.valbenix.radioapp.domain.model.content.BannerContentElement;

public class BannerPresenter extends Presenter {

    /**
     * The holders created here all share this controller. It is set once in the constructor and
     * never replaced.
     */
    private final ViewHolderController viewHolderController;

    /**
     * Constructor
     * @param viewHolderController
     */
    public BannerPresenter(final ViewHolderController viewHolderController) {
        this.viewHolderController = viewHolderController;
    }

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__banner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        BannerViewHolder viewHolder = new BannerViewHolder(view);
        // The controller is attached when the holder is created, not on bind, so a recycled holder
        // keeps the same controller for every item it shows.
        viewHolder.attachViewHolderController(viewHolderController);
        viewHolder.setPresenter(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        BannerViewHolder viewHolder = (BannerViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();

        // This applies only when the list uses a StaggeredGridLayoutManager; otherwise the params
        // keep their own type and are left alone.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Reassigning the params requests a new layout, so the banner spans every column.
            viewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // The item must be a BannerContentElement or this cast throws.
        viewHolder.bind((BannerContentElement) item);
    }

    //endregion
}
