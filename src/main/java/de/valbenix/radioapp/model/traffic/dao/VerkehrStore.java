/*
 * Holds the current VerkehrVO in a lazily created singleton and derives a preview of at most
 * PREV_SIZE messages, plus the count of messages left out. Both are computed from the stored VO at
 * call time.
 */
package de.valbenix.radioapp.model.traffic.dao;

import de.valbenix.radioapp.model.traffic.MeldungVO;
import de.valbenix.radioapp.model.traffic.VerkehrVO;

import java.util.ArrayList;
import java.util.List;

public class VerkehrStore {
	
	/* Statische Klassenvariable, die auf das Singleton verweist */
	private static VerkehrStore store = null;
	
	private VerkehrVO verkehrsmeldungen; 
	
	private final int PREV_SIZE = 3;

	private VerkehrStore () {
		this.verkehrsmeldungen = new VerkehrVO();
	}

	public static VerkehrStore getInstance() {
		if (VerkehrStore.store == null) {
			VerkehrStore.store = new VerkehrStore();
		}

		return VerkehrStore.store;
	}

	public VerkehrVO getVerkehrsmeldungen() {
		return verkehrsmeldungen;
	}

	public void setVerkehrsmeldungen(VerkehrVO verkehrsmeldungen) {
		this.verkehrsmeldungen = verkehrsmeldungen;
	}
	
	public List<MeldungVO> getVerkehrsmeldungenPreview() {
		List<MeldungVO> meldungen = verkehrsmeldungen.getMeldungen();
		// With three or fewer messages the VO's own list is returned, so later changes show
		// through. With more than three, a new list holding the first three is built.
		if (meldungen.size() > PREV_SIZE) {
			meldungen = new ArrayList<MeldungVO>();
			for (int i = 0; i < PREV_SIZE; i++) {
				meldungen.add(verkehrsmeldungen.getMeldungen().get(i));
			}
		}
		
		return meldungen;
	}
	
	public int getWeitereVerkehrsmeldungen() {
		// Gives the number of messages left out of the preview, never below zero: 5 messages give
		// 2, and 2 give 0.
		return verkehrsmeldungen.getMeldungen().size() - PREV_SIZE > 0 ? 
				verkehrsmeldungen.getMeldungen().size() - PREV_SIZE : 0;
	}
}
