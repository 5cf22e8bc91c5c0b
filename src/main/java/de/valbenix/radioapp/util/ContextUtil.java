/*
 * Finds an ActivityComponentProvider or an Activity behind a view's context by peeling off
 * ContextWrapper layers with getBaseContext. A view can hold a wrapped context, such as a themed
 * one, so its direct context need not be the activity.
 */
package de.valbenix.radioapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.internal.dagger.provider.ActivityComponentProvider;

public class ContextUtil {

    @Nullable
    public static ActivityComponent getActivityComponentFromView(@NonNull View v) {
        return getActivityComponentFromViewContext(v.getContext());
    }

    @Nullable
    public static ActivityComponent getActivityComponentFromViewContext(Context context) {
        // Stops at the first context that is not a ContextWrapper, null included, and returns null
        // there; a provider is found only if it is one of the wrapper layers.
        while (context instanceof ContextWrapper) {
            if (context instanceof ActivityComponentProvider) {
                return ((ActivityComponentProvider) context).getActivityComponent();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    @Nullable
    public static Activity getActivityFromView(@NonNull View v) {
        return getActivityFromViewContext(v.getContext());
    }

    @Nullable
    public static Activity getActivityFromViewContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

}
