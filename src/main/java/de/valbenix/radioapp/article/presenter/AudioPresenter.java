/*
 * Presents flat audio elements as full-width rows. It supplies the audio layout and builds an
 * AudioViewHolder linked to this presenter for each view. On bind it marks the row full span when
 * the list uses a staggered grid, then gives the holder the item cast to FlatAudioContentElement.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.article.viewholder.AudioViewHolder;
import de.valbenix.radioapp.domain.model.content.audio.FlatAudioContentElement;

public class AudioPresenter extends Presenter {

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__audio;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        AudioViewHolder viewHolder = new AudioViewHolder(view);
        viewHolder.setPresenter(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        AudioViewHolder viewHolder = (AudioViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();

        // Other layout managers use other params types, so for them this block is skipped and the
        // row is bound as is.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Reassigning the same params object triggers a layout request; changing the field
            // alone would not.
            viewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // The item must be a FlatAudioContentElement; any other object throws ClassCastException
        // here.
        viewHolder.bind((FlatAudioContentElement) item);
    }

    //endregion
}
