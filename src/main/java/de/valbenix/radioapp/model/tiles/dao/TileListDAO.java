package de.valbenix.radioapp.model.tiles.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.dao.CacheByTimeListDAO;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.util.AppVersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>TileListDAO allows the configuration of the repository URL to download the data.</p>
 * <p>This class reads JSON data into instances of {@link TileVO}.</p>
 */
public class TileListDAO extends CacheByTimeListDAO<ListVO<TileVO>,TileVO>{

	/**
	 *  reference time in milliseconds between each update trial 
	 */
	private static final long RELOAD_DELAY_MILLISEC = 5 * 60 * 1000;
	/**
	 * Key for the cache 
	 */
	private static final String CACHE_KEY = "TileList";

	/**
	 * Stays null when the constructor gets no context.
	 */
	private String downloadURL;

	/**
	 * Constructor that needs a context and a orientation switch.
	 * @param context is required to load the URL from the string resources
	 * @param tabletOrientation true if the tablet URL is used
	 * @param internetConnection unused
	 */
	public TileListDAO(Context context, Boolean tabletOrientation, boolean internetConnection) {
		// The reload delay is 5 * 60 * 1000 = 300000 ms, i.e. five minutes between update
		// attempts.
		super(context, tabletOrientation, CACHE_KEY, RELOAD_DELAY_MILLISEC);

		int theURL;
		theURL = R.string.TILES_PHONE_URL;
		// tabletOrientation is unboxed here and must not be null.
		if (tabletOrientation) {
			theURL = R.string.TILES_TABLET_URL;
		}
		
		if(context != null) {
			String versionCode = AppVersionUtil.getFlatVersionCode(context);
			// The flat version code fills the placeholder of the chosen URL string resource.
			downloadURL = context.getResources().getString(theURL, versionCode);
		}
	}
	
	@Override
	protected ListVO<TileVO> getDataInstance() {
		return new ListVO<TileVO>();
	}

	@Override
	protected TileVO loadElementFromJSON(JSONObject jsonObject) throws JSONException {
		// A null element yields an empty TileVO instead of null.
		TileVO tile = new TileVO();
		if( jsonObject != null)
		{
		   tile = new TileDAO(getContext()).loadFromJSON(jsonObject);
		}
		return tile;
	}

	@Override
	public String getDownloadUrl() {
		return this.downloadURL;
	}
	
	/* (non-Javadoc)
	 * @see de.valbenix.radioapp.model.dao.CacheableDAO#getContainingElementName()
	 */
	@Override
	public String getContainingElementName()
	{
		return null;
	}

}
