/*
 * Extends the spacing decoration so that it paints a divider drawable below items and can reserve
 * room for it. getItemOffsets applies the inherited spacing first, then adds the drawable's
 * intrinsic height to the bottom of each item that takes a divider. onDraw walks the attached
 * children and paints the drawable at the lower edge of each qualifying child's bottom spacing.
 * Both paths use the same rule. Between two neighbours, a divider is drawn only when both view
 * types are listed, or when the list is empty. After the last item, a divider is drawn only when
 * drawLastDivider is set and the item's type qualifies.
 */
package de.valbenix.radioapp.model.widgets.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends SpacingItemDecoration {
    private Drawable dividerDrawable;
    private boolean drawLastDivider;
    private boolean addDividerOffsetBounds;

    private int dividerPaddingLeft;
    private int dividerPaddingRight;
    /**
     * The constructor turns a null list into an empty array, so the skip checks can loop over it
     * without a null test.
     */
    private final int[] viewTypesWithDivider;

    public DividerItemDecoration(CommonItemDecorationBuilder.DividerItemDecorationBuilder builder) {
        super(builder.spacingItemDecorationBuilder);

        this.dividerDrawable = builder.dividerDrawable;
        this.drawLastDivider = builder.drawLastDivider;
        this.addDividerOffsetBounds = builder.addDividerOffsetBounds;

        this.dividerPaddingLeft = builder.dividerPaddingLeft;
        this.dividerPaddingRight = builder.dividerPaddingRight;
        if(builder.viewTypesWithDivider == null) {
            this.viewTypesWithDivider = new int[0];
        }else
        {
            this.viewTypesWithDivider = builder.viewTypesWithDivider;
        }
    }

    /**
     * These setters are read on every offset or draw call, so they take effect at the next layout
     * or redraw.
     */
    public void setDrawLastDivider(boolean drawLastDivider) {
        this.drawLastDivider = drawLastDivider;
    }

    public void setAddDividerOffsetBounds(boolean addDividerOffsetBounds) {
        this.addDividerOffsetBounds = addDividerOffsetBounds;
    }

    public void setDividerPaddingLeft(int dividerPaddingLeft) {
        this.dividerPaddingLeft = dividerPaddingLeft;
    }

    public void setDividerPaddingRight(int dividerPaddingRight) {
        this.dividerPaddingRight = dividerPaddingRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Offsets are added only when a drawable exists and addDividerOffsetBounds was requested.
        if ( addDividerOffsetBounds && dividerDrawable != null) {
            RecyclerView.Adapter sectionedAdapter = parent.getAdapter();
            int itemCount = sectionedAdapter.getItemCount();
            int itemPosition = parent.getChildAdapterPosition(view);

            int itemViewType = sectionedAdapter.getItemViewType(itemPosition);
            // With 5 items, position 4 is the last one; the >= comparison also treats any higher
            // position as last.
            boolean isLastItem = itemPosition >= itemCount - 1;
            if(isLastItem)
            {
                // For the last item, the offset is reserved when drawLastDivider is set and its
                // type is listed (every type, if the list is empty).
                if( drawLastDivider && !skipViewType(itemViewType) ) {
                    addDividerOffset(outRect);
                }
            }else
            {
                // Compares against the next adapter item's view type, not the next visible child.
                int nextItemViewType = sectionedAdapter.getItemViewType(itemPosition + 1);
                if( !skipBetweenViewTypes(itemViewType, nextItemViewType) ) {
                    addDividerOffset(outRect);
                }
            }
        }
    }

    /**
     * Adds to the bottom already set by super. A bottom spacing of 8 and a divider 2 px high give
     * 10.
     */
    private void addDividerOffset(Rect outRect) {
        outRect.bottom += dividerDrawable.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVertical(c, parent);
    }

    /**
     * Worked example: parent width 1080, padding 16 on each side, dividerPaddingLeft 72 and
     * dividerPaddingRight 0 give a horizontal extent from 88 to 1064.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft() + dividerPaddingLeft;
        final int right = parent.getWidth() - parent.getPaddingRight() - dividerPaddingRight;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.ViewHolder childViewHolder = parent.getChildViewHolder(child);
            // getChildAt returns null past the last index, so the last attached child falls under
            // the last-item rule even when the adapter holds more items.
            View nextChild = parent.getChildAt(i + 1);
            if(nextChild == null)
            {
                if ( !drawLastDivider || skipViewType(childViewHolder.getItemViewType()) ) {
                    continue;
                }
            }else
            {
                RecyclerView.ViewHolder nextChildViewHolder = parent.getChildViewHolder(nextChild);
                if( skipBetweenViewTypes(childViewHolder.getItemViewType(), nextChildViewHolder.getItemViewType()) ) {
                    continue;
                }
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider ends at the child's bottom plus its margin plus the bottom spacing, and
            // extends upward by its height. For a child bottom of 300, a margin of 0, a spacing of
            // 8 and a height of 2, the bounds run vertically from 306 to 308. The local named
            // bottom holds the upper edge.
            final int top = child.getBottom() + params.bottomMargin + bottomSpacing;
            final int bottom = top - dividerDrawable.getIntrinsicHeight();
            dividerDrawable.setBounds(left, bottom, right, top);
            dividerDrawable.draw(c);
        }
    }

    /**
     * Returns true, meaning no divider, unless both types are listed. With the list {1, 2}, types
     * 1 then 2 draw a divider, while 1 then 3 skip it. An empty list never skips.
     */
    private boolean skipBetweenViewTypes(int childViewType, int nextChildViewType) {
        if(viewTypesWithDivider.length == 0)
        {
            return false;
        }
        boolean childIsTypeWithDivider = false;
        boolean nextChildIsTypeWithDivider = false;
        for (int typeWithDivider : viewTypesWithDivider) {
            if(childViewType == typeWithDivider )
            {
                childIsTypeWithDivider = true;
            }
            if(nextChildViewType == typeWithDivider)
            {
                nextChildIsTypeWithDivider = true;
            }
        }
        return !childIsTypeWithDivider || !nextChildIsTypeWithDivider;
    }

    /**
     * Returns true when the type is missing from a non-empty list. An empty list never skips.
     */
    private boolean skipViewType(int itemViewType) {
        if(viewTypesWithDivider.length == 0)
        {
            return false;
        }
        boolean result = false;
        for (int typeWithDivider : viewTypesWithDivider) {
            if(itemViewType == typeWithDivider )
            {
                result = true;
            }
        }
        return !result;
    }
}
