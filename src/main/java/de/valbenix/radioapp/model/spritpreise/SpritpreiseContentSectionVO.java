/*
 * Free-text section with an optional scaled image; the DAO fills it from the first entry of the
 * content array.
 */
package de.valbenix.radioapp.model.spritpreise;

import de.valbenix.radioapp.model.ScaledImageVO;

public class SpritpreiseContentSectionVO extends SpritpreiseSectionVO {

	private String content;
	private ScaledImageVO image;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ScaledImageVO getImage() {
		return image;
	}

	public void setImage(ScaledImageVO image) {
		this.image = image;
	}
	
}
