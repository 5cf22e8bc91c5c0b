/*
 * Holds the outlook beyond the single forecast days: a day label, a description, and two zone
 * items for the third and the fourth day after today.
 */
package de.valbenix.radioapp.model.news.wetter;

public class TrendVO {
	
	private String m_dayLabel = "";
	private String m_description = "";
	/**
	 * Unlike the fourth-day item, this one starts null, so getDatePlusThree returns null when the
	 * feed lacks that key.
	 */
	private TrendDatePlusItemVO m_datePlusThree;
	private TrendDatePlusItemVO m_datePlusFour = new TrendDatePlusItemVO();

	public TrendVO() {
		this.m_datePlusFour = new TrendDatePlusItemVO();
	}
	
	public String getDayLabel() {
		return m_dayLabel;
	}

	public void setDayLabel(String dayLabel) {
		this.m_dayLabel = dayLabel;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		this.m_description = description;
	}

	public TrendDatePlusItemVO getDatePlusThree() {
		return m_datePlusThree;
	}

	public void setDatePlusThree(TrendDatePlusItemVO datePlusThree) {
		this.m_datePlusThree = datePlusThree;
	}

	public TrendDatePlusItemVO getDatePlusFour() {
		return m_datePlusFour;
	}

	public void setDatePlusFour(TrendDatePlusItemVO datePlusFour) {
		this.m_datePlusFour = datePlusFour;
	}
}
