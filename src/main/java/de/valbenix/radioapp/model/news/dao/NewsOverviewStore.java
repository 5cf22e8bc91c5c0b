/*
 * Holds the current news overview in a single, lazily created process-wide instance so screens can
 * share it without reloading.
 */
package de.valbenix.radioapp.model.news.dao;

import de.valbenix.radioapp.model.news.NewsOverviewVO;

public class NewsOverviewStore {

	private static NewsOverviewStore store;
	
	private NewsOverviewVO topmeldungen = null;
	
	private NewsOverviewStore() {
		
	}
	
	public static NewsOverviewStore getInstance() {
		if(store == null) {
			store = new NewsOverviewStore();
		}
		
		return store;
	}
	
	/**
	 * Never returns null. If nothing was set, or null was set, it creates and keeps an empty
	 * overview.
	 */
	public NewsOverviewVO getTopmeldungen() {
		if(topmeldungen == null) {
			topmeldungen = new NewsOverviewVO();
		}
		
		return topmeldungen;
	}

	public void setTopmeldungen(NewsOverviewVO topmeldungen) {
		this.topmeldungen = topmeldungen;
	}
	
	
}
