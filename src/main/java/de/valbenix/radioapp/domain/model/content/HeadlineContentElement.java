package de.valbenix.radioapp.domain.model.content;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;

/**
 * This class handles headline content.
 */
public class HeadlineContentElement extends ContentElement {
    public static final String TYPE = "headline";

    /**
     * Creates a HeadlineContentElement instance.
     */
    public HeadlineContentElement() {
        // The only element here whose constructor sets its type.
        setType(TYPE);
    }
}
