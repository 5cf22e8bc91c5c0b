/*
 * Shows one small image per pager page in a horizontal row at the end edge and marks the image of
 * the current page as selected. An attached pager adapter supplies the page count, and its data
 * set observer rebuilds the images when that count changes. An attached ViewPager's page-change
 * listener moves the selection. selectedPage and pageCount are shared by both paths.
 * recreateIndicatorViews builds the children and updateIndicators only flips their selected state,
 * so a new count must go through updatePageCount before selection updates can reach new pages.
 */
package de.valbenix.radioapp.view.pager;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.ellefen.app.android.radio.R;

import java.lang.ref.WeakReference;

public class PageIndicatorView extends LinearLayout {

    private int DEFAULT_INDICATOR_DRAWABLE = R.drawable.slider_page_indicator;
    private int DEFAULT_INDICATOR_BACKGROUND = R.drawable.pagina_border;

    private int selectedPage;
    private int pageCount;
    private WeakReference<ViewPager> viewPagerWeakReference;
    private PagerAdapter pagerAdapter;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // For an InfinitePagerAdapter, pager positions are folded back into the real page
            // range, so with pageCount 5, position 12 selects index 2. The pageCount > 0 check
            // keeps the modulo from throwing ArithmeticException before any count is known.
            if (pagerAdapter instanceof InfinitePagerAdapter && pageCount > 0) {
                position = position % pageCount;
            }
            setSelectedPage(position);
        }
    };
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // A changed data set may change the page count, so the count is read again and the
            // images are rebuilt to match it.
            updatePageCount();
        }

        @Override
        public void onInvalidated() {
            // Invalidation only refreshes which existing image is selected and leaves the count
            // alone.
            updateIndicators();
            super.onInvalidated();
        }
    };

    public PageIndicatorView(final Context context) {
        super(context);
        init();
    }

    public PageIndicatorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicatorView(final Context context, final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setGravity(Gravity.END);
        // The layout editor gets seven sample indicators to preview. At runtime the count starts
        // at zero, so no children are made until an adapter is attached.
        if (isInEditMode()) {
            pageCount = 7;
        }
        recreateIndicatorViews();
        updateIndicators();
    }

    /**
     * Only stores the count; the images are rebuilt from it on the next updatePageCount, not here.
     */
    public void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }

    public void setSelectedPage(final int selectedIndex) {
        this.selectedPage = selectedIndex;
        updateIndicators();
    }

    private void recreateIndicatorViews() {
        // Rebuilding is skipped when the number of images already matches, so an unchanged count
        // keeps the existing children and their selected state.
        if (getChildCount() == pageCount) {
            return;
        }
        removeAllViews();

        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(DEFAULT_INDICATOR_DRAWABLE);
            imageView.setBackgroundResource(DEFAULT_INDICATOR_BACKGROUND);
            imageView.setSelected(i == selectedPage);
            addView(imageView);
        }
    }

    private void updateIndicators() {
        boolean isSelected;
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            isSelected = (i == selectedPage);
            View view = getChildAt(i);
            if (view != null) {
                view.setSelected(isSelected);
            }
        }
    }

    @SuppressWarnings("unused")
    public void attachViewPager(@Nullable ViewPager viewPager) {
        // The previous pager loses this listener first, so switching pagers never leaves the
        // indicator listening to two of them. The pager is held weakly, so this view does not keep
        // it alive.
        detachViewPager();
        viewPagerWeakReference = new WeakReference<>(viewPager);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    public void detachViewPager() {
        if (viewPagerWeakReference != null) {
            ViewPager viewPager = viewPagerWeakReference.get();
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
                viewPagerWeakReference.clear();
            }
        }
    }

    /**
     * adapter must not be null, because the observer is registered on it. The count is read before
     * registering, so the indicators match the adapter right away.
     */
    public void attachPagerAdapter(PagerAdapter adapter) {
        detachPagerAdapter();
        pagerAdapter = adapter;
        updatePageCount();
        adapter.registerDataSetObserver(dataSetObserver);
    }

    public void detachPagerAdapter() {
       if (pagerAdapter != null) {
           pagerAdapter.unregisterDataSetObserver(dataSetObserver);
       }
    }

    private void updatePageCount() {
        if (pagerAdapter != null) {
            if (pagerAdapter instanceof InfinitePagerAdapter) {
                pageCount = ((InfinitePagerAdapter) pagerAdapter).getRealCount();
            } else {
                pageCount = pagerAdapter.getCount();
            }
        } else {
            pageCount = 0;
        }
        recreateIndicatorViews();
    }

}
