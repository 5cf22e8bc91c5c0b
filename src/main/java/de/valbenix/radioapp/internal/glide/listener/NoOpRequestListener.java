/*
 * Glide request listener that ignores every load result. get() hands out a single shared instance.
 */
package de.valbenix.radioapp.internal.glide.listener;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class NoOpRequestListener<R> implements RequestListener<R> {

    /**
     * One untyped instance serves every R, because the listener keeps no state and never reads the
     * resource.
     */
    private static final RequestListener INSTANCE = new NoOpRequestListener<>();

    @SuppressWarnings("unchecked")
    public static <R> RequestListener<R> get() {
        return INSTANCE;
    }

    private NoOpRequestListener() {
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        // Returning false lets Glide go on with its normal handling of the load result.
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
