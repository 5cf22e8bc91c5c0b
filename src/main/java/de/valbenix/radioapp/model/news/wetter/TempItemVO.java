package de.valbenix.radioapp.model.news.wetter;

/**
 * One row of a temperature table: region name, temperature text and the icon's URL. All three
 * start as empty strings, which hide that part of the row.
 */
public class TempItemVO {

	private String region = "";
	private String temp = "";
	private String icon = "";

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String toString() {
		return "TempItemVO [region=" + region + ", temp=" + temp + ", icon=" + icon + "]";
	}
}
