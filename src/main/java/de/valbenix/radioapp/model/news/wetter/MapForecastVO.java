/*
 * Groups the whole forecast response: three single days (today and the next two), a trend for the
 * days after, and a hash string. Every part is created at construction, so a response missing a
 * section still yields empty objects instead of null.
 */
package de.valbenix.radioapp.model.news.wetter;

public class MapForecastVO {
	
	private ForecastVO m_today = new ForecastVO();
	private ForecastVO m_datePlusOne = new ForecastVO();
	private ForecastVO m_datePlusTwo = new ForecastVO();
	private TrendVO m_trend = new TrendVO();
	/**
	 * Copied from the response's hash field when that field is present, and empty otherwise.
	 */
	private String m_hash = "";
	
	public MapForecastVO() {
	}

	public ForecastVO getToday() {
		return m_today;
	}

	public void setToday(ForecastVO today) {
		this.m_today = today;
	}

	public ForecastVO getDatePlusOne() {
		return m_datePlusOne;
	}

	public void setDatePlusOne(ForecastVO datePlusOne) {
		this.m_datePlusOne = datePlusOne;
	}

	public ForecastVO getDatePlusTwo() {
		return m_datePlusTwo;
	}

	public void setDatePlusTwo(ForecastVO datePlusTwo) {
		this.m_datePlusTwo = datePlusTwo;
	}

	public TrendVO getTrend() {
		return m_trend;
	}

	public void setTrend(TrendVO trend) {
		this.m_trend = trend;
	}

	public String getHash() {
		return m_hash;
	}

	public void setHash(String hash) {
		this.m_hash = hash;
	}

}
