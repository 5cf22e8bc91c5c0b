/*
 * Value object for one horoscope entry, built element by element by HoroskopDAO. It adds headline,
 * subline, an astrotrend number, a scaled image and social data to the section and content fields
 * inherited from ContentSectionVO.
 */
package de.valbenix.radioapp.model.horoskop;

import de.valbenix.radioapp.model.ContentSectionVO;
import de.valbenix.radioapp.model.ISectionSocialMediaVO;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

public class HoroskopVO extends ContentSectionVO implements ISectionSocialMediaVO {

    private String sectionHeadline;
    private String sectionSubline;
    /**
     * Stays 0 when HoroskopDAO finds no astrotrend key in the JSON.
     */
    private int astrotrend;
    private ScaledImageVO image;
    private SocialMediaVO social;

    public HoroskopVO() {
        // These defaults equal the field defaults, so an entry without image or astrotrend keeps
        // null and 0.
        setImage(null);
        astrotrend = 0;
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

    public int getAstrotrend() {
        return astrotrend;
    }

    public void setAstrotrend(int astrotrend) {
        this.astrotrend = astrotrend;
    }

    @Override
    public SocialMediaVO getSocial() {
        return social;
    }

    @Override
    public void setSocial(SocialMediaVO social) {
        this.social = social;
    }

    public ScaledImageVO getImage() {
        return image;
    }

    public void setImage(ScaledImageVO image) {
        this.image = image;
    }
}
