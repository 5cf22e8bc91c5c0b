package de.valbenix.radioapp.model.vtipps;

import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

/**
 * One event in full: id, headline, HTML content, share data (null when the feed has none) and
 * images. The images start empty, never null.
 */
public class DetailEventVO {

	private int id;
	private String headline = "";
	private String content = "";
	private SocialMediaVO social;
	private ScaledImageVO images = new ScaledImageVO();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSocial(SocialMediaVO social) {
		this.social = social;
	}

	public ScaledImageVO getImages() {
		return images;
	}

	public void setImages(ScaledImageVO images) {
		this.images = images;
	}

	@Override
	public String toString() {
		return "DetailEventVO [id=" + id + ", headline=" + headline + ", social=" + social + ", images=" + images + "]";
	}
}
