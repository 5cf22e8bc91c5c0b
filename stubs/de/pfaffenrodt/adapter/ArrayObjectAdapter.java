/*
 * Stand-in for de.pfaffenrodt.adapter (object-adapter for the support RecyclerView, not served).
 * RecyclerView adapter over a list of items: each item's presenter (from the selector) makes and
 * binds its view holder; every presenter gets its own view type. Holders must implement
 * PresenterProvider. Only the members the app calls.
 */
package de.pfaffenrodt.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArrayObjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final PresenterSelector presenterSelector;
    private final ArrayList<Object> items = new ArrayList<>();
    private final List<Presenter> presenters = new ArrayList<>();

    public ArrayObjectAdapter(PresenterSelector presenterSelector) {
        this.presenterSelector = presenterSelector;
    }

    public ArrayObjectAdapter(Presenter presenter) {
        this(new SinglePresenterSelector(presenter));
    }

    public int size() {
        return items.size();
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public void add(Object item) {
        add(items.size(), item);
    }

    public void add(int index, Object item) {
        items.add(index, item);
        notifyItemRangeInserted(index, 1);
    }

    public void addAll(int index, Collection<?> items) {
        int count = items.size();
        if (count == 0) {
            return;
        }
        this.items.addAll(index, items);
        notifyItemRangeInserted(index, count);
    }

    public void clear() {
        int count = items.size();
        if (count == 0) {
            return;
        }
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Presenter presenter = presenterSelector.getPresenter(items.get(position));
        int type = presenters.indexOf(presenter);
        if (type < 0) {
            presenters.add(presenter);
            type = presenters.size() - 1;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return presenters.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        presenterOf(holder).onBindViewHolder(holder, items.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        presenterOf(holder).onUnbindViewHolder(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        presenterOf(holder).onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        presenterOf(holder).onViewDetachedFromWindow(holder);
    }

    private static Presenter presenterOf(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof PresenterProvider)) {
            throw new IllegalArgumentException("ViewHolder must implement PresenterProvider");
        }
        return ((PresenterProvider) holder).getPresenter();
    }
}
