/*
 * Presenter that creates TextSliderViewHolder instances linked back to itself and binds
 * TextsliderContentElement items to them, inflating the gallery layout and making each item span
 * every column when the list uses a staggered grid.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.article.viewholder.TextSliderViewHolder;
import de.valbenix.radioapp.domain.model.content.TextsliderContentElement;

public class TextSliderPresenter extends Presenter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view, ViewGroup parent) {
        // The holder gets a reference to this presenter so it can report which presenter created
        // it.
        TextSliderViewHolder holder = new TextSliderViewHolder(view);
        holder.setPresenter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object item) {
        final TextSliderViewHolder textSliderViewHolder = (TextSliderViewHolder) viewHolder;


        final ViewGroup.LayoutParams layoutParams = textSliderViewHolder.itemView.getLayoutParams();
        // Only staggered grid params carry a full-span flag, so under any other layout manager the
        // params are left untouched.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams staggeredParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            staggeredParams.setFullSpan(true);

            // Setting the params back on the view makes it lay out again with the full-span flag.
            textSliderViewHolder.itemView.setLayoutParams(staggeredParams);
        }
        // The item must be a TextsliderContentElement; any other type throws ClassCastException
        // here.
        textSliderViewHolder.bind((TextsliderContentElement) item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_element__gallery;
    }
}
