/*
 * Loads the data for the tile screen in the background and returns it as one holder. It builds a
 * tile-list DAO and a tile-content DAO from the context and tablet flag that subclasses supply.
 * The content map is fetched first. When it holds news content under "topnews", a NewsOverviewDAO
 * is primed with that item's hash and fetched. The tile list is fetched last, and both results go
 * into a DownloadHolder.
 */
package de.valbenix.radioapp.fragments.tile;

import android.content.Context;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.news.dao.NewsOverviewDAO;
import de.valbenix.radioapp.model.tiles.IContentVO;
import de.valbenix.radioapp.model.tiles.NewsContentVO;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.model.tiles.TilesContentHashMap;
import de.valbenix.radioapp.model.tiles.dao.TileContentDAO;
import de.valbenix.radioapp.model.tiles.dao.TileListDAO;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;

public abstract class TileDownloadTask implements IAsyncDownloadTaskCallbacks<Void, TileDownloadTask.DownloadHolder> {

    /**
     * The class which holds the data for tiles
     */
    public class DownloadHolder {

        /**
         * Tile content keyed by page id, such as "topnews". It may be null when the content DAO
         * returned nothing.
         */
        public TilesContentHashMap<String, IContentVO> content;
        public ListVO<TileVO> tileList;

        public DownloadHolder(ListVO<TileVO> tiles, TilesContentHashMap<String, IContentVO> content) {
            this.tileList = tiles;
            this.content = content;
        }
    }

    @Override
    public DownloadHolder loadDataInBackground(boolean refresh, Void... params) {
        // get the current context to request data
        Context ctx = this.getContext();
        boolean isTablet = this.isTablet();
        // With no context no DAO can be built, so the task returns null instead of a holder.
        if (ctx == null) {
            return null;
        }
        // initialize the data access objects
        TileListDAO dao = new TileListDAO(ctx, isTablet, refresh);
        TileContentDAO contentDao = new TileContentDAO(ctx, isTablet, refresh);

        // fetch tile content synchronously
        TilesContentHashMap<String, IContentVO> content = (TilesContentHashMap) contentDao.getData();
        if (content != null) {
            IContentVO contentVO = content.get("topnews");
            if (contentVO instanceof NewsContentVO) {
                NewsContentVO newsContent = (NewsContentVO) contentVO;
                NewsOverviewDAO topNewsDao = new NewsOverviewDAO(ctx, isTablet, refresh);
                // The hash from the tile content is set before getData, so the overview request is
                // tied to that content; the overview result itself is not put in the holder.
                topNewsDao.setHash(newsContent.getHash());
                topNewsDao.getData();
            }
        }

        ListVO<TileVO> tiles = dao.getData();

        // Either field of the holder can be null if its DAO returned null; consumers must check
        // both.
        return new DownloadHolder(tiles, content);
    }

    @Override
    public String getProgressText() {
        return "Kacheln werden geladen";
    }

    @Override
    public void onFailed() {
    }

    public abstract Context getContext();

    /**
     * @return true if we need to setup the layout for a tablet
     */
    public abstract boolean isTablet();

}
