/*
 * Puts a headline element with style 1 at the front of a list of content elements, as an RxJava
 * mapping step.
 */
package de.valbenix.radioapp.article.converter;

import de.valbenix.radioapp.domain.model.content.HeadlineContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

import io.reactivex.functions.Function;

import java.util.List;

public class AdditionalContentHeadlineInterceptor implements Function<List<ContentElement>, List<ContentElement>> {

    String headline;

    public AdditionalContentHeadlineInterceptor(String headline) {
        this.headline = headline;
    }

    @Override
    public List<ContentElement> apply(List<ContentElement> contentElements) throws Exception {
        // Null or empty lists pass through unchanged, so no headline appears without content below
        // it; the input list is changed in place and must support adding at index 0.
        if (contentElements != null && contentElements.size() > 0) {
            HeadlineContentElement headlineElement = new HeadlineContentElement();
            headlineElement.setHeadline(this.headline);
            headlineElement.setHeadlineStyle(1);
            contentElements.add(0, headlineElement);
        }
        return contentElements;
    }


}
