/*
 * Holds one Hit-Wünschen section: an optional scaled image and a text body, on top of the section
 * name and social data inherited from HitWuenschenSectionVO.
 */
package de.valbenix.radioapp.model.hitwuenschen;

import de.valbenix.radioapp.model.ScaledImageVO;

public class HitWuenschenContentSectionVO extends HitWuenschenSectionVO {
    private ScaledImageVO image;
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ScaledImageVO getImage() {
        return image;
    }

    public void setImage(ScaledImageVO image) {
        this.image = image;
    }

}
