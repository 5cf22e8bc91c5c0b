/*
 * Maps an array of news topics to news-topic content elements in array order, copying each topic's
 * layout. Two flags, both on by default, decide whether the first element hides its separator and
 * whether the last one gets a bottom margin, so they must be set before apply.
 */
package de.valbenix.radioapp.article.converter;

import de.valbenix.radioapp.domain.model.NewsTopic;
import de.valbenix.radioapp.domain.model.content.NTContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ConvertNTContentElement implements Function<NewsTopic[], List<ContentElement>> {

    private boolean hideFirstSeparator = true;

    private boolean addMarginToLastElement = true;

    public void setHideFirstSeparator(boolean hideFirstSeparator) {
        this.hideFirstSeparator = hideFirstSeparator;
    }

    public void setAddMarginToLastElement(boolean addMarginToLastElement) {
        this.addMarginToLastElement = addMarginToLastElement;
    }

    @Override
    public List<ContentElement> apply(NewsTopic[] newsTopics) throws Exception {
        List<ContentElement> contentElements = new ArrayList<>();

        if (newsTopics != null && newsTopics.length > 0) {
            for (int index = 0; index < newsTopics.length; index++) {
                NewsTopic newsTopic = newsTopics[index];
                // Null topics are skipped but keep their index, so the first and last checks still
                // go by array position.
                if (newsTopic == null) {
                    continue;
                }

                NTContentElement ntContentElement = new NTContentElement();
                ntContentElement.setLayout(newsTopic.getLayout());
                ntContentElement.setNewsTopic(newsTopic);
                // Example with hiding on: index 0 gets no separator and later indexes do; with
                // hiding off every element shows one. If the topic at index 0 is null, no element
                // hides its separator.
                ntContentElement.setShowSeparator(!hideFirstSeparator || index > 0);

                // The margin goes to array index length minus 1; if that entry is null, no element
                // gets the margin.
                if (addMarginToLastElement && index == newsTopics.length - 1) {
                    ntContentElement.setMarginBottom(true);
                }
                contentElements.add(ntContentElement);
            }
        }

        return contentElements;
    }
}
