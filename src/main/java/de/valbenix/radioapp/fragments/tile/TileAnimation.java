/*
 * Plays one "run away" animation, loaded from a single animation resource, on groups of views and
 * manages the tiles' own animations. Callers set the teaser group, grid, extra view array and
 * breaking-news container through setters before starting. startAllRunAwayAnimation runs the
 * animation on every group, staggering teaser and grid children and giving the others a 300 ms
 * duration. Each animated view is set to INVISIBLE when its animation ends. The optional listener
 * is attached only to the container's animation. The clear, stop and restart methods act on the
 * extra views and the grid tiles, and restartAnimation first records the current animation clock
 * in the AnimationTime singleton.
 */
package de.valbenix.radioapp.fragments.tile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.util.AnimationTime;
import de.valbenix.radioapp.view.draganddrop.DraggableGridView;
import de.valbenix.radioapp.view.tile.AnimatedBaseTileView;

public class TileAnimation {
    DraggableGridView draggableGridView;
    ViewGroup teaserViewGroup;
    private View[] viewsToAnimate;
    private ViewGroup eilmeldungenContainer;
    private final int CLOSE_ANIMATION_RESOURCE_ID = R.anim.tile_anim_1;

    public DraggableGridView getDraggableGridView() {
        return draggableGridView;
    }

    public void setDraggableGridView(DraggableGridView draggableGridView) {
        this.draggableGridView = draggableGridView;
    }

    public View[] getViewsToAnimate() {
        return viewsToAnimate;
    }

    public void setViewsToAnimate(View[] viewsToAnimate) {
        this.viewsToAnimate = viewsToAnimate;
    }

    public ViewGroup getEilmeldungenContainer() {
        return eilmeldungenContainer;
    }

    public void setEilmeldungenContainer(ViewGroup eilmeldungenContainer) {
        this.eilmeldungenContainer = eilmeldungenContainer;
    }

    public ViewGroup getTeaserViewGroup() {
        return teaserViewGroup;
    }

    public void setTeaserViewGroup(ViewGroup teaserViewGroup) {
        this.teaserViewGroup = teaserViewGroup;
    }

    private Animation createNewRunAwayAnimation(Context context, final View view) {
        return createNewRunAwayAnimation(context, view, null);
    }

