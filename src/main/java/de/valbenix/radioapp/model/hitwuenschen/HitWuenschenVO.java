/*
 * Result of HitWuenschenDAO.loadFromJSON, holding only the parsed first content section, which
 * stays null when the JSON has no content array.
 */
package de.valbenix.radioapp.model.hitwuenschen;

public class HitWuenschenVO {
    private HitWuenschenContentSectionVO section0Content;

    public HitWuenschenVO() {
    }

    public HitWuenschenContentSectionVO getSection0Content() {
        return section0Content;
    }

    public void setSection0Content(HitWuenschenContentSectionVO section0Content) {
        this.section0Content = section0Content;
    }

}
