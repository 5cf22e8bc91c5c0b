/*
 * Content section that adds a SocialMediaVO to the text and format handled by ContentSectionVO,
 * exposing it through ISectionSocialMediaVO.
 */
package de.valbenix.radioapp.model;

import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

/**
 * Content Section with social media data
 */
public class SocialMediaContentSectionVO extends ContentSectionVO implements ISectionSocialMediaVO {

    private SocialMediaVO social;

    /**
     * Leaves social null until setSocial is called.
     */
    public SocialMediaContentSectionVO() {
    }

    public SocialMediaContentSectionVO(String text, String format, SocialMediaVO social) {
        super(text, format);
        this.social = social;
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
