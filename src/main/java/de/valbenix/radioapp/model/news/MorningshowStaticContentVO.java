/*
 * Collects the static content of a morning show page: text content, headline, section labels, an
 * image gallery and social media data. MorningshowStaticContentDAO fills it while walking JSON,
 * calling add for each gallery image and the setters for the rest. The string fields start empty;
 * gallery and social start null.
 */
package de.valbenix.radioapp.model.news;

import de.valbenix.radioapp.model.ExtendedScaledImageVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

import java.util.ArrayList;
import java.util.List;

public class MorningshowStaticContentVO {

    private String content, section, headline, sectionHeadline, sectionSubline;
    private List<ExtendedScaledImageVO> gallery;
    private SocialMediaVO social;

    public MorningshowStaticContentVO() {
        this.gallery = null;
        this.content = "";
        this.section = "";
        this.headline = "";
        this.sectionHeadline = "";
        this.sectionSubline = "";
    }

    public List<ExtendedScaledImageVO> getGallery() {
        return gallery;
    }

    public void setGallery(List<ExtendedScaledImageVO> gallery) {
        this.gallery = gallery;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Creates the list on first use, so the gallery is null until an image is added or setGallery
     * runs. Images from several JSON entries all land in one list, in arrival order.
     */
    public void add(ExtendedScaledImageVO extendedScaledImageVO) {
        if (gallery == null) {
            gallery = new ArrayList<ExtendedScaledImageVO>();
        }
        gallery.add(extendedScaledImageVO);

    }

    /**
     * Empties an existing list but keeps it non-null; with no gallery yet it does nothing, and
     * getGallery still returns null.
     */
    public void clear() {
        if (gallery != null) {
            gallery.clear();
        }
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSectionHeadline() {
        return sectionHeadline;
    }

    public void setSectionHeadline(String sectionHeadline) {
        this.sectionHeadline = sectionHeadline;
    }

    public String getSectionSubline() {
        return sectionSubline;
    }

    public void setSectionSubline(String sectionSubline) {
        this.sectionSubline = sectionSubline;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public SocialMediaVO getSocial() {
        return social;
    }

    public void setSocial(SocialMediaVO social) {
        this.social = social;
    }
}
