/*
 * Builds an item-keyed in-memory listing over twelve elements and feeds its paged list into the
 * content adapter. The helper answers every load by slicing the shared storage list by key. The
 * test checks that the first page starts at "e2", that reading the first item pulls in the items
 * before it, and that a load-after made to fail is reported as a FAILED network state and adds
 * nothing. It then checks that retry loads that page. storage and failNextLoadAfter are shared
 * between the test body and the helper callbacks, and await pumps the main looper until each
 * expected change arrives.
 */
package de.gd.pagination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.paging.PagedList;
import android.os.Looper;
import android.support.v7.util.DiffUtil;

import de.gd.pagination.datasource.byItem.interfaces.InitialLoadItemKeyedDataSourceCallback;
import de.gd.pagination.datasource.byItem.interfaces.LoadAdjacentItemKeyedDataSourceCallback;
import de.gd.pagination.repository.RepositoryListing;
import de.gd.pagination.util.ItemKeyedRequestHelper;
import de.valbenix.radioapp.adapter.content.PagedContentElementAdapter;
import de.valbenix.radioapp.domain.model.content.TextContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.util.NetworkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The article and gallery lists are paged out of their loaded elements by item key: the first page
 * starts at the initial key, showing an item near the end loads the next page, and a failed load
 * is run again by retry.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedListingTest {

    private final List<ContentElement> storage = new ArrayList<>();
    /**
     * One-shot switch: the test sets it, and the first loadAfter that sees it clears it before
     * failing, so the retried load succeeds.
     */
    private boolean failNextLoadAfter;

    private final ItemKeyedRequestHelper<String, ContentElement> helper = new ItemKeyedRequestHelper<String, ContentElement>() {
        @Override
        public int getTotalItemCount() {
            return storage.size();
        }

        @Override
        public String getItemKey(ContentElement item) {
            return item.getUniqueID();
        }

        // Starts the page at the key's position and reports that position as the first item's
        // index. An unknown key starts at index 0 because indexOf falls back to 0.
        @Override
        public void loadInitial(String key, int size, boolean placeholders, InitialLoadItemKeyedDataSourceCallback<String, ContentElement> callback) {
            int from = indexOf(key);
            // Math.min shortens the last page. Key "e2" with size 4 gives indices 2 to 5, e2 to
            // e5.
            callback.onResponse(new ArrayList<>(storage.subList(from, Math.min(from + size, storage.size()))), from);
        }

        @Override
        public void loadAfter(String key, int size, LoadAdjacentItemKeyedDataSourceCallback<ContentElement> callback) {
            if (failNextLoadAfter) {
                failNextLoadAfter = false;
                callback.onFailure(new IOException("offline"));
                return;
            }
            // The key is the last item already loaded, so the page starts one after it. Key "e5"
            // with size 4 gives e6 to e9.
            int from = indexOf(key) + 1;
            callback.onResponse(new ArrayList<>(storage.subList(from, Math.min(from + size, storage.size()))));
        }

        // Returns up to size items ending just before the key. Key "e2" with size 4 clamps to
        // indices 0 and 1, which is how the list grows from 4 to 6.
        @Override
        public void loadBefore(String key, int size, LoadAdjacentItemKeyedDataSourceCallback<ContentElement> callback) {
            int to = indexOf(key);
            callback.onResponse(new ArrayList<>(storage.subList(Math.max(to - size, 0), to)));
        }
    };

    /**
     * Linear search by unique id. A missing key returns 0, the same as the first element's index.
     */
    private int indexOf(String key) {
        for (int i = 0; i < storage.size(); i++) {
            if (storage.get(i).getUniqueID().equals(key)) {
                return i;
            }
        }
        return 0;
    }

    @Test
    public void pagesAreLoadedAsTheListIsShownAndAFailedPageIsRetried() {
        for (int i = 0; i < 12; i++) {
            TextContentElement element = new TextContentElement();
            element.identifier = "e" + i;
            storage.add(element);
        }
        // With prefetch distance 1, reading an item at either edge triggers the next load. With
        // placeholders off, the item count equals the number of loaded items.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(4).setInitialLoadSizeHint(4).setPrefetchDistance(1).setEnablePlaceholders(false).build();
        RepositoryListing<ContentElement> listing = new DefaultRepositoryProvider()
                .<String, ContentElement>createItemKeyedInMemory().create(config, helper, "e2");
        PagedContentElementAdapter adapter = new PagedContentElementAdapter(new DiffUtil.ItemCallback<ContentElement>() {
            @Override
            public boolean areItemsTheSame(ContentElement oldItem, ContentElement newItem) {
                return oldItem.getUniqueID().equals(newItem.getUniqueID());
            }

            @Override
            public boolean areContentsTheSame(ContentElement oldItem, ContentElement newItem) {
                return oldItem.equals(newItem);
            }
        });
        // observeForever is used because there is no lifecycle owner here. Every new paged list is
        // submitted to the adapter.
        listing.pagedList.observeForever(adapter::submitList);
        List<NetworkState> states = new ArrayList<>();
        // Records every state the listing reports, so the FAILED one can be found after the fact.
        listing.networkState.observeForever(states::add);

        // The initial load of 4 from "e2" shows e2 to e5.
        await(() -> adapter.getItemCount() == 4);
        assertEquals("e2", ((ContentElement) adapter.get(0)).getUniqueID());

        // Showing the first item loads the items before it, showing the last one the next page;
        // that page fails once and is loaded by retry.
        adapter.get(0);
        await(() -> adapter.getItemCount() == 6);
        // read without showing it: a load before e0 could clear the retry of the failing page
        assertEquals("e0", adapter.getCurrentList().get(0).getUniqueID());

        // Armed before item 5 is read, so the load that reading triggers is the one that fails.
        failNextLoadAfter = true;
        // Index 5 is e5, the last loaded item, so the adapter asks for the page after "e5".
        adapter.get(5);
        await(() -> states.stream().anyMatch(state -> "FAILED".equals(state.status)));
        assertEquals(6, adapter.getItemCount());

        // Runs the failed load again. The flag is now false, so it returns e6 to e9 and the list
        // holds e0 to e9.
        listing.retry();
        await(() -> adapter.getItemCount() == 10);
        assertEquals("e9", ((ContentElement) adapter.get(9)).getUniqueID());
        // contains uses equals, so this checks that storage's tenth element is among the loaded
        // items.
        assertTrue(adapter.getCurrentList().snapshot().contains(storage.get(9)));
    }

    /** Loads run on the repository's threads and are applied on the main thread. */
    private static void await(BooleanSupplier condition) {
        // A five-second deadline turns a load that never arrives into an assertion error rather
        // than a hang.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks waiting on the main looper so posted results reach the adapter. The
            // sleep then gives other threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
