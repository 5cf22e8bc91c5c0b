/*
 * Presents image gallery elements. It supplies the gallery layout and wraps each view in a
 * GalleryViewHolder linked to this presenter. On bind the row is made full span when the list uses
 * a staggered grid, and the holder receives the item as a GalleryContentElement.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.article.viewholder.GalleryViewHolder;
import de.valbenix.radioapp.domain.model.content.GalleryContentElement;

public class GalleryPresenter extends Presenter {

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__gallery;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        GalleryViewHolder viewHolder = new GalleryViewHolder(view);
        viewHolder.setPresenter(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        GalleryViewHolder viewHolder = (GalleryViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();

        // Only staggered grid params have a full-span flag; other layout managers skip this block.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Reassigning the params triggers the layout request that applies the span change.
            viewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // SingleImagePresenter binds the same GalleryContentElement type through a different
        // holder and layout. Anything else passed here throws ClassCastException.
        viewHolder.bind((GalleryContentElement) item);
    }

    //endregion
}
