/*
 * Holds one charts page: the chart weeks read from "chartlists", the ranked songs and an optional
 * teaser. ChartsDAO fills it through the full constructor.
 */
package de.valbenix.radioapp.model.music;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.TeaserContentSectionVO;

public class ChartsVO {
	private ListVO<ChartweekVO> chartLists;
	private ListVO<Top40SongVO> songs;
	
	private TeaserContentSectionVO teaser;

	/**
	 * Both lists start empty, but teaser stays null, so callers must check it.
	 */
	public ChartsVO() {
		chartLists = new ListVO<>();
	    songs = new ListVO<>();
	}
	
	/**
	 * Stores the references as given; ChartsDAO passes a null teaser when the JSON has no
	 * "content" entry.
	 */
	public ChartsVO(ListVO<ChartweekVO> chartLists, ListVO<Top40SongVO> songs, TeaserContentSectionVO teaser) {
		this.chartLists = chartLists;
		this.songs = songs;
		this.teaser = teaser;
	}

	public ListVO<ChartweekVO> getChartLists() {
		return chartLists;
	}

	public void setChartLists(ListVO<ChartweekVO> chartLists) {
		this.chartLists = chartLists;
	}

	public ListVO<Top40SongVO> getSongs() {
		return songs;
	}

	public void setSongs(ListVO<Top40SongVO> songs) {
		this.songs = songs;
	}

	public TeaserContentSectionVO getTeaser() {
		return teaser;
	}

	public void setTeaser(TeaserContentSectionVO teaser) {
		this.teaser = teaser;
	}
}
