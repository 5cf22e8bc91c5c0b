/*
 * Maps a HeadlineContentElement's numeric headlineStyle to a presenter: style 1 goes to the major
 * headline presenter and style 2 to the minor one. Any other style value, and any item that is not
 * a HeadlineContentElement (null included), gets the empty-content presenter.
 */
package de.valbenix.radioapp.core.view.presenter.selector

import de.pfaffenrodt.adapter.Presenter
import de.pfaffenrodt.adapter.PresenterSelector
import de.valbenix.radioapp.article.presenter.EmptyContentPresenter
import de.valbenix.radioapp.article.presenter.MajorHeadlinePresenter
import de.valbenix.radioapp.article.presenter.MinorHeadlinePresenter
import de.valbenix.radioapp.domain.model.content.HeadlineContentElement

class HeadlinePresenterSelector : PresenterSelector() {


    private val majorHeadlinePresenter = MajorHeadlinePresenter()
    private val minorHeadlinePresenter = MinorHeadlinePresenter()
    private val emptyContentPresenter = EmptyContentPresenter()

    /**
     * Returns an empty array, so a presenter is chosen only through getPresenter.
     */
    override fun getPresenters(): Array<Presenter> = arrayOf()

    override fun getPresenter(item: Any?): Presenter =
            when (item) {
                is HeadlineContentElement ->
                {
                    when (item.headlineStyle) {
                        1 -> majorHeadlinePresenter
                        2 -> minorHeadlinePresenter
                        else -> emptyContentPresenter
                    }
                }
                else -> emptyContentPresenter
            }


}
