/*
 * Converts one station object from the search reply into a StationVO. SpritspionDAO calls it once
 * for each station entry. Scalar fields are copied only when their key is present, and the prices,
 * dates, coordinates and distance are kept as strings. Both the "openingTimes" and "overrideTimes"
 * arrays are read into lists of OpeningTimeVO that carry a day range and a times text.
 */
package de.valbenix.radioapp.model.spritspion.dao;

import android.content.Context;

import de.valbenix.radioapp.model.dao.BaseDAO;
import de.valbenix.radioapp.model.spritspion.OpeningTimeVO;
import de.valbenix.radioapp.model.spritspion.StationVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationDAO extends BaseDAO<StationVO>{

	/**
	 * Public keys of a station object in the reply. The price keys match the response texts in
	 * SpritSpionFuelType.
	 */
	public static final String BRAND = "brand";
	public static final String CHEAPEST = "cheapest";
	public static final String CURRENTLY_CLOSED = "currentlyClosed";
	public static final String DISTANCE = "distance";
	public static final String FUEL_DATE_DIESEL = "fuelDateDiesel";
	public static final String FUEL_DATE_E10 = "fuelDateE10";
	public static final String FUEL_DATE_E5 = "fuelDateE5";
	public static final String FUEL_PRICE_DIESEL = "fuelPriceDiesel";
	public static final String FUEL_PRICE_E10 = "fuelPriceE10";
	public static final String FUEL_PRICE_E5 = "fuelPriceE5";
	public static final String HOLIDAY_IDENTIFIER = "holidayIdentifier";
	public static final String HOUSE_NUMBER = "houseNumber";
	public static final String ID = "id";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String MDM_ID = "mdmId";
	public static final String NAME = "name";
	public static final String NEAREST = "nearest";
	public static final String OPENING_TIMES = "openingTimes";
	public static final String PLACE = "place";
	public static final String POSTCODE = "postcode";
	public static final String STREET = "street";
	
	/**
	 * Keys used only inside this parser: the override array and the two fields of each
	 * opening-time entry.
	 */
	private static final String OVERRIDE_TIMES = "overrideTimes";
	private static final String DAYRANGE = "dayrange";
	private static final String TIMES = "times";
	
	public StationDAO(Context context) {
		super(context);
	}

	@Override
	public StationVO loadFromJSON(JSONObject jsonObject) throws JSONException {
		StationVO data = new StationVO();
		
		if (jsonObject.has(BRAND)){
			data.setBrand(jsonObject.getString(BRAND));
		}
		if (jsonObject.has(DISTANCE)){
			// Distance is copied as the raw string. No number is parsed here, and the same holds
			// for the prices, dates and coordinates below.
			data.setDistance(jsonObject.getString(DISTANCE));
		}
		if (jsonObject.has(FUEL_DATE_DIESEL)){
			data.setFuelDateDiesel(jsonObject.getString(FUEL_DATE_DIESEL));
		}
		if (jsonObject.has(FUEL_DATE_E10)){
			data.setFuelDateE10(jsonObject.getString(FUEL_DATE_E10));
		}
		if (jsonObject.has(FUEL_DATE_E5)){
			data.setFuelDateE5(jsonObject.getString(FUEL_DATE_E5));
		}
		if (jsonObject.has(FUEL_PRICE_DIESEL)){
			data.setFuelPriceDiesel(jsonObject.getString(FUEL_PRICE_DIESEL));
		}
		if (jsonObject.has(FUEL_PRICE_E10)){
			data.setFuelPriceE10(jsonObject.getString(FUEL_PRICE_E10));
		}
		if (jsonObject.has(FUEL_PRICE_E5)){
			data.setFuelPriceE5(jsonObject.getString(FUEL_PRICE_E5));
		}
		if (jsonObject.has(HOLIDAY_IDENTIFIER)){
			data.setHolidayIdentifier(jsonObject.getString(HOLIDAY_IDENTIFIER));
		}
		if (jsonObject.has(HOUSE_NUMBER)){
			data.setHouseNumber(jsonObject.getString(HOUSE_NUMBER));
		}
		if (jsonObject.has(ID)){
			data.setId(jsonObject.getString(ID));
		}
		if (jsonObject.has(LATITUDE)){
			data.setLatitude(jsonObject.getString(LATITUDE));
		}
		if (jsonObject.has(LONGITUDE)){
			data.setLongitude(jsonObject.getString(LONGITUDE));
		}
		if (jsonObject.has(MDM_ID)){
			data.setMdmId(jsonObject.getString(MDM_ID));
		}
		if (jsonObject.has(NAME)){
			data.setName(jsonObject.getString(NAME));
		}
		if (jsonObject.has(NEAREST)){
			data.setNearest(jsonObject.getBoolean(NEAREST));
		}
		if (jsonObject.has(PLACE)){
			data.setPlace(jsonObject.getString(PLACE));
		}
		if (jsonObject.has(POSTCODE)){
			data.setPostcode(jsonObject.getString(POSTCODE));
		}
		if (jsonObject.has(STREET)){
			data.setStreet(jsonObject.getString(STREET));
		}
		if (jsonObject.has(CHEAPEST)){
			data.setCheapest(jsonObject.getBoolean(CHEAPEST));
		}
		if (jsonObject.has(CURRENTLY_CLOSED)){
			// The reply's "currentlyClosed" flag becomes the station's closed flag. It is not
			// stored on any OpeningTimeVO.
			data.setClosed(jsonObject.getBoolean(CURRENTLY_CLOSED));
		}
		
		// These locals are shared by both loops below, and each loop reassigns them for every
		// entry.
		OpeningTimeVO openingTime;
		JSONArray openingTimesArray;
		JSONObject openingTimeJSON;
		// A list is created only when the key exists. An empty array gives an empty list, and
		// entries keep their array order.
		if (jsonObject.has(OPENING_TIMES)){
			ArrayList<OpeningTimeVO> openingTimes = new ArrayList<>();
			data.setOpeningTimes(openingTimes);
			openingTimesArray = jsonObject.getJSONArray(OPENING_TIMES);
			for (int i=0; i<openingTimesArray.length(); i++){
				openingTimeJSON = openingTimesArray.getJSONObject(i);
				openingTime = new OpeningTimeVO();
				// An entry missing "dayrange" or "times" leaves that field null. The entry's
				// closed flag is never set here, so it stays false.
				if (openingTimeJSON.has(DAYRANGE)){
					openingTime.setDayrange(openingTimeJSON.getString(DAYRANGE));
				}
				if (openingTimeJSON.has(TIMES)){
					openingTime.setTimes(openingTimeJSON.getString(TIMES));
				}
				openingTimes.add(openingTime);
			}
		}
		
		// Override times are parsed exactly like regular opening times but go into a separate list
		// on the station.
		if (jsonObject.has(OVERRIDE_TIMES)){
			ArrayList<OpeningTimeVO> openingTimes = new ArrayList<>();
			data.setOverrideTimes(openingTimes);
			openingTimesArray = jsonObject.getJSONArray(OVERRIDE_TIMES);
			for (int i=0; i<openingTimesArray.length(); i++){
				openingTimeJSON = openingTimesArray.getJSONObject(i);
				openingTime = new OpeningTimeVO();
				if (openingTimeJSON.has(DAYRANGE)){
					openingTime.setDayrange(openingTimeJSON.getString(DAYRANGE));
				}
				if (openingTimeJSON.has(TIMES)){
					openingTime.setTimes(openingTimeJSON.getString(TIMES));
				}
				openingTimes.add(openingTime);
			}
		}
		
		return data;
	}
}
