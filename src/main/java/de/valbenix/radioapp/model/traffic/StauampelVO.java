package de.valbenix.radioapp.model.traffic;

/**
 * Traffic-light summary: number of reports, status ("green", "yellow" or "red") and the situation
 * text. The status starts as an empty string, which shows the green light.
 */
public class StauampelVO {

	private int meldungen;
	private String status;
	private String situation;

	public StauampelVO() {
		this(0, "", "");
	}

	public StauampelVO(int meldungen, String status, String situation) {
		this.meldungen = meldungen;
		this.status = status;
		this.situation = situation;
	}

	public void setMeldungen(int meldungen) {
		this.meldungen = meldungen;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSituation(String situation) {
		this.situation = situation;
	}

	@Override
	public String toString() {
		return "StauampelVO [meldungen=" + meldungen + ", status=" + status + ", situation=" + situation + "]";
	}
}
