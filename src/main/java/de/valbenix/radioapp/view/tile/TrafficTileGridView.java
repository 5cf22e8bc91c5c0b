/*
 * Grid of traffic tiles backed by the shared TrafficTilesStore, a sorted map from tile id to
 * TileVO. initAllTiles, or initTrafficOverviewTiles for a filtered subset, rebuilds every child
 * from a sorted map, placing tiles row by row and tagging each with its map key. A click maps that
 * key to a page name and opens it through the activity's fragment controller. refreshTiles
 * schedules a background task that replaces every store entry with a freshly handled TileVO and,
 * on success, rebuilds the grid from the whole store.
 */
package de.valbenix.radioapp.view.tile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.fragments.tile.BaseTileManager;
import de.valbenix.radioapp.fragments.tile.TileManager;
import de.valbenix.radioapp.model.tiles.TileFactory;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.model.tiles.factory.TileVOFactory;
import de.valbenix.radioapp.model.tiles.factory.TrafficTilesStore;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.util.AnimationTime;
import de.valbenix.radioapp.util.SmartLink;

import java.util.Map;
import java.util.TreeMap;

public class TrafficTileGridView extends BaseTrafficTileGridView implements View.OnClickListener {

    /**
     * Each page name is paired with the numeric id used as store key and view tag; onClick relies
     * on these pairs matching.
     */
    public static final String WEATHER = "weather";
    public static final int WEATHER_ID = 1;
    public static final String TRAFFIC = "traffic";
    public static final int TRAFFIC_ID = 2;
    public static final String BLITZER = "blitzer";
    public static final int BLITZER_ID = 3;
    public static final String CCTVCAMERAS = "cctvcameras";
    public static final int CCTVCAMERAS_ID = 4;
    public static final String PARKING = "parking";
    public static final int PARKING_ID = 5;
    public static final String FLIGHT_DATA = "flightdata";
    public static final int FLIGHT_DATA_ID = 6;

    /**
     * Kept as the Activity passed in, so onClick can check it for IMainActivity.
     */
    private Context context;

    private TrafficTilesStore store;

    private AsyncDownloadTask<TrafficTilesStore, Void, Boolean> task = null;


    public TrafficTileGridView(Activity context) {
        super(context, null);
        this.context = context;

        this.store = TrafficTilesStore.getInstance();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The column count comes from a resource, so it can differ by screen configuration.
        int columns = getResources().getInteger(R.integer.columns);
        setColumnCount(columns);
    }


    @Override
    public void initAllTiles() {
        this.initTiles(store);
    }


    private void initTiles(TreeMap<Integer, TileVO> tiles) {
        // Every rebuild discards the existing children, so tiles never pile up across refreshes.
        removeAllViews();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        int columnCount = getColumnCount();


        // -- for each tile, we apply the clickListener, add it to gridView and apply its content
        AnimationTime.getInstance().setTime(AnimationUtils.currentAnimationTimeMillis());
        int i = 0;
        // TreeMap iterates in ascending key order, so the tile order follows the ids, not
        // insertion order.
        for (Map.Entry<Integer, TileVO> entry : tiles.entrySet()) {
            TileVO tileVO = entry.getValue();

            TileBaseView tile = TileFactory.createTile(context, tileVO.getId());
            tile.setOnClickListener(this);
            // The key stored as tag is what onClick later parses to pick the page.
            tile.setTag(entry.getKey());

            // -- we calculate the tiles position in grid from column num and row num
            int column = i % columnCount;
            // Example with 2 columns: the fourth tile (i = 3) lands in column 1, row 1.
            int row = i / columnCount;

            tile.setLayoutParams(generateLayoutParams(column, row, columnCount));

            // -- we apply the latest content to tile
            tile.setTileContent(tileVO);

            // -- after everything is done, add the tile to gridLayout
            addView(tile);
            i++;
        }

    }

