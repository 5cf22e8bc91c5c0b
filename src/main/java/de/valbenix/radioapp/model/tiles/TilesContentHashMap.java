package de.valbenix.radioapp.model.tiles;

import java.util.HashMap;

/**
 * The tile contents by tile key, together with the hash of the whole content document.
 */
public class TilesContentHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private String hash = "";


	public void setHash(String hash) {
		this.hash = hash;
	}
}
