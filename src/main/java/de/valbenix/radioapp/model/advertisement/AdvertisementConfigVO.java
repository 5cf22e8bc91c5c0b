/*
 * Settings for one ad subsection (timeout, delay, capping, prestream switch), read from a JSON
 * object by initByJsonObject and exposed through getters and setters.
 */
package de.valbenix.radioapp.model.advertisement;

import de.valbenix.radioapp.util.Log;

import org.json.JSONObject;

public class AdvertisementConfigVO {
	public static final String PROPERTY_TIMEOUT = "timeout";
	public static final String PROPERTY_DELAY = "delay";
	public static final String PROPERTY_CAPPING = "capping";
	public static final String PROPERTY_PRESTREAMENABLED = "prestreamenabled";

	private Integer timeout;
	private Integer delay;
	private Integer capping;
	private Boolean prestreamenabled;

	/**
	 * jsonObject must not be null, because has is called on it directly. Each setting is set only
	 * when its key exists and otherwise stays null. Example: {"timeout":5} sets timeout to 5 and
	 * leaves delay, capping and prestreamenabled null. Keys that are present overwrite earlier
	 * values; absent ones keep them.
	 */
	public void initByJsonObject(JSONObject jsonObject) {
		if (jsonObject.has(PROPERTY_TIMEOUT)) {
			setTimeout(jsonObject.optInt(PROPERTY_TIMEOUT));
		}
		if (jsonObject.has(PROPERTY_DELAY)) {
			setDelay(jsonObject.optInt(PROPERTY_DELAY));
		}
		if (jsonObject.has(PROPERTY_CAPPING)) {
			setCapping(jsonObject.optInt(PROPERTY_CAPPING));
		}
		if (jsonObject.has(PROPERTY_PRESTREAMENABLED)) {
			setPrestreamenabled(jsonObject.optBoolean(PROPERTY_PRESTREAMENABLED));
		}
		Log.i("Advertisement2ConfigVO", "getTimeout " + getTimeout() + " / " + "getDelay " + getDelay() + " / " + "getCapping " + getCapping() + " / " + "getPrestreamenabled " + getPrestreamenabled());
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public Integer getDelay() {
		return delay;
	}

	public void setDelay(Integer delay) {
		this.delay = delay;
	}

	public Integer getCapping() {
		return capping;
	}

	public void setCapping(Integer capping) {
		this.capping = capping;
	}

	public Boolean getPrestreamenabled() {
		return prestreamenabled;
	}

	public void setPrestreamenabled(Boolean prestreamenabled) {
		this.prestreamenabled = prestreamenabled;
	}
}
