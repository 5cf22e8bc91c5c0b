package de.valbenix.radioapp.view.tile;

import android.content.Context;

import de.valbenix.radioapp.fragments.tile.TileDownloadTask;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.model.tiles.factory.ITileVOFactory;

/**
 * Creates tile views and also provides everything declared by ITileVOFactory.
 */
public interface ITileFactory extends ITileVOFactory {

    /**
     * Returns an instance of the specified tile type.
     *
     * @param type the type of tile as defined in the tile id
     */
    public TileBaseView createTile(Context context, String type);

    /**
     * Maps a traffic tile name to an int id. Nothing here defines the result for an unknown name.
     */
    public int getTrafficTileId(String trafficTileName);
    /**
     * This adds another tile based on a certain tile (like a News tile to display slide show images).
     * @param originTile the origin tile with the extra tile content.
     * @param interactionHolder this container holds some data (like a list of tiles) to work with
     *                          and can be used to exchange some information.
     */
    public void addExtraTiles(TileVO originTile, TileDownloadTask.DownloadHolder interactionHolder);
}
