/*
 * A ViewPager that maps real page indices into a large virtual range, so paging through an
 * InfinitePagerAdapter wraps around, and that sizes itself to its tallest child. setCurrentItem
 * adds getOffsetAmount (real count times 100) to the requested index, and getRealPosition reduces
 * virtual positions modulo the real count. Outside listeners live in realPageChangeListeners. Only
 * internalPageChangeListener is registered on the superclass, and it converts positions before
 * forwarding. The measured height is cached in cachedHeight, and swipeable gates all touch
 * handling.
 */
package de.valbenix.radioapp.view.pager;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.ellefen.app.android.radio.R;

import java.util.ArrayList;
import java.util.List;

public class InfiniteViewPager extends ViewPager {
    private static final String TAG = "InfiniteViewPager";

    private boolean                              swipeable   = true;
    private int                                  cachedHeight  = 0;
    @Nullable
    private List<OnPageChangeListener>           realPageChangeListeners;
    /**
     * Each callback returns early when no outside listener exists, skips null entries, and
     * forwards scroll and selection positions through getRealPosition. Scroll state is passed on
     * unchanged.
     */
    private ViewPager.OnPageChangeListener       internalPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if( realPageChangeListeners == null || realPageChangeListeners.size() == 0)
                return;

            // Example: with 4 real pages, virtual position 402 becomes 402 % 4 = 2.
            int positionReal = getRealPosition(position);
            for (int i = 0; i < realPageChangeListeners.size(); i++) {
                ViewPager.OnPageChangeListener l = realPageChangeListeners.get(i);
                if (l != null) {
                    l.onPageScrolled(positionReal, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if( realPageChangeListeners == null || realPageChangeListeners.size() == 0)
                return;

            int positionReal = getRealPosition(position);
            for (int i = 0; i < realPageChangeListeners.size(); i++) {
                OnPageChangeListener l = realPageChangeListeners.get(i);
                if (l != null) {
                    l.onPageSelected(positionReal);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if( realPageChangeListeners == null || realPageChangeListeners.size() == 0)
                return;

            for (int i = 0; i < realPageChangeListeners.size(); i++) {
                ViewPager.OnPageChangeListener l = realPageChangeListeners.get(i);
                if (l != null) {
                    l.onPageScrollStateChanged(state);
                }
            }
        }
    };

    public InfiniteViewPager(Context context) {
        super(context);
        init();
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter prevAdapter = getAdapter();
        super.setAdapter(adapter);

        // Returning here also skips setCurrentItem, which reads getAdapter().getCount() and needs
        // a non-null adapter.
        if (adapter == null || adapter.getCount() == 0) {
            //handling empty lists or setAdapter(null)
            return;
        }

        // The height cache is cleared when no adapter was set before or a different one is set.
        if(prevAdapter == null || !prevAdapter.equals(adapter)) {
            invalidateCachedHeight();
        }

        // Item 0 maps to the offset, e.g. 400 for 4 real pages, so the user can page backwards 400
        // times before reaching virtual position 0.
        setCurrentItem(0);
        requestLayout();
    }

    public void invalidateCachedHeight() {
        this.cachedHeight = 0;
    }

    @Override
    public void setCurrentItem(int item) {
        // Both overloads reduce the index modulo the adapter's count and add getOffsetAmount. With
        // a plain 5-page adapter, item 7 gives 0 + 2 = 2.
        super.setCurrentItem(getOffsetAmount() + getOffsetItemIndex(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(getOffsetAmount() + getOffsetItemIndex(item), smoothScroll);
    }

    private int getOffsetItemIndex(int itemIndex) {
        int total = getAdapter().getCount();

        // A count of zero leaves the index unchanged and avoids division by zero.
        if (total != 0)
            itemIndex = itemIndex % total;

        return itemIndex;
    }

    private void init() {
        // Calling super bypasses the overridden addOnPageChangeListener, so the internal listener
        // goes to the real pager rather than into realPageChangeListeners.
        super.addOnPageChangeListener(internalPageChangeListener);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // The list is created on first use. Adding the same listener twice makes it receive every
        // callback twice.
        if (realPageChangeListeners == null) {
            realPageChangeListeners = new ArrayList<>();
        }
        realPageChangeListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        if(realPageChangeListeners != null)
            realPageChangeListeners.remove( listener );
    }

    @Override
    public void clearOnPageChangeListeners() {
        if(realPageChangeListeners != null)
             realPageChangeListeners.clear();

        // This also removes the internal listener, so it is registered again for listeners added
        // afterwards.
        super.clearOnPageChangeListeners();
        super.addOnPageChangeListener(internalPageChangeListener);
    }

    /**
     * Page to the Next Child.
     */
    public void pageToNextItem() {
        // This is the raw virtual index with no offset added, so it moves exactly one page to the
        // right and wraps among the real pages.
        super.setCurrentItem(super.getCurrentItem()+1);
    }

    /**
     * Set Adapter Height as the height of the highest child.
     * @param widthMeasureSpec The measurement Specification for the Width
     * @param heightMeasureSpec The measurement Specification for the Height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is recomputed when nothing is cached yet, and on every pass for a tablet in
        // landscape.
        if(cachedHeight == 0 || (isTablet() && isLandscape())) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Only children whose measured height equals the cached value are remeasured with
                // an unspecified height, so they report their natural size. The others keep their
                // previous measurement.
                if(child.getMeasuredHeight() == cachedHeight) {
                    child.measure(widthMeasureSpec - getPaddingLeft() - getPaddingRight(), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                }
                int h = child.getMeasuredHeight();

                if (h > height) height = h;
            }
            // Example: children measuring 120, 300 and 180 give a cached height of 300. With no
            // children it stays 0.
            cachedHeight = height;
        }

        // The pager is forced to exactly cachedHeight whatever height the parent offered.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(cachedHeight ,MeasureSpec.EXACTLY));
    }

    private boolean isTablet() {
        return getContext().getResources().getBoolean(R.bool.isTablet);
    }

    private boolean isLandscape() { return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;}

    private int getOffsetAmount() {
        if (getAdapter() instanceof InfinitePagerAdapter) {
            // Example: 4 real pages give an offset of 400. Other adapter types get 0, so indices
            // pass through unchanged.
            return ((InfinitePagerAdapter) getAdapter()).getRealCount() * 100;
        }
        else {
            return 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swipeable is false, neither intercept nor touch events are consumed, so dragging
        // does not page. setCurrentItem and pageToNextItem still work.
        if (swipeable) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeable) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    public boolean isSwipeable() {
        return swipeable;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public int getRealPosition(int position) {
        PagerAdapter adapter = getAdapter();
        if(adapter instanceof InfinitePagerAdapter) {
            int realCount = ((InfinitePagerAdapter) adapter).getRealCount();
            // A real count of zero returns the position unchanged rather than dividing by zero.
            if(realCount != 0)
                position = position % realCount;
        }

        return position;
    }
}
