/*
 * Removes a global layout listener from a view's tree observer, calling whichever method name the
 * running API level offers.
 */
package de.valbenix.radioapp.util;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class OnGlobalLayoutUtil {

    /**
     * Before API 16 the method had the name removeGlobalOnLayoutListener.
     */
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
