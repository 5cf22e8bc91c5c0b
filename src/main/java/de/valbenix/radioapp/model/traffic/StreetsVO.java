/*
 * A ListVO of StreetVO that also carries a hash string; the no-argument constructor gives an empty
 * list with an empty hash.
 */
package de.valbenix.radioapp.model.traffic;

import de.valbenix.radioapp.model.ListVO;

public class StreetsVO extends ListVO<StreetVO> {
	
	private static final long serialVersionUID = 6457761291235040421L;
	private String hash;
	
	public StreetsVO() {
		this(null, "");
	}

	/**
	 * A null source leaves the list empty; otherwise every entry of the source is appended.
	 */
	public StreetsVO(ListVO<StreetVO> streets, String hash) {
		if (streets != null) {
			this.addAll(streets);
		}
		setHash(hash);
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
