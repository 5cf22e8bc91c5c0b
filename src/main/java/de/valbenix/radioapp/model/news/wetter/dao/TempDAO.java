/*
 * Parses the temperature JSON into a TempVO holding a hessen list and a germany list. loadFromJSON
 * reads each array only when its key is present, and both arrays go through the same element
 * converter, so their items share one layout of region, temp and icon.
 */
package de.valbenix.radioapp.model.news.wetter.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.news.wetter.TempItemVO;
import de.valbenix.radioapp.model.news.wetter.TempVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempDAO extends DownloadableDAO<TempVO> {
	
	private final String HESSEN = "hessen"; 
	private final String GERMANY = "germany";
	private final String REGION = "region";
	private final String TEMP = "temp";
	private final String ICON = "icon";
	
	private final String IMAGE_FOLDER = "wetter";
	
	private String downloadURL;
	
	
	/**
	 * Picks the tablet or the phone URL from string resources; a null context leaves the URL null.
	 */
	public TempDAO(Context context, boolean forTablet) {
		super(context, forTablet);
		
		if(forTablet) {
			if(context != null) {
				this.downloadURL = context.getResources().getString(R.string.NACHRICHTEN_WETTER_TABELT_URL);
			}
		} else {
			if(context != null) {
				this.downloadURL = context.getResources().getString(R.string.NACHRICHTEN_WETTER_PHONE_URL);
			}
		}
	}
	
	private List<TempItemVO> readGermany(JSONArray array) throws JSONException {
		return jsonArrayToList(array);
	}

	private List<TempItemVO> readHessen(JSONArray array) throws JSONException {
		return jsonArrayToList(array);
	}

	/**
	 * Converts each element, in order, to a TempItemVO, setting only the fields whose keys exist.
	 * An element that is not a JSON object makes getJSONObject throw and aborts the whole parse;
	 * otherwise an array of three objects yields a list of three items.
	 */
	private List<TempItemVO> jsonArrayToList(JSONArray array) throws JSONException {
		List<TempItemVO> tList = new ArrayList<TempItemVO>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			
			TempItemVO item = new TempItemVO();
			
			if(jsonObject.has(REGION)) {
				item.setRegion(jsonObject.getString(REGION));
			}
			
			if(jsonObject.has(TEMP)) {
				item.setTemp(jsonObject.getString(TEMP));
			}
			
			if(jsonObject.has(ICON)) {
				item.setIcon(jsonObject.getString(ICON));
			}
			
			tList.add(item);
		}
		
		return tList;
	}
	@Override
	public String getDownloadUrl() {
		return this.downloadURL;
	}
	@Override
	public TempVO loadFromJSON(JSONObject jsonObject) throws JSONException {
		// Starts from a TempVO with two empty lists, so a missing hessen or germany key leaves
		// that list empty rather than null.
		TempVO result = new TempVO();
		
		if(jsonObject.has(HESSEN)) {
			result.setHessen(this.readHessen(jsonObject.getJSONArray(HESSEN)));
		}
		
		if(jsonObject.has(GERMANY)) {
			result.setGermany(this.readGermany(jsonObject.getJSONArray(GERMANY)));
		}
		
		return result;
	}

	@Override
	public String getContainingElementName() {
		return null;
	}
}