    /**
     * A fresh Animation is loaded on each call so views never share one instance. The wrapper
     * forwards each callback to the optional listener, and on end hides the view after the
     * caller's onAnimationEnd so it stays hidden instead of reappearing.
     */
    private Animation createNewRunAwayAnimation(Context context, final View view, final Animation.AnimationListener animationListener) {
        Animation runAwayAnimation =
                AnimationUtils.loadAnimation(context, CLOSE_ANIMATION_RESOURCE_ID);

        runAwayAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationRepeat(animation);
                }
            }
        });

        return runAwayAnimation;
    }

    /**
     * Skips dragView and staggers the rest by index modulo 3, for example child 4 gives 4 % 3 = 1
     * and starts after 200 ms. The skipped child still counts toward the index. Duration comes
     * from the resource, because no setDuration is applied here.
     */
    private void animateRunAwayViewGroupViewItems(Context context, ViewGroup viewGroup, View dragView) {
        if (viewGroup == null) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);

            if (view.equals(dragView)) {
                continue;
            }

            Animation runAwayAnimation =
                    createNewRunAwayAnimation(context, view);

            switch (i % 3) {
                case 0:
                    runAwayAnimation.setStartOffset(100);
                    break;
                case 1:
                    runAwayAnimation.setStartOffset(200);
                    break;
                case 2:
                    runAwayAnimation.setStartOffset(300);
                    break;
                default:
                    break;
            }
            view.startAnimation(runAwayAnimation);
        }
    }

    /**
     * The tiles' own animations are stopped before the run-away animation replaces them.
     */
    private void animateRunAwayDraggableGridViewItems(Context context, View dragView) {
        if (draggableGridView == null) {
            return;
        }
        stopAnimation();
        animateRunAwayViewGroupViewItems(context, draggableGridView, dragView);
    }

    /**
     * Null entries and the dragged view are skipped; the others run for 300 ms with no start
     * offset.
     */
    private void animateRunAwayViewsToAnimate(Context context, View dragView) {
        if (viewsToAnimate != null) {
            for (View viewToAnimate : viewsToAnimate) {
                if (viewToAnimate != null && !viewToAnimate.equals(dragView)) {
                    Animation runAwayAnimation = createNewRunAwayAnimation(context, viewToAnimate);
                    runAwayAnimation.setDuration(300);
                    viewToAnimate.startAnimation(runAwayAnimation);
                }
            }
        }
    }

    /**
     * The caller's listener rides on this animation only, so its callbacks follow the container,
     * not the tiles.
     */
    private void animateRunAwayEilmeldungen(Context context, final Animation.AnimationListener animationListener) {
        if (eilmeldungenContainer != null) {
            Animation runAwayAnimation =
                    createNewRunAwayAnimation(context, eilmeldungenContainer, animationListener);
            runAwayAnimation.setDuration(300);
            eilmeldungenContainer.startAnimation(runAwayAnimation);
        }
    }

    private void clearAnimationOfViewsToAnimate() {
        if (viewsToAnimate != null) {
            for (View view : viewsToAnimate) {
                if (view != null) {
                    view.clearAnimation();
                }
            }
        }
    }

    private void clearAnimationOfDraggableGridViewItems() {
        if (draggableGridView != null) {
            int childCount = draggableGridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = draggableGridView.getChildAt(i);
                if (v instanceof AnimatedBaseTileView) {
                    AnimatedBaseTileView tile =
                            (AnimatedBaseTileView) v;
                    tile.clearAllAnimation();
                }
            }
        }
    }

    /**
     * Calls stopAnimation on each tile, whereas clearAnimationOfDraggableGridViewItems calls
     * clearAllAnimation. Grid children that are not AnimatedBaseTileView are left alone in both.
     */
    private void stopAnimation() {
        clearAnimationOfViewsToAnimate();

        if (draggableGridView != null) {
            int childCount = draggableGridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = draggableGridView.getChildAt(i);
                if (v instanceof AnimatedBaseTileView) {
                    AnimatedBaseTileView tile =
                            (AnimatedBaseTileView) v;
                    tile.stopAnimation();
                }
            }
        }
    }

    public void restartAnimation() {
        clearAnimationOfViewsToAnimate();

        if (draggableGridView != null) {
            int childCount = draggableGridView.getChildCount();
            // One timestamp is stored before the loop, so every tile restarted in this pass sees
            // the same time in AnimationTime.
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            AnimationTime.getInstance().setTime(currentTime);
            for (int i = 0; i < childCount; i++) {
                View v = draggableGridView.getChildAt(i);
                if (v instanceof AnimatedBaseTileView) {
                    AnimatedBaseTileView tile =
                            (AnimatedBaseTileView) v;
                    tile.restartAnimation();
                }
            }
        }
    }

    public void startAllRunAwayAnimation(Context context, View exceptionView) {
        startAllRunAwayAnimation(context, exceptionView, null);
    }

    /**
     * Teaser children, grid tiles and extra views skip exceptionView, while the breaking-news
     * container is always animated. A null group is skipped.
     */
    public void startAllRunAwayAnimation(Context context,
                                         View exceptionView,
                                         Animation.AnimationListener animationListener) {
        animateRunAwayViewGroupViewItems(context, teaserViewGroup, exceptionView);
        animateRunAwayDraggableGridViewItems(context, exceptionView);
        animateRunAwayViewsToAnimate(context, exceptionView);
        animateRunAwayEilmeldungen(context, animationListener);
    }

    public void startRunAwayAnimation(Context context, View view, Animation.AnimationListener animationListener) {
        if (view != null) {
            Animation runAwayAnimation =
                    createNewRunAwayAnimation(context, view, animationListener);
            runAwayAnimation.setDuration(300);
            view.startAnimation(runAwayAnimation);
        }
    }

    /**
     * Leaves the teaser children and the breaking-news container as they are.
     */
    public void clearAllAnimation() {
        clearAnimationOfViewsToAnimate();
        clearAnimationOfDraggableGridViewItems();
    }
}
