/*
 * Holds one process-wide radar result with the time it was last set. Unlike ForecastStore, it
 * never loads data itself; callers judge freshness from getTimeStamp.
 */
package de.valbenix.radioapp.model.news.wetter.dao;

import de.valbenix.radioapp.model.news.wetter.RegenradarVO;

public class RegenradarStore {
	
	private long ts = 0;
	private RegenradarVO radar = null;
	private static RegenradarStore store;
	
	private RegenradarStore() {
	}
	
	public static RegenradarStore getInstance() {
		if( store == null ) {
			store = new RegenradarStore();
		}
		return store;
	}
	
	public boolean containRadar() {
		return radar != null;
	}
	
	/**
	 * Creates and keeps an empty RegenradarVO when none was set, after which containRadar returns
	 * true although nothing was loaded; ts stays unchanged.
	 */
	public RegenradarVO getRadar() {
		if (radar == null) {
			radar = new RegenradarVO();
		}
		
		return radar;
	}
	
	public void setRadar( final RegenradarVO radar ) {
		this.radar = radar;
		this.ts = System.currentTimeMillis();
	}
	
	public long getTimeStamp() {
		return this.ts;
	}
}
