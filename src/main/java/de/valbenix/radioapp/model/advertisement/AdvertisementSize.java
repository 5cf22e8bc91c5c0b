/*
 * Ad size with width, height and a named constant, read from a JSON object by initByJsonObject.
 * Values stay null when their keys are absent.
 */
package de.valbenix.radioapp.model.advertisement;

import de.valbenix.radioapp.util.Log;

import org.json.JSONObject;

public class AdvertisementSize {
	public static final String PROPERTY_CONSTANT = "constant";
	public static final String PROPERTY_WIDTH = "width";
	public static final String PROPERTY_HEIGHT = "height";

	Integer width;
	Integer height;
	String constant;

	/**
	 * jsonObject must not be null, because has is called on it directly. Example: {"width":320}
	 * sets width to 320 and leaves height and constant null.
	 */
	public void initByJsonObject(JSONObject jsonObject) {
		if (jsonObject.has(PROPERTY_WIDTH)) {
			setWidth(jsonObject.optInt(PROPERTY_WIDTH));
		}
		if (jsonObject.has(PROPERTY_HEIGHT)) {
			setHeight(jsonObject.optInt(PROPERTY_HEIGHT));
		}
		if (jsonObject.has(PROPERTY_CONSTANT)) {
			setConstant(jsonObject.optString(PROPERTY_CONSTANT));
		}
		Log.i("Advertisement2Size", "SIZE " + getWidth() + " / " + getHeight() + " / " + getConstant());
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public String getConstant() {
		return constant;
	}

	public void setConstant(String constant) {
		this.constant = constant;
	}
}
