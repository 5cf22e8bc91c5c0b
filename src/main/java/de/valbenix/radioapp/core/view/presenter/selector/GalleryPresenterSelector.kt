/*
 * Picks which presenter draws a GalleryContentElement by how many images its gallery holds. A null
 * or empty gallery gets the empty-content presenter, exactly one image gets the single-image
 * presenter, and two or more get the gallery presenter. Any other item type also falls back to the
 * empty-content presenter.
 */
package de.valbenix.radioapp.core.view.presenter.selector

import de.pfaffenrodt.adapter.Presenter
import de.pfaffenrodt.adapter.PresenterSelector
import de.valbenix.radioapp.article.presenter.EmptyContentPresenter
import de.valbenix.radioapp.article.presenter.GalleryPresenter
import de.valbenix.radioapp.article.presenter.SingleImagePresenter
import de.valbenix.radioapp.domain.model.content.GalleryContentElement

class GalleryPresenterSelector : PresenterSelector() {

    /**
     * Each presenter is built once per selector and returned for every matching item.
     */
    private var singleImagePresenter =  SingleImagePresenter()
    private var galleryPresenter =  GalleryPresenter()
    private var emptyContentPresenter = EmptyContentPresenter()

    override fun getPresenters(): Array<Presenter> = arrayOf()

    override fun getPresenter(item: Any): Presenter =
            when (item) {
                is GalleryContentElement -> {
                    if (item.gallery?.isNotEmpty() == true) {
                        if (item.gallery?.size == 1) {
                            singleImagePresenter
                        } else {
                            galleryPresenter
                        }
                    } else emptyContentPresenter
                }
                else -> emptyContentPresenter
            }


}
