/*
 * Presents major headline elements. It supplies the major headline layout and creates a
 * HeadlineViewHolder with this presenter and null. On bind it makes the row full span in a
 * staggered grid, then binds the item as a HeadlineContentElement.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.core.view.viewholder.HeadlineViewHolder;
import de.valbenix.radioapp.domain.model.content.HeadlineContentElement;

public class MajorHeadlinePresenter extends Presenter {

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__headline_major;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        // MinorHeadlinePresenter builds the same holder type with the same arguments, so the two
        // presenters differ only in their layout resource.
        return new HeadlineViewHolder(view, this, null);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        HeadlineViewHolder headlineViewHolder = (HeadlineViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = headlineViewHolder.itemView.getLayoutParams();

        // When the list is not laid out by a StaggeredGridLayoutManager, this test fails and no
        // span change is made.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Writing the params back requests a new layout, so the headline spans every column.
            headlineViewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // A non-headline item throws ClassCastException at this cast.
        headlineViewHolder.bindItem((HeadlineContentElement) item);
    }

    //endregion
}
