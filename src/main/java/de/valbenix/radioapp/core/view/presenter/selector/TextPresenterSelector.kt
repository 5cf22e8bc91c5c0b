/*
 * Routes a TextContentElement to one of two presenters, depending on whether the element reports
 * that it contains illegal tags. Other items, null included, get the empty-content presenter.
 */
package de.valbenix.radioapp.core.view.presenter.selector

import de.pfaffenrodt.adapter.Presenter
import de.pfaffenrodt.adapter.PresenterSelector
import de.valbenix.radioapp.article.interfaces.ViewHolderController
import de.valbenix.radioapp.article.presenter.EmptyContentPresenter
import de.valbenix.radioapp.article.presenter.TextAsWebViewPresenter
import de.valbenix.radioapp.article.presenter.TextPresenter
import de.valbenix.radioapp.domain.model.content.TextContentElement

class TextPresenterSelector(var controller: ViewHolderController) : PresenterSelector() {
    /**
     * Only the web-view presenter receives the controller; the plain text and empty presenters are
     * built without it.
     */
    private val textAsWebViewPresenter = TextAsWebViewPresenter(controller)
    private val textPresenter = TextPresenter()
    private val emptyContentPresenter = EmptyContentPresenter()

    override fun getPresenters(): Array<out Presenter> = arrayOf()


    override fun getPresenter(item: Any?): Presenter {
        return when (item) {
            is TextContentElement -> {
                val containsIllegalTags = item.containsIllegalTags()
                // The when is exhaustive over the Boolean: true sends the text to the web-view
                // presenter, false to the plain text presenter.
                when (containsIllegalTags) {
                    true -> textAsWebViewPresenter
                    false -> textPresenter
                }

            }
            else -> emptyContentPresenter
        }
    }
}
