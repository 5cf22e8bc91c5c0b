package de.valbenix.radioapp.model.spritspion.dao;

public enum SpritspionRadiusType {
	
	RADIUS_3(3),
	RADIUS_5(5),
	RADIUS_10(10),
	RADIUS_25(25);
	
	private int radiusValue;

	private SpritspionRadiusType(int radiusValue) {
		this.radiusValue = radiusValue;
	}
	
	/**
	 * Appends the unit for display, so RADIUS_10 gives "10 km". The request sends only the number.
	 */
	public String getDisplayName(){
		return radiusValue + " km";
	}
	
	/**
	 * Radius for search, sent as the "radius" request parameter.
	 * 
	 * Allowed values: 3, 5, 10 or 25.
	 */
	public int getRadiusValue(){
		return radiusValue;
	}
}
