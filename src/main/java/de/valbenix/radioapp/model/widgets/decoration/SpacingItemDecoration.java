/*
 * Gives every item the same left, top, right and bottom offsets. It can optionally replace the
 * first item's top and the last item's bottom with outer values, so the edges of the list get
 * their own spacing. Values are copied from the builder at construction and can be changed later
 * through the setters. getItemOffsets reads them on every layout pass.
 */
package de.valbenix.radioapp.model.widgets.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    protected int leftSpacing;
    protected int topSpacing;
    protected int rightSpacing;
    protected int bottomSpacing;

    protected boolean useOuterSpacing;
    protected int outterTopSpacing;
    protected int outterBottomSpacing;

    protected SpacingItemDecoration(CommonItemDecorationBuilder builder) {
        // A null builder leaves every spacing at 0 and outer spacing switched off.
        if(builder == null) return;
        this.leftSpacing = builder.left;
        this.topSpacing = builder.top;
        this.rightSpacing = builder.right;
        this.bottomSpacing = builder.bottom;

        this.useOuterSpacing = builder.useOutterSpacing;
        this.outterTopSpacing = builder.outterTop;
        this.outterBottomSpacing = builder.outterBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // Assigns rather than adds, replacing whatever outRect held. Subclasses call this first
        // and then add their own extra offsets.
        outRect.left = leftSpacing;
        outRect.top = topSpacing;
        outRect.right = rightSpacing;
        outRect.bottom = bottomSpacing;

        if ( useOuterSpacing ) {
            // Positions are compared against the adapter's count, so the outer spacing goes to the
            // real first and last adapter items rather than to the first and last visible ones.
            int itemPosition = parent.getChildAdapterPosition(view);
            int itemsCount = parent.getAdapter().getItemCount();

            // A list with a single item gets both the outer top and the outer bottom.
            if ( itemPosition == 0 ) {
                outRect.top = outterTopSpacing;
            }
            if ( itemPosition == itemsCount-1 ) {
                outRect.bottom = outterBottomSpacing;
            }
        }
    }

    public int getLeftSpacing() {
        return leftSpacing;
    }

    public void setLeftSpacing(int leftSpacing) {
        this.leftSpacing = leftSpacing;
    }

    public int getTopSpacing() {
        return topSpacing;
    }

    public void setTopSpacing(int topSpacing) {
        this.topSpacing = topSpacing;
    }

    public int getRightSpacing() {
        return rightSpacing;
    }

    public void setRightSpacing(int rightSpacing) {
        this.rightSpacing = rightSpacing;
    }

    public int getBottomSpacing() {
        return bottomSpacing;
    }

    /**
     * DividerItemDecoration also uses bottomSpacing to place its dividers, so changing it moves
     * them too. Offsets already laid out stay until RecyclerView recomputes them, for example
     * after invalidateItemDecorations().
     */
    public void setBottomSpacing(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }
}
