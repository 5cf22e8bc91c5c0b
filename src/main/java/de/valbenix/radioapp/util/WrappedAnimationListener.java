/*
 * Forwards each animation callback to an optional wrapped listener and does nothing when it is
 * null; subclasses can override a callback and call super to keep forwarding.
 */
package de.valbenix.radioapp.util;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public abstract class WrappedAnimationListener implements AnimationListener {
  
  /**
   * May be null; each callback checks it before forwarding.
   */
  AnimationListener animationListener;

  public WrappedAnimationListener(AnimationListener animationListener) {
    this.animationListener = animationListener;
  }

  public void onAnimationStart(Animation animation) {
    if (this.animationListener != null) {
      this.animationListener.onAnimationStart(animation);
    }
  }
  
  public void onAnimationEnd(Animation animation) {
    if(this.animationListener != null) {
      this.animationListener.onAnimationEnd(animation);
    }
  }

  public void onAnimationRepeat(Animation animation) {
    if(this.animationListener != null) {
      this.animationListener.onAnimationRepeat(animation);
    }
  }
}
