/*
 * Stand-in for the app's customised SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib),
 * which no Maven repository serves. Only the members the app calls, written from its callers:
 * a menu view behind the activity's content that slides in from the left (LEFT) or the right
 * (RIGHT) when the content is moved aside, by showMenu/showContent/toggle or by a horizontal swipe
 * (TOUCHMODE_MARGIN: from the screen edge, TOUCHMODE_FULLSCREEN: anywhere, TOUCHMODE_NONE: not
 * by touch). The customised parts: setMenuWidthRes (a fixed menu width that leaves at least a
 * minimum of content visible) and activateVisibleAdvertisementSpace (a container for ads below
 * the menu view). As in the library, opening a RIGHT menu reports to the secondary open listener.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_CONTENT = 1;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int ANIMATION_DURATION = 250;
    private static final int MARGIN_DP = 48;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final LinearLayout behind;
    private final FrameLayout menuFrame;
    private final FrameLayout advertisementSpace;
    private final FrameLayout above;
    private final Paint fadePaint = new Paint();
    private final int touchSlop;
    private final int margin;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private boolean slidingEnabled = true;
    private float fadeDegree;
    private int behindOffset = -1;
    private int menuWidth = -1;
    private int minOffset;

    private OnOpenListener openListener;
    private OnOpenListener secondaryOpenListener;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;
    private OnClosedListener closedListener;

    private boolean menuShowing;
    private ValueAnimator animator;
    private float downX, downY, lastX;
    private boolean dragging;
    private boolean touchAllowed;

    public SlidingMenu(Activity activity) {
        super(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        margin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
        fadePaint.setColor(Color.BLACK);

        behind = new LinearLayout(activity);
        behind.setOrientation(LinearLayout.VERTICAL);
        menuFrame = new FrameLayout(activity);
        behind.addView(menuFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        advertisementSpace = new FrameLayout(activity);
        advertisementSpace.setVisibility(View.GONE);
        behind.addView(advertisementSpace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        above = new FrameLayout(activity);
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the activity's content into this menu's content area and puts the menu in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored, so only the content slides; the library with SLIDING_WINDOW moves
        // the whole window content, title bar included, and it throws IllegalStateException when
        // the menu is already attached, which this stub does not check.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        if (content != null) {
            contentParent.removeView(content);
            if (content.getBackground() == null) {
                TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
                content.setBackgroundResource(a.getResourceId(0, android.R.color.white));
                a.recycle();
            }
            above.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        contentParent.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            menuFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Shows the space for ads below the menu view and returns it.
     */
    public ViewGroup activateVisibleAdvertisementSpace() {
        advertisementSpace.setVisibility(View.VISIBLE);
        return advertisementSpace;
    }

    public void setMode(int mode) {
        // Any int is taken in this stub; the library throws IllegalStateException for a mode other
        // than LEFT, RIGHT or LEFT_RIGHT, and LEFT_RIGHT has no constant here.
        this.mode = mode;
        requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /**
     * The width of content that stays visible when the menu is shown.
     */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        menuWidth = -1;
        requestLayout();
    }

    /**
     * A fixed menu width; at least minOffsetRes of content stays visible.
     */
    public void setMenuWidthRes(int widthRes, int minOffsetRes) {
        menuWidth = getResources().getDimensionPixelSize(widthRes);
        minOffset = getResources().getDimensionPixelSize(minOffsetRes);
        behindOffset = -1;
        requestLayout();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        // Any int is taken in this stub; the library throws IllegalStateException for a value that
        // is not one of the three touch modes.
        this.touchModeAbove = touchModeAbove;
    }

    public void setTouchModeBehind(int touchModeBehind) {
        // As with the above mode, the library rejects an unknown touch mode with
        // IllegalStateException, which this stub does not.
        this.touchModeBehind = touchModeBehind;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.openListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        this.secondaryOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        this.openedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        this.closedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        if (!menuShowing) {
            menuShowing = true;
            OnOpenListener listener = mode == RIGHT ? secondaryOpenListener : openListener;
            if (listener != null) listener.onOpen();
        }
        slideTo(openPosition());
    }

    public void showContent() {
        if (menuShowing) {
            menuShowing = false;
            if (closeListener != null) closeListener.onClose();
        }
        slideTo(0);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int getMenuWidth() {
        int width = getWidth();
        if (menuWidth >= 0) {
            return Math.max(0, Math.min(menuWidth, width - minOffset));
        }
        return Math.max(0, width - Math.max(0, behindOffset));
    }

    /** The content's x position while the menu is shown. */
    private float openPosition() {
        return mode == RIGHT ? -getMenuWidth() : getMenuWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMenuWidth();
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        int gravity = (mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        if (lp.width != width || lp.gravity != gravity) {
            lp.width = width;
            lp.gravity = gravity;
            behind.setLayoutParams(lp);
        }
        super.onLayout(changed, left, top, right, bottom);
        if (animator == null && !dragging) {
            setContentPosition(menuShowing ? openPosition() : 0);
        }
    }

    private void setContentPosition(float x) {
        above.setTranslationX(x);
        behind.setVisibility(x == 0 ? View.INVISIBLE : View.VISIBLE);
        invalidate();
    }

    private void slideTo(final float target) {
        if (animator != null) animator.cancel();
        if (getWidth() == 0) {
            setContentPosition(target);
            notifySettled();
            return;
        }
        animator = ValueAnimator.ofFloat(above.getTranslationX(), target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> setContentPosition((Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                animator = null;
                setContentPosition(target);
                notifySettled();
            }
        });
        animator.start();
    }

    private void notifySettled() {
        if (menuShowing) {
            if (openedListener != null) openedListener.onOpened();
        } else {
            if (closedListener != null) closedListener.onClosed();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == behind && behind.getVisibility() == View.VISIBLE && fadeDegree > 0) {
            // The menu is darkened the more, the less it is shown.
            float shown = getMenuWidth() == 0 ? 1f : Math.abs(above.getTranslationX()) / getMenuWidth();
            fadePaint.setAlpha((int) (255 * fadeDegree * (1f - shown)));
            canvas.drawRect(behind.getLeft(), behind.getTop(), behind.getRight(), behind.getBottom(), fadePaint);
        }
        return result;
    }

    /** Whether a touch at x may start sliding, by the touch mode of the current state. */
    private boolean isTouchAllowed(float x) {
        if (!slidingEnabled) return false;
        int touchMode = menuShowing ? touchModeBehind : touchModeAbove;
        if (menuShowing) {
            // With the menu shown, the visible part of the content closes it.
            float contentLeft = above.getTranslationX();
            return touchMode != TOUCHMODE_NONE && x >= contentLeft && x <= contentLeft + getWidth();
        }
        switch (touchMode) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                return mode == RIGHT ? x >= getWidth() - margin : x <= margin;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                touchAllowed = isTouchAllowed(downX);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!touchAllowed) return false;
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                boolean towardsMenu = mode == RIGHT ? dx < 0 : dx > 0;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && towardsMenu != menuShowing) {
                    dragging = true;
                    lastX = event.getX();
                    if (animator != null) animator.cancel();
                    animator = null;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // A tap on the content beside a shown menu closes it.
                if (menuShowing && touchAllowed && Math.abs(event.getX() - downX) < touchSlop) {
                    showContent();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return event.getActionMasked() == MotionEvent.ACTION_DOWN && touchAllowed;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float open = openPosition();
                float x = above.getTranslationX() + event.getX() - lastX;
                lastX = event.getX();
                setContentPosition(Math.max(Math.min(x, Math.max(0, open)), Math.min(0, open)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (Math.abs(above.getTranslationX()) > getMenuWidth() / 2f) {
                    showMenu();
                } else {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }
}
