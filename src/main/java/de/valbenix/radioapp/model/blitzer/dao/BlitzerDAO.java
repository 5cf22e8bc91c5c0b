/*
 * Maps a downloaded list of regions to BlitzerVO entries, each holding its cameras, which CamDAO
 * parses from the "cams" array. The download URL is chosen on every call from the phone or tablet
 * resource.
 */
package de.valbenix.radioapp.model.blitzer.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.blitzer.BlitzerVO;
import de.valbenix.radioapp.model.blitzer.CamVO;
import de.valbenix.radioapp.model.dao.DownloadableListDAO;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlitzerDAO extends DownloadableListDAO<ListVO<BlitzerVO>, BlitzerVO> {
	private final String REGION_ID = "regionId";
	private final String REGION = "region";
	private final String CAMS = "cams";

	/**
	 * Argument order is (isTablet, context), the reverse of the superclass constructor.
	 */
	public BlitzerDAO(boolean isTablet, Context appContext) {
		super(appContext, isTablet);
	}

	@Override
	protected ListVO<BlitzerVO> getDataInstance() {
		return new ListVO <BlitzerVO>();
	}

	@Override
	protected BlitzerVO loadElementFromJSON(JSONObject jsonObject) throws JSONException {
		BlitzerVO resultObj = new BlitzerVO();
		// Every key is optional: a missing regionId, region or cams leaves that part of the VO
		// unset or empty instead of failing.
		if (jsonObject.has(REGION_ID)) {
			resultObj.setRegionID(jsonObject.getInt(REGION_ID));
		}
		if (jsonObject.has(REGION)) {
			resultObj.setRegion(jsonObject.getString(REGION));
		}
		if (jsonObject.has(CAMS)) {
			JSONArray cams = jsonObject.getJSONArray(CAMS);
			if (cams != null) {
				// BlitzerVO itself accepts the cameras through addAll, so the parsed cams are
				// appended directly to it.
				List<CamVO> camlist = new CamDAO(getContext(), getIsTablet()).loadFromJSON(cams);
				resultObj.addAll(camlist);
			}
		}
		return resultObj;
	}

	@Override
	public String getDownloadUrl() {
		Context appContext = getApplicationContext();
		// Without an application context no resources can be read, so the URL is null.
		if (appContext == null) {
			return null;
		}
		return getIsTablet() ? appContext.getResources().getString(R.string.BLITZER_TABLET_URL) :  
			appContext.getResources().getString(R.string.BLITZER_PHONE_URL);
	}

	@Override
	public String getContainingElementName() {
		return null;
	}

}
