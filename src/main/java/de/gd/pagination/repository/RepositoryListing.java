/*
 * Bundles what a repository hands to the UI: the paged list, the network and refresh state
 * streams, and two actions. refresh and retry just run the actions supplied by the repository that
 * built the listing.
 */
package de.gd.pagination.repository;

import android.arch.lifecycle.LiveData;
import android.arch.paging.PagedList;

import de.gd.pagination.interfaces.Action;
import de.valbenix.radioapp.util.NetworkState;

public class RepositoryListing<T> {

    private static final String TAG = RepositoryListing.class.getSimpleName();
    public LiveData<PagedList<T>> pagedList;
    public LiveData<NetworkState> networkState;
    public LiveData<NetworkState> refreshState;
    private Action refresh;
    private Action retry;

    /**
     * Package-private, so only the repositories in this package construct listings.
     */
    RepositoryListing(LiveData<PagedList<T>> pagedList,
                      LiveData<NetworkState> networkState,
                      LiveData<NetworkState> refreshState,
                      Action refresh,
                      Action retry) {
        this.pagedList = pagedList;
        this.networkState = networkState;
        this.refreshState = refreshState;
        this.refresh = refresh;
        this.retry = retry;
    }

    /*
     * refresh all content
     * */
    public void refresh() {
        refresh.run();
    }

    /*
     * retry all failed request
     * */
    public void retry() {
        retry.run();
    }

}
