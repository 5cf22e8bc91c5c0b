/*
 * Builds the IVW table from a downloaded JSON object, reading every top-level key as a page path
 * and its value as that page's codes. The download address depends on the device type and the app
 * version.
 */
package de.valbenix.radioapp.tracking;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.util.AppVersionUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the IVW table: an object that maps each page path to its SZM codes
 * ({"default": {"text": "...", "audio": "..."}, ...}).
 */
public class IVWDAO extends DownloadableDAO<IVWVO> {

	private static final String TEXT	= "text";
	private static final String AUDIO	= "audio";

	public IVWDAO(Context context, boolean isTablet) {
		super(context, isTablet);
	}

	@Override
	public String getDownloadUrl() {
		final Context context = getApplicationContext();
		// Without an application context no address can be built, so null is returned.
		if (context == null)  return null;

		final int uriID = getIsTablet() ? R.string.IVW_TABLET_URL : R.string.IVW_PHONE_URL;
		// The flat version code goes into the placeholder of the chosen string resource.
		return context.getString(uriID, AppVersionUtil.getFlatVersionCode(context));
	}

	@Override
	public String getContainingElementName() {
		return null;
	}

	@Override
	public IVWVO loadFromJSON(final JSONObject json) throws JSONException {
		final IVWVO result = new IVWVO();
		final Iterator<String> pagePaths = json.keys();
		while (pagePaths.hasNext()) {
			final String pagePath = pagePaths.next();
			// A value that is not an object throws JSONException, which fails the whole table.
			final JSONObject codes = json.getJSONObject(pagePath);
			// A missing key gives null: {"text":"x"} yields audio null.
			result.put(pagePath, new IVWContentVO(codes.optString(TEXT, null), codes.optString(AUDIO, null)));
		}
		return result;
	}

}
