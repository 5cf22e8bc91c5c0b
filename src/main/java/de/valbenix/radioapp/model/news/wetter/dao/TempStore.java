/*
 * Holds one process-wide temperature result and a hash string, both null until set; it only keeps
 * them, with no loading or expiry.
 */
package de.valbenix.radioapp.model.news.wetter.dao;

import de.valbenix.radioapp.model.news.wetter.TempVO;

public class TempStore {
	
	private String hash = null;
	private TempVO temps = null;
	private static TempStore store;
	
	private TempStore() {
	}
	
	public static TempStore getInstance() {
		if( store == null ) {
			store = new TempStore();
		}
		return store;
	}
	
	public TempVO getTemps() {
		return temps;
	}
	public void setTemps( final TempVO temps ) {
		this.temps = temps;
	}
	public String getHash() {
		return hash;
	}
	public void setHash( final String hash ) {
		this.hash = hash;
	}
}
