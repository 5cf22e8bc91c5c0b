/*
 * Base class for callbacks that load content into a layout. The constructor stores the inflater,
 * parent view and layout id, then immediately starts an AsyncDownloadTask with itself as the
 * callback and the given parameters. Subclasses implement the callback methods and use these
 * getters to inflate and attach the content.
 */
package de.valbenix.radioapp.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;

public abstract class DownloadContentTask<TParam, TResult> implements
        IAsyncDownloadTaskCallbacks<TParam, TResult> {

    private LayoutInflater mInflater;
    private int mLayoutResId;
    private ViewGroup mParentView;
    private Context mContext;

    public DownloadContentTask(Context context, ViewGroup parentLayout, LayoutInflater inflater,
            int contentLayoutResource, TParam... param) {
        mParentView = parentLayout;
        mInflater = inflater;
        mLayoutResId = contentLayoutResource;
        mContext = context;

        AsyncDownloadTask<TParam, Integer, TResult> asyncDownloadTask = new AsyncDownloadTask<>(
                context, this);

        // Execution starts inside the constructor, so it runs before the subclass constructor
        // body. Because AsyncTask.execute must be called on the main thread, instances have to be
        // created there.
        asyncDownloadTask.execute(param);
    }

    protected ViewGroup getParentView() {
        return mParentView;
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    protected int getLayoutResourceId() {
        return mLayoutResId;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Reads the isTablet boolean resource, which Android resolves according to the device
     * configuration.
     */
    protected boolean isTablet() {
        return  mContext.getResources().getBoolean(R.bool.isTablet);
    }
}
