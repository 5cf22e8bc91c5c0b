/*
 * Parses downloaded JSON into a list of StaucamVO for DownloadableDAO, picking the phone or tablet
 * URL from string resources in the constructor. The top-level object is read as a map from decimal
 * index strings to entry objects. Each entry's url and prevurl are turned into Uri values, and its
 * location and title are copied as strings.
 */
package de.valbenix.radioapp.model.traffic.dao;

import android.content.Context;
import android.net.Uri;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.traffic.StaucamVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StaucamDAO extends DownloadableDAO<List<StaucamVO>> {
	private final String URL = "url";
	private final String PREVURL = "prevurl";
	private final String LOCATION = "location";
	private final String TITLE = "title";
	
	private final String IMAGE_FOLDER = "verkehr";
	
	private String downloadURL;
	
	public StaucamDAO(Context context, boolean tablet) {
		super(context, tablet);
		if (tablet) {
			downloadURL = context.getResources().getString(R.string.STAUCAMS_TABLET_URL);
		} else {
			downloadURL = context.getResources().getString(R.string.STAUCAMS_PHONE_URL);
		}
	}
	
	@Override
	public String getDownloadUrl() {
		return downloadURL;
	}
	
	@Override
	public String getContainingElementName() {
		return null;
	}

	@Override
	public List<StaucamVO> loadFromJSON(JSONObject jsonObject) throws JSONException {
		List<StaucamVO> resultList = new ArrayList<StaucamVO>();
		// Probes the keys "0" up to the object's key count, as strings, and adds entries in that
		// numeric order. With keys "0" to "2" the loop checks "0" to "3", and has skips the absent
		// "3".
		for (int i = 0; i <= jsonObject.length(); i++) {
			if (jsonObject.has(i + "")) {
				StaucamVO staucamVO = new StaucamVO();
				JSONObject staucamJSONObject = jsonObject.getJSONObject(i + "");
				if (staucamJSONObject.has(URL)) {
					// A missing url leaves the image URI null, which getCurrentImageName then
					// turns into a null result.
					staucamVO.setImageName(Uri.parse(staucamJSONObject.getString(URL)));
				}
				if (staucamJSONObject.has(PREVURL)) {
					staucamVO.setPrevUrl(Uri.parse(staucamJSONObject.getString(PREVURL)));
				}
				if (staucamJSONObject.has(LOCATION)) {
					staucamVO.setLocation(staucamJSONObject.getString(LOCATION));
				}
				if (staucamJSONObject.has(TITLE)) {
					staucamVO.setTitle(staucamJSONObject.getString(TITLE));
				}
				resultList.add(staucamVO);
			}
		}
		return resultList;
	}

}
