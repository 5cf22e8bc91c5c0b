/*
 * Presents a single image from a gallery element. It supplies the single image layout and wraps
 * each view in an ImageViewHolder linked to this presenter. On bind the row is made full span in a
 * staggered grid, and the item is bound as a GalleryContentElement.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.article.viewholder.ImageViewHolder;
import de.valbenix.radioapp.domain.model.content.GalleryContentElement;

public class SingleImagePresenter extends Presenter {

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__single_image;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        ImageViewHolder viewHolder = new ImageViewHolder(view);
        viewHolder.setPresenter(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();

        // This applies only under a StaggeredGridLayoutManager; for any other params type the row
        // is bound unchanged.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Writing the params back requests the layout pass that applies the span.
            viewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // GalleryPresenter takes the same model type, so choosing between the two presenters
        // decides how a GalleryContentElement is shown. A non-gallery item throws here.
        viewHolder.bind((GalleryContentElement) item);
    }

    //endregion
}
