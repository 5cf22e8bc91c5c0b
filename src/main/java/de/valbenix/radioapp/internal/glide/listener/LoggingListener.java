package de.valbenix.radioapp.internal.glide.listener;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.valbenix.radioapp.util.Log;

/**
 * Logs the outcome of a Glide request at the given android.util.Log priority (DEBUG if none is
 * given), while app logging is on. Like NoOpRequestListener it returns false, so Glide's default
 * handling stays in place.
 */
public class LoggingListener<R> implements RequestListener<R> {

    private final int level;
    private final String tag;

    public LoggingListener(int level, String tag) {
        this.level = level;
        this.tag = tag;
    }

    public LoggingListener(String tag) {
        this(android.util.Log.DEBUG, tag);
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        if (Log.DEBUG) {
            android.util.Log.println(level, tag, "onLoadFailed: " + model + "\n" + android.util.Log.getStackTraceString(e));
        }
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
        if (Log.DEBUG) {
            android.util.Log.println(level, tag, "onResourceReady: " + model + " from " + dataSource);
        }
        return false;
    }
}
