package de.valbenix.radioapp.model.augenzeugen;

import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.util.StringUtil;

/**
 * One picture of a gallery or one slide of a text slider. The field names equal the JSON keys, so
 * a plain Gson reads it too.
 */
public class GalleryVO {

    private String title;
    private String visibleDate;
    private String copyright;
    private String description;
    private ScaledImageVO image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVisibleDate() {
        return visibleDate;
    }

    public void setVisibleDate(String visibleDate) {
        this.visibleDate = visibleDate;
    }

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

    public ScaledImageVO getImage() {
        return image;
    }

    public void setImage(ScaledImageVO image) {
        this.image = image;
    }

    /**
     * "copyright, date", or the one of the two that is set.
     */
    public String getDateAndCopyright() {
        if (StringUtil.isNullOrEmpty(visibleDate)) {
            return copyright;
        } else if (StringUtil.isNullOrEmpty(copyright)) {
            return visibleDate;
        } else {
            return copyright + ", " + visibleDate;
        }
    }

    /**
     * True when there is a title or a description to show with the picture.
     */
    public boolean containTextContent() {
        return !StringUtil.isNullOrEmpty(title) || !StringUtil.isNullOrEmpty(description);
    }
}
