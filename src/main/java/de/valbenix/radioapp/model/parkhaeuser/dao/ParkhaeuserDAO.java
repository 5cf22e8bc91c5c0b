/*
 * Parses a parking JSON response into a ParkhausVO that holds top-level content sections and a
 * list of parking items. Each item whose key matches the configured city, ignoring case, is
 * expanded by a second request to the same download URL with a city query parameter, which
 * supplies that item's map settings, areas with facilities and content. getFacilities turns a
 * facilities array into FacilityVO objects, including filtered opening times. The constructor
 * picks the download URL from the tablet or phone string resource, and loadFromJSON reads it for
 * the detail requests.
 */
package de.valbenix.radioapp.model.parkhaeuser.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.parkhaeuser.AreaVO;
import de.valbenix.radioapp.model.parkhaeuser.ContentVO;
import de.valbenix.radioapp.model.parkhaeuser.FacilityVO;
import de.valbenix.radioapp.model.parkhaeuser.MapConfigVO;
import de.valbenix.radioapp.model.parkhaeuser.OpeningTimeVO;
import de.valbenix.radioapp.model.parkhaeuser.ParkhausItemVO;
import de.valbenix.radioapp.model.parkhaeuser.ParkhausVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkhaeuserDAO extends DownloadableDAO<ParkhausVO> {

	private final String NAME = "name";
	private final String PERCENTAGE = "percentage";
	private final String KEY = "key";
	private final String AREAS = "areas";
	private final String ID = "id";
	private final String FACILITIES = "facilities";
	private final String PLACES = "places";
	private final String VEHICLE_HEIGHT = "vehicleHeight";
	private final String LAT = "lat";
	private final String LNG = "lng";
	private final String OPENING_TIMES = "openingTimes";
	private final String STATUS = "status";
	private final String STATUS_TIME = "statusTime";
	private final String VACANT_PLACES = "vacantPlaces";
	private final String PARKING = "parking";
	private final String CONTENT = "content";
	private final String SECTION = "section";
	private final String MAP_CONFIG = "mapconfig";
	private final String ZOOM = "zoom";
	/**
	 * Base URL for the list request; the per-item detail request appends ?city= followed by the
	 * item key.
	 */
	private String downloadURL;
	/**
	 * Compared case-insensitively against each parsed item key to decide which items get the
	 * detail request.
	 */
	private String city;

	/**
	 * The isTablet flag both goes to the superclass and selects which string resource provides the
	 * download URL.
	 */
	public ParkhaeuserDAO(Context context, String city, boolean isTablet) {
		super(context, isTablet);
		if(isTablet){
			downloadURL = context.getResources().getString(R.string.PARKHAEUSER_TABLET_URL);
		} else {
			downloadURL = context.getResources().getString(R.string.PARKHAEUSER_PHONE_URL);
		}
		this.city = city;
	}
	
	/**
	 * The city is empty here, so no item with a non-empty key matches and none of those items gets
	 * detail data.
	 */
	public ParkhaeuserDAO(Context context, boolean isTablet) {
		this(context, "", isTablet);
	}

	@Override
	public String getDownloadUrl() {
		return downloadURL;
	}

	/**
	 * Returns null for a null input before reading anything; any section missing from the JSON
	 * leaves the matching ParkhausVO field unset rather than empty.
	 */
	@Override
	public ParkhausVO loadFromJSON(JSONObject jsonObject) throws JSONException {
		ParkhausVO data = new ParkhausVO();
		if(jsonObject == null)
			return null;
		// Each content entry becomes a ContentVO with optional section, text and social data, and
		// the list is stored even when the array is empty.
		if(jsonObject.has(CONTENT)) {
			JSONArray contentJSONArray = jsonObject.getJSONArray(CONTENT);
			List<ContentVO> contentList = new ArrayList<ContentVO>();
			for(int i=0; i < contentJSONArray.length(); i++) {
				ContentVO content = new  ContentVO();
				JSONObject contentJSONObject = contentJSONArray.getJSONObject(i);
				if(contentJSONObject.has(SECTION)) {
					content.setSection(contentJSONObject.getString(SECTION));
				}
				if(contentJSONObject.has(CONTENT)) {
					content.setContent(contentJSONObject.getString(CONTENT));
				}
				if(contentJSONObject.has("social")) {
					content.setSocial(SocialMediaVODeserializer.loadFromJson(contentJSONObject.optJSONObject("social")));
				}
				contentList.add(content);
			}
			data.setContent(contentList);
		}
		
		if(jsonObject.has(PARKING)) {
			List<ParkhausItemVO> items = new ArrayList<ParkhausItemVO>();
			JSONArray parkItemsJSONArray = jsonObject.getJSONArray(PARKING);
			for(int i = 0; i < parkItemsJSONArray.length(); i++) {
				ParkhausItemVO parkItem = new ParkhausItemVO();
				JSONObject parkItemJSONObject = parkItemsJSONArray.getJSONObject(i);
				
				if(parkItemJSONObject.has(NAME)) {
					parkItem.setName(parkItemJSONObject.getString(NAME));
				}
				
				if(parkItemJSONObject.has(PERCENTAGE)) {
					parkItem.setPercentage(parkItemJSONObject.getInt(PERCENTAGE));
				}
				
				if(parkItemJSONObject.has(KEY)) {
					parkItem.setKey(parkItemJSONObject.getString(KEY));
				}
				
				// Example: with city "north", an item keyed "NORTH" matches and its details come
				// from downloadURL?city=NORTH; every other item keeps only name, percentage and
				// key.
				if(city.equalsIgnoreCase(parkItem.getKey())) {
					JSONLoader loader = new JSONLoader();
					// The detail object returned here is used directly while this parse is still
					// running, once for each matching item.
					JSONObject detailJsonObject = loader.getJSONObjectFromURL(downloadURL+"?city="+parkItem.getKey());
					
					// Checking if mapConfig is included in JsonObject and adding mapconfig
					if(detailJsonObject.has(MAP_CONFIG)) {
						// Latitude and longitude are kept as strings, while zoom is read as an
						// int.
						JSONObject mapConfigJSON = detailJsonObject.getJSONObject(MAP_CONFIG);
						MapConfigVO mapConfig = new MapConfigVO();
						
						if(mapConfigJSON.has(LAT)) {
							mapConfig.setLat(mapConfigJSON.getString(LAT));
						}
						
						if(mapConfigJSON.has(LNG)) {
							mapConfig.setLng(mapConfigJSON.getString(LNG));
						}
						
						if(mapConfigJSON.has(ZOOM)) {
							mapConfig.setZoom(mapConfigJSON.getInt(ZOOM));
						}
						
						parkItem.setMapConfig(mapConfig);
					}
					
					// Checking if areas or facilities are included and adding them
					List<AreaVO> areaList = new ArrayList<AreaVO>();
					// An areas array takes precedence, so a top-level facilities array is ignored
					// when both exist. With only facilities, they are wrapped in one AreaVO
					// without id or name, so callers can always walk areas. With neither, the list
					// stays empty.
					if(detailJsonObject.has(AREAS)) {
						JSONArray areasJSONArray = detailJsonObject.getJSONArray(AREAS);
						for(int j=0; j < areasJSONArray.length(); j++) {
							AreaVO area = new AreaVO();
							JSONObject areaJSONObject = areasJSONArray.getJSONObject(j);
							if(areaJSONObject.has(ID)) {
								area.setId(areaJSONObject.getString(ID));
							}
							if(areaJSONObject.has(NAME)) {
								area.setName(areaJSONObject.getString(NAME));
							}
							if(areaJSONObject.has(FACILITIES)) {
								area.setFacilities(getFacilities(areaJSONObject.getJSONArray(FACILITIES)));
							}
							
							areaList.add(area);
							
						}
					} else if(detailJsonObject.has(FACILITIES)) {
						AreaVO area = new AreaVO();
						area.setFacilities(getFacilities(detailJsonObject.getJSONArray(FACILITIES)));
						areaList.add(area);
					}
					
					// Parsed the same way as the top-level content, but stored on the matching
					// item instead of on the ParkhausVO.
					if(detailJsonObject.has(CONTENT)) {
						JSONArray contentJSONArray = detailJsonObject.getJSONArray(CONTENT);
						List<ContentVO> contentList = new ArrayList<ContentVO>();
						for(int j=0; j < contentJSONArray.length(); j++) {
							ContentVO content = new  ContentVO();
							JSONObject contentJSONObject = contentJSONArray.getJSONObject(j);
							if(contentJSONObject.has(SECTION)) {
								content.setSection(contentJSONObject.getString(SECTION));
							}
							if(contentJSONObject.has(CONTENT)) {
								content.setContent(contentJSONObject.getString(CONTENT));
							}
							if(contentJSONObject.has("social")) {
								content.setSocial(SocialMediaVODeserializer.loadFromJson(contentJSONObject.optJSONObject("social")));
							}
							contentList.add(content);
						}
						parkItem.setContent(contentList);
					}
					// Set on every matching item, even when empty, while items that did not match
					// never have areas set.
					parkItem.setAreas(areaList);
				}
				items.add(parkItem);
			}
			// Stored even when the parking array is empty, giving an empty item list instead of an
			// unset one.
			data.setList(items);
		}
		

		return data;
	}
	
	/**
	 * Builds one FacilityVO per array entry and copies only the fields that are present. Places,
	 * status and vacantPlaces are read with getInt, which throws JSONException if the value cannot
	 * be read as a number.
	 */
	private List<FacilityVO> getFacilities(JSONArray facilitiesJSONArray) throws JSONException {
		List<FacilityVO> facilities = new ArrayList<FacilityVO>();
		for(int i=0; i < facilitiesJSONArray.length();i++) {
			FacilityVO facility = new FacilityVO();
			JSONObject facilityJSONObject = facilitiesJSONArray.getJSONObject(i);
			
			if(facilityJSONObject.has(ID)) {
				facility.setId(facilityJSONObject.getString(ID));
			}
			
			if(facilityJSONObject.has(NAME)) {
				facility.setName(facilityJSONObject.getString(NAME));
			}
			
			if(facilityJSONObject.has(PLACES)) {
				facility.setPlaces(facilityJSONObject.getInt(PLACES));
			}
			
			if(facilityJSONObject.has(VEHICLE_HEIGHT)) {
				facility.setVehicleHeight(facilityJSONObject.getString(VEHICLE_HEIGHT));
			}
			
			if(facilityJSONObject.has(LAT)) {
				facility.setLat(facilityJSONObject.getString(LAT));
			}
			
			if(facilityJSONObject.has(LNG)) {
				facility.setLng(facilityJSONObject.getString(LNG));
			}
			
			if(facilityJSONObject.has(OPENING_TIMES)) {
				OpeningTimeVO openingTimesVO = new OpeningTimeVO();
				List<String> openingTimesList = new ArrayList<String>();
				
				JSONArray openingTimesJSONArray = facilityJSONObject.getJSONArray(OPENING_TIMES);
				for(int j=0; j < openingTimesJSONArray.length(); j++) {
					// JSON null entries and empty strings are dropped, and non-string values are
					// turned into their text form. For example ["8-20", null, ""] gives a list
					// with just "8-20".
					if(!openingTimesJSONArray.get(j).equals(JSONObject.NULL)) {
						String openingTime = openingTimesJSONArray.optString(j);
						if(!openingTime.isEmpty())
							openingTimesList.add(openingTime);
					}
				}
				
				// The new list replaces the default empty list held by the OpeningTimeVO.
				openingTimesVO.addOpeningTimes(openingTimesList);
				facility.setOpeningTimes(openingTimesVO);
			}
			if(facilityJSONObject.has(STATUS)) {
				facility.setStatus(facilityJSONObject.getInt(STATUS));
			}
			
			if(facilityJSONObject.has(STATUS_TIME)) {
				facility.setStatusTime(facilityJSONObject.getString(STATUS_TIME));
			}
			
			if(facilityJSONObject.has(VACANT_PLACES)) {
				facility.setVacantPlaces(facilityJSONObject.getInt(VACANT_PLACES));
			}
			
			facilities.add(facility);
		}
		return facilities;
	}

	/**
	 * Returns null, so no named wrapper element is given for the data; WeatherRegionListDAO uses
	 * the same convention for a list that sits in no JSONObject of its own.
	 */
	@Override
	public String getContainingElementName() {
		return null;
	}

}
