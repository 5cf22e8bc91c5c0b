/*
 * Loads the featured event tip for each region. The constructor picks a phone or tablet URL
 * resource. download fetches it as JSON, and loadFromJSON reads the regioevents array, wrapping
 * each entry's displayName and parsed eventItem in a RegioEventsVO. The region name is also
 * written into the event's displayed category, so the EventVO carries that label on its own,
 * separate from the category read from JSON.
 */
package de.valbenix.radioapp.model.vtipps.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.model.dao.BaseDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.vtipps.EventVO;
import de.valbenix.radioapp.model.vtipps.RegioEventsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VTippsRegioDAO extends BaseDAO<RegioEventsVO[]> {

	private static final String REGIO_EVENTS = "regioevents";
	
	private static final String DISPLAY_NAME = "displayName";
	private static final String EVENT_ITEM = "eventItem";
	
	private static final String ID = "id";
	private static final String HEADLINE = "headline";
	private static final String TEASERTEXT = "teasertext";
	private static final String CATEGORY = "category";
	
	private static final String IMAGES = "images";
	
	private final String IMAGE_FOLDER = "vtipps";
	
	private Context context;
	private String downloadUrl;
	private ScaledImageDAO scaledImageDAO;
	
	/**
	 * With a null context, downloadUrl stays null.
	 */
	public VTippsRegioDAO(Context aContext, boolean isTablet) {
		super(aContext);
		this.context = aContext;
		scaledImageDAO = new ScaledImageDAO(aContext, IMAGE_FOLDER);

		if (isTablet) {
			
			if (aContext != null) {
				downloadUrl = aContext.getResources().getString(R.string.VTIPPS_TABLET_URL);
			}
			
		} else {
			
			if (aContext != null) {
				downloadUrl = aContext.getResources().getString(R.string.VTIPPS_PHONE_URL);
			}
			
		}
	}
	
	@Override
	public RegioEventsVO[] loadFromJSON(JSONObject data) throws JSONException {
		
		List<RegioEventsVO> eventlist = new ArrayList<RegioEventsVO>();
		
		// regioevents is mandatory: getJSONArray throws JSONException when it is missing. By
		// contrast, VTippsDAO returns an empty array for a missing eventDays.
		JSONArray eventItems = data.getJSONArray(REGIO_EVENTS);
		
		for(int i=0;i < eventItems.length(); i++) {
			JSONObject item = eventItems.getJSONObject(i);

			RegioEventsVO regioeventsvo = new RegioEventsVO();
			// A missing displayName makes getString throw, which abandons all regions, not just
			// this one.
			regioeventsvo.setDisplayName(item.getString(DISPLAY_NAME));
			
			EventVO eventvo = loadEventVOFromJSONObject(item);
			// This is set after parsing, so it is independent of the category field read from the
			// JSON.
			eventvo.setDisplayedCategory(regioeventsvo.getDisplayName());
			
			regioeventsvo.setEventItem(eventvo);
			eventlist.add(regioeventsvo);
		}

		return eventlist.toArray(new RegioEventsVO[eventlist.size()]);
	}
	
	/**
	 * eventItem must be present as an object, or getJSONObject throws. Inside it, every field is
	 * optional and set only when its key exists.
	 */
	private EventVO loadEventVOFromJSONObject(JSONObject data) throws JSONException {
		EventVO eventvo = new EventVO();
		
		JSONObject item = data.getJSONObject(EVENT_ITEM);
		
		// optInt and optString coerce values, so a non-numeric id becomes 0.
		if (item.has(ID)) eventvo.setId(item.optInt(ID));
		if (item.has(CATEGORY)) eventvo.setCategory(item.optString(CATEGORY));
		if (item.has(HEADLINE)) eventvo.setHeadline(item.getString(HEADLINE));
		if (item.has(TEASERTEXT)) eventvo.setTeasertext(item.getString(TEASERTEXT));
		if (item.has(IMAGES)) eventvo.setImages(scaledImageDAO.loadFromJSON(item.getJSONObject(IMAGES)));
		
		return eventvo;
	}
	
	public JSONObject download() {
		return new JSONLoader().getJSONObjectFromURL(downloadUrl);
	}
	
}
