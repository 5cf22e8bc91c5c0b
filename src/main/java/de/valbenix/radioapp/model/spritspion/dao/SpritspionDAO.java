/*
 * Queries a fuel-price search service and turns its JSON reply into a SpritspionVO. The
 * constructor builds the full request URL once from a base URL and a SpritspionParameterVO, and
 * getDownloadUrl returns that fixed URL. loadFromJSON reads the top-level result fields and the
 * nested error object, then passes each entry of the stations array to a StationDAO. The static
 * log methods write a parsed result field by field to the log under the tag "TEST".
 */
package de.valbenix.radioapp.model.spritspion.dao;

import android.content.Context;

import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.spritspion.OpeningTimeVO;
import de.valbenix.radioapp.model.spritspion.SpritspionVO;
import de.valbenix.radioapp.model.spritspion.StationVO;
import de.valbenix.radioapp.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpritspionDAO extends DownloadableDAO<SpritspionVO>{

	/**
	 * Keys read from the top level of the JSON reply and from its nested "error" object. The
	 * constructor writes its request parameter names as literals and does not use these constants.
	 */
	public static final String RADIUS = "radius";
	public static final String LNG = "lng";
	public static final String LAT = "lat";
	public static final String SOURCE = "source";
	public static final String SUCCESS = "success";
	public static final String STATIONS = "stations";
	public static final String SEARCHED_FUEL = "searchedFuel";
	public static final String ERROR = "error";
	public static final String CODE = "code";
	public static final String TEXT = "text";
	public static final String SOCIAL = "social";

	/**
	 * Holds the base URL plus the query string. It is set only in the constructor and is not
	 * changed after that.
	 */
	private String downloadURL;
	
	public SpritspionDAO(Context context, boolean usePersistenceService, String baseURL, SpritspionParameterVO parameterVO) {
		super(context, usePersistenceService);
		downloadURL = baseURL;

		// Runs after the base URL is stored. A null parameter object is rejected here, and a null
		// baseURL would fail with a NullPointerException at the contains call below.
		if (parameterVO == null){
			throw new IllegalArgumentException("SpritspionDAO parameterVO must not be null");
		}
		
		StringBuilder parameterBuilder = new StringBuilder();
		// Picks the separator from the base URL: a base that already has a query such as
		// "...?key=1" gets "&fuel=...", and a base without one gets "?fuel=...".
		parameterBuilder.append(downloadURL.contains("?") ? "&" : "?");
		
		try {
			// Each optional parameter is appended only when it is set, and every parameter ends
			// with "&", so the finished URL always ends in "&". The fuel uses its request text,
			// for example DIESEL gives "fuel=Diesel&".
			if (parameterVO.getFueltype() != null){
				parameterBuilder.append("fuel=").append(URLEncoder.encode(parameterVO.getFueltype().getParameterValueText(), "UTF-8")).append("&");
			}
			if (parameterVO.getRadiusType() != null){
				// Sends the radius enum's number, so RADIUS_10 gives "radius=10&".
				parameterBuilder.append("radius=").append(parameterVO.getRadiusType().getRadiusValue()).append("&");
			}
			// Limit is the one parameter that is always sent. A value of 0 or below throws before
			// downloadURL is changed.
			if (parameterVO.getLimit() < 1){
				throw new IllegalArgumentException("Invalid limit: "+parameterVO.getLimit());
			}
			parameterBuilder.append("limit=").append(parameterVO.getLimit()).append("&");
			// Coordinates and address are each optional. The code does not require any of them, so
			// a request can be built with none.
			if (parameterVO.getLat() != null){
				parameterBuilder.append("lat=").append(parameterVO.getLat().toPlainString()).append("&");
			} 
			if (parameterVO.getLng() != null){
				parameterBuilder.append("lng=").append(parameterVO.getLng().toPlainString()).append("&");
			}
			if (parameterVO.getAddress() != null){
				// The address is URL-encoded as UTF-8, so spaces become "+" and other reserved
				// characters become %XX escapes.
				parameterBuilder.append("address=").append(URLEncoder.encode(parameterVO.getAddress(), "UTF-8")).append("&");
			}
			
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is treated as impossible and
			// is rethrown unchecked.
			throw new RuntimeException("Unexpected encoding exception", e);
		}
		
		// Example: base "…/api", fuel E10, radius 5, limit 10 and lat 52.5 give
		// "…/api?fuel=E10&radius=5&limit=10&lat=52.5&".
		downloadURL += parameterBuilder.toString();
	}

	/**
	 * Debug dump of a parsed result. Null input logs a single line. Stations are listed only when
	 * success is true, and the method expects the stations list and each station's opening times
	 * to be set in that case.
	 */
	public static void log(SpritspionVO data){
		if (data == null){
			Log.i("TEST", "data is null");
			return;
		}
		
		Log.i("TEST", "success="+data.isSuccess());
		Log.i("TEST", "source="+data.getSource());
		Log.i("TEST", "radius="+data.getRadius());
		Log.i("TEST", "searchedFuel="+data.getSearchedFuel());
		
		Log.i("TEST", "errorCode="+data.getErrorCode());
		Log.i("TEST", "errorText="+data.getErrorText());
		
		if (data.isSuccess()){
			StationVO station;
			for (int i=0; i<data.getStations().size(); i++){
				station = data.getStations().get(i);
				
				Log.i("TEST", "===========================");
				Log.i("TEST", "STATION #"+i);
				Log.i("TEST", "Brand "+station.getBrand());
				Log.i("TEST", "Cheapest "+station.isCheapest());
				Log.i("TEST", "Distance "+station.getDistance());
				Log.i("TEST", "FuelDateDiesel "+station.getFuelDateDiesel());
				Log.i("TEST", "FuelDateE10 "+station.getFuelDateE10());
				Log.i("TEST", "FuelDateE5 "+station.getFuelDateE5());
				Log.i("TEST", "FuelPriceDiesel "+station.getFuelPriceDiesel());
				Log.i("TEST", "FuelPriceE10 "+station.getFuelPriceE10());
				Log.i("TEST", "FuelPriceE5 "+station.getFuelPriceE5());
				Log.i("TEST", "HolidayIdentifier "+station.getHolidayIdentifier());
				Log.i("TEST", "HouseNumber "+station.getHouseNumber());
				Log.i("TEST", "Id "+station.getId());
				Log.i("TEST", "Latitude "+station.getLatitude());
				Log.i("TEST", "Longitude "+station.getLongitude());
				Log.i("TEST", "MdmId "+station.getMdmId());
				Log.i("TEST", "Name "+station.getName());
				Log.i("TEST", "Nearest "+station.isNearest());
				Log.i("TEST", "Place "+station.getPlace());
				Log.i("TEST", "Postcode "+station.getPostcode());
				Log.i("TEST", "Street "+station.getStreet());
				
				for (OpeningTimeVO openingTime: station.getOpeningTimes()){
					logOpeningTimes(openingTime);
				}
			}
		}
	}
	
	/**
	 * The argument must not be null, because its getters are called directly.
	 */
	public static void logOpeningTimes(OpeningTimeVO times){
		Log.i("TEST", "OpeningTimes - getDayrange "+times.getDayrange());
		Log.i("TEST", "OpeningTimes - getTimes "+times.getTimes());
		Log.i("TEST", "OpeningTimes ? closed "+times.isClosed());
	}
	
	@Override
	public String getDownloadUrl() {
		return downloadURL ;
	}

	@Override
	public SpritspionVO loadFromJSON(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null){
			return null;
		}
		
		SpritspionVO data = new SpritspionVO();
		
		if (jsonObject.has(SpritspionDAO.SOURCE)){
			data.setSource(jsonObject.getString(SpritspionDAO.SOURCE));
		}
		if (jsonObject.has(SpritspionDAO.SUCCESS)){
			data.setSuccess(jsonObject.getBoolean(SpritspionDAO.SUCCESS));
		}
		if (jsonObject.has(SpritspionDAO.RADIUS)){
			data.setRadius(jsonObject.getInt(SpritspionDAO.RADIUS));
		}
		if (jsonObject.has(SpritspionDAO.LAT)){
			data.setLat(jsonObject.getString(SpritspionDAO.LAT));
		}
		if (jsonObject.has(SpritspionDAO.LNG)){
			data.setLng(jsonObject.getString(SpritspionDAO.LNG));
		}
		if (jsonObject.has(SpritspionDAO.SEARCHED_FUEL)){
			data.setSearchedFuel(jsonObject.getString(SpritspionDAO.SEARCHED_FUEL));
		}
		if (jsonObject.has(SpritspionDAO.ERROR)){
			// The error details are nested, as in {"error":{"code":…,"text":…}}. Code and text are
			// each read only if present.
			JSONObject error = jsonObject.getJSONObject(SpritspionDAO.ERROR);
			if (error.has(SpritspionDAO.CODE)){
				data.setErrorCode(error.getInt(SpritspionDAO.CODE));
			}
			if (error.has(SpritspionDAO.TEXT)){
				data.setErrorText(error.getString(SpritspionDAO.TEXT));
			}
		}
		if (jsonObject.has(SpritspionDAO.STATIONS)){
			JSONArray stations = jsonObject.getJSONArray(SpritspionDAO.STATIONS);
			ArrayList<StationVO> stationList = new ArrayList<>(stations.length());
			// The list is attached to the result before it is filled. Stations keep the order of
			// the array.
			data.setStations(stationList);
			// One StationDAO, built with this DAO's context, parses every entry of the array.
			StationDAO stationDAO = new StationDAO(getContext());
			for (int i=0; i<stations.length(); i++){
				JSONObject stationJSON = stations.getJSONObject(i);
				StationVO station = stationDAO.loadFromJSON(stationJSON);
				stationList.add(station);
			}
		}
		return data;
	}

	@Override
	public String getContainingElementName() {
		return null;
	}
}
