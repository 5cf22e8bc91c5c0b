/*
 * A single shared holder for a ParkhausVO, created on the first getInstance call and kept for
 * later calls. setParkhaus has to run before getParkhausList, which reads the list from the stored
 * value.
 */
package de.valbenix.radioapp.model.parkhaeuser.dao;

import de.valbenix.radioapp.model.parkhaeuser.ParkhausItemVO;
import de.valbenix.radioapp.model.parkhaeuser.ParkhausVO;

import java.util.List;

public class ParkhausStore {
	
	private static ParkhausStore store;
	private ParkhausVO parkhaus;
	
	private ParkhausStore() {
	}
	
	public static ParkhausStore getInstance() {
		if(store == null) {
			store = new ParkhausStore();
		}
		return store;
	}
	
	public List<ParkhausItemVO> getParkhausList() {
		return parkhaus.getList();
	}
	
	public ParkhausVO getParkhaus() {
		return parkhaus;
	}
	
	public void setParkhaus(ParkhausVO parkhaus) {
		this.parkhaus = parkhaus;
	}

}
