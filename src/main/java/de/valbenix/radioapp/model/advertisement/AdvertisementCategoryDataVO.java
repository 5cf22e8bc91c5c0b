/*
 * One ad entry parsed from a JSON object: name, weight, skip settings, ids, a size, a list of
 * valid sizes and custom targeting pairs. initByJsonObject fills the fields, and AdvertisementSize
 * parses each nested size object. Boxed types keep a value null when its key is absent, so callers
 * can tell a missing value from 0 or false. The getters serve the IAdvertisementData view.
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

public class AdvertisementCategoryDataVO implements IAdvertisementData {

	public static final String PROPERTY_WEIGHT = "weight";
	public static final String PROPERTY_SKIPABLE = "skipable";
	public static final String PROPERTY_SKIPTIME = "skiptime";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_IDS = "ids";
	public static final String PROPERTY_VALIDSIZES = "validsizes";
	public static final String PROPERTY_SIZE = "size";
	public static final String PROPERTY_CUSTOMTARGETING = "customtargeting";

	Integer weight;
	Boolean skipable;
	Integer skiptime;
	String name;
	List<String> ids;
	List<AdvertisementSize> validsizes;
	AdvertisementSize size;
	Map<String, String> customTargeting;

	/**
	 * A null jsonObject leaves every field unchanged.
	 */
	public void initByJsonObject(JSONObject jsonObject) {
		if (null != jsonObject) {
			// Name is always overwritten; org.json optString returns an empty string when the key
			// is missing.
			setName(jsonObject.optString(PROPERTY_NAME));
			// The has check keeps weight null when the key is absent, instead of storing optInt's
			// default of 0.
			if (jsonObject.has(PROPERTY_WEIGHT)) {
				setWeight(jsonObject.optInt(PROPERTY_WEIGHT));
			}
			if (jsonObject.has(PROPERTY_SKIPABLE)) {
				setSkipable(jsonObject.optBoolean(PROPERTY_SKIPABLE));
			}
			if (jsonObject.has(PROPERTY_SKIPTIME)) {
				setSkiptime(jsonObject.optInt(PROPERTY_SKIPTIME));
			}
			if (jsonObject.has(PROPERTY_SIZE)) {
				AdvertisementSize size = new AdvertisementSize();
				JSONObject jsonObjectSize = jsonObject.optJSONObject(PROPERTY_SIZE);
				size.initByJsonObject(jsonObjectSize);
				setSize(size);
			}
			if (jsonObject.has(PROPERTY_CUSTOMTARGETING)) {
				// A new map replaces any earlier one. If the key holds something other than an
				// object, the result is an empty map.
				this.customTargeting = new HashMap<>();
				JSONObject jsonObjectCustomTargeting = jsonObject.optJSONObject(PROPERTY_CUSTOMTARGETING);
				if (null != jsonObjectCustomTargeting) {
					Iterator<String> keys = jsonObjectCustomTargeting.keys();
					if (null != keys) {
						while (keys.hasNext()) {
							String nextKey = keys.next();
							if (null != nextKey) {
								// optString turns non-string values into text, so 5 is stored as
								// "5".
								String value = jsonObjectCustomTargeting.optString(nextKey);
								if (null != value) {
									this.customTargeting.put(nextKey, value);
								}
							}
						}
					}
				}
			}
			Log.i("Advertisement2ConfigVO", "name " + getName() + " / " + "weight " + getWeight() + " / " + "skipable " + getSkipable() + " / " + "skiptime " + getSkiptime());

			// set ids
			JSONArray jsonArrayIds = jsonObject.optJSONArray(PROPERTY_IDS);
			// Ids are replaced only when an ids array is present; otherwise the previous value
			// stays, which is null on a fresh object.
			if (null != jsonArrayIds) {
				this.ids = new ArrayList<>(jsonArrayIds.length());
				for (int idIndex = 0; idIndex < jsonArrayIds.length(); idIndex++) {
					this.ids.add(jsonArrayIds.optString(idIndex));
					Log.i("Advertisement2ConfigVO", "id " + jsonArrayIds.optString(idIndex));
				}
			}
			JSONArray jsonArray = jsonObject.optJSONArray(PROPERTY_VALIDSIZES);
			if (null != jsonArray) {
				// Each element is parsed by AdvertisementSize in array order.
				this.validsizes = new ArrayList<>(jsonArray.length());
				for (int arrayIndex = 0; arrayIndex < jsonArray.length(); arrayIndex++) {
					AdvertisementSize advertisementSize = new AdvertisementSize();
					JSONObject jsonObjectSize = jsonArray.optJSONObject(arrayIndex);
					advertisementSize.initByJsonObject(jsonObjectSize);
					this.validsizes.add(advertisementSize);
				}
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

	/**
	 * Returns null for both a null list and an empty list.
	 */
	@Override
	public String getFirstId() {
		if (null != this.ids && this.ids.size() > 0) {
			return this.ids.get(0);
		}
		return null;
	}

	@Override
	public List<AdvertisementSize> getValidsizes() {
		return validsizes;
	}

	public void setValidsizes(List<AdvertisementSize> validsizes) {
		this.validsizes = validsizes;
	}

	@Override
	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	@Override
	public AdvertisementSize getSize() {
		return size;
	}

	public void setSize(AdvertisementSize size) {
		this.size = size;
	}

	@Override
	public Boolean getSkipable() {
		return skipable;
	}

	public void setSkipable(Boolean skipable) {
		this.skipable = skipable;
	}

	@Override
	public Integer getSkiptime() {
		return skiptime;
	}

	public void setSkiptime(Integer skiptime) {
		this.skiptime = skiptime;
	}

	@Override
	public Map<String, String> getCustomTargeting() {
		// Null unless a customtargeting key was present during initByJsonObject.
		return customTargeting;
	}

	public void setCustomTargeting(Map<String, String> paramsCustomTargeting) {
		this.customTargeting = paramsCustomTargeting;
	}
}
