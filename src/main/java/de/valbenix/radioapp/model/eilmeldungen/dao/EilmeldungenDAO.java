/*
 * Builds the download address for a list of message strings, plus an optional label and link, and
 * turns the downloaded JSON object into an EilmeldungenVO. getDownloadUrl picks a phone or tablet
 * address template and fills in the app's version code. loadFromJSON reads the fields straight
 * from the top-level object. getContainingElementName returns null rather than naming a wrapping
 * element.
 */
package de.valbenix.radioapp.model.eilmeldungen.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.eilmeldungen.EilmeldungenVO;
import de.valbenix.radioapp.util.AppVersionUtil;
import de.valbenix.radioapp.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EilmeldungenDAO extends DownloadableDAO<EilmeldungenVO> {
	
	private static final String MESSAGES	= "messages";
	private static final String LABEL       = "label";
    private static final String LINK		= "link";

	public EilmeldungenDAO(Context context, Boolean isTablet) {
		super(context, isTablet);
	}

	@Override
	public String getDownloadUrl() {
		// Without an application context no resource string can be read, so null is returned
		// instead of an address.
		final Context context = getApplicationContext();
		if (context == null)  return null;
		
		final String version = AppVersionUtil.getFlatVersionCode(context);
		
		// The resource is a format string, and context.getString fills its first placeholder with
		// the flat version code. Phone and tablet therefore use different templates with the same
		// version.
		final int uriID = getIsTablet() ? R.string.EILMELDUNGEN_TABLET_URL : R.string.EILMELDUNGEN_PHONE_URL;
		final String downloadURL = context.getString(uriID, version);

		Log.d(EilmeldungenDAO.class.getSimpleName(), "downloadUrl: " + downloadURL);

		return downloadURL;
	}

	@Override
	public String getContainingElementName() {
		return null;
	}

	@Override
	public EilmeldungenVO loadFromJSON(final JSONObject json) throws JSONException {
		final ArrayList<String> messages = new ArrayList<String>();

		// A missing "messages" key leaves the list empty rather than failing. Each array entry is
		// read as a string, in array order.
		if (json.has(MESSAGES)) {
			final JSONArray jsonArray = json.getJSONArray(MESSAGES);
			if (jsonArray.length() > 0) for (int i = 0; i < jsonArray.length(); i++) {
				messages.add(new String(jsonArray.getString(i)));
			}
		}

        // Label and link are optional and stay null when their keys are absent.
        final String label = (json.has(LABEL) ? json.getString(LABEL) : null);
        final String link = (json.has(LINK) ? json.getString(LINK) : null);
		
		Log.d(EilmeldungenDAO.class.getSimpleName(), "label: " + label);
		
		return new EilmeldungenVO(messages, label, link);
	}

}
