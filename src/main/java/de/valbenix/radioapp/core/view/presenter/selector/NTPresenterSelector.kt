/*
 * Chooses a presenter for an NTContentElement from its layout number, 1 to 3. Layout 2 is split
 * into a sidebar and a plain variant by hasSideBarLayout. All four NT presenters share the
 * ViewHolderController given to the constructor, and anything else gets the empty-content
 * presenter.
 */
package de.valbenix.radioapp.core.view.presenter.selector

import de.pfaffenrodt.adapter.Presenter
import de.pfaffenrodt.adapter.PresenterSelector
import de.valbenix.radioapp.article.interfaces.ViewHolderController
import de.valbenix.radioapp.article.presenter.EmptyContentPresenter
import de.valbenix.radioapp.core.view.presenter.NTType1Presenter
import de.valbenix.radioapp.core.view.presenter.NTType2Presenter
import de.valbenix.radioapp.core.view.presenter.NTType2SidebarPresenter
import de.valbenix.radioapp.core.view.presenter.NTType3Presenter
import de.valbenix.radioapp.domain.model.content.NTContentElement

class NTPresenterSelector(var viewHolderController: ViewHolderController,
                          var hasSideBarLayout: Boolean) : PresenterSelector() {

    /**
     * Presenters are created once, at construction, so they keep the controller passed in then;
     * assigning viewHolderController later does not reach them.
     */
    private val ntType1Presenter = NTType1Presenter(viewHolderController)
    private val ntType2Presenter = NTType2Presenter(viewHolderController)
    private val ntType2SidebarPresenter = NTType2SidebarPresenter(viewHolderController)
    private val ntType3Presenter = NTType3Presenter(viewHolderController)
    private val emptyContentPresenter = EmptyContentPresenter()

    override fun getPresenters(): Array<Presenter> = arrayOf()

    override fun getPresenter(item: Any?): Presenter =
            when (item) {
                is NTContentElement -> {
                    when (item.layout) {
                        1 -> ntType1Presenter
                        // hasSideBarLayout is read on every call, so changing it affects the next
                        // selection; when it is true, layout 2 returns the sidebar presenter.
                        2 -> if (hasSideBarLayout) ntType2SidebarPresenter else ntType2Presenter
                        3 -> ntType3Presenter

                        else -> emptyContentPresenter
                    }
                }
                else -> emptyContentPresenter
            }


}
