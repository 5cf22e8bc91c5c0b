package de.valbenix.radioapp.view.pager;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.tracking.GlobalTracker;

/**
 * Wraps a ViewPager and a PageIndicatorView from layout_gallery, wraps every adapter in
 * InfinitePagerAdapter and fires tracking on page changes, except the first selection.
 */
public class GalleryView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private static final String TAG              = "GalleryView";
    /**
     * Gap between pages in raw pixels, not density-independent units.
     */
    public static final int     PAGE_MARGIN_PIXELS = 15;
    /**
     * Static, so switching it changes logging for every instance.
     */
    public static       boolean DEBUG            = false;

    private ViewPager                 viewPager;
    private PageIndicatorView         pageIndicatorView;

    private int                        selectedPage;
    /**
     * True until the first onPageSelected after construction or setAdapter; that selection is not
     * tracked.
     */
    private boolean                    isFirstStart;

    // Tracking
    private int    gaTrackingAction;
    private int    gaTrackingLabel;
    private String screenTrackingName;
    private String gaTrackingLabelString;

    private Point centerOfGalleryView;
    private Point initialTouch;

    /**
     * ViewPager arrows visible Listener
     */
    private ArrowVisibleListener arrowVisibleListener;

    public GalleryView(Context context) {
        super(context);
        isFirstStart = true;
        gaTrackingAction = 0;
        gaTrackingLabel = 0;
        screenTrackingName = null;
        gaTrackingLabelString = "";

        // Touch stuff
        this.centerOfGalleryView = new Point();
        this.initialTouch = new Point();

        init();
        onFinishInflate();
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isFirstStart = true;
        gaTrackingAction = 0;
        gaTrackingLabel = 0;
        screenTrackingName = null;
        gaTrackingLabelString = "";

        // Touch stuff
        this.centerOfGalleryView = new Point();
        this.initialTouch = new Point();

        init();
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isFirstStart = true;
        gaTrackingAction = 0;
        gaTrackingLabel = 0;
        screenTrackingName = null;
        gaTrackingLabelString = "";

        // Touch stuff
        this.centerOfGalleryView = new Point();
        this.initialTouch = new Point();

        init();
    }

    /**
     * Will be called in the class constructor. LayoutInflater will inflate the xml for this view.
     */
    private void init() {
        // Together with the pager's clipping settings, this lets neighbouring pages show outside
        // the pager's bounds.
        setClipChildren(false);
        inflate(getContext(), R.layout.layout_gallery, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Any failure finding or setting up the children (missing id, wrong view type) is turned
        // into IllegalStateException, and the original cause is dropped.
        try {
            viewPager = (ViewPager) findViewById(R.id.gallery_viewPager);
            viewPager.setPageMargin(PAGE_MARGIN_PIXELS);
            viewPager.setClipChildren(false);
            viewPager.setClipToPadding(false);
            viewPager.addOnPageChangeListener(this);
            pageIndicatorView = (PageIndicatorView) findViewById(R.id.gallery_pageIndicatorView);
            pageIndicatorView.attachViewPager(viewPager);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    /**
     * Set the action for Tracking slide event at current position
     *
     * @param action Tracking action
     */
    public void setTrackingAction(int action) {
        this.gaTrackingAction = action;
    }

    /**
     * Set the label for Tracking slide event at current position. An alternative would be to use
     * {@link #setTrackingLabelString}}
     *
     * @param label Tracking label
     */
    public void setTrackingLabel(int label) {
        this.gaTrackingLabel = label;
    }

    /**
     * Set the label for Tracking slide event at current position as a string.
     *
     * @param label Tracking label
     */
    public void setTrackingLabelString(String label) {
        this.gaTrackingLabelString = label;
    }

    /**
     * Set the name for screen view tracking at current position
     *
     * @param name Name for screen view tracking
     */
    public void setScreenTrackingName(int name) {
        // name is a string resource id, resolved here into the text that is stored.
        setScreenTrackingName(getContext().getString(name));
    }

    /**
     * Set the name for screen view tracking at current position
     *
     * @param name Name for screen view tracking
     */
    public void setScreenTrackingName(String name) {
        this.screenTrackingName = name;
    }

    /**
     * Sets the adapter for this view.
     *
     * @param adapter A standard adapter
     */
    public void setAdapter(PagerAdapter adapter) {
        // Reset so the selection made for the new adapter is not tracked.
        isFirstStart = true;

        // Null is passed through unwrapped, and an adapter that is already an InfinitePagerAdapter
        // is not wrapped twice.
        if (adapter != null && !(adapter instanceof InfinitePagerAdapter))
            adapter = new InfinitePagerAdapter(adapter);

        if (viewPager != null)
            viewPager.setAdapter(adapter);

        if (pageIndicatorView != null)
            pageIndicatorView.attachPagerAdapter(adapter);
    }

    /**
     * Gets the ViewPager of this view.
     *
     * @return The ViewPager
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached for the touch remapping in onTouchEvent.
        this.centerOfGalleryView.x = w / 2;
        this.centerOfGalleryView.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (DEBUG) Log.d(TAG, "onTouchEvent() called with: ev = [" + ev + "]");

        // The start point is taken only on ACTION_DOWN, so every later event of the same gesture
        // is shifted by the same offset.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.initialTouch.x = (int) ev.getX();
            this.initialTouch.y = (int) ev.getY();
        }

        // Retrieve a coordonate as it would be interpreted by a 'match_parent'
        ev.offsetLocation(this.centerOfGalleryView.x - this.initialTouch.x, this.centerOfGalleryView.y - this.initialTouch.y);

        // Example: a 400x200 view has its centre at (200,100); a down at (30,50) is shifted by
        // (170,50) onto the centre, and a move to (80,50) becomes (250,100), keeping the 50 px
        // drag. Touches outside the pager's bounds therefore still reach it.
        return viewPager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (DEBUG)
            Log.d(TAG, "onPageScrolled() called with: position = [" + position + "], positionOffset = [" + positionOffset + "], positionOffsetPixels = [" + positionOffsetPixels + "]");

        // Arrows are hidden only while the pager sits between two pages, not when it rests on one.
        if (positionOffset != 0.f && positionOffset != 1.f) {
            hideArrows();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (DEBUG) Log.d(TAG, "onPageSelected() called with: position = [" + position + "]");

        // Fire Tracking Action
        if (!isFirstStart && gaTrackingAction != 0) {

            // Action 0 turns slide tracking off. The int label takes priority; the string label is
            // used only when the int is 0 and the string is non-empty, otherwise nothing is sent.
            if (gaTrackingLabel != 0)
                GlobalTracker.gaTrackEvent(getContext(), R.string.ga_category_slider, gaTrackingAction, gaTrackingLabel);
            else {
                if (gaTrackingLabelString != null && !gaTrackingLabelString.equals("")) {
                    GlobalTracker.gaTrackEvent(getContext(), R.string.ga_category_slider, gaTrackingAction, gaTrackingLabelString);
                }
            }
        }

        // Fire tracking screen view
        if (screenTrackingName != null && !isFirstStart) {
            // Screen tracking is skipped on the first selection as well.
            GlobalTracker.szmTrackEvent(getContext(), screenTrackingName);
        }

        isFirstStart = false;
        this.selectedPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (DEBUG) Log.d(TAG, "onPageScrollStateChanged() called with: state = [" + state + "]");
    }

    /**
     * Set the arrows visibility
     *
     * @param visible True if arrows are visible, false otherwise
     */
    public void setArrowVisibility(boolean visible) {
        if (visible)
            showArrows();
        else
            hideArrows();

    }

    /**
     * Show both arrow until the next call of hideArrows
     */
    public void showArrows() {
        showView(R.id.gallery_arrowRightImageView);
        showView(R.id.gallery_arrowLeftImageView);
    }

    private void showView(int viewId) {
        View view = findViewById(viewId);
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    /**
     * Hide both arrow until the next call of showArrows
     */
    public void hideArrows() {
        // Called on every scroll frame between pages, so the listener can be notified many times
        // per swipe.
        if (arrowVisibleListener != null) {
            arrowVisibleListener.onHideArrows();
        }
        hideView(R.id.gallery_arrowRightImageView);
        hideView(R.id.gallery_arrowLeftImageView);
    }

    private void hideView(int viewId) {
        View view = findViewById(viewId);
        // INVISIBLE keeps the arrow's space, so showing it again does not shift the layout.
        if (view != null)
            view.setVisibility(View.INVISIBLE);
    }

    /**
     * Get currently selected page number
     *
     * @return Current selected page
     */
    public int getSelectedPage() {
        return this.selectedPage;
    }

    /**
     * Set Selected Page number
     *
     * @param position Current selected page
     */
    public void setSelectedPage(int position) {
        // Stored even when no pager exists. The pager jumps without animation and calls
        // onPageSelected if the item changes, which can fire tracking once the first selection has
        // passed.
        this.selectedPage = position;

        if (viewPager != null)
            viewPager.setCurrentItem(position, false);
    }

    /**
     * Set Outter horizontal margins
     *
     * @param margin Margin in pixel
     */
    public void setOutterHorizontalMargin(int margin) {
        if (viewPager != null) {
            // Only the left and right padding change; top and bottom are kept.
            viewPager.setPadding(margin, viewPager.getPaddingTop(), margin, viewPager.getPaddingBottom());
        }

        if (pageIndicatorView != null) {
            pageIndicatorView.setPadding(margin, pageIndicatorView.getPaddingTop(), margin, pageIndicatorView.getPaddingBottom());
        }
    }

    public ArrowVisibleListener getArrowVisibleListener() {
        return arrowVisibleListener;
    }

    public void setArrowVisibleListener(ArrowVisibleListener arrowVisibleListener) {
        this.arrowVisibleListener = arrowVisibleListener;
    }

    public interface ArrowVisibleListener {
        /**
         * Will get called when the arrows start to disappear
         */
        void onHideArrows();
    }
}
