/*
 * A RecyclerView that snaps to one item per scroll through a PagerSnapHelper and can report to a
 * listener when the item in view changes. Each constructor attaches the snap helper to the view
 * itself. currPosition is shared between setOnPageChangeListener and the scroll listener it
 * installs, and -1 means no listener has been installed yet. The layout manager must be a
 * LinearLayoutManager and must be set before a listener is added.
 */
package de.valbenix.radioapp.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PagerRecyclerView extends RecyclerView {

    //region class members

    private int currPosition = -1;
    private PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();

    //endregion class members

    //region constructors

    public PagerRecyclerView(Context context) {
        super(context);

        pagerSnapHelper.attachToRecyclerView(this);
    }

    public PagerRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        pagerSnapHelper.attachToRecyclerView(this);
    }

    public PagerRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        pagerSnapHelper.attachToRecyclerView(this);
    }

    //endregion constructors

    //region public methods

    public void setOnPageChangeListener(final OnPageChangeListener onPageChangeListener) {
        if (onPageChangeListener == null) return;

        // Only the first non-null listener gets installed, because currPosition is no longer -1
        // afterwards and later calls do nothing.
        if (currPosition == -1) {
            final RecyclerView.LayoutManager layoutManager = getLayoutManager();
            currPosition = ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();

            // With no fully visible item, for example an empty adapter, counting starts at page 0.
            if (currPosition == -1) currPosition = 0;

            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int prevPosition = currPosition;
                    int attachedPosition = ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();

                    // While an item is only partly visible, -1 is returned and the last page is
                    // kept, so a snap from 0 to 1 fires onPageChanged(0, 1) once.
                    if (attachedPosition != -1) {
                        currPosition = attachedPosition;
                    }

                    if (currPosition != prevPosition) {
                        onPageChangeListener.onPageChanged(prevPosition, currPosition);
                    }
                }
            });
        }
    }

    //endregion public methods

    //region nested classes

    public interface OnPageChangeListener {
        void onPageChanged(int fromPosition, int toPosition);
    }

    //endregion nested classes

}
