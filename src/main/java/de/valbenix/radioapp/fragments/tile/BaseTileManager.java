package de.valbenix.radioapp.fragments.tile;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.ralnelin.android.appstore.internal.glide.AppGlide;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.configuration.TileConfiguration;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.model.tiles.factory.TrafficTilesStore;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.util.AnimationTime;
import de.valbenix.radioapp.util.AppVersionUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.NaturalOrderComparator;
import de.valbenix.radioapp.view.draganddrop.DraggableGridView;
import de.valbenix.radioapp.view.tile.TileBaseView;
import de.valbenix.radioapp.view.tile.WebradioTileView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This base class should handle the process of loading tiles based on the downloaded tile list.
 * This may be inherited from to adapt to the app needs especially the GUI needs can be defined here.
 */
public abstract class BaseTileManager {

    protected static final String TAG = "BaseTileManager";

    /**
     * Tags identifying the configuration tile and the tile finishing the edit mode.
     */
    protected static final String CONFIG_TILE_TAG = "CONFIG-TILE";
    protected static final String SUBMIT_CONFIG_TILE_TAG = "FINISH-TILE";
    /**
     * in this case we want to show always 2 teasers beside each other
     */
    protected final int TEASER_COLUM_SIZE = 2;

    protected static final float COLUM_WIDTH_RATIO = 0.9f;

    protected TileDownloadTask.DownloadHolder downloadHolder = null;

    // contains all tiles that may be used by the app incl all details
    protected List<TileVO> tiles = new ArrayList<>();

    // contains only the tiles that used defined in the preferences as shortcut
    protected List<TileVO> userSelectedTiles = null;

    // contains only the teaser tiles
    protected List<TileVO> teaserTiles = null;

    protected Integer tilePadding;

    protected HashSet<String> validTileIdSet;

    protected DraggableGridView draggableGridView;
    protected GridLayout teaserGridLayout;

    protected boolean isTablet;
    protected boolean titleInUppercase;
    protected TileConfiguration config;
    protected OnTeaserClickListener onTeaserClickListener;

    protected abstract TileVO handleRequest(Context context, boolean isTablet, boolean forceUpdate, TileVO tile);

    protected static final String TILE_VERSION = "5.6.2";

    protected static final String FALLBACK_TILE_VERSION = "5.0.0";

    public String getTileVersion() {
        return TILE_VERSION;
    }

    private int getColumCount(Context context) {
        return context.getResources().getInteger(R.integer.columns);
    }

    /**
     * Gets the tile size in relation to the window size and the column count.
     *
     * @param context the context
     * @return the tile size
     */
    public Point getTileSize(Context context) {
        int columnCount = getColumCount(context);
        int windowWidth = getDisplayWidth(context);
        int padding = getTilePadding(context); // all tile have the same padding
        // Example: 1080 px width, 3 columns and 27 px padding give (1080 - 4 * 27) / 3 = 324 px
        // wide tiles and 324 / 1.58 = 205 px high.
        int tileWidth = (windowWidth - (columnCount + 1) * padding) / columnCount;
        return new Point(tileWidth, (int) (tileWidth / 1.58)); // width/height ratio
    }

    /**
     * Since the width/height and columns are fixed, we can calculate the padding only once
     * @param context the context
     * @return the padding between the tiles
     */
    public int getTilePadding(Context context) {
        // Calculated on the first call and kept for the life of this instance; onDestroyView does
        // not reset it, so later width changes are not picked up.
        if (tilePadding == null){
            tilePadding = calcTilePadding(context);
        }
        return tilePadding;
    }

    private int calcTilePadding(Context context){
        int columnCount = getColumCount(context);
        float windowWidth = getDisplayWidth(context);
        // Example: 3 columns on a 1080 px display give 360 px per column, 324 px usable, 972 px
        // for all tiles, and 108 px left over. That is split into 4 gaps of 27 px each.
        float tileWidth = windowWidth / columnCount;
        float usableWidth = tileWidth * COLUM_WIDTH_RATIO; // slightly reduce tile width by factor "0.9"
        float tilesWidth = usableWidth * columnCount; // width of all tiles
        float width = (windowWidth - tilesWidth); // width of window minus complete size of all tiles
        return (int)(width / (columnCount + 1)); // the padding is width above divided by count of possible paddings
    }

