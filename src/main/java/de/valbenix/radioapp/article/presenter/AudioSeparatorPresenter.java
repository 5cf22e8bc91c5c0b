/*
 * Presents audio separator rows. It supplies the separator layout and wraps each view in an
 * AudioSeparatorViewHolder linked to this presenter. On bind it makes the row span all staggered
 * grid columns when such params are present, then binds the item as a plain ContentElement. No
 * extra fields are needed for that.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.article.viewholder.AudioSeparatorViewHolder;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

public class AudioSeparatorPresenter extends Presenter {

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__audio_separator;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        AudioSeparatorViewHolder viewHolder = new AudioSeparatorViewHolder(view);
        viewHolder.setPresenter(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        AudioSeparatorViewHolder viewHolder = (AudioSeparatorViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();

        // The instanceof test guards the cast, so under a linear or plain grid manager nothing
        // here runs.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Passing the changed params back causes a relayout, so the span change is applied.
            viewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // Any item that is not a ContentElement fails this cast with ClassCastException.
        viewHolder.bind((ContentElement) item);
    }

    //endregion
}
