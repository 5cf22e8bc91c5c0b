/*
 * Pairs a teaser text with one image, both non-null by default. It does not implement IContentVO,
 * so it cannot be stored as a TileVO's tileContent.
 */
package de.valbenix.radioapp.model.tiles;

import de.valbenix.radioapp.model.ScaledImageVO;

public class ContentVO {

    private String teaserText = "";
    private ScaledImageVO image = new ScaledImageVO();


    public String getTeaserText() {
        return teaserText;
    }


    public void setTeaserText(String teaserText) {
        this.teaserText = teaserText;
    }


    public ScaledImageVO getImage() {
        return image;
    }


    public void setImage(ScaledImageVO image) {
        this.image = image;
    }

}