    private boolean isTabletOrLandscape() {
        Resources resources = getResources();
        return  resources.getBoolean(R.bool.isTablet) || resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void initTrafficOverviewTiles() {
        TreeMap<Integer, TileVO> tiles = new TreeMap<>();
    	// -- TODO solve in a less verbose and automatized way
    	// -- we only add weather tile for TABLETs or LANDSCAPE view
        if (isTabletOrLandscape()) {
            // Stored under key 1, the same value as WEATHER_ID, so the weather tile sorts first.
            if (store.containsKey(WEATHER_ID))
                tiles.put(1, store.get(WEATHER_ID));
        }

        if (store.containsKey(CCTVCAMERAS_ID))
            tiles.put(CCTVCAMERAS_ID, store.get(CCTVCAMERAS_ID));

        if (store.containsKey(FLIGHT_DATA_ID))
            tiles.put(FLIGHT_DATA_ID, store.get(FLIGHT_DATA_ID));

        // Only tiles present in the store are shown; if none are present, the grid ends up empty.
        initTiles(tiles);
    }

    private GridLayout.LayoutParams generateLayoutParams(int column, int row, int columnCount) {
        // Every tile gets the size and padding reported by TileManager, so all cells share one
        // size.
        BaseTileManager tileManager = new TileManager();
        Point tileSize = tileManager.getTileSize(context);
        int padding = tileManager.getTilePadding(context);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.width = tileSize.x;
        layoutParams.height = tileSize.y;
        // every row except the first gets a top margin
        if ( row > 0 )
            layoutParams.topMargin = padding;
        // every column except the last gets a right margin
        if ( column < columnCount - 1 )
            layoutParams.rightMargin = padding;
        // Example with 3 columns: a tile at row 1, column 2 gets a top margin but no right margin,
        // so padding only separates tiles and never trails the last column or leads the first row.
        return layoutParams;
    }



    // -- ON TILE CLICK -> OPEN THE DETAIL PAGE
    @Override
    public void onClick(View view) {
    	if ( context instanceof IMainActivity) {
			IFragmentController fragmentController = ((IMainActivity) context).getFragmentController();
            // Without a controller there is nothing to open, so the click is dropped.
            if ( fragmentController == null )
				return;
			
			String page = null;
			// The tag holds the Integer key set in initTiles; ids outside the six constants leave
			// page null, and the click does nothing.
			switch (Integer.parseInt(view.getTag().toString())) {
				case CCTVCAMERAS_ID:			page = CCTVCAMERAS; break;
				case TRAFFIC_ID:				page = TRAFFIC; break;
				case WEATHER_ID:				page = WEATHER; break;
				case BLITZER_ID:				page = BLITZER; break;
                case PARKING_ID:				page = PARKING; break;
                case FLIGHT_DATA_ID:            page = FLIGHT_DATA; break;
            }
			if ( page == null )
				return;

            SmartLink smartLink = new SmartLink.Builder()
                    .setPageID(page)
                    .build();

			fragmentController.openSmartLink(smartLink);
		}
    }



    public void refreshTiles() {
        // task is only assigned when the delayed runnable runs, so the cancel reaches the task
        // most recently started.
        cancelRefreshTask();
        startRefreshTask();
    }

    public void cancelRefreshTask() {
        if (task != null )
            task.cancel(true);
    }

    private void startRefreshTask() {
        // The download starts 250 ms after the call, posted to this view's message queue.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fresh AsyncDownloadTask is built for each run, with DownloadTask supplying its
                // callbacks.
                task = new AsyncDownloadTask<>(getContext(), new DownloadTask());
                task.execute(store);
            }
        }, 250);
    }



    private class DownloadTask implements IAsyncDownloadTaskCallbacks<TrafficTilesStore, Boolean> {


        @Override
        public Boolean loadDataInBackground(boolean isPullToRefresh, TrafficTilesStore... trafficTilesStore) {

            // The store passed to execute arrives as element 0; without it, or without a context,
            // the result is false and the grid is left as it is.
            if ( trafficTilesStore.length > 0 ) {
                Context context = TrafficTileGridView.this.getContext();
                if (context != null) {
                    boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

                    for ( Map.Entry<Integer, TileVO> item : trafficTilesStore[0].entrySet()) {
                        // Each tile goes through TileVOFactory.handleRequest with the tablet and
                        // pull-to-refresh flags, and the returned VO replaces the entry under the
                        // same key; putting to an existing TreeMap key does not structurally
                        // change the map during this iteration.
                        TileVO updatedTile = TileVOFactory.handleRequest(getContext(), isTablet, isPullToRefresh, item.getValue());
                        store.put( item.getKey(), updatedTile);
                    }
                    return true;
                }
            }

            return false;
        }

        @Override
        public void updateGuiForData(Boolean result) {
            if (result) {
                // Rebuilds from the whole store, so a grid built by initTrafficOverviewTiles shows
                // all tiles again after a refresh.
                initAllTiles();
            }
        }

        @Override
        public void onFailed() {
        }

        @Override
        public String getProgressText() {
            return null;
        }
    }

}
