/*
 * Holds one city entry of a forecast day as plain strings: an id, a region, an icon name and a low
 * and a high temperature. Each field starts as an empty string, so a key missing from the feed
 * reads back as "" rather than null.
 */
package de.valbenix.radioapp.model.news.wetter;

public class ForecastCityVO {
	
	private String m_id = "";
	private String m_region = "";
	private String m_icon = "";
	/**
	 * Temperatures are kept as the text read from the feed and are never parsed as numbers here.
	 */
	private String m_lowTemp = "";
	private String m_highTemp = "";
	
	public ForecastCityVO() {
	}

	public String getId() {
		return m_id;
	}

	public void setId(String id) {
		this.m_id = id;
	}

	public String getRegion() {
		return m_region;
	}

	public void setRegion(String region) {
		this.m_region = region;
	}

	public String getIcon() {
		return m_icon;
	}

	public void setIcon(String icon) {
		this.m_icon = icon;
	}

	public String getLowTemp() {
		return m_lowTemp;
	}

	public void setLowTemp(String lowTemp) {
		this.m_lowTemp = lowTemp;
	}

	public String getHighTemp() {
		return m_highTemp;
	}

	public void setHighTemp(String highTemp) {
		this.m_highTemp = highTemp;
	}

}
