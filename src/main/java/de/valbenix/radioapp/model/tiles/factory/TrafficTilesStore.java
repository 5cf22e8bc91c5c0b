/*
 * Holds traffic tiles in one process-wide map from integer key to tile, kept in ascending key
 * order by TreeMap; getInstance creates it lazily on the first call.
 */
package de.valbenix.radioapp.model.tiles.factory;

import de.valbenix.radioapp.model.tiles.TileVO;

import java.util.TreeMap;

public class TrafficTilesStore extends TreeMap<Integer, TileVO>{

	private static final long serialVersionUID = -6110543696852227725L;
	private static TrafficTilesStore store;

	private TrafficTilesStore(){}

	public static TrafficTilesStore getInstance()
	{
		if(store == null)
			store = new TrafficTilesStore();
		return store;
	}
}
