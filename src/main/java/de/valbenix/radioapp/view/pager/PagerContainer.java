/*
 * Hosts a single ViewPager child with child clipping turned off, so neighbouring pages can show
 * around the current one, and routes every touch on the container to that pager. Touches are
 * shifted so each gesture seems to start at the container's centre, which lets swipes on the
 * visible side pages still move the pager. As the pager's page-change listener, it hides two arrow
 * views once a scroll starts. It also sends analytics events through GlobalTracker on each page
 * selection after the first, and marks the matching child of an optional pagination container as
 * selected.
 */
package de.valbenix.radioapp.view.pager;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.tracking.GlobalTracker;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private static final String TAG = "PagerContainer";
    /**
     * Turns on the logging in the touch and page callbacks; because it is static, it applies to
     * every instance.
     */
    public static boolean DEBUG = false;

    /**
     * Zero means no action or label resource is set, and onPageSelected sends no slider event
     * while the action is zero.
     */
    private int gaTrackingAction = 0;
    private int gaTrackingLabel = 0;
    private String screenTrackingName = null;
    private String gaTrackingLabelString = "";
    /**
     * Stays true until the first onPageSelected has run, so that first selection is not tracked.
     */
    private boolean isFirstStart = true;
    private ViewGroup paginaContainer;

    private ViewPager viewPager;

    private Point mCenter = new Point();
    private Point mInitialTouch = new Point();

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setTrackingAction(int trackingAction) {
        this.gaTrackingAction = trackingAction;
    }

    public void setTrackingLabel(int trackingLabel) {
        this.gaTrackingLabel = trackingLabel;
    }

    public void setTrackingLabelString(String trackingLabelString) {
        this.gaTrackingLabelString = trackingLabelString;
    }

    public void setScreenTrackingName(int stringId) {
        this.setScreenTrackingName(getContext().getString(stringId));
    }

    public void setScreenTrackingName(String screenTrackingName) {
        this.screenTrackingName = screenTrackingName;
    }

    private void init() {
        setClipChildren(false);
        //Disable clipping of children so non-selected pages are visible
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //Just one child, our pager
        try {
            // Fails when the first child is missing, since addOnPageChangeListener is then called
            // on null, or when the child is not a ViewPager; either failure becomes an
            // IllegalStateException.
            viewPager = (ViewPager) this.getChildAt(0);
            viewPager.addOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // This cached centre is the target point that onTouchEvent moves each gesture to.
        mCenter.x = w / 2;
        mCenter.y = h / 2;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (DEBUG) {
            //noinspection HardCodedStringLiteral
            Log.d(TAG, "onTouchEvent() called with: ev = [" + ev + "]");
        }

        int intialTouchX;
        int intialTouchY;

        // ACTION_DOWN records where the gesture starts, and later events of the same gesture reuse
        // that anchor, so every event gets the same shift.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            intialTouchX = (int) ev.getX();
            mInitialTouch.x = intialTouchX;
            intialTouchY = (int) ev.getY();
            mInitialTouch.y = intialTouchY;

        } else {
            intialTouchX = mInitialTouch.x;
            intialTouchY = mInitialTouch.y;
        }

        // Moves the event by the distance from its anchor to the centre. With a 1000x400 container
        // (centre 500,200) and a down at (100,50), the shift is (400,150): the down arrives at
        // (500,200) and a move at (150,60) arrives at (550,210), so the drag distance is kept.
        // offsetLocation changes ev itself.
        ev.offsetLocation(mCenter.x - intialTouchX, mCenter.y - intialTouchY);

        // Whatever the pager's dispatch returns decides whether this container consumes the event.
        return viewPager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (DEBUG) {
            //noinspection HardCodedStringLiteral
            Log.d(TAG, "onPageScrolled() called with: position = [" + position + "], positionOffset = [" + positionOffset + "], positionOffsetPixels = [" + positionOffsetPixels + "]");
        }

        // Offsets of exactly 0 or 1 mean the pager is resting on a page, and anything between
        // means a drag or settle is under way, so the arrows are hidden. Nothing here shows them
        // again.
        if (positionOffset != 0 && positionOffset != 1) {
            hideArrows();
        }
    }

    @Override
    public void onPageSelected(int position) {

        if (DEBUG) {
            //noinspection HardCodedStringLiteral
            Log.d(TAG, "onPageSelected() called with: position = [" + position + "]");
        }

        if (!isFirstStart) {
            if (gaTrackingAction != 0) {
                int categoryId = R.string.ga_category_slider;
                // A numeric label resource takes precedence over the string label. The string
                // label is used only when non-empty and must not be null, since equals is called
                // on it.
                if (gaTrackingLabel != 0) {
                    GlobalTracker.gaTrackEvent(getContext(), categoryId, gaTrackingAction, gaTrackingLabel);
                } else if (!gaTrackingLabelString.equals("")) {
                    GlobalTracker.gaTrackEvent(getContext(), categoryId, gaTrackingAction, gaTrackingLabelString);
                }
            }
        }
        // The screen event is sent independently of the slider event, whenever a screen name is
        // set.
        if (screenTrackingName != null && !isFirstStart) {
            GlobalTracker.szmTrackEvent(getContext(), screenTrackingName);
        }

        updatePageIndicators(position);
        // Cleared only after the indicators are updated, so the first selection still updates
        // them.
        isFirstStart = false;
    }

    private void updatePageIndicators(int position) {
        // Positions with no matching child leave the current selection unchanged; with five
        // children, position 7 is ignored.
        if (paginaContainer != null && paginaContainer.getChildAt(position) != null) {

            final int childCount = paginaContainer.getChildCount();

            for(int i = 0; i < childCount; i++) {
                boolean isSelected = (i == position);
                View view = paginaContainer.getChildAt(i);
                if (view != null) {
                    view.setSelected(isSelected);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (DEBUG) {
            //noinspection HardCodedStringLiteral
            Log.d(TAG, "onPageScrollStateChanged() called with: state = [" + state + "]");
        }
    }

    /**
     * Both arrows are looked up in this container's own subtree, and a missing arrow is skipped.
     */
    private void hideArrows() {
        hideOnlyVisible(R.id.arrowRightImageView);
        hideOnlyVisible(R.id.arrowLeftImageView);
    }

    private void hideOnlyVisible(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(INVISIBLE);
        }
    }

    public ViewGroup getPaginaContainer() {
        return paginaContainer;
    }

    public void setPaginaContainer(ViewGroup paginaContainer) {
        // Optional; while it is null, page selections update no pagination state.
        this.paginaContainer = paginaContainer;
    }

}
