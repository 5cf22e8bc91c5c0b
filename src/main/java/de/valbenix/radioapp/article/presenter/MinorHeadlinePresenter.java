/*
 * Presents minor headline elements. It supplies the minor headline layout and creates a
 * HeadlineViewHolder with this presenter and null. On bind the row takes the full width of a
 * staggered grid, and the item is bound as a HeadlineContentElement.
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

public class MinorHeadlinePresenter extends Presenter {

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__headline_minor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        // This is the same holder and the same arguments as MajorHeadlinePresenter; only
        // getLayoutId tells the two apart.
        return new HeadlineViewHolder(view, this, null);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        HeadlineViewHolder viewHolder = (HeadlineViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();

        // For params from other layout managers nothing changes, and the row is bound as inflated.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Reassigning the params makes the view relayout with the full span.
            viewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // The item must be a HeadlineContentElement, or this cast throws.
        viewHolder.bindItem((HeadlineContentElement) item);
    }

    //endregion
}
