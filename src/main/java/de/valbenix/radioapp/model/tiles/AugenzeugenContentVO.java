/*
 * Holds the text and an ordered image list for one tile's content. The list starts empty, and
 * addImage appends to whichever list is currently set, so it fails if images was set to null.
 */
package de.valbenix.radioapp.model.tiles;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.ScaledImageVO;

public class AugenzeugenContentVO implements IContentVO {

    private String text = "";

    private ListVO<ScaledImageVO> images = new ListVO<>();


    public String getText() {
        return text;
    }


    public void setText(String text) {
        this.text = text;
    }


    public ListVO<ScaledImageVO> getImages() {
        return images;
    }


    public void setImages(ListVO<ScaledImageVO> images) {
        this.images = images;
    }

    public void addImage(ScaledImageVO image) {
        images.add(image);
    }

}
