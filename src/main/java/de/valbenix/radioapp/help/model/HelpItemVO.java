package de.valbenix.radioapp.help.model;

/**
 * One row of the help overview: title and description text, and the tag that tells which help a
 * tap opens.
 */
public class HelpItemVO {

	private String title;
	private String description;
	private String tag;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
