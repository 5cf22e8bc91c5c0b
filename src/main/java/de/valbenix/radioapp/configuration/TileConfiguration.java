/*
 * Stores a set of tile identifiers as one '#'-terminated string, like the street list. It also
 * maps per-tile keys to ids under a fixed prefix.
 */
package de.valbenix.radioapp.configuration;

import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class TileConfiguration extends ConfigurationBase {
    private static final String TILES = "Tiles/MyTiles";
    private static final String TILE_UUID_PREFIX = "Tiles/tile_uuid_";

    public Set<String> getTiles() {
        // A HashSet, so the returned tiles have no defined order.
        Set<String> result = new HashSet<String>();
        String roads = getPreferences().getString(TILES, "");
        String[] str = roads.split("#");
        for (String s : str) {
            if (s != null && !s.equals("")) {
                result.add(s);
            }
        }
        return result;
    }

    public void setTiles(Set<String> tiles) {
        String str = "";
        for (String s : tiles) {
            str += s + "#";
        }
        getEditor().putString(TILES, str);
    }

    public void resetTiles() {
        // An empty string reads back as an empty set in getTiles.
        getEditor().putString(TILES, "");
    }

    @Nullable
    public String getTileUid(String uuid) {
        return getPreferences().getString(TILE_UUID_PREFIX + uuid, null);
    }

    /**
     * The value put for key is what getTileUid(key) later returns; keys never put read as null.
     */
    public void putTileUid(String key, String uuid) {
        getEditor().putString(TILE_UUID_PREFIX + key, uuid);
    }
}
