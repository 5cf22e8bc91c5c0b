/*
 * Turns the two additional-news topic arrays of a response into one list of news-topic elements,
 * the first block followed by the second. One ConvertNTContentElement is reused with both of its
 * per-block options off, so separators and margins are set once over the combined list: the first
 * element loses its separator and the last one gets a bottom margin.
 */
package de.valbenix.radioapp.article.converter;

import de.valbenix.radioapp.api.response.AdditionalNewsResponse;
import de.valbenix.radioapp.domain.model.content.NTContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ConvertAdditionalNewsToNTContentElement implements Function<AdditionalNewsResponse, List<ContentElement>> {
    @Override
    public List<ContentElement> apply(AdditionalNewsResponse response) throws Exception {
        List<ContentElement>      contentElements = new ArrayList<>();

        ConvertNTContentElement convertBlock = new ConvertNTContentElement();
        // Turned off so that no margin lands on the last item of the first block, which would end
        // up in the middle of the list once the second block is appended.
        convertBlock.setAddMarginToLastElement(false);
        convertBlock.setHideFirstSeparator(false);

        // add additionalNews1
        if (response != null && response.getAdditionalNews1() != null && response.getAdditionalNews1().length > 0) {
            contentElements.addAll(convertBlock.apply(response.getAdditionalNews1()));
        }

        // add additionalNews2
        if (response != null && response.getAdditionalNews2() != null && response.getAdditionalNews2().length > 0) {
            contentElements.addAll(convertBlock.apply(response.getAdditionalNews2()));
        }

        // Example: blocks of 2 and 3 non-null topics give 5 elements, all with separators from the
        // converter, and this step clears the separator on element 0 only.
        hideFirstSeparator(contentElements);
        ContentElement.addMarginToLastElement(contentElements);

        return contentElements;
    }

    /**
     * Acts only when the first element is an NTContentElement; an empty list is left alone.
     */
    private void hideFirstSeparator(List<ContentElement> contentElements) {
        if (contentElements.size() > 0 && contentElements.size() > 0) {
            ContentElement firstContentElement = contentElements.get(0);
            if (firstContentElement instanceof NTContentElement) {
                ((NTContentElement) firstContentElement).setShowSeparator(false);
            }
        }
    }
}
