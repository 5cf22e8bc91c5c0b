package de.valbenix.radioapp.util;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * AnimationListener that does nothing, so subclasses override only the callbacks they need.
 */
public class SimpleAnimationListener implements AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
