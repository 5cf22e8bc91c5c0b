package de.valbenix.radioapp.domain.model.content.audio;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;

/**
 * Last row of a flattened audio block, with the block's copyright and description.
 */
public class AudioFooterContentElement extends ContentElement {

    private String copyright;

    private String description;

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
