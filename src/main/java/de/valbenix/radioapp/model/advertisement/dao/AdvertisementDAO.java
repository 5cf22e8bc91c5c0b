/*
 * Supplies the download address and JSON mapping for a single cached advertisement object. The
 * constructor fixes a device-specific URL once, and each JSON object is turned into an
 * AdvertisementVO by the VO's own initByJsonObject.
 */
package de.valbenix.radioapp.model.advertisement.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.advertisement.AdvertisementVO;
import de.valbenix.radioapp.model.dao.CacheableDAO;
import de.valbenix.radioapp.util.AppVersionUtil;
import de.valbenix.radioapp.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementDAO extends CacheableDAO<AdvertisementVO> {

	private String downloadURL;
	
	public AdvertisementDAO(Context applicationContext, Boolean isTablet, boolean isOffline) {
		super(applicationContext, isTablet, isOffline);
		
		if (applicationContext != null) {
			// The tablet or phone URL resource gets the app's flat version code appended as a
			// query parameter, so a version code of 123 yields "...?version=123". Without a
			// context, downloadURL stays null.
			int urlId = (isTablet ? R.string.AD_TABLET_URL : R.string.AD_PHONE_URL);
			downloadURL = applicationContext.getResources().getString(urlId);
			downloadURL += "?version=" + AppVersionUtil.getFlatVersionCode(applicationContext);
			Log.d("Advertisement2DAO", "downloadURL: " + downloadURL);
		}
	}

	@Override
	public String getDownloadUrl() {
		return downloadURL; 
	}

	@Override
	public AdvertisementVO loadFromJSON(JSONObject jsonObject)
			throws JSONException {
		AdvertisementVO advertisement = new AdvertisementVO();
		advertisement.initByJsonObject(jsonObject);
		return advertisement;
	}

	@Override
	public String getCacheElementName() {
		return "advertisement2";
	}

	@Override
	public String getContainingElementName() {
		return null;
	}
}
