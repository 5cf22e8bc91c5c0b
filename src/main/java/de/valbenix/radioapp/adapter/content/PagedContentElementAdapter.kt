package de.valbenix.radioapp.adapter.content

import android.support.v7.util.DiffUtil

import de.gd.pagination.adpater.PagedObjectAdapter
import de.pfaffenrodt.adapter.ClassPresenterSelector
import de.pfaffenrodt.adapter.Presenter
import de.pfaffenrodt.adapter.PresenterSelector
import de.valbenix.radioapp.domain.model.content.base.ContentElement

/**
 * An [PagedObjectAdapter] implentation that will proveide items for the type [ContentElement]
 */
class PagedContentElementAdapter : PagedObjectAdapter<ContentElement> {
    /**
     * Read by ContentElementItemDecorator to decide the horizontal offsets when a sidebar is
     * present.
     */
    var layoutContainsSidebar = false

    var TAG = "PagedContentElementAdapter"


    /**
     * Creates a new [PagedContentElementAdapter]
     */
    constructor(diffCallback: DiffUtil.ItemCallback<ContentElement>) : super(diffCallback) {
        //we have stable ids
        super.setHasStableIds(true)
    }

    /**
     * Creates a new [PagedContentElementAdapter]
     *
     * @see [PagedObjectAdapter]
     */
    constructor(presenterSelector: ClassPresenterSelector, diffCallback: DiffUtil.ItemCallback<ContentElement>) : super(presenterSelector, diffCallback) {
        //we have stable ids
        super.setHasStableIds(true)
    }

    /**
     * Creates a new [PagedContentElementAdapter]
     * uses the given presenter
     *
     * @see [PagedObjectAdapter]
     */
    constructor(presenter: Presenter, diffCallback: DiffUtil.ItemCallback<ContentElement>) : super(presenter, diffCallback) {
        //we have stable ids
        super.setHasStableIds(true)
    }

    /**
     * Creates a new [PagedContentElementAdapter]
     * uses the given presenterselctor
     *
     * @see [PagedObjectAdapter]
     */
    constructor(presenterSelector: PresenterSelector, diffCallback: DiffUtil.ItemCallback<ContentElement>) : super(presenterSelector, diffCallback) {
        //we have stable ids
        super.setHasStableIds(true)
    }

    /**
     * Stable ids come from the element's hashCode, so elements with the same hashCode share an id.
     * Placeholders and a missing list fall back to the parent id, and snapshot() copies the list
     * on every call.
     */
    override fun getItemId(position: Int): Long {
        if(currentList != null) {
            val element = currentList!!.snapshot()[position]
            if(element != null) {

                return element.hashCode().toLong()
            } else {
                return super.getItemId(position)

            }
        }
        return super.getItemId(position)
    }
}
