package de.valbenix.radioapp.model;

/**
 * Section of a content page, named by its section title.
 */
public class SectionVO {

    private String section;

    public SectionVO() {
    }

    public SectionVO(String section) {
        this.section = section;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
