/*
 * Animates views in and out, either by changing their layout height or width frame by frame, or by
 * starting fade and slide animations loaded from XML resources. The expand, collapse and slide
 * methods each build an anonymous Animation whose applyTransformation resizes the view and calls
 * requestLayout. Their duration is the distance in dp times a Speed factor, and the overloads
 * without a Speed use MEDIUM. The fade methods give the caller's listener straight to the loaded
 * animation, so callers learn of completion through onAnimationEnd.
 */
package de.valbenix.radioapp.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import de.ellefen.app.android.radio.R;

public class AnimationUtil {

    private static final String TAG = AnimationUtil.class.getSimpleName();

    public static void expand(final View v, final Animation.AnimationListener listener) {
        expand(v, listener, Speed.MEDIUM);
    }

    /**
     * Measures the view and passes the resulting measured height to the four-argument expand as
     * the target, so the caller does not need to know the full height.
     */
    public static void expand(final View v, final Animation.AnimationListener listener, Speed speed) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();
        expand(v, listener, targtetHeight, speed);
    }

    /**
     * Sets the view to height 0 and makes it visible, then grows it linearly towards
     * targtetHeight. The final frame sets the height to WRAP_CONTENT instead of the fixed target,
     * so content that changes size after the animation still fits.
     */
    public static void expand(final View v, final Animation.AnimationListener listener, final int targtetHeight, Speed speed) {
        Log.d(TAG, "targtetHeight" + targtetHeight);
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            // Each frame sets the height to target times progress; with a target of 200 px,
            // progress 0.25 gives 50 px. The int cast truncates, so intermediate heights round
            // down.
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    v.getLayoutParams().height = (int) (targtetHeight * interpolatedTime);
                }
                v.requestLayout();
            }

            // Returning true tells the framework that this animation changes the view's bounds.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setInterpolator(new LinearInterpolator());
        a.setAnimationListener(listener);

        // duration scales with the height in dp; falls back to 300 ms
        int durationMillis = 300;
        float heightF = targtetHeight;
        // The duration is the height in px divided by the screen density, which gives dp, times
        // the Speed factor. For example, 300 px at density 2.0 is 150 dp, and MEDIUM's factor 5
        // gives 750 ms. If reading the context, resources or metrics throws, the exception is
        // logged and the 300 ms default stays. A target of 0 gives a 0 ms animation.
        try{
            durationMillis = (int) ((heightF / v.getContext().getResources().getDisplayMetrics().density) * speed.getNumericFactor());
        }catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException: " + e.getMessage());
        }catch (Exception e) {
            Log.e(TAG, "Unknown Exception: " + e.getMessage());
        }
        a.setDuration(durationMillis);
        v.startAnimation(a);
    }

    /**
     * The factor is in milliseconds per dp of travel; multiplying it by the animated distance in
     * dp gives the duration, so at the same speed larger views take proportionally longer.
     */
    public enum Speed {
        SLOW(10), //10 ms per dp
        MEDIUM(5), //5 ms per dp
        FAST(1); //1 ms per dp

        private double factor;

        Speed(double factor) {
            this.factor = factor;
        }

        public double getNumericFactor() {
            return factor;
        }
    }

    public static void collapse(final View v, final Animation.AnimationListener listener) {
        collapse(v, listener, Speed.MEDIUM);
    }

    /**
     * Shrinks the view from its current measured height to zero without measuring it again, so the
     * view must already have been measured for the starting height to be non-zero. Unlike expand,
     * it sets no interpolator, so the Animation default applies.
     */
    public static void collapse(final View v, final Animation.AnimationListener listener, Speed speed) {
        final int initialHeight = v.getMeasuredHeight();

        // On the last frame only the visibility changes, to GONE; the layout height keeps its last
        // shrunk value, and a later expand resets it to 0 before growing. Starting from 120 px,
        // progress 0.5 sets 60 px.
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(listener);

        // duration scales with the height in dp
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density * speed.getNumericFactor()));
        // Unlike expand, no try/catch guards the duration computation, so an exception while
        // reading the display metrics reaches the caller.
        v.startAnimation(a);
    }

    public static void slideIn(final View v, final Animation.AnimationListener listener) {
        slideIn(v, listener, Speed.MEDIUM);
    }

    /**
     * Horizontal counterpart of expand: measures the view, starts it at width 0 and visible, and
     * grows the width towards the measured width. The last frame sets MATCH_PARENT rather than the
     * measured width, so the view ends up filling its parent.
     */
    public static void slideIn(final View v, final Animation.AnimationListener listener, Speed speed) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetWidth = v.getMeasuredWidth();

        v.getLayoutParams().width = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    v.getLayoutParams().width = (int) (targetWidth * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(listener);

        // duration scales with the width in dp
        a.setDuration((int) (targetWidth / v.getContext().getResources().getDisplayMetrics().density * speed.getNumericFactor()));

        v.startAnimation(a);
    }

    public static void slideOut(final View v, final Animation.AnimationListener listener) {
        slideOut(v, listener, Speed.MEDIUM);
    }

    /**
     * Horizontal counterpart of collapse: shrinks from the current measured width to zero and sets
     * GONE on the last frame, leaving the layout width at its last shrunk value. The duration
     * follows the width in dp.
     */
    public static void slideOut(final View v, final Animation.AnimationListener listener, Speed speed) {
        final int initialWidth = v.getMeasuredWidth();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().width = initialWidth - (int) (initialWidth * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(listener);

        // duration scales with the width in dp
        a.setDuration((int) (initialWidth / v.getContext().getResources().getDisplayMetrics().density * speed.getNumericFactor()));
        v.startAnimation(a);
    }

    /**
     * Waits 200 ms through the view's message queue, then loads and starts the fade-in-with-slide
     * animation. If the context is null nothing starts, and the listener is never called.
     */
    public static void slideInContent(final Context context, final View v, final Animation.AnimationListener listener) {
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (context != null) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_with_slide_in);
                    animation.setAnimationListener(listener);
                    v.startAnimation(animation);
                }
            }
        }, 200);
    }

    /**
     * Plain fade-out with the caller's listener; unlike fadeOutContent, it expects a non-null
     * view.
     */
    public static void fadeOutWheel(Context context, View v, final Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        animation.setAnimationListener(listener);
        v.startAnimation(animation);
    }

    public static void fadeOutContent(Context context, View v, final Animation.AnimationListener listener) {
        fadeOutContent(context, v, listener, false);
    }

    /**
     * forceEndAnimation becomes fillAfter: true keeps the faded-out state after the end, and false
     * lets the view return to its normal appearance. With a null view, the listener's
     * onAnimationEnd is called at once and onAnimationStart never is, so a caller that chains work
     * on completion still proceeds.
     */
    public static void fadeOutContent(Context context, View v, final Animation.AnimationListener listener, boolean forceEndAnimation) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        animation.setFillAfter(forceEndAnimation);
        animation.setAnimationListener(listener);
        if (v != null) {
            v.startAnimation(animation);
        } else {
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
        }
    }

    public static void fadeInContent(Context context, View v, final Animation.AnimationListener listener) {
        fadeInContent(context, v, listener, false);
    }

    /**
     * Same contract as fadeOutContent but with the fast fade-in: fillAfter follows
     * forceEndAnimation, and a null view reports completion at once through onAnimationEnd.
     */
    public static void fadeInContent(Context context, View v, final Animation.AnimationListener listener, boolean forceEndAnimation) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_fast);
        animation.setFillAfter(forceEndAnimation);
        animation.setAnimationListener(listener);
        if (v != null) {
            v.startAnimation(animation);
        } else {
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
        }
    }

    /**
     * Makes the view visible when the fade starts, so it may be GONE or INVISIBLE beforehand.
     * fillAfter holds the final alpha until onAnimationEnd clears the animation, after which the
     * view shows at its own alpha. A null view is ignored.
     */
    public static void fadeInView(Context context, final View v) {
        Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in_fast);
        fadeInAnim.setFillAfter(true);

        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                v.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }
        });
        if (v != null) {
            v.startAnimation(fadeInAnim);
        }
    }

    /**
     * Same as the two-argument fadeInView, but after clearAnimation on completion it runs the
     * optional Runnable; a null Runnable is skipped.
     */
    public static void fadeInView(Context context, final View v, final Runnable onAnimationEnd) {
        Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in_fast);
        fadeInAnim.setFillAfter(true);

        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                v.clearAnimation();

                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }
        });
        if (v != null) {
            v.startAnimation(fadeInAnim);
        }
    }

    /**
     * Measures with UNSPECIFIED specs, so the target is the height the view wants without parent
     * constraints. It then grows the view linearly over a fixed 300 ms and ends at WRAP_CONTENT,
     * logging the progress of each intermediate frame.
     */
    public static void newExpand(final View view, final Animation.AnimationListener listener) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1) {
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }else {
                    Log.d(TAG, "interpolatedTime: " + interpolatedTime);
                    view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                } view.requestLayout();
            }

            @Override    public boolean willChangeBounds() {
                return true;
            }
        };
        a.setInterpolator(new LinearInterpolator());
        a.setAnimationListener(listener);
        a.setDuration(300);

        // Height 1 and VISIBLE are set just before starting, so the view takes up only 1 px until
        // the first frame resizes it.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE); view.startAnimation(a);
    }

    /**
     * Measures with UNSPECIFIED specs and uses that natural height as the start of a linear 200 ms
     * shrink. Height 0 and VISIBLE are set before starting, so the view takes no space until the
     * first frame sets full height minus progress times full height. The last frame sets height 0
     * and GONE.
     */
    public static void newCollapse(final View v, final Animation.AnimationListener listener) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int targetHeight = v.getMeasuredHeight(); Log.d(TAG, "targetHeight: " + targetHeight);

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE); Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1) {        v.getLayoutParams().height = 0;
                    v.setVisibility(View.GONE);
                }else {
                    v.getLayoutParams().height = targetHeight - (int)(targetHeight * interpolatedTime);
                } v.requestLayout();
            }

            @Override    public boolean willChangeBounds() {
                return true;
            }
        };
        a.setInterpolator(new LinearInterpolator());
        a.setAnimationListener(listener);

        a.setDuration(200); v.startAnimation(a);
    }
}
