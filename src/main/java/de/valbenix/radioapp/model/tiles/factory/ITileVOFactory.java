/*
 * Contract for turning a tile into its filled form, given a context, the device type and a
 * force-update flag.
 */
package de.valbenix.radioapp.model.tiles.factory;

import android.content.Context;

import de.valbenix.radioapp.model.tiles.TileVO;

public interface ITileVOFactory {
	
	TileVO handleRequest(Context context, boolean isTablet, boolean forceUpdate, TileVO currentTile);
}
