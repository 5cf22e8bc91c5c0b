/*
 * Turns the forecast JSON response into a MapForecastVO tree. loadFromJSON, the override the base
 * class calls with the parsed object, hands it to jsonObjectToMapForecastVO. That method sends
 * each known top-level key to its converter: one for day objects, one for the trend object, and
 * from there one for city arrays and one for zone items. Every key is checked with has before it
 * is read, so missing keys leave the value objects' defaults in place, while a JSONException from
 * any converter aborts the whole parse.
 */
package de.valbenix.radioapp.model.news.wetter.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.CacheableDAO;
import de.valbenix.radioapp.model.news.wetter.ForecastCityVO;
import de.valbenix.radioapp.model.news.wetter.ForecastVO;
import de.valbenix.radioapp.model.news.wetter.MapForecastVO;
import de.valbenix.radioapp.model.news.wetter.TrendDatePlusItemVO;
import de.valbenix.radioapp.model.news.wetter.TrendVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastDAO extends CacheableDAO<MapForecastVO> {
	
	/**
	 * Key names of the root object, followed by the two keys used inside the trend object.
	 */
	private final String TODAY = "today";
	private final String DATE_PLUS_ONE = "datePlusOne";
	private final String DATE_PLUS_TWO = "datePlusTwo";
	private final String DATE_PLUS_THREE = "datePlusThree";
	private final String DATE_PLUS_FOUR = "datePlusFour";
	private final String TREND = "trend";
	
	private final String HASH = "hash";
	
	/**
	 * Keys read inside day, city and trend-zone objects; ICON is shared by day objects and city
	 * objects.
	 */
	private final String DAYLABEL = "daylabel";
	private final String DESCRIPTION = "description";
	private final String ICON = "icon";
	private final String CITIES = "cities";
	private final String ID = "id";
	private final String REGION = "region";
	private final String LOWTEMP = "lowTemp";
	private final String HIGHTEMP = "highTemp";
	private final String NORTH_ICON = "northIcon";
	private final String NORTH_LOW_TEMP = "northLowTemp";
	private final String NORTH_HIGH_TEMP = "northHighTemp";
	private final String MIDDLE_ICON = "middleIcon";
	private final String MIDDLE_LOW_TEMP = "middleLowTemp";
	private final String MIDDLE_HIGH_TEMP = "middleHighTemp";
	private final String SOUTH_ICON = "southIcon";
	private final String SOUTH_LOW_TEMP = "southLowTemp";
	private final String SOUTH_HIGH_TEMP = "southHighTemp";
	
	private final String IMAGE_FOLDER = "wetter";
	
	private String m_downloadUrl;
	
	private boolean downloadImages;
	
	/**
	 * Delegates with downloadImages set to true.
	 */
	public ForecastDAO(Context context, boolean forTablet, boolean isOnline) {
		this(context, forTablet, isOnline, true);
	}
	
	/**
	 * Picks the tablet or the phone forecast URL from string resources; with a null context no URL
	 * is set, and getDownloadUrl then returns null.
	 */
	public ForecastDAO(Context context, boolean forTablet, boolean isOnline, boolean downloadImages) {
		super(context, forTablet, isOnline);
		
		if(forTablet) {
			if(context != null) {
				this.m_downloadUrl = context.getResources().getString(R.string.NACHRICHTEN_WETTER_FORECAST_TABLET_URL);
			}
		} else {
			if(context != null) {
				this.m_downloadUrl = context.getResources().getString(R.string.NACHRICHTEN_WETTER_FORECAST_PHONE_URL);
			}
		}
		
		this.downloadImages = downloadImages;
		
	}

	/**
	 * Each of today, datePlusOne, datePlusTwo and trend is converted only when its key is present;
	 * otherwise the empty object preset by MapForecastVO stays. For example, a response holding
	 * only today and hash leaves datePlusOne and datePlusTwo as empty ForecastVOs, each with an
	 * empty city list.
	 */
	private MapForecastVO jsonObjectToMapForecastVO(JSONObject jsonObject) throws JSONException {
		MapForecastVO result = new MapForecastVO();
		
		if(jsonObject.has(TODAY)) {
			result.setToday(this.jsonObjectToForecastVO(jsonObject.getJSONObject(TODAY)));
		}
		
		if(jsonObject.has(DATE_PLUS_ONE)) {
			result.setDatePlusOne(this.jsonObjectToForecastVO(jsonObject.getJSONObject(DATE_PLUS_ONE)));
		}
		
		if(jsonObject.has(DATE_PLUS_TWO)) {
			result.setDatePlusTwo(this.jsonObjectToForecastVO(jsonObject.getJSONObject(DATE_PLUS_TWO)));
		}
		
		if(jsonObject.has(TREND)) {
			result.setTrend(this.jsonObjectToTrendVO(jsonObject.getJSONObject(TREND)));
		}
		
		if(jsonObject.has(HASH)) {
			result.setHash(jsonObject.getString(HASH));
		}
		
		return result;
	}
	
	/**
	 * The cities array replaces the default empty list, so a day with an empty array and a day
	 * with no cities key both end with an empty list.
	 */
	private ForecastVO jsonObjectToForecastVO(JSONObject jsonObject) throws JSONException {
		ForecastVO result = new ForecastVO();
		
		if(jsonObject.has(DAYLABEL)) {
			result.setDayLabel(jsonObject.getString(DAYLABEL));
		}

		if(jsonObject.has(DESCRIPTION)) {
			result.setDescription(jsonObject.getString(DESCRIPTION));
		}
		
		if(jsonObject.has(ICON)) {
			String icon = jsonObject.getString(ICON);
			result.setIcon(icon);
		}
		
		if(jsonObject.has(CITIES)) {
			result.setCities(this.jsonArrayToForecastCityVOList(jsonObject.getJSONArray(CITIES)));
		}

		return result;
	}
	
	/**
	 * Both zone items go through the same converter; a missing datePlusThree key leaves that item
	 * null, while a missing datePlusFour key leaves the empty item that TrendVO creates.
	 */
	private TrendVO jsonObjectToTrendVO(JSONObject jsonObject) throws JSONException {
		TrendVO result = new TrendVO();
		
		if(jsonObject.has(DAYLABEL)) {
			result.setDayLabel(jsonObject.getString(DAYLABEL));
		}

		if(jsonObject.has(DESCRIPTION)) {
			result.setDescription(jsonObject.getString(DESCRIPTION));
		}
		
		if(jsonObject.has(DATE_PLUS_THREE)) {
			result.setDatePlusThree(this.jsonObjectToTrendDatePlusItemVO(jsonObject.getJSONObject(DATE_PLUS_THREE)));
		}

		if(jsonObject.has(DATE_PLUS_FOUR)) {
			result.setDatePlusFour(this.jsonObjectToTrendDatePlusItemVO(jsonObject.getJSONObject(DATE_PLUS_FOUR)));
		}
		
		return result;
	}

	/**
	 * Maps each array element, in order, to a ForecastCityVO. getJSONObject throws if an element
	 * is not an object, which aborts the whole forecast parse. Elements with none of the keys are
	 * still added, so on success the list size equals the array length.
	 */
	private List<ForecastCityVO> jsonArrayToForecastCityVOList(JSONArray jsonArray) throws JSONException {
		List<ForecastCityVO> result = new ArrayList<ForecastCityVO>();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			ForecastCityVO itemVO = new ForecastCityVO();
			JSONObject itemJsonObject = null;
			
			itemJsonObject = jsonArray.getJSONObject(i);
			
			if(itemJsonObject.has(ID)) {
				itemVO.setId(itemJsonObject.getString(ID));
			}
			
			if(itemJsonObject.has(REGION)) {
				itemVO.setRegion(itemJsonObject.getString(REGION));
			}
			
			if(itemJsonObject.has(ICON)) {
				itemVO.setIcon(itemJsonObject.getString(ICON));
			}
			
			if(itemJsonObject.has(LOWTEMP)) {
				itemVO.setLowTemp(itemJsonObject.getString(LOWTEMP));
			}
			
			if(itemJsonObject.has(HIGHTEMP)) {
				itemVO.setHighTemp(itemJsonObject.getString(HIGHTEMP));
			}
			
			result.add(itemVO);
		}
		
		return result;
	}
	
	/**
	 * Reads the nine zone fields independently; any missing key leaves that field null, because
	 * TrendDatePlusItemVO gives its fields no defaults.
	 */
	private TrendDatePlusItemVO jsonObjectToTrendDatePlusItemVO(JSONObject jsonObject) throws JSONException {
		TrendDatePlusItemVO result = new TrendDatePlusItemVO();
		
		if(jsonObject.has(NORTH_ICON)) {
			result.setNorthIcon(jsonObject.getString(NORTH_ICON));
		}

		if(jsonObject.has(NORTH_HIGH_TEMP)) {
			result.setNorthHighTemp(jsonObject.getString(NORTH_HIGH_TEMP));
		}
		
		if(jsonObject.has(NORTH_LOW_TEMP)) {
			result.setNorthLowTemp(jsonObject.getString(NORTH_LOW_TEMP));
		}

		if(jsonObject.has(MIDDLE_ICON)) {
			result.setMiddleIcon(jsonObject.getString(MIDDLE_ICON));
		}

		if(jsonObject.has(MIDDLE_HIGH_TEMP)) {
			result.setMiddleHighTemp(jsonObject.getString(MIDDLE_HIGH_TEMP));
		}
		
		if(jsonObject.has(MIDDLE_LOW_TEMP)) {
			result.setMiddleLowTemp(jsonObject.getString(MIDDLE_LOW_TEMP));
		}

		if(jsonObject.has(SOUTH_ICON)) {
			result.setSouthIcon(jsonObject.getString(SOUTH_ICON));
		}

		if(jsonObject.has(SOUTH_HIGH_TEMP)) {
			result.setSouthHighTemp(jsonObject.getString(SOUTH_HIGH_TEMP));
		}
		
		if(jsonObject.has(SOUTH_LOW_TEMP)) {
			result.setSouthLowTemp(jsonObject.getString(SOUTH_LOW_TEMP));
		}
		
		return result;
	}

	@Override
	public String getDownloadUrl() {
		return this.m_downloadUrl;
	}

	/**
	 * Any JSONException from the nested converters propagates unchanged, so a partly valid
	 * response produces no result rather than a partial one.
	 */
	@Override
	public MapForecastVO loadFromJSON(JSONObject jsonObject) throws JSONException {
		return this.jsonObjectToMapForecastVO(jsonObject);
	}


	@Override
	public String getCacheElementName() {
		return null;
	}

	@Override
	public String getContainingElementName() {
		return null;
	}
}
