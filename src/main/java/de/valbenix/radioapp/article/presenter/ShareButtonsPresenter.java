/*
 * Presents rows of share buttons. It supplies the share buttons layout and builds a
 * ShareButtonsViewHolder linked to this presenter for each view. On bind it makes the row full
 * span in a staggered grid, then hands the item to the holder as a ShareButtonsContentElement.
 * Unlike the banner and slider presenters, it takes no controller.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.article.viewholder.ShareButtonsViewHolder;
import de.valbenix.radioapp.domain.model.content.ShareButtonsContentElement;

public class ShareButtonsPresenter extends Presenter {

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__share_buttons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        ShareButtonsViewHolder viewHolder = new ShareButtonsViewHolder(view);
        viewHolder.setPresenter(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        ShareButtonsViewHolder viewHolder = (ShareButtonsViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();

        // Other layout managers give params without a span flag, so this block is skipped for
        // them.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Reassigning the params triggers a relayout, so the buttons row covers all columns.
            viewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // An item of any other type throws ClassCastException here.
        viewHolder.bind((ShareButtonsContentElement) item);
    }

    //endregion
}
