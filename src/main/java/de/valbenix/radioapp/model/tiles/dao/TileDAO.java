/*
 * Turns one tile's JSON object into a TileVO. Plain fields are read with opt getters, so missing
 * values become "", 0 or false. Images are loaded with the "tiles" folder name. Tiles with a class
 * get an extra content string taken from a nested object named after that class, and an optional
 * tracking object supplies view and click values.
 */
package de.valbenix.radioapp.model.tiles.dao;

import android.content.Context;

import de.valbenix.radioapp.model.dao.BaseDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.tiles.TileVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Data Access Object to read out the JSONObject provided for each Tile.</p>
 */
public class TileDAO extends BaseDAO<TileVO> {

	private static final String IMAGE_FOLDER = "tiles";
	private static final String UID = "uid";
	private static final String VERSION = "version";
	private static final String SIZE = "size";
	private static final String DELETABLE = "deletable";
	private static final String FIXED = "bottomFixed";
	private static final String DEFAULT = "default";
	private static final String HEADLINE = "headline";
	private static final String TEXT = "text";
	private static final String CLASS = "class";
	private static final String URL = "url";
	private static final String CATEGORY = "category";
	private static final String TRACKING = "tracking";
	private static final String TRACKING_CLICK = "click";
	private static final String TRACKING_VIEW = "view";
	private static final String BREADCRUMB = "breadcrumb";
	private static final String LINK = "link";
	private static final String ID = "id";
	private static final String TRACKING_NAME = "trackingName";
	private static final String IMAGES = "images";
	

	public TileDAO(Context c) {
		super(c);
	}

	/**
	 * Initialize {@link TileVO} and fill it's fields with the passed JSON object.
	 * @param jTile JSONObject out of which the content will be generated
	 * @return {@link TileVO} that contains the data from the given JSON object
	 * @throws JSONException if the JSON content is not as expected
	 */
	@Override
	public TileVO loadFromJSON(JSONObject jTile) throws JSONException{
		TileVO t = new TileVO();
		// A null input gives an empty TileVO instead of throwing.
		if(jTile != null)
		{
			t.setId(jTile.optString(ID));
			
			t.setUid(jTile.optString(UID));
			t.setVersion(jTile.optString(VERSION));
			t.setSize(jTile.optInt(SIZE));
			t.setDeletable(jTile.optBoolean(DELETABLE));
			t.setFixed(jTile.optBoolean(FIXED));
			t.setDefault(jTile.optBoolean(DEFAULT));
			t.setHeadline(jTile.optString(HEADLINE));
			t.setText(jTile.optString(TEXT));
			t.setClassName(jTile.optString(CLASS));
			t.setBreadCrumb(jTile.optString(BREADCRUMB));
			t.setTrackingName(jTile.optString(TRACKING_NAME));
			
			if (jTile.has(IMAGES)) {
				// The class name is passed along to ScaledImageDAO, so it must be set before
				// images are loaded.
				t.setImages(new ScaledImageDAO(getContext(), IMAGE_FOLDER).loadFromJSON(jTile.getJSONObject(IMAGES), t.getClassName()));
			}

			// A missing "class" key gives an empty string from optString, which skips the nested
			// lookup.
			if(!t.getClassName().equals("")) {
				// The class name also serves as the key of a nested object in the same tile. For
				// class "x", the content comes from x.url, or from x.category when x has no url.
				JSONObject jo = jTile.optJSONObject(t.getClassName());
				if (jo != null) {
					if(jo.has(URL)) {
						t.setClassContent(jo.getString(URL));
					} else if(jo.has(CATEGORY)) {
						t.setClassContent(jo.getString(CATEGORY));
					}
				}
			}
			
			t.setLink(jTile.optString(LINK));

			JSONObject trackingJson = jTile.optJSONObject(TRACKING);
			if(trackingJson != null)
			{
				String view = trackingJson.optString(TRACKING_VIEW);
				String click = trackingJson.optString(TRACKING_CLICK);
				// The constructor takes click first and view second, which is the reverse of the
				// order the two values are read.
				TileVO.TrackingTileVO tracking = new TileVO.TrackingTileVO(click, view);
				t.setTracking(tracking);
			}
			
		}
		return t;
	}
}
