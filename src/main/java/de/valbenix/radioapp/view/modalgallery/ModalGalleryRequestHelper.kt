/*
 * Serves slices of the activity's contentElements list to an item-keyed pagination source, using
 * each element's uniqueID as the key. Each load method finds the key's index, cuts a window from
 * the list and hands it to the callback. If containsUnloadedContent reports unloaded items in that
 * window, they are fetched first. Their IDs go out in one comma-joined request, and the returned
 * elements replace the matching window items by uniqueID before the callback runs. The list is
 * read live from the activity on every call, so windows follow its current contents.
 */
package de.valbenix.radioapp.view.modalgallery

import android.text.TextUtils
import de.gd.pagination.datasource.byItem.interfaces.InitialLoadItemKeyedDataSourceCallback
import de.gd.pagination.datasource.byItem.interfaces.LoadAdjacentItemKeyedDataSourceCallback
import de.gd.pagination.util.ItemKeyedRequestHelper
import de.valbenix.radioapp.api.response.StaggeredGalleryMetaDataResponse
import de.valbenix.radioapp.domain.model.content.base.ContentElement
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.schedulers.Schedulers
import okhttp3.Call

class ModalGalleryRequestHelper(val activity: ModalGalleryActivity) : ItemKeyedRequestHelper<String, StaggeredPictureContentElement>() {

    override fun getTotalItemCount(): Int = activity.contentElements.size

    override fun getItemKey(item: StaggeredPictureContentElement): String = item.uniqueID

    override fun loadInitial(
        requestedInitialKey: String?,
        requestedLoadSize: Int,
        placeholdersEnabled: Boolean,
        callback: InitialLoadItemKeyedDataSourceCallback<String, StaggeredPictureContentElement>?
    ) {
        // A null key starts the window at the first element of the list.
        val initialKey = requestedInitialKey ?: activity.contentElements[0].uniqueID
        val firstItem = activity.contentElements.firstOrNull { it.uniqueID == initialKey }
        // The index is -1 when no element carries the key.
        val firstItemIndex = if (firstItem == null) -1 else activity.contentElements.indexOf(firstItem)
        // The end is clamped to the list size. For example, with 10 items, key index 7 and load
        // size 5, the end is 10 and the window holds indices 7 to 9.
        val end = Math.min(firstItemIndex + requestedLoadSize, totalItemCount)
        val currentItems = activity.contentElements.subList(firstItemIndex, end)

        if (currentItems.containsUnloadedContent()) {
            // found content elements with unloaded content, requesting them
            // from the server
            unloadedContentRequestObservable(currentItems.filterUnloadedContent())
                .subscribe({
                    // The merge keeps the window's order and size; only items with a matching
                    // uniqueID in the response are swapped for the returned instance.
                    val updatedItems = mutableListOf<StaggeredPictureContentElement>()

                    // The loop runs over a copy of the subList view rather than the view itself.
                    ArrayList(currentItems)
                        .forEach { current ->
                            if (it.none { update -> update.uniqueID == current.uniqueID }) {
                                // item has no update for this response/request,
                                // keeping the unloaded item instance
                                updatedItems.add(current)
                            } else {
                                // updating the old item with new unloaded content
                                updatedItems.add(it.first { update -> update.uniqueID == current.uniqueID }
                                        as StaggeredPictureContentElement)
                            }
                        }

                    // The second argument is the window's starting position in the full list.
                    callback?.onResponse(updatedItems, firstItemIndex)
                }, {
                    // Failures from the request, the HTTP status check or JSON parsing all arrive
                    // here.
                    callback?.onFailure(it)
                })

        } else {
            callback?.onResponse(currentItems, firstItemIndex)
        }
    }

