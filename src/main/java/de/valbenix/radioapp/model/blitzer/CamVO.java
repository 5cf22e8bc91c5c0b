package de.valbenix.radioapp.model.blitzer;

/**
 * One speed camera report: a headline (where) and the body text. Both start as empty strings.
 */
public class CamVO {

	private String headline = "";
	private String body = "";

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "CamVO [headline=" + headline + ", body=" + body + "]";
	}
}
