/*
 * Loads a region's event tips grouped by day. The constructor picks a phone or tablet URL resource
 * and substitutes the region into it. download fetches that URL as a JSONObject. loadFromJSON
 * turns the eventDays array into one EventsVO per day, and loadEventVOsFromJSONObject fills each
 * day with EventVOs. Image data for each event is handed to a ScaledImageDAO bound to the vtipps
 * folder.
 */
package de.valbenix.radioapp.model.vtipps.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.model.dao.BaseDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.vtipps.EventVO;
import de.valbenix.radioapp.model.vtipps.EventsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VTippsDAO extends BaseDAO<EventsVO[]> {

	private static final String DATEHTML = "datehtml";
	private static final String EVENTDAYS = "eventDays";
	private static final String EVENTS = "events";
	private static final String ID = "id";
	private static final String HEADLINE = "headline";
	private static final String TEASERTEXT = "teasertext";
	private static final String IMAGES = "images";
	
	private final String IMAGE_FOLDER = "vtipps";
	
	private String downloadUrl;
	private ScaledImageDAO scaledImageDAO;
	private Context context;
	
	/**
	 * With a null context, downloadUrl stays null. Otherwise regio is passed as the format
	 * argument of the chosen string resource.
	 */
	public VTippsDAO(Context aContext, boolean isTablet, String regio) {
		super(aContext);
		this.context = aContext;
		scaledImageDAO = new ScaledImageDAO(aContext, IMAGE_FOLDER);

		if (isTablet) {
			if (aContext != null) {
				downloadUrl = aContext.getResources().getString(R.string.VTIPPS_REGIO_TABLET_URL, regio);
			}
			
		} else {
			if (aContext != null) {
				downloadUrl = aContext.getResources().getString(R.string.VTIPPS_REGIO_PHONE_URL, regio);
			}
		}
	}

    @Override
    public EventsVO[] loadFromJSON(JSONObject data) throws JSONException {

        List<EventsVO> eventlist = new ArrayList<EventsVO>();

        // optJSONArray returns null when eventDays is missing or not an array, so the result is an
        // empty array rather than an exception.
        JSONArray eventDays = data.optJSONArray(EVENTDAYS);

        if (eventDays != null) {
            for (int i = 0; i < eventDays.length(); i++) {
                JSONObject item = eventDays.getJSONObject(i);

                EventsVO eventsvo = new EventsVO();

                // datehtml is mandatory per day: getString throws JSONException when the key is
                // absent, and that aborts the whole load, not just this day.
                eventsvo.setDatehtml(item.getString(DATEHTML));
                eventsvo.setEvents(loadEventVOsFromJSONObject(item));
                eventlist.add(eventsvo);
            }
        }

        return eventlist.toArray(new EventsVO[eventlist.size()]);
    }

    /**
     * Unlike eventDays, each day's events array is required, because getJSONArray throws when it
     * is missing. Each event field is set only when its key exists, so absent fields remain as new
     * EventVO() left them.
     */
    private EventVO[] loadEventVOsFromJSONObject(JSONObject data) throws JSONException {

        List<EventVO> eventlist = new ArrayList<EventVO>();
        JSONArray eventItems = data.getJSONArray(EVENTS);

        for (int i = 0; i < eventItems.length(); i++) {
            JSONObject item = eventItems.getJSONObject(i);

            EventVO eventvo = new EventVO();

            // optInt yields 0 when id is present but cannot be read as a number.
            if (item.has(ID)) eventvo.setId(item.optInt(ID));
            if (item.has(HEADLINE)) eventvo.setHeadline(item.getString(HEADLINE));
            if (item.has(TEASERTEXT)) eventvo.setTeasertext(item.getString(TEASERTEXT));
            if (item.has(IMAGES)) eventvo.setImages(scaledImageDAO.loadFromJSON(item.getJSONObject(IMAGES)));
		
            eventlist.add(eventvo);
        }

        return eventlist.toArray(new EventVO[eventlist.size()]);
    }
	
	public JSONObject download() {
		// A new JSONLoader is created for every call, so nothing is cached between downloads.
		return new JSONLoader().getJSONObjectFromURL(downloadUrl);
	}
	
}
