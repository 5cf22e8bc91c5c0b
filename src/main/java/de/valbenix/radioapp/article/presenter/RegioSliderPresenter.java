/*
 * Presents regional slider elements. A ViewHolderController given to the constructor is attached
 * to each RegioSliderViewHolder at creation, and each holder is also linked to this presenter. On
 * bind the row spans every column of a staggered grid when present. The holder then receives the
 * item as a RegioSliderContentElement.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.article.interfaces.ViewHolderController;
import de.valbenix.radioapp.article.viewholder.RegioSliderViewHolder;
import de.valbenix.radioapp.domain.model.content.RegioSliderContentElement;

public class RegioSliderPresenter extends Presenter {

    /**
     * Every slider holder created by this presenter shares this controller. It is final and
     * assigned only in the constructor.
     */
    private final ViewHolderController viewHolderController;

    /**
     * Constructor
     * @param viewHolderController
     */
    public RegioSliderPresenter(final ViewHolderController viewHolderController) {
        this.viewHolderController = viewHolderController;
    }

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__regio_slider;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        RegioSliderViewHolder viewHolder = new RegioSliderViewHolder(view);
        // Attached once per holder at creation, so recycled holders keep this controller across
        // bindings.
        viewHolder.attachViewHolderController(viewHolderController);
        viewHolder.setPresenter(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        RegioSliderViewHolder viewHolder = (RegioSliderViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();

        // The block runs only for staggered grid params; under other layout managers the row's
        // params are left as they are.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Setting the params again requests a layout pass, so the slider takes the full width.
            viewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // This cast throws ClassCastException for any item that is not a
        // RegioSliderContentElement.
        viewHolder.bind((RegioSliderContentElement) item);
    }

    //endregion
}
