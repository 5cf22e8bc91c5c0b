/*
 * Presents text elements inside a web view layout. A ViewHolderController passed to the
 * constructor is attached to each TextAsWebViewViewHolder at creation, next to the link back to
 * this presenter. On bind the row is widened across a staggered grid when one is used. The holder
 * then gets the item as a TextContentElement.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.article.interfaces.ViewHolderController;
import de.valbenix.radioapp.article.viewholder.TextAsWebViewViewHolder;
import de.valbenix.radioapp.domain.model.content.TextContentElement;

public class TextAsWebViewPresenter extends Presenter {

    /**
     * This single controller is shared by every web view text holder this presenter creates. It is
     * final and set only in the constructor.
     */
    private final ViewHolderController viewHolderController;

    /**
     * Constructor
     * @param viewHolderController
     */
    public TextAsWebViewPresenter(final ViewHolderController viewHolderController) {
        this.viewHolderController = viewHolderController;
    }

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__textview_as_webview;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        TextAsWebViewViewHolder textAsWebViewViewHolder = new TextAsWebViewViewHolder(view);
        // The controller is attached at creation, not on bind, so one attachment serves every item
        // a recycled holder later shows.
        textAsWebViewViewHolder.attachViewHolderController(viewHolderController);
        textAsWebViewViewHolder.setPresenter(this);
        return textAsWebViewViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        TextAsWebViewViewHolder viewHolder = (TextAsWebViewViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();

        // Staggered grid params are the only ones changed; other layout managers leave this block
        // unused.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Reassigning the params requests a relayout, so the full span is applied.
            viewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // TextPresenter binds the same TextContentElement type without a controller. Any non-text
        // item throws ClassCastException here.
        viewHolder.bind((TextContentElement) item);
    }

    //endregion
}
