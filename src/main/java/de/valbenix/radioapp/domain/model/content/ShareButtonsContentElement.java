/*
 * A content element of type shareButtons that wraps one social media value object, which stays
 * null until it is set.
 */
package de.valbenix.radioapp.domain.model.content;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

/**
 * This container handles the Content Type "shareButtons".
 */
public class ShareButtonsContentElement extends ContentElement {
    /**
     * The constructor does not assign this to the base type; it serves only as a shared key.
     */
    public static final String TYPE = "shareButtons";
    private SocialMediaVO social;

    public ShareButtonsContentElement() {
    }

    public SocialMediaVO getSocial() {
        return social;
    }

    public void setSocial(SocialMediaVO social) {
        this.social = social;
    }

}
