/*
 * Base for every fuel-price section, holding the section identifier and optional social-media
 * share data shared by all subclasses.
 */
package de.valbenix.radioapp.model.spritpreise;

import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

public class SpritpreiseSectionVO {

	private SocialMediaVO social;
	private String section;

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public SocialMediaVO getSocial() {
		return social;
	}

	public void setSocial(SocialMediaVO social) {
		this.social = social;
	}
}
