/*
 * One Impressum section: section and content come from ContentSectionVO, and this class adds the
 * social media field required by ISectionSocialMediaVO. ImpressumDAO fills all three.
 */
package de.valbenix.radioapp.model.impressum;

import de.valbenix.radioapp.model.ContentSectionVO;
import de.valbenix.radioapp.model.ISectionSocialMediaVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

public class ImpressumContentVO extends ContentSectionVO implements ISectionSocialMediaVO {
    private SocialMediaVO social;

    @Override
    public SocialMediaVO getSocial() {
        return social;
    }

    @Override
    public void setSocial(SocialMediaVO social) {
        this.social = social;
    }
}
