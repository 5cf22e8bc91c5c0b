/*
 * Process-wide holder for one FlugplanVO, created lazily on the first getInstance call and
 * starting with an empty plan. setFlugplan replaces the plan that every later getFlugplan caller
 * sees.
 */
package de.valbenix.radioapp.model.flugplan.dao;

import de.valbenix.radioapp.model.flugplan.FlugplanVO;

public class FlugplanStore {
	
	private static FlugplanStore flugplanStore;
	
	private FlugplanVO flugplan;

	private FlugplanStore() {
		flugplan = new FlugplanVO();
	}
	
	public static FlugplanStore getInstance() {
		if (flugplanStore == null) {
			flugplanStore = new FlugplanStore();
		}
		return flugplanStore;
	}

	public FlugplanVO getFlugplan() {
		return flugplan;
	}

	public void setFlugplan(FlugplanVO flugplan) {
		this.flugplan = flugplan;
	}
}
