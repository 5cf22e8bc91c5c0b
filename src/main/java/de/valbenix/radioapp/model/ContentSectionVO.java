/*
 * Holds one content section: the section title from SectionVO plus a headline, the body text and
 * its format, filled through the setters or the two-argument constructor.
 */
package de.valbenix.radioapp.model;

/**
 * Section with a headline and a text content (HTML); format names the content's format.
 */
public class ContentSectionVO extends SectionVO {

    private String headline;
    private String content;
    private String format;

    public ContentSectionVO() {
    }

    /**
     * The text argument becomes the content and the headline stays null; this constructor is the
     * only way to set the format.
     */
    public ContentSectionVO(String text, String format) {
        this.content = text;
        this.format = format;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFormat() {
        return format;
    }
}
