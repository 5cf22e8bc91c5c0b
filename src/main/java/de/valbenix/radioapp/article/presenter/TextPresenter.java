/*
 * Presents text elements as plain text rows. It supplies the text view layout and creates a
 * TextViewHolder with this presenter and null. On bind it makes the row full span in a staggered
 * grid, then binds the item as a TextContentElement through bindItem.
 */
package de.valbenix.radioapp.article.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.core.view.viewholder.TextViewHolder;
import de.valbenix.radioapp.domain.model.content.TextContentElement;

public class TextPresenter extends Presenter {

    //region Overridden methods

    @Override
    public int getLayoutId() {
        return R.layout.content_element__textview;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final View view, final ViewGroup parent) {
        // The holder gets this presenter and null directly as constructor arguments, with no
        // controller, unlike TextAsWebViewPresenter.
        return new TextViewHolder(view, this,  null);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        TextViewHolder textViewHolder = (TextViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = textViewHolder.itemView.getLayoutParams();

        // This test fails under layout managers other than the staggered grid, and the row is then
        // bound with its params unchanged.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams
                    staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

            staggeredGridLayoutParams.setFullSpan(true);
            // Setting the params again requests a new layout, so the text spans all columns.
            textViewHolder.itemView.setLayoutParams(staggeredGridLayoutParams);
        }

        // A non-text item throws ClassCastException at this cast.
        textViewHolder.bindItem((TextContentElement) item);
    }

    //endregion
}