    override fun loadAfter(
        requestedKey: String?,
        requestedLoadSize: Int,
        callback: LoadAdjacentItemKeyedDataSourceCallback<StaggeredPictureContentElement>?
    ) {
        val firstItem = activity.contentElements.firstOrNull { it.uniqueID == requestedKey }
        val firstItemIndex = if (firstItem == null) -1 else activity.contentElements.indexOf(firstItem)
        // The window starts one past the key, so the key item itself is not returned again. If the
        // key is the last of 10 items (index 9), start and end are both 10 and the window is
        // empty.
        val start = Math.min(firstItemIndex + 1, totalItemCount)
        val end = Math.min(start + requestedLoadSize, totalItemCount)
        val currentItems = activity.contentElements.subList(start, end)

        if (currentItems.containsUnloadedContent()) {
            // found content elements with unloaded content, requesting them
            // from the server
            unloadedContentRequestObservable(currentItems.filterUnloadedContent())
                .subscribe({
                    val updatedItems = mutableListOf<StaggeredPictureContentElement>()

                    ArrayList(currentItems)
                        .forEach { current ->
                            if (it.none { update -> update.uniqueID == current.uniqueID }) {
                                // item has no update for this response/request,
                                // keeping the unloaded item instance
                                updatedItems.add(current)
                            } else {
                                // updating the old item with new unloaded content
                                updatedItems.add(it.first { update -> update.uniqueID == current.uniqueID }
                                        as StaggeredPictureContentElement)
                            }
                        }

                    callback?.onResponse(updatedItems)
                }, {
                    callback?.onFailure(it)
                })
        } else {
            callback?.onResponse(currentItems)
        }
    }

    override fun loadBefore(
        requestedKey: String?,
        requestedLoadSize: Int,
        callback: LoadAdjacentItemKeyedDataSourceCallback<StaggeredPictureContentElement>?
    ) {
        // Despite the name, this is the key item; the window ends just before it.
        val lastItem = activity.contentElements.firstOrNull { it.uniqueID == requestedKey }
        val lastItemIndex = if (lastItem == null) -1 else activity.contentElements.indexOf(lastItem)
        // End is exclusive, so the key item is excluded. With key index 3 and load size 5, end is
        // 3 and start is max(-2, 0) = 0, giving items 0 to 2. A missing key (-1) gives end 0 and
        // an empty window.
        val end = Math.max(lastItemIndex, 0)
        val start = Math.max(end - requestedLoadSize, 0)
        val currentItems = activity.contentElements.subList(start, end)

        if (currentItems.containsUnloadedContent()) {
            // found content elements with unloaded content, requesting them
            // from the server
            unloadedContentRequestObservable(currentItems.filterUnloadedContent())
                .subscribe({
                    val updatedItems = mutableListOf<StaggeredPictureContentElement>()

                    ArrayList(currentItems)
                        .forEach { current ->
                            if (it.none { update -> update.uniqueID == current.uniqueID }) {
                                // item has no update for this response/request,
                                // keeping the unloaded item instance
                                updatedItems.add(current)
                            } else {
                                // updating the old item with new unloaded content
                                updatedItems.add(it.first { update -> update.uniqueID == current.uniqueID }
                                        as StaggeredPictureContentElement)
                            }
                        }

                    callback?.onResponse(updatedItems)
                }, {
                    callback?.onFailure(it)
                })
        } else {
            callback?.onResponse(currentItems)
        }
    }

    /**
     * The transformer maps the Single carrying the comma-joined ID string to a Single carrying an
     * OkHttp Call, and it is given this helper.
     */
    private var OkHttpCallTransformer: SingleTransformer<String, Call> = OkHttpCallTransformerImpl<String>(this)

    /**
     * Produces a Single that emits the elements returned by the server for the given items, or an
     * error.
     */
    private fun unloadedContentRequestObservable(unloadedContent: List<StaggeredPictureContentElement>): Single<List<ContentElement>> {
        // All IDs are collected into one list and joined into a single string, so each load makes
        // at most one request. Both schedulers are set to io, so the blocking call below does not
        // run on the caller's thread.
        return Observable.fromIterable(unloadedContent)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { it.uniqueID }
            .collect({ ArrayList<String>() }, { t, u -> t.add(u) })
            .map { TextUtils.join(",", it) }
            .compose(OkHttpCallTransformer)
            .flatMap {
                // execute is synchronous and blocks the io thread until the response arrives.
                val response = it.execute()

                if (response.isSuccessful) {
                    // use closes the body, and with it the connection, once it is read.
                    val result: StaggeredGalleryMetaDataResponse = response.body().use { body ->
                        activity.gson.fromJson(body?.charStream(), StaggeredGalleryMetaDataResponse::class.java)
                    }

                    // Either branch emits the parsed items; an empty itemList leaves every window
                    // item unchanged in the merge.
                    return@flatMap if (result.itemList.isEmpty()) {
                        Single.just(emptyList<ContentElement>())
                    } else {
                        Single.just(result.itemList)
                    }
                } else {
                    // The unsuccessful response is closed here because its body is never read.
                    response.close()
                    // This error reaches the load methods' error handler and, through it,
                    // callback.onFailure.
                    return@flatMap Single.error<List<ContentElement>>(IllegalArgumentException())
                }
            }
    }
}
