package de.valbenix.radioapp.model.parkhaeuser;

import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

/**
 * One content section of the parking pages: section title, HTML content and the optional share
 * data (null when the document has none).
 */
public class ContentVO {

	private String section = "";
	private String content = "";
	private SocialMediaVO social;

	public void setSection(String section) {
		this.section = section;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public SocialMediaVO getSocial() {
		return social;
	}

	public void setSocial(SocialMediaVO social) {
		this.social = social;
	}

	@Override
	public String toString() {
		return "ContentVO [section=" + section + ", content=" + content + ", social=" + social + "]";
	}
}
