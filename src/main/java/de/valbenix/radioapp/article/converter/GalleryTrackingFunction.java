/*
 * Sets the screen tracking name given at construction on every gallery and text-slider element in
 * an article's content list, changing them in place and returning the same response.
 */
package de.valbenix.radioapp.article.converter;

import de.valbenix.radioapp.api.response.NewsTopicsArticleResponse;
import de.valbenix.radioapp.domain.model.content.GalleryContentElement;
import de.valbenix.radioapp.domain.model.content.TextsliderContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

import io.reactivex.functions.Function;

import java.util.List;

public class GalleryTrackingFunction implements Function<NewsTopicsArticleResponse, NewsTopicsArticleResponse> {

    private String screenTrackingName;

    public GalleryTrackingFunction(String screenTrackingName) {
        this.screenTrackingName = screenTrackingName;
    }

    @Override
    public NewsTopicsArticleResponse apply(NewsTopicsArticleResponse articleResponse) throws Exception {
        // A null response or a null content list is returned as it is.
        if (articleResponse != null && articleResponse.getContentElements() != null) {
            List<ContentElement> contentElements = articleResponse.getContentElements();

            for (int i = 0; i < contentElements.size(); i++) {
                ContentElement contentElement = contentElements.get(i);
                // Element types other than these two are left untouched.
                if (contentElement instanceof GalleryContentElement) {
                    ((GalleryContentElement) contentElement).setScreenTrackingName(this.screenTrackingName);
                }
                if (contentElement instanceof TextsliderContentElement) {
                    ((TextsliderContentElement) contentElement).setScreenTrackingName(this.screenTrackingName);
                }
            }
        }
        return articleResponse;
    }
}
