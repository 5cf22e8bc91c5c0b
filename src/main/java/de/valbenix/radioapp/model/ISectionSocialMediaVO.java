package de.valbenix.radioapp.model;

import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

/**
 * Section that holds a SocialMediaVO
 */
public interface ISectionSocialMediaVO {

	/**
	 * SocialMediaContentSectionVO returns null here after its no-argument constructor.
	 */
	SocialMediaVO getSocial();

	void setSocial(SocialMediaVO social);

}
