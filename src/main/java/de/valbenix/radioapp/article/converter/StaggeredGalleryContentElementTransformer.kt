/*
 * Flattens staggered gallery elements of an article response into ordinary content elements inside
 * an RxJava Single chain. For each gallery, it builds a replacement list from an optional headline
 * and the gallery's pictures, then splices that list into the live content list where the gallery
 * stood. The gallery's meta data section, if set, goes onto the response with the gallery's
 * tracking label, so the last such gallery wins. The same response object is changed and emitted
 * again.
 */
package de.valbenix.radioapp.article.converter

import de.valbenix.radioapp.api.response.NewsTopicsArticleResponse
import de.valbenix.radioapp.domain.model.content.HeadlineContentElement
import de.valbenix.radioapp.domain.model.content.base.ContentElement
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredGalleryContentElement

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

class StaggeredGalleryContentElementTransformer : SingleTransformer<NewsTopicsArticleResponse, NewsTopicsArticleResponse> {
    override fun apply(upstream: Single<NewsTopicsArticleResponse>): SingleSource<NewsTopicsArticleResponse> = upstream
        .flatMap { articleResponse ->
            // Replace each staggered gallery in place by its headline and picture elements
            val contentElementList = ArrayList(articleResponse.contentElements)
            // Looping over the copy avoids a ConcurrentModificationException, because the live
            // list is changed inside the loop.
            contentElementList.forEach { contentElement ->
                if (contentElement is StaggeredGalleryContentElement) {
                    val newContentElementList = ArrayList<ContentElement>()
                    if (!contentElement.headline.isNullOrEmpty()) {
                        newContentElementList.add(extractHeadlineContentElement(contentElement))
                    }
                    if (contentElement.metaDataSectionModel != null) {
                        articleResponse.staggeredGalleryMetaDataSectionModel = contentElement.metaDataSectionModel
                        articleResponse.staggeredGalleryMetaDataSectionModel.trackingLabel = contentElement.googleAnalyticsTrackingLabel
                    }
                    // Parsed as (size ?: 0) > 0, so a null picture list counts as empty and adds
                    // nothing.
                    if (contentElement.staggeredPictureContentElements?.size ?: 0 > 0) {
                        newContentElementList.addAll(extractPictureContentElements(contentElement))
                    }
                    // Example: [A, G, B] where G has a headline and two pictures gives index 1,
                    // then [A, B], then [A, H, P1, P2, B]; a gallery with neither is just removed.
                    val indexPosition = articleResponse.contentElements.indexOf(contentElement)
                    articleResponse.contentElements.remove(contentElement)
                    articleResponse.contentElements.addAll(indexPosition, newContentElementList)
                }
            }
            Single.just(articleResponse)
        }

    private fun extractHeadlineContentElement(contentElement: StaggeredGalleryContentElement) : ContentElement {
        val headlineContentElement = HeadlineContentElement()
        headlineContentElement.headline = contentElement.headline
        // The style is fixed to 1 for every headline made from a gallery.
        headlineContentElement.headlineStyle = 1
        return headlineContentElement
    }

    private fun extractPictureContentElements(contentElement: StaggeredGalleryContentElement) : List<ContentElement> {
        val pictureContentElementList = ArrayList<ContentElement>()
        // The size check also keeps a null list away from addAll, so the result is empty rather
        // than failing.
        if (contentElement.staggeredPictureContentElements?.size ?: 0 > 0) {
            pictureContentElementList.addAll(contentElement.staggeredPictureContentElements)
        }
        return pictureContentElementList
    }
}
