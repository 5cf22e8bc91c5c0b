/*
 * Describes each supported fuel with three texts: a name shown to users, the value sent in the
 * request's "fuel" parameter, and the key under which a station's price for that fuel appears in
 * the response. SpritspionDAO writes the parameter text into the request URL, and getByStringId
 * maps either text back to its constant.
 */
package de.valbenix.radioapp.model.spritspion.dao;

public enum SpritSpionFuelType {

	E5("Super E5", "E5", "fuelPriceE5"),
	E10("Super E10", "E10", "fuelPriceE10"),
	DIESEL("Diesel", "Diesel", "fuelPriceDiesel");
	
	/**
	 * text shown to users
	 */
	private String displayName;
	/**
	 * parameter text used in spritspion request
	 */
	private String parameterValueText;
	/**
	 * parameter text used in spritspion response
	 */
	private String resultValueText;

	private SpritSpionFuelType(String displayName, String parameterValueText, String resultValueText) {
		this.displayName = displayName;
		this.parameterValueText = parameterValueText;
		this.resultValueText = resultValueText;
	}
	
	/**
	 * Compares the given text, ignoring case, with both the request text and the response key of
	 * each constant in declaration order, and returns the first match: "e10" gives E10 through its
	 * request text, and "fuelPriceDiesel" gives DIESEL through its response key. Unknown text, and
	 * null, which equalsIgnoreCase never matches, both return null.
	 */
	public static SpritSpionFuelType getByStringId(String stringId){
		for (SpritSpionFuelType value: values()){
			if (value.getParameterValueText().equalsIgnoreCase(stringId) ||
					value.getResultValueText().equalsIgnoreCase(stringId)){
				return value;
			}
		}
		
		return null;
	}

	public String getDisplayName() {
		return displayName;
	}
	public String getParameterValueText() {
		return parameterValueText;
	}
	public String getResultValueText() {
		return resultValueText;
	}
}
