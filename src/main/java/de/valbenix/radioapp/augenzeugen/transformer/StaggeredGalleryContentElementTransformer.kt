/*
 * Does the same as the article gallery flattening, but for an AugenzeugenDataResponse. Each
 * staggered gallery in the content list is replaced in place by an optional headline element and
 * its picture elements. The gallery's meta data section and tracking label are moved onto the
 * response. The response also records how many elements replaced the gallery. The response is
 * mutated and re-emitted through Single.just.
 */
package de.valbenix.radioapp.augenzeugen.transformer

import de.valbenix.radioapp.api.response.AugenzeugenDataResponse
import de.valbenix.radioapp.domain.model.content.HeadlineContentElement
import de.valbenix.radioapp.domain.model.content.base.ContentElement
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredGalleryContentElement

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

class StaggeredGalleryContentElementTransformer : SingleTransformer<AugenzeugenDataResponse, AugenzeugenDataResponse> {
    override fun apply(upstream: Single<AugenzeugenDataResponse>): SingleSource<AugenzeugenDataResponse> = upstream
        .flatMap { articleResponse ->
            // Replace each staggered gallery in place by its headline and picture elements;
            // iterate over a copy since the list is modified in the loop
            ArrayList(articleResponse.contentElements).forEach { contentElement ->
                if (contentElement is StaggeredGalleryContentElement) {
                    val newContentElementList = ArrayList<ContentElement>()
                    // A null or empty headline produces no headline element.
                    if (!contentElement.headline.isNullOrEmpty()) {
                        newContentElementList.add(extractHeadlineContentElement(contentElement))
                    }
                    // Each gallery with meta data overwrites the response's section, so with
                    // several galleries the last one holds.
                    if (contentElement.metaDataSectionModel != null) {
                        articleResponse.staggeredGalleryMetaDataSectionModel = contentElement.metaDataSectionModel
                        articleResponse.staggeredGalleryMetaDataSectionModel.trackingLabel = contentElement.googleAnalyticsTrackingLabel
                    }
                    if (contentElement.staggeredPictureContentElements?.size ?: 0 > 0) {
                        newContentElementList.addAll(extractPictureContentElements(contentElement))
                    }
                    // Position is found in the live list, which earlier splices may have shifted;
                    // indexOf returns the first equal element.
                    val indexPosition = articleResponse.contentElements.indexOf(contentElement)
                    articleResponse.contentElements.remove(contentElement)
                    // Example: [A, G, B] with G holding a headline and two pictures becomes [A, H,
                    // P1, P2, B].
                    articleResponse.contentElements.addAll(indexPosition, newContentElementList)
                    // Overwritten per gallery, so it holds the count of the last gallery handled,
                    // e.g. 3 for a headline plus two pictures, or 0 if it had neither.
                    articleResponse.staggeredGallerySize = newContentElementList.size
                }
            }
            Single.just(articleResponse)
        }

    private fun extractHeadlineContentElement(contentElement: StaggeredGalleryContentElement) : ContentElement {
        val headlineContentElement = HeadlineContentElement()
        headlineContentElement.headline = contentElement.headline
        headlineContentElement.headlineStyle = 1
        return headlineContentElement
    }

    /**
     * Returns a new list, empty when the pictures are null or empty.
     */
    private fun extractPictureContentElements(contentElement: StaggeredGalleryContentElement) : List<ContentElement> {
        val pictureContentElementList = ArrayList<ContentElement>()
        if (contentElement.staggeredPictureContentElements?.size ?: 0 > 0) {
            pictureContentElementList.addAll(contentElement.staggeredPictureContentElements)
        }
        return pictureContentElementList
    }
}
