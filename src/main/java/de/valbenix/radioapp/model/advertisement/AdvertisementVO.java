/*
 * Wraps the ad JSON, which has two sections. "config" is parsed at init into a map from subsection
 * name to AdvertisementConfigVO. "adcategories" is kept as raw JSON and parsed again on each
 * getAdSubCategory call into new AdvertisementCategoryDataVO lists. initByJsonObject must run,
 * directly or through the one-argument constructor, before the getters return data. Otherwise
 * config and categoriesJson stay null.
 */
package de.valbenix.radioapp.model.advertisement;

import de.valbenix.radioapp.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementVO {
	public static final String SECTION_CONFIG = "config";
	public static final String CONFIG_SUBSECTION_BANNER = "banner";
	public static final String CONFIG_SUBSECTION_INTERSTITIAL = "interstitial";
	public static final String CONFIG_SUBSECTION_PRESTREAM = "prestream";
	public static final String SECTION_AD_CATEGORIES = "adcategories";
	public static final String AD_CATEGORY_DEFAULT = "default";
	public static final String AD_CATEGORY_APPSTART = "appstart";
	public static final String AD_CATEGORY_FALLBACK = "fallback";
	public static final String AD_CATEGORY_SUBSECTION_BANNER = "banner";
	public static final String AD_CATEGORY_SUBSECTION_INTERSTITIAL = "interstitial";
	public static final String AD_CATEGORY_SUBSECTION_PRESTREAM = "prestream";

	private JSONObject jsonObject;
	private JSONObject categoriesJson;
	private Map<String, AdvertisementConfigVO> config;

	public AdvertisementVO() {

	}

	public AdvertisementVO(JSONObject jsonObject) {
		initByJsonObject(jsonObject);
	}

	/**
	 * A null jsonObject throws NullPointerException. Each call replaces config with a new map, so
	 * entries from an earlier JSON do not survive.
	 */
	public void initByJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
		this.config = new HashMap<String, AdvertisementConfigVO>();
		this.categoriesJson = jsonObject.optJSONObject(SECTION_AD_CATEGORIES);
		JSONObject configJson = this.jsonObject.optJSONObject(SECTION_CONFIG);
		if (null != configJson) {
			Log.i("Advertisement2VO", "Has config");
			Iterator<String> keys = configJson.keys();
			while (keys.hasNext()) {
				String nextKey = keys.next();
				Log.i("Advertisement2VO", "Add Config: " + nextKey);
				JSONObject jsonData = configJson.optJSONObject(nextKey);
				if (null != jsonData) {
					AdvertisementConfigVO advertisementConfigVO = new AdvertisementConfigVO();
					advertisementConfigVO.initByJsonObject(jsonData);
					this.config.put(nextKey, advertisementConfigVO);
				} else {
					// A config entry that is not an object is still recorded as a key, but with a
					// null value.
					this.config.put(nextKey, null);
				}
			}
		}
		if (null != this.categoriesJson) {
			Iterator<String> keys = this.categoriesJson.keys();
			while (keys.hasNext()) {
				String nextKey = keys.next();
				Log.i("Advertisement2VO", "Add Category: " + nextKey);
			}
			// parses the default banners once, which logs their data
			getAdSubCategory(AD_CATEGORY_DEFAULT, AD_CATEGORY_SUBSECTION_BANNER);
		}
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public Map<String, AdvertisementConfigVO> getConfig() {
		return config;
	}

	public void setConfig(Map<String, AdvertisementConfigVO> config) {
		this.config = config;
	}

	public JSONObject getCategoriesJson() {
		return categoriesJson;
	}

	/**
	 * Returns null when there is no categories section, or when the category is missing or is not
	 * an object.
	 */
	public JSONObject getAdCategoryJson(String category) {
		if (null == category) {
			throw new IllegalArgumentException("Illegal null argument");
		}
		return null != this.categoriesJson ? this.categoriesJson.optJSONObject(category) : null;
	}

	public JSONArray getAdSubCategoryJson(String category, String subCategory) {
		if (null == category || null == subCategory) {
			throw new IllegalArgumentException("Illegal null argument: " + category + " / " + subCategory);
		}
		JSONObject jsonObject = getAdCategoryJson(category);
		return null != jsonObject ? jsonObject.optJSONArray(subCategory) : null;
	}

	/**
	 * Returns null, not an empty list, when the category or subsection is missing. An empty array
	 * gives an empty list, and elements that are not objects are skipped. Nothing is cached, so
	 * each call builds new objects. A null category or subCategory throws IllegalArgumentException
	 * through getAdSubCategoryJson.
	 */
	public List<IAdvertisementData> getAdSubCategory(String category, String subCategory) {
		List<IAdvertisementData> result = null;
		JSONArray jsonArray = getAdSubCategoryJson(category, subCategory);
		if (null != jsonArray) {
			result = new ArrayList<>();
			for (int arrayIndex = 0; arrayIndex < jsonArray.length(); arrayIndex++) {
				JSONObject jsonObject = jsonArray.optJSONObject(arrayIndex);
				if (null != jsonObject) {
					AdvertisementCategoryDataVO advertisementCategoryDataVO = new AdvertisementCategoryDataVO();
					advertisementCategoryDataVO.initByJsonObject(jsonObject);
					result.add(advertisementCategoryDataVO);
				}
			}
		}
		return result;
	}

	public List<IAdvertisementData> getAdSubCategory(String category, AdContentType subCategory) {
		// Example: BANNER maps to "banner". A null enum passes a null key, which makes the string
		// overload throw IllegalArgumentException.
		return getAdSubCategory(category, (null == subCategory ? null : subCategory.getJsonKey()));
	}

}
