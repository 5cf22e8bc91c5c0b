/*
 * A content element that links to a news topic. It carries the topic, an int layout value and a
 * separator flag, which start at 0, null and false and change only through setters.
 */
package de.valbenix.radioapp.domain.model.content;

import de.valbenix.radioapp.domain.model.NewsTopic;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

/**
 * This class handles Click to NewsTopic content.
 *
 */
public class NTContentElement extends ContentElement {

    private int layout;
    private NewsTopic newsTopic;
    private boolean showSeparator;

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public NewsTopic getNewsTopic() {
        return newsTopic;
    }

    public void setNewsTopic(NewsTopic newsTopic) {
        this.newsTopic = newsTopic;
    }

    public boolean isShowSeparator() {
        return showSeparator;
    }

    public void setShowSeparator(boolean showSeparator) {
        this.showSeparator = showSeparator;
    }
}
