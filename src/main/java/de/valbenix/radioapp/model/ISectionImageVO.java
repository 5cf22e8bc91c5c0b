package de.valbenix.radioapp.model;

/**
 * Section that holds an image
 */
public interface ISectionImageVO {

    /**
     * TeaserContentSectionVO returns null here until an image is set.
     */
    ScaledImageVO getImage();

    void setImage(ScaledImageVO image);

}
