/*
 * Creates tile views and resolves tile data by handing off to TileFactory and TileVOFactory. It
 * also maps traffic-related page ids to small integer ids.
 */
package de.valbenix.radioapp.fragments.tile;

import android.content.Context;

import de.valbenix.radioapp.model.tiles.TileFactory;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.model.tiles.factory.TileVOFactory;
import de.valbenix.radioapp.view.tile.TileBaseView;

public class TileManager extends BaseTileManager {

    @Override
    protected TileBaseView createTile(Context parent, String pageId) {
        return TileFactory.createTile(parent, pageId);
    }

    @Override
    protected int getTrafficTileId(String pageId) {


        int tileId = 0;
        if (pageId != null) {
            tileId = pageId.equals("weather") ? 1 : 0;
            tileId = pageId.equals("traffic") ? 2 : tileId;
            tileId = pageId.equals("blitzer") ? 3 : tileId;
            tileId = pageId.equals("cctvcameras") ? 4 : tileId;
            tileId = pageId.equals("parking") ? 5 : tileId;
            tileId = pageId.equals("flightdata") ? 6 : tileId;
        }
        return tileId;
    }

    @Override
    protected TileVO handleRequest(Context context, boolean isTablet, boolean forceUpdate, TileVO tile) {
        // Forwards the tablet and force-update flags unchanged, so this manager adds no caching or
        // filtering of its own.
        return TileVOFactory.handleRequest(context, isTablet, forceUpdate, tile);
    }
}
