/*
 * Keeps one process-wide forecast together with the time it was loaded. It reloads through
 * ForecastDAO when nothing is held or the held forecast is older than thirty seconds; otherwise
 * every caller gets the same object.
 */
package de.valbenix.radioapp.model.news.wetter.dao;

import android.content.Context;

import de.valbenix.radioapp.model.news.wetter.MapForecastVO;

public class ForecastStore {
	
	private long ts = 0;
	private MapForecastVO forecast = null;
	private static ForecastStore store;
	
	private ForecastStore() {
	}
	
	public static ForecastStore getInstance() {
		if( store == null ) {
			store = new ForecastStore();
		}
		return store;
	}
	
	public MapForecastVO getForecast(final Context context, final Boolean forTablet, final Boolean isOnline) {
		// Delegates with downloadImages set to true.
		return ForecastStore.this.getForecast(context, forTablet, isOnline,  true);
	}
	
	public MapForecastVO getForecast(final Context context, final Boolean forTablet, final Boolean isOnline, final Boolean downloadImages) {
		// reload when nothing is held yet or the held forecast is older than 30 seconds
		if( forecast == null || System.currentTimeMillis()-ts > 30000) {
			// The Boolean arguments are unboxed for the DAO constructor, so passing null for any
			// of them throws NullPointerException.
			forecast = new ForecastDAO(context, forTablet, isOnline, downloadImages).getData();			
			ts = System.currentTimeMillis();
		}
		return forecast;
	}
	
	/**
	 * Replaces the held forecast without updating ts, so the replacement's age is still measured
	 * from the last load.
	 */
	public void setRadar( final MapForecastVO forecast ) {
		this.forecast = forecast;
	}
}
