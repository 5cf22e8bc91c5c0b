package de.valbenix.radioapp.model.traffic;

/**
 * One selectable street of the traffic pilot. The images are the file names of the local copies
 * in imageFolder: one for the selected and one for the unselected state.
 */
public class StreetVO {

	private String key;
	private String activeImage;
	private String inactiveImage;
	private String imageFolder;

	public StreetVO(String key, String activeImage, String inactiveImage, String imageFolder) {
		this.key = key;
		this.activeImage = activeImage;
		this.inactiveImage = inactiveImage;
		this.imageFolder = imageFolder;
	}

	public String getKey() {
		return key;
	}

	public String getActiveImage() {
		return activeImage;
	}

	public String getInactiveImage() {
		return inactiveImage;
	}

	public String getImageFolder() {
		return imageFolder;
	}

	@Override
	public String toString() {
		return "StreetVO [key=" + key + ", activeImage=" + activeImage + ", inactiveImage=" + inactiveImage
				+ ", imageFolder=" + imageFolder + "]";
	}
}
