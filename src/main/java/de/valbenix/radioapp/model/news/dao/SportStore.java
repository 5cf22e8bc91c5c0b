/*
 * Keeps the current sport news list in one lazily created process-wide instance shared across
 * screens.
 */
package de.valbenix.radioapp.model.news.dao;

import de.valbenix.radioapp.model.news.NewsItemVO;

import java.util.ArrayList;
import java.util.List;

public class SportStore {
	
	private static SportStore store;
	
	private List<NewsItemVO> news = null;
	
	private SportStore() {
		
	}
	
	public static SportStore getInstance() {
		if(store == null) {
			store = new SportStore();
		}
		
		return store;
	}
	
	/**
	 * Never returns null; a missing or null-set list is replaced by a new empty list.
	 */
	public List<NewsItemVO> getSportNews() {
		if(news == null) {
			news = new ArrayList<NewsItemVO>();
		}
		
		return news;
	}

	public void setSportNews(List<NewsItemVO> news) {
		this.news = news;
	}
}
