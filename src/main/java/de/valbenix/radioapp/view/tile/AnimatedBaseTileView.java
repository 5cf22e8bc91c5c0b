/*
 * Declares, with no state of its own, four animation controls a tile view must implement: clear,
 * stop, start and restart; the constructors only pass their arguments on to TileBaseView.
 */
package de.valbenix.radioapp.view.tile;

import android.content.Context;
import android.util.AttributeSet;

public abstract class AnimatedBaseTileView extends TileBaseView {

    public AnimatedBaseTileView(Context context) {
        super(context);
    }

    public AnimatedBaseTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedBaseTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void clearAllAnimation();

    public abstract void stopAnimation();

    public abstract void startAnimation();

    public abstract void restartAnimation();
}