    private int getDisplayWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null){
            Display display = wm.getDefaultDisplay();
            Point p = new Point();
            display.getSize(p);
            return p.x;
        }
        // Without a WindowManager the width is 0, which makes padding and tile size 0 as well.
        return 0;
    }

    protected abstract int getTrafficTileId(String tileId);

    /**
     * Filter the tile list to leave only those tiles, compatible with the current version
     * @param allTiles  List of all downloaded tiles
     * @return List with compatible tiles
     */
    List<TileVO> getValidTiles(List<TileVO> allTiles) {
        List<TileVO> validTiles = new ArrayList<>();
        if (allTiles == null) {
            return validTiles;
        }
        // Any exception from the version check discards the partial result and switches to the
        // fallback pass. A null list gives an empty result.
        try {
            // compare the given tiles with the tiles handled by this version
            for (TileVO tile : allTiles) {
                if (AppVersionUtil.isSupportedVersion(TILE_VERSION, tile.getVersion())) {
                    validTiles.add(tile);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "tile version could not be parsed, use fallback with version 5.0" + ex.getMessage());
            validTiles.clear();
            for (TileVO tile : allTiles) {
                if (AppVersionUtil.isSupportedVersion(TILE_VERSION, FALLBACK_TILE_VERSION)) {
                    validTiles.add(tile);
                }
            }
        }
        return validTiles;
    }

    /**
     * initial fill the user selected tile list from the config if it does not exist yet
     */
    private void fillUserSelectedTilesIfEmpty() {
        // fill user selected tile
        if (userSelectedTiles == null) {
            userSelectedTiles = new ArrayList<>();
            requireTileConfiguration();
            Set<String> set = config.getTiles();
            List<String> list = new ArrayList<>();
            list.addAll(set);
            // A Set keeps no order, so the index prefix written by getIndexId is what restores the
            // saved position. Entries whose id cannot be parsed or is unknown to a non-empty
            // validTileIdSet are dropped. Restored tiles carry only id and used flag;
            // fillUserSelectedTilesWithContent fills in the rest.
            Collections.sort(list, new NaturalOrderComparator(1));
            for (String indexId : list) {
                String tileId = getIdFromIndexId(indexId);
                if (tileId != null) {
                    if (isValidTileId(tileId)) {
                        TileVO tile = new TileVO();
                        tile.setId(tileId);
                        tile.setUsed(true);
                        userSelectedTiles.add(tile);
                    }
                }
            }
        }
    }

    /**
     * Add default tiles on first start (userSelectedTiles will be empty from config)
     */
    private void addInitialDefaultTiles() {
        if (userSelectedTiles.size() != 0 || tiles == null)
            return;
        for (int i = 0; i < tiles.size(); i++) {
            TileVO tile = tiles.get(i);
            // Tiles with size above 1 are teasers and never go into the draggable selection. This
            // only runs when nothing was restored from the config, which is the first start.
            if (tile == null || tile.getSize() > 1)
                continue;
            if ((tile.isDefault() || tile.isUsed()) && !userSelectedTiles.contains(tile)) {
                tile.setUsed(true);
                userSelectedTiles.add(tile);
            } else if (userSelectedTiles.contains(tile) && !tile.isUsed()) {
                userSelectedTiles.remove(tile);
            }
        }
    }

    /**
     * Add default tiles with a changed uid or that are not deletable to userSelectedTiles
     */
    private void addUpdatedUidOrNewDefaultTilesToUserSelectedTiles() {
        if (tiles == null || userSelectedTiles == null || userSelectedTiles.size() == 0)
            return;
        requireTileConfiguration();
        //already loaded tiles but there might be updated tiles or new default tiles
        for (int i = 0; i < tiles.size(); i++) {
            TileVO tileFromList = tiles.get(i);
            if (tileFromList == null
                    || tileFromList.getSize() > 1
                    || userSelectedTiles.contains(tileFromList)
                    || tileFromList.getId() == null || !isValidTileId(tileFromList.getId())
                    || !tileFromList.isDefault())
                continue;
            String storedValue = config.getTileUid(tileFromList.getId());

            // A tile that has a uid but none stored yet also counts as updated, so a new default
            // tile is added once. After saveTiles or storeTileUids has stored its uid, it is only
            // re-added when the uid changes or when it cannot be deleted.
            boolean uidUpdated = tileFromList.getUid() != null && !tileFromList.getUid().equals(storedValue);

            //Add default tiles to userSelectedTiles if they have not been stored yet or can not be removed
            if (uidUpdated || !tileFromList.isDeletable()) {
                TileVO tile = new TileVO();
                tile.setId(tileFromList.getId());
                tile.setUsed(true);
                userSelectedTiles.add(tile);
            }
        }
    }

    /**
     * Reserve the grid positions covered by the teaser tiles, so the draggable grid skips them
     */
    void setTeaserOffsetByTeaserTiles(Context context) {
        // set the number of amounts of the teaser tile positions relative to the width of the gridview (with)
        int gridColumns = getColumCount(context);
        if (teaserTiles  != null && teaserTiles .size() > 0 && gridColumns >= TEASER_COLUM_SIZE) {
            int[] offsets = new int[teaserTiles .size() * TEASER_COLUM_SIZE];
            int offset = 0;
            if (gridColumns % TEASER_COLUM_SIZE == 0) {
                for (int i = 0; i < offsets.length; i++) {
                    offsets[i] = offset;
                    offset++;
                }
            } else {
                int count = 0;
                // With an odd column count the leftover column beside each teaser row is not
                // covered, so after every x reserved cells the offset jumps over it. Example: 3
                // columns and 2 teasers give x = 2 and offsets 0, 1, 3, 4, leaving index 2 free; 4
                // columns and 2 teasers give 0, 1, 2, 3.
                int x = gridColumns - (gridColumns % TEASER_COLUM_SIZE);//reserve count of empty
                for (int i = 0; i < offsets.length; i++) {
                    offsets[i] = offset;
                    count++;
                    offset++;
                    if (count >= x) {
                        count = 0;
                        offset = offset + (gridColumns % TEASER_COLUM_SIZE);
                    }
                }
            }
            this.draggableGridView.setSkipGridIndexs(offsets);
        }
    }

    private void fillUserSelectedTilesWithContent() {
        if (tiles == null || userSelectedTiles == null)
            return;
        for (int i = 0; i < tiles.size(); i++) {
            TileVO tileFromList = tiles.get(i);
            if (tileFromList == null || tileFromList.getSize() > 1)
                continue;
            if (userSelectedTiles.contains(tileFromList)) {
                int index = userSelectedTiles.indexOf(tileFromList);
                TileVO tile = userSelectedTiles.get(index);
                tile.copyValuesFrom(tileFromList);
                // take over the isUsed property of the user selected tile
                tileFromList.setUsed(tile.isUsed());
            }
            updateTileContent(tileFromList);
        }
    }

    /**
     * Show tiles sorted by order and indexed id
     */
    void addTiles(Fragment fragment) {
        // Starts at 1 for the configuration tile that is always appended last. Fixed tiles are
        // only counted when their content is taken from downloadHolder in this pass. Requires
        // downloadHolder and userSelectedTiles to be non-null, which updateOnDataChanged ensures.
        int fixedTilesOffsetCount = 1;
        boolean initWithContent = downloadHolder.content != null;
        // One shared time stamp is set before any tile is created.
        AnimationTime.getInstance().setTime(AnimationUtils.currentAnimationTimeMillis());
        for (int i = 0; i < userSelectedTiles.size(); i++) {
            TileVO tile = userSelectedTiles.get(i);
            String tileId = tile.getId();
            if (!validTileIdSet.contains(tileId)) {
                Log.i(TAG, "Not adding unknown tile:" + tileId);
                continue;
            }
            if (tile.getTileContent() == null && initWithContent) {
                tile.setTileContent(downloadHolder.content.get(tileId));
                if (tile.isFixed()) {
                    Log.d(TAG, "found fixed tile: " + tileId);
                    fixedTilesOffsetCount++;
                }
            }
            View view = createNewTile(fragment, tile, true);
            draggableGridView.addView(view);
        }
        // size of tiles, that must be kept at the end of the grid, including the configuration tile
        draggableGridView.setFixedTilesOffset(fixedTilesOffsetCount);
        // The configuration tile always comes last, behind the fixed tiles.
        View view = createNewConfigurationTile(fragment, R.drawable.ic_add_kachel);
        draggableGridView.addView(view);
    }

    /**
     * add teaser tile images to the teaser view to ensure that they be loaded before the grid
     */
    public void addTeaserTiles(Fragment fragment) {
        if (teaserTiles == null || teaserTiles.size() == 0)
            return;
        // Clears previous teasers so repeated calls do not duplicate them.
        teaserGridLayout.removeAllViews();
        //add teaser to upper GridLayout, draggable GridView excludes them
        for (TileVO teaserTile : teaserTiles) {
            createNewTeaserTile(fragment, teaserGridLayout, teaserTile);
        }
    }

    /**
     * Override this method to add functionality (e.g. set extra fields in a TileVO) before data is set.
     *
     * @param tile
     */
    protected void updateTileContent(TileVO tile) {
        updateTrafficTiles(tile);
    }

    /**
     * Sets the downloaded content of a traffic tile and registers the tile in the TrafficTilesStore.
     *
     * @param tile
     */
    private void updateTrafficTiles(TileVO tile) {
        String tileId = tile.getId();
        int specialTileTypeHash = getTrafficTileId(tileId);
        // A value of zero or below marks a tile that is not a traffic tile. Traffic tiles are
        // registered under this value and are only updated when downloaded content exists.
        if (specialTileTypeHash <= 0)
            return;
        if (downloadHolder != null && downloadHolder.content != null) {
            tile.setTileContent(downloadHolder.content.get(tileId));
            TrafficTilesStore.getInstance().put(specialTileTypeHash, tile);
        }
    }

    public void addEditTiles(Fragment fragment) {
        for (int i = 0; i < tiles.size(); i++) {
            // Ids starting with "major" and tiles that cannot be deleted get no edit tile. The
            // finish tile is always appended last.
            if (!tiles.get(i).getId().startsWith("major")) {
                if (!tiles.get(i).isDeletable())
                    continue;
                draggableGridView.addView(createNewEditTile(fragment, tiles.get(i)));
            }
        }
        View v = createNewFinishTile(fragment);
        draggableGridView.addView(v);
    }

    protected View createNewEditTile(Fragment fragment, TileVO tileVO) {
        Context context = fragment.getActivity();
        Point tileSize = getTileSize(context);
        int width = tileSize.x;
        int height = tileSize.y;

        TileBaseView layout = (TileBaseView) LayoutInflater.from(context).inflate(R.layout.kachel_default_layout, null);

        if (tileVO != null) {
            boolean isUse = tileVO.isUsed();
            layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            layout.setTag(tileVO);

            TextView kachelTitle = (TextView) layout.findViewById(R.id.kachelTitle);
            kachelTitle.setText(tileVO.getHeadline());

            //background image
            RelativeLayout.LayoutParams tileImageLayoutParameters = new RelativeLayout.LayoutParams(width, height);
            ImageView backgroundImage = (ImageView) layout.findViewById(R.id.kachelBackgroundImage);
            backgroundImage.setLayoutParams(tileImageLayoutParameters);

            RelativeLayout content_wrapper = (RelativeLayout) layout.findViewById(R.id.contentWrapperWrapper);
            // The tile's content is hidden in edit mode; only title, background and corner stay
            // visible.
            content_wrapper.setVisibility(View.INVISIBLE);

            final ScaledImageVO images = tileVO.getImages();
            // Without images the tile gets neither a background image nor the add/check corner.
            if (images == null) {
                return layout;
            }
            ScaledImageVO.ImageSize imageSize = ScaledImageVO.ImageSize.TEASER_SMALL;
            int placeholderResId = R.drawable.placeholder_teaser_small_tile;
            if (context != null && context.getResources().getBoolean(R.bool.isTablet)) {
                imageSize = ScaledImageVO.ImageSize.TEASER_BIG;
                placeholderResId = R.drawable.placeholder_teaser_big_tile;
            }
            DownloadImageAsyncHelper.loadImageAsync(context, backgroundImage, images, imageSize, placeholderResId);
            ImageView image = (ImageView) layout.findViewById(R.id.kachel_default_layout_iv_add_and_check_corner);

            image.setVisibility(View.VISIBLE);
            // The corner shows whether the tile is currently part of the user's selection.
            if (isUse) {
                image.setImageResource(R.drawable.check_corner);
            } else {
                image.setImageResource(R.drawable.add_corner);
            }

        }
        return layout;
    }

    /**
     * Intialise the views and add it to customkachellayout
     *  @param fragment use the main activity as android.content.Context
     * @param tile the tile to show
     * @param visible  force to show the view immediately
     */
    protected View createNewTile(Fragment fragment, TileVO tile, boolean visible) {
        // Returns null without a fragment or activity, since sizes and inflation need a Context.
        if (fragment == null)
            return null;
        Context context = fragment.getActivity();
        if (context == null)
            return null;

        // tile size calc
        Point tileSize = getTileSize(context);

        int width = tileSize.x;
        int height = tileSize.y;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);

        TileBaseView view = createTile(context, tile.getId());

        view.setLayoutParams(params);
        view.setTileContent(tile);

        // hide the tile and its children if it should not be shown immediately
        if (!visible) {
            // Children are hidden one by one and the background is made transparent, so nothing of
            // the tile shows until it is made visible.
            view.setVisibility(View.INVISIBLE);
            view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            for (int i = 0; i < view.getChildCount(); i++) {
                view.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
        // special handler for webradio tile
        if (view instanceof WebradioTileView) {
            if (context instanceof IMainActivity) {
                view.setTag("WEBRADIO");
                WebradioTileView wView = (WebradioTileView) view;
                ((IMainActivity) context).initWebradioTile(wView);
            }
        }

        // show loading sign in the middle of the tile
        view.showSpinningWheel();

        AsyncDownloadTask<TileBaseView, Void, TileVO> tileDownloadTask = new AsyncDownloadTask<>(context,
                new TileDownloadTaskCallBacks(fragment));
        // Runs on the thread pool so tiles load in parallel instead of on the serial default
        // executor. The result is delivered to TileDownloadTaskCallBacks.
        tileDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, view);

        return view;
    }

    protected View createNewConfigurationTile(Fragment fragment, int drawable) {

        FragmentActivity activity = fragment.getActivity();

        // tile size calc
        Point tileSize = getTileSize(activity);

        int width = tileSize.x;
        int height = tileSize.y;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.item_tile_config, null);
        view.setTag(CONFIG_TILE_TAG);
        ImageView image = (ImageView) view.findViewById(R.id.item_tile_config_image);
        if (image != null) {
            image.setImageResource(drawable);
        }
        view.setLayoutParams(params);
        return view;
    }

    /**
     * create a difference tile as the last tile for finishing edit about tiles
     *
     * @param fragment the current fragment
     * @return the view
     */
    private View createNewFinishTile(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        // tile size calc
        Point tileSize = getTileSize(activity);

        int width = tileSize.x;
        int height = tileSize.y;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.item_tile_finish_edit, null);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * loads the main tile teaser images with neutral tile and title
     *
     * @param fragment
     * @param gridLayout
     * @param teaserTile
     */
    private void createNewTeaserTile(Fragment fragment, GridLayout gridLayout, final TileVO teaserTile) {
        FragmentActivity activity = fragment.getActivity();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflating against gridLayout without attaching gives the view GridLayout.LayoutParams,
        // which the cast below relies on.
        View view = layoutInflater.inflate(R.layout.item_tile_teaser, gridLayout, false);
        ImageView mImageView = (ImageView) view.findViewById(R.id.item_tile_teaser_imageView);
        TextView tileTitle = (TextView) view.findViewById(R.id.tile_title);

        Point tileSize = getTileSize(activity);

        int tileWidth = tileSize.x;
        int tileHeight = tileSize.y;
        int padding = getTilePadding(activity);
        // A teaser covers two tiles plus the one padding gap between them. Example: 2 * 324 + 27 =
        // 675 px.
        int width = (tileWidth * TEASER_COLUM_SIZE) + getTilePadding(activity);
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(padding, 0, 0, padding);
        params.height = tileHeight;
        params.width = width;
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 2);
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
        view.setBackgroundResource(R.color.tile_transparent_background);
        if (activity != null) {
            AppGlide.with((Context) activity)
                    .load(teaserTile.getImages().getImageUri(ScaledImageVO.ImageSize.TEASER_SMALL))
                    .placeholder(R.drawable.placeholder_major_kachel)
                    .centerInside()
                    .into(mImageView);
        }
        view.setOnClickListener(v -> {
            if (onTeaserClickListener != null) {
                onTeaserClickListener.onTeaserClick(teaserTile);
            }
        });
        final String title = teaserTile.getHeadline();
        if (tileTitle != null) {
            if (title != null && !title.isEmpty()) {
                tileTitle.setVisibility(View.VISIBLE);
                tileTitle.setText(title);
            } else {
                tileTitle.setVisibility(View.GONE);
            }
        }
        gridLayout.addView(view);
    }

    /**
     * react on pressed onFinishEdit is pressed action from the tile controller
     * user stopped tile re-arranging
     */
    public void editAndSaveUserSelectedTiles() {
        editUserSelectedTiles();
        saveTiles();
    }


    /**
     * Synchronizes the user selected tiles with the used state of all tiles
     */
    public void editUserSelectedTiles() {
        ArrayList<TileVO> addUserSelectedTiles = new ArrayList<>();

        if (tiles == null)
            return;

        //Iterate through the "default" list of tiles
        int fixedCount = 0;
        for (TileVO defaultTile : tiles) {
            if (defaultTile.isUsed()) {
                if (userSelectedTiles.contains(defaultTile)) {

                    // need to set isUsed in prefs tiles
                    int index = userSelectedTiles.indexOf(defaultTile);
                    TileVO userSelectedTile = userSelectedTiles.get(index);
                    userSelectedTile.setUsed(defaultTile.isUsed());
                } else {
                    addUserSelectedTiles.add(defaultTile);
                }
                if (defaultTile.isFixed())
                    fixedCount++;
            } else if (userSelectedTiles.contains(defaultTile)) {
                userSelectedTiles.remove(defaultTile);
            }
        }
        for (TileVO tile : addUserSelectedTiles) {
            // Inserting at size - fixedCount keeps the fixed tiles at the end of the list.
            // fixedCount counts every used fixed tile, the newly added ones included. Requires
            // userSelectedTiles to be non-null, and matching relies on TileVO.equals.
            userSelectedTiles.add(userSelectedTiles.size() - fixedCount, tile);
        }
    }

    private void saveTiles() {
        if (userSelectedTiles != null) {
            requireTileConfiguration();
            Set<String> tileSet = new HashSet<>();
            for (int i = 0; i < userSelectedTiles.size(); i++) {
                TileVO tileVO = userSelectedTiles.get(i);
                // Each id is prefixed with its position, e.g. "0-29", "1-105", so the order
                // survives the unordered Set. Tile uids are stored too, so the next start does not
                // treat them as updated.
                tileSet.add(getIndexId(i, tileVO.getId()));
            }
            config.setTiles(tileSet);
            config.store();
            storeTileUids();
        }
    }

    public void storeTileUids() {
        if (tiles == null)
            return;
        requireTileConfiguration();
        for (int i = 0; i < tiles.size(); i++) {
            TileVO tile = tiles.get(i);
            if (tile != null && tile.getId() != null && tile.getUid() != null) {
                config.putTileUid(tile.getId(), tile.getUid());
            }
        }
        config.store();
    }

    private void requireTileConfiguration() {
        // Created lazily, since onDestroyView sets config to null.
        if (config == null) config = new TileConfiguration();
    }

    /**
     * Used for sorting in SharedPreferences
     */
    private String getIndexId(int index, String id) {
        return index + "-" + id;
    }

    /**
     * Retrieve the id from a given, index-prefixed id
     *
     * @param indexId Index-prefixed id string e.g. 2-29 4-105
     * @return Id (e.g. 29, 105) or null
     */
    private String getIdFromIndexId(String indexId) {
        // Only the first dash separates index and id, so "12-a-b" yields "a-b". With no dash, or
        // nothing after it, the result is null: "2-29" gives "29", "3-7" gives "7", but "3-"
        // gives null.
        int index = indexId.indexOf("-");
        if (index < 0 || index >= indexId.length() - 1) {
            return null;
        }
        return indexId.substring(index + 1);
    }

    /**
     * Remove all views and free resources. Collections might be resettet and reloaded from web.
     */
    private void clearAndRemoveTiles() {
        if (tiles != null) {
            tiles.clear();
        }
        if (userSelectedTiles != null) {
            userSelectedTiles.clear();
            userSelectedTiles = null;
        }
        if (draggableGridView != null) {
            draggableGridView.removeAllViews();
        }
    }

    public void resetTiles() {
        // Setting the list to null makes the next updateOnDataChanged rebuild it from the reset
        // config, so addInitialDefaultTiles adds the defaults again. Requires config and tiles to
        // be non-null.
        userSelectedTiles = null;
        config.resetTiles();
        config.store();
        for (TileVO tile : tiles) {
            tile.setUsed(false);
        }
    }

    /**
     * arrange the tiles
     *
     * @param oldPosition the old position
     * @param newPosition the new position
     */
    public boolean onRearrangeUserSelectedTiles(int oldPosition, int newPosition) {
        if (oldPosition >= userSelectedTiles.size() || newPosition >= userSelectedTiles.size())
            return false;

        // Both positions must be below the list size. The tile is removed before it is inserted,
        // so newPosition refers to the shortened list. The new order is saved at once.
        TileVO tmp = userSelectedTiles.remove(oldPosition);
        userSelectedTiles.add(newPosition, tmp);

        saveTiles();
        return true;
    }

    public void setUseTile(TileVO tile) {
        for (TileVO tileVO : tiles) {
            if (tileVO.equals(tile)) {
                tileVO.setUsed(tile.isUsed());
                break;
            }
        }
    }

    public TileVO getUserSelectedTileByIndex(int index) {
        return userSelectedTiles != null ? userSelectedTiles.get(index) : null;
    }

    public void onDestroyView() {
        draggableGridView = null;
        if (userSelectedTiles != null) {
            userSelectedTiles.clear();
            userSelectedTiles = null;
        }
        if (tiles != null) {
            tiles.clear();
            tiles = null;
        }
        downloadHolder = null;
        config = null;
    }

    public TileConfiguration getConfig() {
        return config;
    }

    public void setConfig(TileConfiguration config) {
        this.config = config;
    }

    public void setDraggableGridView(DraggableGridView draggableGridView) {
        this.draggableGridView = draggableGridView;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public void setTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }

    public List<TileVO> getTiles() {
        return tiles;
    }

    public List<TileVO> getUserSelectedTiles() {
        return userSelectedTiles;
    }

    public List<TileVO> getTeaserTiles() {
        return teaserTiles;
    }

    public void setTeaserTiles(List<TileVO> teaserTiles) {
        this.teaserTiles = teaserTiles;
    }

    public TileDownloadTask.DownloadHolder getData() {
        return downloadHolder;
    }

    /**
     * Sets the downloaded data. The downloadHolder.tileList holds all tiles used by the app,
     * the downloadHolder.content holds the tile content, which is currently used to update
     * the traffic tiles.
     *
     * @param downloadHolder cached data holder object
     */
    public void setData(TileDownloadTask.DownloadHolder downloadHolder) {
        this.downloadHolder = downloadHolder;
    }

    public void updateOnDataChanged() {
        // Order matters here. Clearing sets userSelectedTiles to null, so the list is rebuilt from
        // the config. The valid id set has to exist before that rebuild, because isValidTileId
        // filters the stored ids. Default and updated tiles are added before the content is
        // copied, because they are created holding only an id. If downloadHolder is null, the
        // tiles stay cleared and userSelectedTiles stays null.
        clearAndRemoveTiles();

        if (downloadHolder == null) {
            return;
        }
        validateAndSetTileList();

        initValidTilesSet();
        fillUserSelectedTilesIfEmpty();
        addInitialDefaultTiles();
        addUpdatedUidOrNewDefaultTilesToUserSelectedTiles();

        // downloadHolder tile content can be null
        fillUserSelectedTilesWithContent();
    }

    private void validateAndSetTileList() {
        if (downloadHolder == null || downloadHolder.tileList == null)
            return;
        // getValidTiles always returns a new list, so clearing tiles later leaves
        // downloadHolder.tileList untouched.
        tiles = getValidTiles(downloadHolder.tileList);
    }

    private void initValidTilesSet() {
        validTileIdSet = new HashSet<>();
        if (tiles == null)
            return;
        for (int i = 0; i < tiles.size(); i++) {
            TileVO tile = tiles.get(i);
            if (tile == null || tile.getId() == null)
                continue;
            validTileIdSet.add(tile.getId());
        }
    }

    public boolean isValidTileId(String tileId) {
        // If validTileIdSet is emtpy and tiles added of storage,
        // tiles will not be added because they are unknown in the validTileIdSet
        if (validTileIdSet == null || validTileIdSet.isEmpty())
            return true;
        return validTileIdSet.contains(tileId);
    }

    public void setTeaserGridLayout(GridLayout teaserGridLayout) {
        this.teaserGridLayout = teaserGridLayout;
    }

    public void setOnTeaserClickListener(OnTeaserClickListener onTeaserClickListener) {
        this.onTeaserClickListener = onTeaserClickListener;
    }

    public interface OnTeaserClickListener {
        void onTeaserClick(TileVO teaserTile);
    }


    /**
     * gets called to create the tile view for the tileId. The content of the tile is loaded
     * afterwards by the download task using handleRequest.
     *
     * @param context
     * @param tileId
     * @return
     */
    protected abstract TileBaseView createTile(Context context, String tileId);

    public List<TileVO> getTeaserTilesFromData() {
        List<TileVO> list = new ArrayList<>();
        if (downloadHolder == null || downloadHolder.tileList == null) {
            return list;
        }
        for (TileVO tileVO : downloadHolder.tileList) {
            // Size above 1 marks a teaser; it passes the same version check as getValidTiles, but
            // without a fallback.
            if (tileVO != null && tileVO.getSize() > 1) {
                if (AppVersionUtil.isSupportedVersion(TILE_VERSION, tileVO.getVersion())) {
                    list.add(tileVO);
                }
            }
        }
        return list;
    }


    /**
     * One instance is created per download task. view is set in the background step and used again
     * when the result is delivered.
     */
    private class TileDownloadTaskCallBacks implements IAsyncDownloadTaskCallbacks<TileBaseView, TileVO> {

        Fragment fragmentContext;
        private TileBaseView view;

        public TileDownloadTaskCallBacks(Fragment context) {
            this.fragmentContext = context;
        }

        @Override
        public TileVO loadDataInBackground(boolean forceUpdate, TileBaseView... tiles) {
            view = tiles[0];
            TileVO tile = view.getTileVO();
            if (fragmentContext != null) {
                return handleRequest(fragmentContext.getActivity(), isTablet, forceUpdate, tile);
            } else {
                return null;
            }
        }

        @Override
        public void updateGuiForData(TileVO tileVO) {
            // The result can arrive after the fragment has been detached; then the views are left
            // alone.
            if (fragmentContext == null || !fragmentContext.isAdded()) {
                return;
            }
            view.hideSpinningWheel();
            if (tileVO != null) {
                updateTileContent(tileVO);
                if (userSelectedTiles != null) {
                    int index = -1;
                    for (int i = 0; i < userSelectedTiles.size(); i++) {
                        if (userSelectedTiles.get(i).equals(tileVO)) {
                            index = i;
                            break;
                        }
                    }
                    // The updated content is only shown while the tile is still in the user's
                    // selection. updateTileContent above runs either way.
                    if (index > -1  ) {
                        view.setTileContent(tileVO);
                    }
                }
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
