/*
 * Holds one gallery section: the section title from SectionVO plus an id, a headline and the
 * gallery's pictures, all filled through setters.
 */
package de.valbenix.radioapp.model.augenzeugen;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.SectionVO;

/**
 * Section holding a gallery, with its id and headline.
 */
public class GallerySectionVO extends SectionVO {

    private String id;
    private String headline;
    /**
     * Each element is one GalleryVO picture with its texts and image.
     */
    private ListVO<GalleryVO> gallery;

    public void setId(String id) {
        this.id = id;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setGallery(ListVO<GalleryVO> gallery) {
        this.gallery = gallery;
    }
}
