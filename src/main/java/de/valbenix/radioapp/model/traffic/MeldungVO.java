package de.valbenix.radioapp.model.traffic;

import java.util.ArrayList;
import java.util.List;

/**
 * One traffic report. The icons are the file names of the local copies in the "verkehr" folder.
 * The street keys start as an empty list, so the route filter can walk them for every report.
 */
public class MeldungVO {

	private String headline;
	private String content;
	private String typeIcon;
	private String streetIcon;
	private List<String> keys;

	public MeldungVO() {
		this("", "", "", "");
	}

	public MeldungVO(String headline, String content, String typeIcon, String streetIcon) {
		this.headline = headline;
		this.content = content;
		this.typeIcon = typeIcon;
		this.streetIcon = streetIcon;
		this.keys = new ArrayList<String>();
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

	public String getTypeIcon() {
		return typeIcon;
	}

	public void setTypeIcon(String typeIcon) {
		this.typeIcon = typeIcon;
	}

	public String getStreetIcon() {
		return streetIcon;
	}

	public void setStreetIcon(String streetIcon) {
		this.streetIcon = streetIcon;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	@Override
	public String toString() {
		return "MeldungVO [headline=" + headline + ", content=" + content + ", typeIcon=" + typeIcon
				+ ", streetIcon=" + streetIcon + ", keys=" + keys + "]";
	}
}
