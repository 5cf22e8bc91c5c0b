/*
 * Turns the streets JSON into a StreetsVO, with one StreetVO per numbered entry. Each entry's
 * active and inactive image paths are reduced to file names, and the images are checked out into
 * the "verkehr" folder. The download URL comes from a string resource and is null when there is no
 * application context.
 */
package de.valbenix.radioapp.model.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.traffic.StreetVO;
import de.valbenix.radioapp.model.traffic.StreetsVO;
import de.valbenix.radioapp.util.FileLoader;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StreetsDAO extends CacheableDAO<StreetsVO>
{

	
	/**
	 * Used both as the checkout folder for each image and as the folder stored in every StreetVO.
	 */
	private String imageFolder = "verkehr";
	
	private static final String ACTIVE = "active";
	private static final String INACTIVE = "inactive";
	private static final String KEY = "key";
	private static final String HASH = "hash";
	
	public StreetsDAO(Context context, Boolean isTablet, boolean isOnline) {
		super(context, isTablet, isOnline);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDownloadUrl() {
		Context context = getApplicationContext();
		if (context == null){
		    return null;
		}
		String serviceUrl = context
				.getString(R.string.VERKEHR_STREETS_URL);
		return serviceUrl;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCacheElementName() {
		return "verkehr";
	}

	@Override
	public String getContainingElementName() {
		// there is no root node to descend into - skip
		return null;
	}

	@Override
	public StreetsVO loadFromJSON(JSONObject json) throws JSONException {
		StreetsVO streets = new StreetsVO();

		JSONObject temp = json.optJSONObject(String.format("%1$d", 0));

		// entries are keyed "0", "1", ... until the first missing index
		int i = 0;
		// i is incremented inside the condition, so the body reads index i - 1. Checking "0"
		// leaves i at 1, and the body then fetches "0" again.
		while ((json.optJSONObject(String.format("%1$d", i++))) != null) {

			temp = json.optJSONObject(String.format("%1$d", i - 1));

			String key = temp.optString(KEY, "");
			String active = temp.optString(ACTIVE, "");
			String inactive = temp.optString(INACTIVE, "");

			StreetVO street = new StreetVO(key, loadImage(active),
					loadImage(inactive), imageFolder);

			streets.add(street);
		}

		// The hash sits beside the numbered entries at the top level; it is "" when absent.
		streets.setHash(json.optString(HASH, ""));
		return streets;
	}

	private String loadImage(String key) {
		
		String retVal = "";
		
		if (!key.trim().isEmpty()) {
			// Keeps the text after the last slash, e.g. "a/b/c.png" gives "c.png". With no slash,
			// lastIndexOf is -1, so the whole key is kept; blank keys return "" and skip the
			// checkout.
			retVal = key.substring(key.lastIndexOf('/') + 1, key
					.length());

			retVal.replace("-", "");
			retVal.toLowerCase(Locale.GERMAN);
			
			FileLoader.checkoutFile(getApplicationContext(), key, imageFolder, retVal);			
		}

		return retVal;
	}

}
