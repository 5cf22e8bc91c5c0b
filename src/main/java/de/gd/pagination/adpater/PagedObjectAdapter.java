/*
 * Paged RecyclerView adapter that hands view creation, binding and view lifecycle events to
 * presenters chosen per item. getItemViewType asks the selector for an item's presenter and uses
 * its index in a growing list as the view type, recording that type in a map so onCreateViewHolder
 * can find the presenter again. Binding, recycling and attach/detach instead get the presenter
 * from the ViewHolder, which must implement PresenterProvider. List contents and change detection
 * come from PagedListAdapter and the supplied diff callback.
 */
package de.gd.pagination.adpater;

import android.arch.paging.PagedListAdapter;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import de.pfaffenrodt.adapter.Presenter;
import de.pfaffenrodt.adapter.PresenterProvider;
import de.pfaffenrodt.adapter.PresenterSelector;
import de.pfaffenrodt.adapter.SinglePresenterSelector;

import java.util.ArrayList;

public class PagedObjectAdapter<T> extends PagedListAdapter<T, RecyclerView.ViewHolder> {

    private static final String TAG = "ObjectAdapter";
    protected static final boolean DEBUG = false;

    /**
     * View types are indexes into this list, and it only grows, so a presenter keeps the same type
     * for the adapter's lifetime.
     */
    private ArrayList<Presenter> mPresenters = new ArrayList();
    private final SparseArray<Presenter> mViewTypePresenterMap = new SparseArray();
    PresenterSelector mPresenterSelector;

    /**
     * Leaves the selector null, so getPresenter throws until mPresenterSelector is assigned.
     */
    public PagedObjectAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    /**
     * A null presenter is rejected here, at construction, rather than at first layout.
     */
    public PagedObjectAdapter(Presenter presenter, DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
        if(presenter == null) {
            throw new IllegalStateException("Presenter must not be null");
        } else {
            mPresenterSelector = new SinglePresenterSelector(presenter);
        }
    }

    public PagedObjectAdapter(PresenterSelector presenterSelector, DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
        if(presenterSelector == null) {
            throw new IllegalStateException("Presenter selector must not be null");
        } else {
            this.mPresenterSelector = presenterSelector;
        }
    }

    /**
     * Returns Object, so presenters receive untyped items; PagedListAdapter.getItem gives null for
     * a placeholder when the paged list has placeholders enabled.
     */
    public Object get(int position) {
        return getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Types are numbered in the order presenters are first seen: if the first item uses
        // presenter B and a later one uses A, B gets type 0 and A gets type 1. indexOf relies on
        // the presenter's equals.
        Presenter presenter = this.getPresenter(this.get(position));
        int type = this.mPresenters.indexOf(presenter);
        if(type < 0) {
            this.mPresenters.add(presenter);
            type = this.mPresenters.indexOf(presenter);
            this.onAddPresenter(presenter, type);
        }

        return type;
    }

    public final Presenter getPresenter(Object item) {
        if(this.mPresenterSelector == null) {
            throw new IllegalStateException("Presenter selector must not be null");
        } else {
            return this.mPresenterSelector.getPresenter(item);
        }
    }

    /**
     * Called once for each new view type; an override must still put the mapping in the map, or
     * onCreateViewHolder receives null for that type.
     */
    protected void onAddPresenter(Presenter presenter, int type) {
        this.mViewTypePresenterMap.put(type, presenter);
    }

    protected Presenter getPresenterByViewType(int viewType) {
        return (Presenter)this.mViewTypePresenterMap.get(viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type was registered by getItemViewType before RecyclerView asks for a holder of it.
        Presenter presenter = this.getPresenterByViewType(viewType);
        return presenter.onCreateViewHolder(parent);
    }

    /**
     * Lookup goes through the holder rather than the item, so whichever presenter the holder
     * reports handles binding and lifecycle events.
     */
    protected Presenter getPresenter(RecyclerView.ViewHolder holder) {
        if(!(holder instanceof PresenterProvider)) {
            throw new IllegalArgumentException("ObjectAdapter require that ViewHolder implement PresenterProvider or inherit from BaseViewHolder");
        } else {
            PresenterProvider presenterProvider = (PresenterProvider)holder;
            return presenterProvider.getPresenter();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = get(position);
        getPresenter(holder).onBindViewHolder(holder, item);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        getPresenter(holder).onUnbindViewHolder(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        getPresenter(holder).onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        getPresenter(holder).onViewDetachedFromWindow(holder);
    }
}
