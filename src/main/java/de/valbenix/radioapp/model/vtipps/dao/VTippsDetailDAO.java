/*
 * Loads the detail record of one event tip by id. The constructor reads the phone or tablet URL
 * resource and inserts the id with String.format. download fetches that URL as JSON, and
 * loadFromJSON maps the object onto a DetailEventVO, including optional social data and scaled
 * images.
 */
package de.valbenix.radioapp.model.vtipps.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.model.dao.BaseDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;
import de.valbenix.radioapp.model.vtipps.DetailEventVO;
import de.valbenix.radioapp.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VTippsDetailDAO extends BaseDAO<DetailEventVO> {

	private static final String CONTENT = "content";
	private static final String ID = "id";
	private static final String HEADLINE = "headline";
	private static final String IMAGES = "images";
	
	private final String IMAGE_FOLDER = "vtipps";
	
	private String downloadUrl;
	private ScaledImageDAO scaledImageDAO;
	
	public VTippsDetailDAO(Context aContext, int id, boolean isTablet) {
		super(aContext);
		scaledImageDAO = new ScaledImageDAO(aContext,IMAGE_FOLDER);

		if (isTablet) {
			
			if (aContext != null) {
				downloadUrl = aContext.getResources().getString(R.string.VTIPPS_DETAIL_TABLET_URL);
			}
		} else {
			
			if (aContext != null) {
				downloadUrl = aContext.getResources().getString(R.string.VTIPPS_DETAIL_PHONE_URL);
			}
		}
		
		// downloadUrl is null only when no context was given. In that case formatting and logging
		// are skipped, and download receives null.
		if (downloadUrl != null) {
			downloadUrl = String.format(downloadUrl, id);
			
			Log.d("VTipps", downloadUrl);
		}
	}
	
	public JSONObject download() {
		return new JSONLoader().getJSONObjectFromURL(downloadUrl);
	}
	
	@Override
	public DetailEventVO loadFromJSON(JSONObject data) throws JSONException {
		
		DetailEventVO detaileventvo = new DetailEventVO();
		
		// A null object still yields an empty DetailEventVO, never null.
		if (data != null) {
			// The opt calls give 0 or an empty string for a missing id, headline or content.
			// Social and images are set only when their keys exist.
			detaileventvo.setId(data.optInt(ID));
			if (data.has("social")) detaileventvo.setSocial(SocialMediaVODeserializer.loadFromJson(data.optJSONObject("social")));
			detaileventvo.setHeadline(data.optString(HEADLINE));
			detaileventvo.setContent(data.optString(CONTENT));
			// getJSONObject throws JSONException if images exists but is not an object.
			if (data.has(IMAGES)) detaileventvo.setImages(scaledImageDAO.loadFromJSON(data.getJSONObject(IMAGES)));
		}
		
		return detaileventvo;
	}
	
	
}
