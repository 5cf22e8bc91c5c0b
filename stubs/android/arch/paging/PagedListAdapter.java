/*
 * Stand-in for android.arch.paging.PagedListAdapter (android.arch.paging:runtime, not served),
 * on the support RecyclerView. Shows a PagedList: asking for an item lets the list load the pages
 * around it, and the list's loads are passed on as item range notifications. A newly submitted
 * list is compared with the shown one through the DiffUtil.ItemCallback.
 * Only the members the app calls.
 */
package android.arch.paging;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final DiffUtil.ItemCallback<T> diffCallback;
    private PagedList<T> currentList;

    private final PagedList.Callback listCallback = new PagedList.Callback() {
        @Override
        void onChanged(int position, int count) {
            notifyItemRangeChanged(position, count);
        }

        @Override
        void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }

        @Override
        void onRemoved(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }
    };

    protected PagedListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
    }

    /**
     * Shows pagedList instead of the current list (main thread).
     */
    public void submitList(PagedList<T> pagedList) {
        if (pagedList == currentList) {
            return;
        }
        final PagedList<T> previous = currentList;
        if (previous != null) {
            previous.removeCallback(listCallback);
        }
        if (pagedList == null) {
            int count = previous.size();
            currentList = null;
            notifyItemRangeRemoved(0, count);
            return;
        }
        if (previous == null) {
            currentList = pagedList;
            pagedList.addCallback(listCallback);
            notifyItemRangeInserted(0, pagedList.size());
            return;
        }
        final List<T> oldItems = previous.snapshot();
        final List<T> newItems = pagedList.snapshot();
        // The diff runs right here, on the calling main thread, before the new list is shown. In
        // the library, AsyncPagedListDiffer computes it on a background executor while the old
        // list's snapshot stays on screen.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                T oldItem = oldItems.get(oldItemPosition);
                T newItem = newItems.get(newItemPosition);
                if (oldItem == null || newItem == null) {
                    return oldItem == newItem;
                }
                return diffCallback.areItemsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                T oldItem = oldItems.get(oldItemPosition);
                T newItem = newItems.get(newItemPosition);
                if (oldItem == null || newItem == null) {
                    return oldItem == newItem;
                }
                return diffCallback.areContentsTheSame(oldItem, newItem);
            }
        });
        currentList = pagedList;
        pagedList.addCallback(listCallback);
        result.dispatchUpdatesTo(this);
    }

    public PagedList<T> getCurrentList() {
        return currentList;
    }

    protected T getItem(int position) {
        if (currentList == null) {
            throw new IndexOutOfBoundsException("Item count is zero, getItem() call is invalid");
        }
        currentList.loadAround(position);
        return currentList.get(position);
    }

    @Override
    public int getItemCount() {
        return currentList == null ? 0 : currentList.size();
    }
}
