/*
 * Abstract LinearLayout base for sidebar panels. It caches a LayoutInflater at construction, holds
 * the Fragment its owner attaches, and gives subclasses a headline filter and a helper that sizes
 * a ListView to its full content. The target handler is fetched lazily from the context when that
 * context is an IMainActivity. Subclasses supply updateGui and initData, and nothing here calls
 * them, so their timing is up to subclasses and callers.
 */
package de.valbenix.radioapp.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.ITargetHandler;

public abstract class BaseSidebarView extends LinearLayout {

    private LayoutInflater mInflater;
    private Fragment mPageFragment;
    private ITargetHandler targetHandler;

    protected BaseSidebarView(Context context) {
        this(context, null);
    }

    protected BaseSidebarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected BaseSidebarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * misst die Elemente aus und setzt die Höhe der Liste auf deren Summe samt Trennern
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // With zero or one item the list keeps its current height.
        if (listAdapter.getCount() <= 1)
            return;

        final int gapped_children = 1;
        int totalHeight = 0;
        View view = null;
        // AT_MOST the current list width lets rows wrap as they would on screen; before the first
        // layout getWidth() is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as convertView, so the adapter can reuse it while
            // measuring.
            view = listAdapter.getView(i, view, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one. For example, three rows of 40 px
        // with a 2 px divider give 120 + 4 = 124 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - gapped_children));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    protected abstract void updateGui();

    protected abstract void initData();

    public void attachFragment(Fragment aFragment) {
        mPageFragment = aFragment;
    }

    public Fragment getFragment() {
        return mPageFragment;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    private ITargetHandler getTargetHandler() {
        // The handler is cached after the first successful lookup. If the context is not an
        // IMainActivity or returns null, the lookup runs again on each call.
        if (targetHandler == null) {
            if (getContext() instanceof IMainActivity) {
                targetHandler = ((IMainActivity) getContext()).getTargetHandler();
            }
        }
        return targetHandler;
    }

    /**
     * Passes the headline through the target handler when one exists; otherwise the headline is
     * returned unchanged.
     */
    protected String interceptHeadlineByTarget(String headline) {
        ITargetHandler targetHandler = getTargetHandler();
        String value;
        if (targetHandler != null) {
            value = targetHandler.interceptHeadline(headline);
        } else {
            value = headline;
        }
        return value;
    }
}
