/*
 * Converts downloaded JSON into a VerkehrVO for DownloadableDAO. Each meldungen element becomes a
 * MeldungVO, and a stauampel object replaces the VO's default StauampelVO. Icon URLs are cut down
 * to file names stored in the message, while the full URLs go to FileLoader.checkoutFile with the
 * verkehr folder. Keys are checked with has, so absent keys keep the defaults.
 */
package de.valbenix.radioapp.model.traffic.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.traffic.MeldungVO;
import de.valbenix.radioapp.model.traffic.StauampelVO;
import de.valbenix.radioapp.model.traffic.VerkehrVO;
import de.valbenix.radioapp.util.FileLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerkehrDAO extends DownloadableDAO<VerkehrVO> implements IVerkehrDAO {
	private final String MELDUNGEN = "meldungen";
	private final String HEADLINE = "headline";
	private final String CONTENT = "content";
	private final String TYPE_ICON = "type_icon";
	private final String STREET_ICON = "street_icon";
	private final String STAUAMPEL = "stauampel";
	private final String STATUS = "status";
	private final String SITUATION = "situation";
	private final String KEYS = "keys";
	
	private final String IMAGE_FOLDER = "verkehr";
	
	private String downloadURL;
	
	public VerkehrDAO(Context context, boolean tablet) {
		super(context, tablet);
		// With a null context no resource is read, and downloadURL stays null, which
		// getDownloadUrl then returns.
		if (context != null) {
			if (tablet && context != null) {
				downloadURL = context.getResources().getString(R.string.VERKEHR_TABLET_URL);
			} else {
				downloadURL = context.getResources().getString(R.string.VERKEHR_PHONE_URL);
			}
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
	public VerkehrVO loadFromJSON(JSONObject jsonObject) throws JSONException {
		VerkehrVO verkehrVo = new VerkehrVO();
		
		if (jsonObject.has(MELDUNGEN)) {
			JSONArray meldungen = jsonObject.getJSONArray(MELDUNGEN);
			for (int i = 0; i < meldungen.length(); i++) {
				JSONObject meldungsObj = meldungen.getJSONObject(i);
				MeldungVO meldungVO = new MeldungVO();
				if (meldungsObj.has(HEADLINE)) {
					meldungVO.setHeadline(meldungsObj.getString(HEADLINE));
				}
				if (meldungsObj.has(CONTENT)) {
					meldungVO.setContent(meldungsObj.getString(CONTENT));
				}
				if (meldungsObj.has(TYPE_ICON)) {
					// The string "null", in any letter case, counts as no icon: the field stays
					// unset and no file is fetched.
					if (!meldungsObj.getString(TYPE_ICON).equalsIgnoreCase("null")) {
						// The last path segment becomes the stored icon name: a URL ending in
						// /icons/icon.png stores icon.png, and checkoutFile receives the full URL
						// plus that name.
						String[] split = meldungsObj.getString(TYPE_ICON).split("/");
						meldungVO.setTypeIcon(split[split.length - 1]);
						FileLoader.checkoutFile(getApplicationContext(), meldungsObj.getString(TYPE_ICON), IMAGE_FOLDER, meldungVO.getTypeIcon());
					}
				}
				if (meldungsObj.has(STREET_ICON)) {
					if (!meldungsObj.getString(STREET_ICON).equalsIgnoreCase("null")) {
						String[] split = meldungsObj.getString(STREET_ICON).split("/");
						meldungVO.setStreetIcon(split[split.length - 1]);
						FileLoader.checkoutFile(getApplicationContext(), meldungsObj.getString(STREET_ICON), IMAGE_FOLDER, meldungVO.getStreetIcon());
					}
				}
				// The key strings are copied in array order into a new list, which replaces the
				// message's key list.
				if (meldungsObj.has(KEYS)) {
					JSONArray keysJSONArray = meldungsObj.getJSONArray(KEYS);
					List<String> keyList = new ArrayList<String>();
					for (int j = 0; j < keysJSONArray.length(); j++) {
						keyList.add(keysJSONArray.getString(j));
					}
					meldungVO.setKeys(keyList);
				}
						
				verkehrVo.addMeldung(meldungVO);
			}
		}
		
		// The default StauampelVO is replaced only when this object is present; fields missing
		// inside it keep the StauampelVO no-argument defaults.
		if (jsonObject.has(STAUAMPEL)) {
			JSONObject stauamp = jsonObject.getJSONObject(STAUAMPEL);
			StauampelVO stauampelVO = new StauampelVO();
			if (stauamp.has(MELDUNGEN)) {
				// getInt throws JSONException when the value cannot be read as an int.
				stauampelVO.setMeldungen(stauamp.getInt(MELDUNGEN));
			}
			if (stauamp.has(STATUS)) {
				stauampelVO.setStatus(stauamp.getString(STATUS));
			}
			if (stauamp.has(SITUATION)) {
				stauampelVO.setSituation(stauamp.getString(SITUATION));
			}
			verkehrVo.setStauampel(stauampelVO);
		}
		
		return verkehrVo;
	}

	@Override
	public StauampelVO getStauampel() throws JSONException {
		return null;
	}

}
