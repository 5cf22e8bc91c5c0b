/*
 * Presents the placeholder row for empty content. It supplies the empty-topics layout and creates
 * an EmptyViewHolder for each view. On bind it widens the row across a staggered grid when one is
 * in use, then binds the item as a ContentElement through bindItem.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.core.view.viewholder.EmptyViewHolder;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

public class EmptyContentPresenter extends Presenter {

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.item_topics_news__empty;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        // Passes this presenter and null as the holder's other two constructor arguments; nothing
        // else is set on it.
        return new EmptyViewHolder(view, this,  null);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = emptyViewHolder.itemView.getLayoutParams();

        // Params from other layout managers fail this test, and the row is then bound with its
        // params untouched.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Setting the params back requests a relayout, so the full span applies.
            emptyViewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // An item that is not a ContentElement throws here.
        emptyViewHolder.bindItem((ContentElement) item);
    }

    //endregion
}
