/*
 * Presenter for WebViewContentElement items. It builds WebViewViewHolder instances from the
 * webview layout and gives each one the ViewHolderController passed to the constructor and a
 * reference back to this presenter. On bind it makes the item span all columns of a staggered grid
 * before handing the element to the holder.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.article.interfaces.ViewHolderController;
import de.valbenix.radioapp.article.viewholder.WebViewViewHolder;
import de.valbenix.radioapp.domain.model.content.WebViewContentElement;

public class WebViewPresenter extends Presenter {

    /**
     * The same controller instance is shared by every holder this presenter creates.
     */
    private final ViewHolderController viewHolderController;

    public WebViewPresenter(ViewHolderController viewHolderController) {
        this.viewHolderController = viewHolderController;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view, ViewGroup parent) {
        final WebViewViewHolder viewHolder = new WebViewViewHolder(view);
        // The controller is attached at creation time, before any bind, so the holder can already
        // reach it while binding.
        viewHolder.attachViewHolderController(viewHolderController);
        viewHolder.setPresenter(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object item) {
        final WebViewViewHolder webViewViewHolder = (WebViewViewHolder) viewHolder;


        final ViewGroup.LayoutParams layoutParams = webViewViewHolder.itemView.getLayoutParams();
        // Only staggered grid params have a full-span flag; with other layout managers the params
        // stay as they are, and setting them back makes the view lay out again.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams staggeredParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            staggeredParams.setFullSpan(true);

            webViewViewHolder.itemView.setLayoutParams(staggeredParams);
        }
        // The item must be a WebViewContentElement, otherwise the cast throws ClassCastException.
        webViewViewHolder.bind((WebViewContentElement) item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_element__webview;
    }
}
