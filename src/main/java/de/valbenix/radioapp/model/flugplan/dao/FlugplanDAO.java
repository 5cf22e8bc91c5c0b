/*
 * Reads a flight plan from a phone or tablet URL into arrival and departure lists of FlugVO. The
 * URL is resolved once in the constructor. loadFromJSON parses an already-downloaded object, while
 * getSearchResult fetches by itself with a search query appended to the same URL. Both paths share
 * getList, which maps each JSON flight object to a FlugVO and stores arrival keys in the same
 * fields as departure keys.
 */
package de.valbenix.radioapp.model.flugplan.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.flugplan.FlugVO;
import de.valbenix.radioapp.model.flugplan.FlugplanVO;
import de.valbenix.radioapp.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlugplanDAO extends DownloadableDAO<FlugplanVO> {
	
	private final String ARRIVALS			= "arrivals";
	private final String DEPARTURES         = "departures";
	
	private final String ICON         		= "icon";
	private final String FLN         		= "fln";
	private final String FLN_CLEAN         	= "flnclean";
	private final String STD         		= "std";
	private final String STD_WITH_DATE      = "stdWithDate";
	private final String STD_TIME      		= "stdTime";
	private final String STA         		= "sta";
	private final String STA_WITH_DATE      = "staWithDate";
	private final String STA_TIME      		= "staTime";
	private final String ETD_TIME      		= "etdTime";
	private final String ETD_WITH_DATE      = "etdWithDate";
	private final String ETD         		= "etd";
	private final String ETA_TIME      		= "etaTime";
	private final String ETA_WITH_DATE      = "etaWithDate";
	private final String ETA         		= "eta";
	private final String TML         		= "tml";
	private final String HAL         		= "hal";
	private final String AUS         		= "aus";
	private final String ASE         		= "ase";
	private final String SRE         		= "sre";
	private final String TYP         		= "typ";
	private final String LVG         		= "lvg";
	private final String BEM         		= "bem";
	private final String ROU         		= "rou";
	private final String ROUN        		= "roun";
	private final String LAND        		= "land";
	
	/**
	 * Stays null when the constructor gets a null context, and getDownloadUrl then returns null.
	 */
	private String downloadURL;

	public FlugplanDAO(Context context, boolean isTablet) {
		super(context, isTablet);
		
		// The tablet flag chooses which URL resource is read.
		if (isTablet) {
			if (context != null)downloadURL = context.getResources().getString(R.string.FLUGPLAN_TABLET_URL);
		} else {
			if (context != null)downloadURL = context.getResources().getString(R.string.FLUGPLAN_PHONE_URL);
		}
	}
	
	/**
	 * Encodes the search text, appends it as the "search" parameter, fetches the JSON with
	 * JSONLoader and parses both lists the same way loadFromJSON does.
	 */
	public FlugplanVO getSearchResult(final String searchString) throws JSONException {
		String encodedSearchString;
		try {
			// URLEncoder uses form encoding, so "LH 123" becomes "LH+123". The catch branch falls
			// back to the platform default encoding.
			encodedSearchString = URLEncoder.encode(searchString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedSearchString = URLEncoder.encode(searchString);
		}
		Log.d("debug", encodedSearchString);
		
		final FlugplanVO resultFlightPlan = new FlugplanVO();
		
		final JSONLoader jsonLoader = new JSONLoader();
		// For example, a base URL U and the search "LH 123" give U + "?search=LH+123".
		final String searchURL = downloadURL + "?search=" + encodedSearchString;

		final JSONObject resultJSON = jsonLoader.getJSONObjectFromURL(searchURL);

		// A missing "arrivals" or "departures" key keeps the empty list created by FlugplanVO.
		if (resultJSON.has(ARRIVALS))  resultFlightPlan.setArrivals( getList(resultJSON.getJSONArray(ARRIVALS)) );
		if (resultJSON.has(DEPARTURES))  resultFlightPlan.setDepartures( getList(resultJSON.getJSONArray(DEPARTURES)) );

		return resultFlightPlan;
	}

	// Arrival fields (sta, eta, ...) are stored in the same properties as the departure fields.
	private List<FlugVO> getList(JSONArray jsonFlights) throws JSONException {
		final List<FlugVO> result = new ArrayList<FlugVO>();
		// Every array element must be an object; otherwise getJSONObject throws JSONException and
		// the whole parse fails.
		for (int i = 0; i < jsonFlights.length(); i++) {
			final JSONObject jsonFlight = jsonFlights.getJSONObject(i);
			final FlugVO flight = new FlugVO();

			if (jsonFlight.has(ICON))  flight.setIcon(jsonFlight.getString(ICON));
			if (jsonFlight.has(FLN)) flight.setFln(jsonFlight.getString(FLN));
			if (jsonFlight.has(FLN_CLEAN)) flight.setFlnClean(jsonFlight.getString(FLN_CLEAN));
			// Arrival keys are read after departure keys, so when an object has both "std" and
			// "sta", the "sta" value is the one kept. The same holds for each std/sta and etd/eta
			// pair below.
			if (jsonFlight.has(STD)) flight.setStd(jsonFlight.getString(STD));
			if (jsonFlight.has(STA)) flight.setStd(jsonFlight.getString(STA));

			if (jsonFlight.has(STD_WITH_DATE)) flight.setStdWithDate(jsonFlight.getString(STD_WITH_DATE));
			if (jsonFlight.has(STA_WITH_DATE)) flight.setStdWithDate(jsonFlight.getString(STA_WITH_DATE));
			// getLong throws JSONException if the value cannot be read as a number, which aborts
			// the whole list.
			if (jsonFlight.has(STD_TIME)) flight.setStdTime(jsonFlight.getLong(STD_TIME));
			if (jsonFlight.has(STA_TIME)) flight.setStdTime(jsonFlight.getLong(STA_TIME));
			if (jsonFlight.has(ETD_TIME)) flight.setEtdTime(jsonFlight.getLong(ETD_TIME));
			if (jsonFlight.has(ETA_TIME)) flight.setEtdTime(jsonFlight.getLong(ETA_TIME));
			if (jsonFlight.has(ETD_WITH_DATE)) flight.setEtdWithDate(jsonFlight.getString(ETD_WITH_DATE));
			if (jsonFlight.has(ETA_WITH_DATE)) flight.setEtdWithDate(jsonFlight.getString(ETA_WITH_DATE));
			if (jsonFlight.has(ETD)) flight.setEtd(jsonFlight.getString(ETD));
			if (jsonFlight.has(ETA)) flight.setEtd(jsonFlight.getString(ETA));
			
			// The remaining keys map one-to-one to fields; absent keys leave the empty-string
			// defaults.
			if (jsonFlight.has(TML)) flight.setTml(jsonFlight.getString(TML));
			if (jsonFlight.has(HAL)) flight.setHal(jsonFlight.getString(HAL));
			if (jsonFlight.has(ASE)) flight.setAse(jsonFlight.getString(ASE));
			if (jsonFlight.has(AUS)) flight.setAus(jsonFlight.getString(AUS));
			if (jsonFlight.has(SRE)) flight.setSre(jsonFlight.getString(SRE));
			if (jsonFlight.has(TYP)) flight.setTyp(jsonFlight.getString(TYP));
			if (jsonFlight.has(LVG)) flight.setLvg(jsonFlight.getString(LVG));
			if (jsonFlight.has(BEM)) flight.setBem(jsonFlight.getString(BEM));
			if (jsonFlight.has(ROU)) flight.setRou(jsonFlight.getString(ROU));
			if (jsonFlight.has(ROUN)) flight.setRoun(jsonFlight.getString(ROUN));
			if (jsonFlight.has(LAND)) flight.setLand(jsonFlight.getString(LAND));
			
			result.add(flight);
		}
		return result;
	}

	/**
	 * Returns the address resolved in the constructor, without a search parameter.
	 */
	@Override
	public String getDownloadUrl() {
		return downloadURL;
	}

	/**
	 * A missing list key leaves that list empty rather than failing.
	 */
	@Override
	public FlugplanVO loadFromJSON(JSONObject json) throws JSONException {
		final FlugplanVO flugplan = new FlugplanVO();
		
		if (json.has(ARRIVALS))  flugplan.setArrivals( getList(json.getJSONArray(ARRIVALS)) );
		if (json.has(DEPARTURES))  flugplan.setDepartures( getList(json.getJSONArray(DEPARTURES)) );
		
		return flugplan;
	}

	/**
	 * Returns null rather than naming a wrapping element.
	 */
	@Override
	public String getContainingElementName() {
		return null;
	}

}
