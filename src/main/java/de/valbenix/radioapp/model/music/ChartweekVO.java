/*
 * Pairs the values of the "chartweek" and "week" JSON fields; toString returns only week.
 */
package de.valbenix.radioapp.model.music;

public class ChartweekVO {
	private String chartWeek;
	private String week;
	
	
	/**
	 * Both start as empty strings, so toString returns null only after a setter has stored null.
	 */
	public ChartweekVO() {
		chartWeek = "";
		week = "";
	}

	public ChartweekVO(String chartWeek, String week) {
		this.chartWeek = chartWeek;
		this.week = week;
	}

	public String getChartWeek() {
		return chartWeek;
	}

	public void setChartWeek(String chartWeek) {
		this.chartWeek = chartWeek;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}
	
	@Override
	public String toString() {
		return getWeek();
	}
}
