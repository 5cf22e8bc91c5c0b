/*
 * Presents audio footer rows in a RecyclerView. It names the audio footer layout and wraps each
 * created view in an AudioFooterViewHolder that is linked back to this presenter. On bind it first
 * stretches the row across every column of a staggered grid, then passes the item to the holder as
 * a ContentElement.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.article.viewholder.AudioFooterViewHolder;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

public class AudioFooterPresenter extends Presenter {

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__audio_footer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        AudioFooterViewHolder viewHolder = new AudioFooterViewHolder(view);
        viewHolder.setPresenter(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        // This cast relies on the holder having come from onCreateViewHolder above; any other
        // holder type throws ClassCastException.
        AudioFooterViewHolder viewHolder = (AudioFooterViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();

        // Only a StaggeredGridLayoutManager attaches these params. Under any other layout manager
        // the check fails and the row keeps its params unchanged.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Setting the params again makes the view request a new layout, so the full span takes
            // effect.
            viewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        viewHolder.bind((ContentElement) item);
    }

    //endregion
}
