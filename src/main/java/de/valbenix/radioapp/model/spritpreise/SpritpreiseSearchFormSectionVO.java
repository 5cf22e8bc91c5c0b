package de.valbenix.radioapp.model.spritpreise;

/**
 * Special section of the search form. It also holds the URL that fuel price searches are sent to.
 */
public class SpritpreiseSearchFormSectionVO extends SpritpreiseSpecialSectionVO {

	private String searchURL;

	public String getSearchURL() {
		return searchURL;
	}

	public void setSearchURL(String searchURL) {
		this.searchURL = searchURL;
	}
}
