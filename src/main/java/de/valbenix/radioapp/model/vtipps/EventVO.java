package de.valbenix.radioapp.model.vtipps;

import de.valbenix.radioapp.model.ScaledImageVO;

/**
 * One event of the event lists. category is the region key from the feed, displayedCategory the
 * region's name as shown (and tracked). The texts start as empty strings, the images empty.
 */
public class EventVO {

	private int id;
	private String headline = "";
	private String teasertext = "";
	private String category = "";
	private String displayedCategory = "";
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

	public String getTeasertext() {
		return teasertext;
	}

	public void setTeasertext(String teasertext) {
		this.teasertext = teasertext;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDisplayedCategory() {
		return displayedCategory;
	}

	public void setDisplayedCategory(String displayedCategory) {
		this.displayedCategory = displayedCategory;
	}

	public ScaledImageVO getImages() {
		return images;
	}

	public void setImages(ScaledImageVO images) {
		this.images = images;
	}

	@Override
	public String toString() {
		return "EventVO [id=" + id + ", headline=" + headline + ", category=" + category + ", displayedCategory="
				+ displayedCategory + ", images=" + images + "]";
	}
}
