/*
 * Base view holder for one content element type: bindItem stores the element, and the lifecycle
 * hooks do nothing unless a subclass overrides them.
 */
package de.valbenix.radioapp.core.view.base

import android.view.View

import de.pfaffenrodt.adapter.BaseViewHolder
import de.pfaffenrodt.adapter.Presenter
import de.valbenix.radioapp.article.interfaces.ViewHolderController
import de.valbenix.radioapp.domain.model.content.base.ContentElement

abstract class ContentElementViewHolder<T : ContentElement>(
    open var rootView: View,
    presenter: Presenter,
    open var controller: ViewHolderController? = null
) : BaseViewHolder(rootView, presenter) {

    /**
     * Being lateinit, reading item before the first bindItem call throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var item: T

    open fun bindItem(item: T) {
        this.item = item
    }

    open fun onViewRecycled() {}
    open fun onAttachedToWindow() {}
    open fun onDetachedFromWindow() {}
}
