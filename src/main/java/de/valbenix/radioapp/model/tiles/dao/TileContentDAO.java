/*
 * Builds the download URL for the start-page tile content and parses the returned JSON into a
 * TilesContentHashMap keyed by tile name. The constructor picks the phone or tablet URL resource,
 * fills in the flat version code and appends the default zodiac sign. getDownloadUrl and
 * getCacheElementName supply these values as CacheableDAO overrides. loadFromJSON checks a fixed
 * set of top-level keys and hands each one to a private create method that returns an IContentVO.
 * It then adds every "topic-" key as a news tile and stores the response hash. Sections with
 * images delegate to ScaledImageDAO, and traffic route icons are passed to
 * FileLoader.checkoutFile.
 */
package de.valbenix.radioapp.model.tiles.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.configuration.HoroskopConfiguration;
import de.valbenix.radioapp.model.dao.CacheableDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.tiles.AugenzeugenContentVO;
import de.valbenix.radioapp.model.tiles.BlitzerContentVO;
import de.valbenix.radioapp.model.tiles.FetchContentVO;
import de.valbenix.radioapp.model.tiles.HoroscopeContentVO;
import de.valbenix.radioapp.model.tiles.IContentVO;
import de.valbenix.radioapp.model.tiles.NewsContentVO;
import de.valbenix.radioapp.model.tiles.NewsTickerContentVO;
import de.valbenix.radioapp.model.tiles.ParkingCityVO;
import de.valbenix.radioapp.model.tiles.ParkingContentVO;
import de.valbenix.radioapp.model.tiles.TilesContentHashMap;
import de.valbenix.radioapp.model.tiles.TrafficContentVO;
import de.valbenix.radioapp.model.traffic.TrafficCountVO;
import de.valbenix.radioapp.util.AppVersionUtil;
import de.valbenix.radioapp.util.FileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileContentDAO extends CacheableDAO<TilesContentHashMap<String, IContentVO>> {


	/**
	 *  Name of the cache element 
	 */	
	private static final String CACHE_ELEMENT_NAME = "tilesContent";	

	/**
	 * JSON nodes 
	 */
	private static final String 	NEWSTICKER		= "newsticker",
									WEATHER			= "weather",
									ASTRO			= "astro",
									ASTROTREND		= "astrotrend",
									BLITZER			= "blitzer",
									MELDUNGEN		= "meldungen",
									TRAFFIC			= "traffic",
									PARKING			= "parking",
									NAME			= "name",
									STREETS			= "streets",
									TRAFFIC_MYROUTE = "myroute",
									STAUAMPEL		= "stauampel",
									TRAFFIC_COUNT	= "count",
									TRAFFIC_STREET_ICON	= "icon",
									TRAFFIC_IMAGE_FOLDER = "verkehr",
									PERCENTAGE		= "percentage",
									ACTIVE			= "active",
									STATUS			= "status",
									AUGENZEUGEN 	= "augenzeugen",
									SITUATION 		= "situation",
									HESSEN			= "hessen",
									TOPNEWS			= "topnews",
									MORNINGSHOW		= "morningshow",
									HITNEWS			= "hitnews",
									HASH			= "hash",
									KEY 			= "key", 
									MAGAZIN			= "magazin", 
									SPORT			= "sport", 
									PODCASTS		= "podcasts", 
									SUEDHESSEN		= "suedhessen", 
									MITTELHESSEN	= "mittelhessen",
									NORDHESSEN		= "nordhessen",
									WIESBADEN		= "wiesbaden",
									RHEINMAIN		= "rheinmain",
									OSTHESSEN		= "osthessen",
									FETCH_CONTENT 	= "fetchContent";

	/**
	 * Stays null when the constructor gets a null context, so getDownloadUrl then returns null.
	 */
	private String downloadURL;


	/**
	 * Builds the download URL for the tile contents, including the default zodiac sign.
	 * @param context The context of the application
	 * @param tablet true if it's a tablet
	 * @param internetConnection passed on to the superclass
	 */
	public TileContentDAO(Context context, Boolean tablet,boolean internetConnection) {
		super(context, tablet, internetConnection);
		
		// Returns before any resource lookup, because a null context cannot resolve the URL string
		// or the version code.
		if(context == null) return;
		
		int theURL;
		theURL = R.string.KACHELN_STARTPAGE_PHONE_URL;
		if (tablet) {
			theURL = R.string.KACHELN_STARTPAGE_TABLET_URL;
		}

		// The version code comes from the application context supplied by the superclass, not from
		// the context parameter.
		String versionCode = AppVersionUtil.getFlatVersionCode(getApplicationContext());
		
		// getString with a format argument inserts the version code into the URL resource's
		// placeholder.
		this.downloadURL = context.getResources().getString(theURL, versionCode);

		HoroskopConfiguration horoConfig = new HoroskopConfiguration();
		String horoZeichen = horoConfig.getDefaultZodiac();
		// A null zodiac still appends the parameter, but with an empty value. Lower-casing with
		// Locale.US keeps the value independent of the device language, for example of Turkish
		// dotless-i rules.
		downloadURL += "&zodiac=" + (horoZeichen == null ? "" : horoZeichen.toLowerCase(Locale.US));

	}

	/* (non-Javadoc)
	 * @see de.valbenix.radioapp.model.dao.CacheableDAO#getDownloadUrl()
	 */
	@Override
	public String getDownloadUrl() {
		return this.downloadURL;
	}

	/* (non-Javadoc)
	 * @see de.valbenix.radioapp.model.dao.CacheableDAO#getCacheElementName()
	 */
	@Override
	public String getCacheElementName() {
		return CACHE_ELEMENT_NAME;	
	}

	/* (non-Javadoc)
	 * @see de.valbenix.radioapp.model.dao.CacheableDAO#getContainingElementName()
	 */
	@Override
	public String getContainingElementName()
	{
		return null;
	}

	
	/**
	 * This method will parse the given JSON objects to IContentVO
	 * @param  jsonObject from which are parsed
	 * @return TilesContentHashMap 	Returns an Object with a specified HashMap
	 */		
	@Override
	public TilesContentHashMap<String, IContentVO> loadFromJSON(
			JSONObject jsonObject) throws JSONException {
		
		// Each fixed key is parsed only when the response contains it, so absent sections simply
		// have no entry in the map. Every create method reads its section with getJSONObject or
		// getJSONArray, so a section of the wrong JSON type throws and aborts the whole parse.
		TilesContentHashMap<String, IContentVO> tiles = new TilesContentHashMap<String, IContentVO>();
		
		if (jsonObject.has(NEWSTICKER)) tiles.put(NEWSTICKER, createNewsTicker(jsonObject));
		if (jsonObject.has(WEATHER)) tiles.put(WEATHER, createFetchContent(jsonObject, WEATHER));
		if (jsonObject.has(TRAFFIC)) tiles.put(TRAFFIC, createTraffic(jsonObject));
		if (jsonObject.has(ASTRO)) tiles.put(ASTRO, createAstro(jsonObject));
		if (jsonObject.has(BLITZER)) tiles.put(BLITZER, createBlitzer(jsonObject));
        if (jsonObject.has(PARKING)) tiles.put(PARKING, createParking(jsonObject));
        if (jsonObject.has(HESSEN)) tiles.put(HESSEN, createNews(jsonObject, HESSEN));
        if (jsonObject.has(TOPNEWS)) tiles.put(TOPNEWS, createNews(jsonObject, TOPNEWS));
        if (jsonObject.has(MORNINGSHOW)) tiles.put(MORNINGSHOW, createNews(jsonObject, MORNINGSHOW));
        if (jsonObject.has(HITNEWS)) tiles.put(HITNEWS, createNews(jsonObject, HITNEWS));
        if (jsonObject.has(AUGENZEUGEN)) tiles.put(AUGENZEUGEN, createAugenzeugen(jsonObject, AUGENZEUGEN));
        if (jsonObject.has(MAGAZIN)) tiles.put(MAGAZIN, createNews(jsonObject, MAGAZIN));
        if (jsonObject.has(SPORT)) tiles.put(SPORT, createNews(jsonObject, SPORT));
        if (jsonObject.has(PODCASTS)) tiles.put(PODCASTS, createNews(jsonObject, PODCASTS));
        if (jsonObject.has(SUEDHESSEN)) tiles.put(SUEDHESSEN, createNews(jsonObject, SUEDHESSEN));
        if (jsonObject.has(RHEINMAIN)) tiles.put(RHEINMAIN, createNews(jsonObject, RHEINMAIN));
        if (jsonObject.has(WIESBADEN)) tiles.put(WIESBADEN, createNews(jsonObject, WIESBADEN));
        if (jsonObject.has(MITTELHESSEN)) tiles.put(MITTELHESSEN, createNews(jsonObject, MITTELHESSEN));
        if (jsonObject.has(OSTHESSEN)) tiles.put(OSTHESSEN, createNews(jsonObject, OSTHESSEN));
        if (jsonObject.has(NORDHESSEN)) tiles.put(NORDHESSEN, createNews(jsonObject, NORDHESSEN));
        
        // Scans all response keys a second time for dynamic topic tiles. None of the fixed keys
        // above start with "topic-", so nothing is overwritten.
        Iterator<String> iter = jsonObject.keys();
        
        // every key starting with "topic-" is parsed as a news tile
        if ( iter != null ) {
        	while (iter.hasNext()) {
				String nextKeyword = iter.next();
				if(nextKeyword.startsWith("topic-")) {
					// Each topic tile is stored under its full key, for example "topic-sport", and
					// is parsed the same way as the fixed news sections.
					tiles.put(nextKeyword,  createNews(jsonObject, nextKeyword));
				}
			}
        }
        
        // optString gives an empty string when the response has no hash.
        tiles.setHash(jsonObject.optString(HASH));
        
		return tiles;
	}

	/**
	 * @param jsonObject from which are parsed
	 * @return Returns the object for the newticker conatiner
	 * @throws JSONException 
	 */
	private IContentVO createNewsTicker(JSONObject jsonObject) throws JSONException {
		NewsTickerContentVO newsticker = new NewsTickerContentVO();
		newsticker.setActive(jsonObject.getJSONObject(NEWSTICKER).optBoolean(ACTIVE));
		return newsticker;
	}
	
	/**
	 * Reads the section's hash and text, both defaulting to an empty string when missing. The
	 * section itself must be a JSON object or getJSONObject throws.
	 */
	private IContentVO createNews(JSONObject jsonObject, String type) throws JSONException {
		NewsContentVO news = new NewsContentVO();
		news.setHash(jsonObject.getJSONObject(type).optString(HASH));
		news.setText(jsonObject.getJSONObject(type).optString("text"));
		return news;
	}

	/**
	 * @param jsonObject from which are parsed
	 * @param type from which are parsed
	 * @return Returns the object for the weather conatiner
	 * @throws JSONException 
	 */ 
	private IContentVO createFetchContent(JSONObject jsonObject, String type) throws JSONException {
		FetchContentVO weather = new FetchContentVO();
		// optBoolean treats a missing or non-boolean fetchContent as false.
		weather.setFetchContent(jsonObject.getJSONObject(type).optBoolean(FETCH_CONTENT));
		return weather;
	}
	
	
	/**
	 * @param jsonObject from which are parsed
	 * @return Returns the object for the Traffic conatiner
	 * @throws JSONException 
	 */
	private IContentVO createTraffic(JSONObject jsonObject) throws JSONException {
		JSONObject trafficJSON = jsonObject.getJSONObject(TRAFFIC);
		TrafficContentVO traffic = new TrafficContentVO();
		// optInt falls back to 0 when the report count is missing.
		traffic.setMeldungen(trafficJSON.optInt(MELDUNGEN));
		
		if (trafficJSON.has(STREETS)) {
			// Each array entry is read with getString in array order to build the street list.
			JSONArray streetsJSON = trafficJSON.getJSONArray(STREETS);
			List<String> streetList = new ArrayList<String>();
			for (int i = 0; i < streetsJSON.length(); i++) {
				streetList.add(streetsJSON.getString(i));
			}
			traffic.setStreets(streetList);
		}
		
		// Route counts are keyed by street name, and JSONObjectToTrafficCountMap turns them into
		// TrafficCountVOs.
		if(trafficJSON.has(TRAFFIC_MYROUTE)) {
			JSONObject countsJSON = trafficJSON.getJSONObject(TRAFFIC_MYROUTE);
			
			if (countsJSON != null)
				traffic.setCountMap(JSONObjectToTrafficCountMap(countsJSON));

		}
		
		// Missing status or situation fields become empty strings rather than null.
		if (trafficJSON.has(STAUAMPEL)) {
			JSONObject stauampelJSON = trafficJSON.getJSONObject(STAUAMPEL);
			traffic.setStauampelStatus(stauampelJSON.optString(STATUS));
			traffic.setStauampelSituation(stauampelJSON.optString(SITUATION));
		}
		
		
		return traffic;
	}


	/**
	 * @param jsonObject from which are parsed
	 * @return Returns the object for the Astro conatiner
	 * @throws JSONException 
	 */
	private IContentVO createAstro(JSONObject jsonObject) throws JSONException {
		HoroscopeContentVO horoscope = new HoroscopeContentVO();
		// A missing trend value gives 0.
		horoscope.setAstroTrend(jsonObject.getJSONObject(ASTRO).optInt(ASTROTREND));

		if(jsonObject.getJSONObject(ASTRO).has("images")) {
			JSONObject imagesJSON = jsonObject.getJSONObject(ASTRO).getJSONObject("images");
			// Horoscope images are loaded with the "tiles" folder name, the same one TileDAO uses
			// for tile images.
			horoscope.setImage(new ScaledImageDAO(getContext() ,"tiles").loadFromJSON(imagesJSON));
		}
		
		return horoscope;
	}

	/**
	 * @param jsonObject from which are parsed
	 * @return Returns the object for the Blitzer conatiner
	 * @throws JSONException 
	 */
	private IContentVO createBlitzer(JSONObject jsonObject) throws JSONException {
		BlitzerContentVO blitzer = new BlitzerContentVO();
		// A missing report count gives 0.
		blitzer.setMeldungen(jsonObject.getJSONObject(BLITZER).optInt(MELDUNGEN));
		return blitzer;
	}


	/**
	 * @param jsonObject from which are parsed
	 * @return Returns the object for the Parking conatiner
	 * @throws JSONException 
	 */
	private IContentVO createParking(JSONObject jsonObject) throws JSONException {
		ParkingContentVO parking = new ParkingContentVO();

		// Unlike the other sections, parking is a JSON array of city objects, not a single object.
		JSONArray citysJSON = jsonObject.getJSONArray(PARKING);
		List<ParkingCityVO> citys = new ArrayList<ParkingCityVO>();
		for (int i = 0; i < citysJSON.length(); i++) {
			JSONObject cityJSON = citysJSON.getJSONObject(i);
			ParkingCityVO city = new ParkingCityVO();
			// getString makes the name mandatory. One city without a name throws and fails the
			// whole tile parse, while percentage (0) and key ("") have defaults.
			city.setName(cityJSON.getString(NAME));
			city.setPercentage(cityJSON.optInt(PERCENTAGE));
			city.setKey(cityJSON.optString(KEY));
			if (cityJSON.has("images")) {
				JSONObject imagesJSON = cityJSON.getJSONObject("images");
				// City images are loaded with the "parking" folder name.
				city.setImages(new ScaledImageDAO(getContext(), "parking").loadFromJSON(imagesJSON));
			}
			citys.add(city);
			
		}
		parking.setCitys(citys);
		return parking;
	}

	/**
	 * @param jsonObject from which are parsed
	 * @return Returns the object for the Augenzeugen conatiner
	 * @throws JSONException 
	 */
	private IContentVO createAugenzeugen(JSONObject jsonObject, String type) throws JSONException {
		
		AugenzeugenContentVO augenzeugen = new AugenzeugenContentVO();
		

		if(jsonObject.has(type)) {
			JSONObject augenzeugenJSON = jsonObject.getJSONObject(type);
			if(augenzeugenJSON.has("text"))
			{
				augenzeugen.setText(augenzeugenJSON.optString("text"));
			}
			if(augenzeugenJSON.has("slides"))
			{
				JSONArray slidesJSON = augenzeugenJSON.getJSONArray("slides");
				// One ScaledImageDAO is created once and reused for every slide.
				ScaledImageDAO iDao = new ScaledImageDAO(getContext() ,"augenzeugen");

				for (int i = 0; i < slidesJSON.length(); i++){
					// Slides that are not JSON objects are skipped. Each object slide must contain
					// an "images" object, or getJSONObject throws.
					if(slidesJSON.get(i) instanceof JSONObject )
					{
						augenzeugen.addImage(iDao.loadFromJSON( ((JSONObject)slidesJSON.get(i)).getJSONObject("images")));
					}
				}
			}
		}
		
		return augenzeugen;
	}
	

	/**
	 * @param jsonObject from which are parsed
	 * @return Returns the traffic counts mapped by street name
	 * @throws JSONException 
	 */
	public Map<String, TrafficCountVO> JSONObjectToTrafficCountMap(JSONObject jsonObject) throws JSONException {

		Map<String, TrafficCountVO> map = new HashMap<String, TrafficCountVO>();
		
		//Alle vorkommenden Keys in der Json werden im hierunterliegenen code
		//als Strassennamen genutzt.
		Iterator<String> keyIter = jsonObject.keys();
		// Every key is treated as a street name, and its value must be a JSON object, otherwise
		// getJSONObject throws. The resulting HashMap does not keep the JSON key order.
		while (keyIter.hasNext()) {
			String key = keyIter.next();
			JSONObject itemObject = jsonObject.getJSONObject(key);
			
			if(itemObject != null)
			{
				TrafficCountVO trafficCountVO = new TrafficCountVO();
				
				// The count is set only when it is present, so an entry without one keeps the
				// TrafficCountVO's initial count.
				if(itemObject.has(TRAFFIC_COUNT))
					trafficCountVO.setCount(itemObject.getInt(TRAFFIC_COUNT));
				
				if(itemObject.has(TRAFFIC_STREET_ICON)){
					
					String stringWithPath = itemObject.getString(TRAFFIC_STREET_ICON);
					
					// The literal text "null", in any letter case, means there is no icon, and no
					// file is fetched.
					if(!stringWithPath.equalsIgnoreCase("null")) {
						String[] split = stringWithPath.split("/");
						// Only the last path segment is kept as the icon name, for example
						// "img/streets/a5.png" gives "a5.png". The full path is still passed to
						// checkoutFile together with that name and the "verkehr" folder.
						trafficCountVO.setStreetIcon(split[split.length-1]);
		
						FileLoader.checkoutFile(getApplicationContext(), stringWithPath, TRAFFIC_IMAGE_FOLDER, trafficCountVO.getStreetIcon());
					}
				}

				map.put(key, trafficCountVO);
			}
		}
		
		return map ;
	}

}
