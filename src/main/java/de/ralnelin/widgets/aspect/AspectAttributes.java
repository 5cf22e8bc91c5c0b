/*
 * Static helper that scans the attributes a layout sets on a view and passes a positive aspect
 * ratio on to the AspectView. Nothing is applied when attrs is null or no positive ratio is found.
 */
package de.ralnelin.widgets.aspect;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Reads the aspect attributes (aspectRatio, aspectRatioRelativeToHeight) of a view's styleable
 * from its layout and sets a given ratio on the view.
 */
public final class AspectAttributes {

    private AspectAttributes() {
    }

    public static void parseAttributes(final Context context, final AttributeSet attrs, final int[] styleable, final AspectView view) {
        if (attrs == null) {
            return;
        }
        final TypedArray a = context.obtainStyledAttributes(attrs, styleable);
        try {
            float ratio = 0f;
            boolean relativeToHeight = false;
            // getIndexCount covers only the attributes actually set, and getIndex maps each one
            // back to its position in styleable. Comparing styleable[index] with the attr id
            // therefore finds each attribute wherever it sits in the array.
            for (int i = 0; i < a.getIndexCount(); i++) {
                final int index = a.getIndex(i);
                if (styleable[index] == R.attr.aspectRatio) {
                    ratio = a.getFloat(index, 0f);
                } else if (styleable[index] == R.attr.aspectRatioRelativeToHeight) {
                    relativeToHeight = a.getBoolean(index, false);
                }
            }
            // A zero, negative or missing ratio leaves the view's current ratio as it is.
            // relativeToHeight alone has no effect.
            if (ratio > 0f) {
                view.setAspectRatio(ratio, relativeToHeight);
            }
        } finally {
            // Done in finally, so the TypedArray is recycled even if a getter or setAspectRatio
            // throws.
            a.recycle();
        }
    }
}
