package de.valbenix.radioapp.article;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

/**
 * After each layout, binds chosen adapter positions beyond the last laid-out child, then leaves
 * them scrapped in the recycler. Their views are then ready when scrolled to.
 */
public class PreCacheLinearLayoutManager extends LinearLayoutManager {

    /**
     * Key and value are both the position, so adding the same position twice keeps one entry.
     */
    private final SparseIntArray preCachePositions = new SparseIntArray();

    public PreCacheLinearLayoutManager(Context context) {
        super(context);
    }

    public PreCacheLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public PreCacheLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if (getChildCount() == 0) {
            return;
        }
        // The last child is taken as the furthest laid-out position.
        View child = getChildAt(getChildCount() - 1);
        if (child == null) {
            return;
        }
        int rvPos = getPosition(child);
        int precacheItemCount = preCachePositions.size();

        for (int i = 0; i < precacheItemCount; i++) {
            final int precacheKey = preCachePositions.keyAt(i);
            // The adapter position of the item to cache.
            final int prPos = preCachePositions.get(precacheKey);

            // If this item is within the adapter bounds and that it's not before the rv's last visible
            // item.
            if (rvPos < prPos && prPos > 0 && prPos < state.getItemCount()) {
                final View preCacheView = recycler.getViewForPosition(prPos);

                addView(preCacheView);

                recycler.bindViewToPosition(preCacheView, prPos);
                measureChildWithMargins(preCacheView, 0, 0);
                // Width including decoration insets.
                int w = getDecoratedMeasuredWidth(preCacheView);
                // Height including decoration insets.
                int h = getDecoratedMeasuredHeight(preCacheView);
                int padBottom = getPaddingBottom();

                // Lay out the view at the left edge, then scrap it so the bound view stays in the recycler.
                preCacheView.layout(0, padBottom, w, padBottom + h);
                detachAndScrapView(preCacheView, recycler);
            }
        }
    }

    /**
     * Adds an adapter position whose view should be pre-cached during layout.
     *
     * @param precachePosition adapter position of the item to pre-cache
     */
    public void addPositionToPrecache(int precachePosition) {
        // Positions are never removed. Each later layout binds them again while they still lie
        // past the last child.
        preCachePositions.put(precachePosition, precachePosition);
    }
}
