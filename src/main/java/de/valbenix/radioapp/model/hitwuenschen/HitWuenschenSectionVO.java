/*
 * Base section value object holding a section name and the social media data required by
 * ISectionSocialMediaVO. HitWuenschenContentSectionVO extends it with image and text, and
 * HitWuenschenDAO fills both fields.
 */
package de.valbenix.radioapp.model.hitwuenschen;

import de.valbenix.radioapp.model.ISectionSocialMediaVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

public class HitWuenschenSectionVO implements ISectionSocialMediaVO {
    private String section;
    private SocialMediaVO social;

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    @Override
    public SocialMediaVO getSocial() {
        return social;
    }

    @Override
    public void setSocial(SocialMediaVO social) {
        this.social = social;
    }
}
