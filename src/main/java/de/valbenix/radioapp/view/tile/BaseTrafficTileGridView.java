package de.valbenix.radioapp.view.tile;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;

/**
 * Abstract base class for traffic tiles gridview layouts.
 */
public abstract class BaseTrafficTileGridView extends GridLayout {

    /**
     * These constructors match GridLayout's, so subclasses work from code or XML inflation, with
     * or without a default style.
     */
    public BaseTrafficTileGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseTrafficTileGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTrafficTileGridView(Context context) {
        super(context);
    }

    /**
     * Inits all contained tile views.
     */
    public abstract void initAllTiles();
}
