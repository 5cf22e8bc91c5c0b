/*
 * Holds one forecast day: a day label, a description, an icon name and the list of city entries
 * for that day. Every field starts non-null, with the city list starting empty, and each setter
 * replaces the field by reference.
 */
package de.valbenix.radioapp.model.news.wetter;

import java.util.ArrayList;
import java.util.List;

public class ForecastVO {
	
	private String m_daylabel = "";
	private String m_description = "";
	private String m_icon = "";
	
	/**
	 * setCities replaces this list as a whole when the feed has a cities array; otherwise it stays
	 * empty.
	 */
	private List<ForecastCityVO> m_cities = new ArrayList<ForecastCityVO>(0);

	public ForecastVO() {
	}
	
	public String getDayLabel() {
		return m_daylabel;
	}

	public void setDayLabel(String daylabel) {
		this.m_daylabel = daylabel;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		this.m_description = description;
	}

	public String getIcon() {
		return m_icon;
	}

	public void setIcon(String icon) {
		this.m_icon = icon;
	}

	public List<ForecastCityVO> getCities() {
		return m_cities;
	}

	public void setCities(List<ForecastCityVO> cities) {
		this.m_cities = cities;
	}

}
