/*
 * Stand-in for de.pfaffenrodt.adapter (object-adapter for the support RecyclerView, not served).
 * Makes and binds the view holders of one kind of item. Only the members the app calls.
 */
package de.pfaffenrodt.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Presenter {

    public abstract int getLayoutId();

    /**
     * Inflates getLayoutId() into parent (not attached) and makes the holder for it.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return onCreateViewHolder(view, parent);
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolder(View view, ViewGroup parent);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object item);

    public void onUnbindViewHolder(RecyclerView.ViewHolder viewHolder) {
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
    }
}
