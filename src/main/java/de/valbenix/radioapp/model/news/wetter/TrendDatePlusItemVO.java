/*
 * Holds one trend day split into three zones (north, middle and south), each with an icon name and
 * a low and a high temperature as strings. Unlike the other forecast values, these fields start as
 * null, so a zone missing from the feed reads back as null rather than as an empty string.
 */
package de.valbenix.radioapp.model.news.wetter;

public class TrendDatePlusItemVO {
	
	/**
	 * Each zone's icon, low and high are filled independently of the others, so one zone can be
	 * complete while another stays entirely null.
	 */
	private String m_northIcon;
	private String m_northLowTemp;
	private String m_northHighTemp;
	private String m_middleIcon;
	private String m_middleLowTemp;
	private String m_middleHighTemp;
	private String m_southIcon;
	private String m_southLowTemp;
	private String m_southHighTemp;
	
	public TrendDatePlusItemVO() {
	}

	public String getNorthIcon() {
		return m_northIcon;
	}

	public void setNorthIcon(String northIcon) {
		this.m_northIcon = northIcon;
	}

	public String getNorthLowTemp() {
		return m_northLowTemp;
	}

	public void setNorthLowTemp(String northLowTemp) {
		this.m_northLowTemp = northLowTemp;
	}

	public String getNorthHighTemp() {
		return m_northHighTemp;
	}

	public void setNorthHighTemp(String northHighTemp) {
		this.m_northHighTemp = northHighTemp;
	}

	public String getMiddleIcon() {
		return m_middleIcon;
	}

	public void setMiddleIcon(String middleIcon) {
		this.m_middleIcon = middleIcon;
	}

	public String getMiddleLowTemp() {
		return m_middleLowTemp;
	}

	public void setMiddleLowTemp(String middleLowTemp) {
		this.m_middleLowTemp = middleLowTemp;
	}

	public String getMiddleHighTemp() {
		return m_middleHighTemp;
	}

	public void setMiddleHighTemp(String middleHighTemp) {
		this.m_middleHighTemp = middleHighTemp;
	}

	public String getSouthIcon() {
		return m_southIcon;
	}

	public void setSouthIcon(String southIcon) {
		this.m_southIcon = southIcon;
	}

	public String getSouthLowTemp() {
		return m_southLowTemp;
	}

	public void setSouthLowTemp(String southLowTemp) {
		this.m_southLowTemp = southLowTemp;
	}

	public String getSouthHighTemp() {
		return m_southHighTemp;
	}

	public void setSouthHighTemp(String southHighTemp) {
		this.m_southHighTemp = southHighTemp;
	}

}
