/*
 * Holds two lists of temperature items, one filled from the hessen key and one from the germany
 * key.
 */
package de.valbenix.radioapp.model.news.wetter;

import java.util.ArrayList;
import java.util.List;

public class TempVO {
	
	private List<TempItemVO> hessen;
	private List<TempItemVO> germany;
	
	/**
	 * The no-argument constructor starts both lists empty, while the other constructor and the
	 * setters keep the passed lists by reference, and those may be null.
	 */
	public TempVO() {
		this.hessen = new ArrayList<TempItemVO>();
		this.germany = new ArrayList<TempItemVO>();
	}
	
	public TempVO(final List<TempItemVO> hessen, final List<TempItemVO> germany) {
		this.hessen = hessen;
		this.germany = germany;
	}

	public List<TempItemVO> getHessen() {
		return this.hessen;
	}

	public void setHessen(List<TempItemVO> hessen) {
		this.hessen = hessen;
	}

	public List<TempItemVO> getGermany() {
		return this.germany;
	}

	public void setGermany(List<TempItemVO> germany) {
		this.germany = germany;
	}

}
