/*
 * Rebuilds an article's content list as a flat sequence on a copy of the response made by its copy
 * constructor. Each element's headline becomes a separate headline element placed before it. Audio
 * elements are replaced by what FlatAudioContentElement.from returns, empty text elements are
 * dropped, and all other elements pass through. After that the last element gets a bottom margin.
 */
package de.valbenix.radioapp.article.converter;

import de.valbenix.radioapp.api.response.NewsTopicsArticleResponse;
import de.valbenix.radioapp.domain.model.content.HeadlineContentElement;
import de.valbenix.radioapp.domain.model.content.TextContentElement;
import de.valbenix.radioapp.domain.model.content.audio.AudioContentElement;
import de.valbenix.radioapp.domain.model.content.audio.FlatAudioContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class FlatContentElementsFunction implements Function<NewsTopicsArticleResponse, NewsTopicsArticleResponse> {
    @Override
    public NewsTopicsArticleResponse apply(NewsTopicsArticleResponse articleResponse) throws Exception {
        // The flattened list is set on this new response object, which is the one returned.
        NewsTopicsArticleResponse newArticleResponse = new NewsTopicsArticleResponse(articleResponse);
        flat(newArticleResponse);
        return newArticleResponse;
    }

    private void flat(NewsTopicsArticleResponse articleResponse) {
        List<ContentElement> contentElements = articleResponse.getContentElements();
        // A missing list leaves the copy as it was built, and no margin step runs.
        if (contentElements == null) {
            return;
        }

        List<ContentElement> newContentElements = new ArrayList<>();

        for (int index = 0; index < contentElements.size(); index++) {
            ContentElement origin = contentElements.get(index);
            if (origin == null) {
                continue;
            }

            // a headline style of 0 means the element has no headline
            if (origin.getHeadlineStyle() != 0) {
                // Example: a text element with headline style 2 yields a headline element with
                // style 2 followed by the text itself; if the text is empty, only the headline
                // remains.
                HeadlineContentElement headlineElement = new HeadlineContentElement();
                headlineElement.setHeadline(origin.getHeadline());
                headlineElement.setHeadlineStyle(origin.getHeadlineStyle());
                newContentElements.add(headlineElement);
            }

            // The audio element itself is not kept, only the elements that from returns.
            if (origin instanceof AudioContentElement) {
                newContentElements.addAll(FlatAudioContentElement.from((AudioContentElement) origin));
            } else if (origin instanceof TextContentElement) {
                if (!((TextContentElement) origin).isEmpty()) {
                    newContentElements.add(origin);
                }
            } else {
                newContentElements.add(origin);
            }
        }

        // Runs after flattening so that the margin goes to the real last element of the new list.
        ContentElement.addMarginToLastElement(newContentElements);
        articleResponse.setContentElements(newContentElements);
    }
}
